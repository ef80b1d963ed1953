/*
 * Binds LoginActivity's two text fields and three click targets to views in its layout, and clears
 * the field references again. inject looks up each view by id in source through the finder. All
 * three clicks go to the same target.onClick, which tells them apart by view id.
 */
package com.zentetec.pirateship.view;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginActivity$$ViewInjector<T extends com.zentetec.pirateship.view.LoginActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description when the id is missing from source;
        // castView then casts the found view to the field's EditText type.
        target.idEdit = finder.castView(finder.findRequiredView(source, com.zentetec.pirateship.R.id.idEdit, "field \'mIdET\'"), com.zentetec.pirateship.R.id.idEdit, "field \'mIdET\'");
        target.pwdEdit = finder.castView(finder.findRequiredView(source, com.zentetec.pirateship.R.id.pwdEdit, "field \'mPwdET\'"), com.zentetec.pirateship.R.id.pwdEdit, "field \'mPwdET\'");
        View view = finder.findRequiredView(source, com.zentetec.pirateship.R.id.loginLayout, "method \'onClick\'");
        // The debouncing listener ignores clicks that arrive before its posted re-enable runs, so
        // rapid repeated taps collapse into one doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, com.zentetec.pirateship.R.id.signupLayout, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, com.zentetec.pirateship.R.id.kakaoLogin, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void reset(T target) {
        // Only the field references are cleared; the click listeners set in inject stay on their
        // views.
        target.idEdit = null;
        target.pwdEdit = null;
    }
}
