/*
 * Binds the sign-up screen's views to SignUpActivity's fields and sends its clicks to onViewClick.
 * inject looks up each view by id in the source, casts it to the field's declared type and stores
 * it on the target. Five click targets get a debouncing listener that forwards the clicked view:
 * close, the two agreement links, the sign-up row and the agree-all row. reset clears only the
 * stored fields, so it belongs after inject, when the screen is torn down.
 */
package com.zentetec.pirateship.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zentetec.pirateship.R;

/**
 * The bound T extends SignUpActivity lets inject assign the activity's protected fields directly,
 * because this class sits in the same package.
 */
public class SignUpActivity$$ViewInjector<T extends SignUpActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // A single local is reused for every lookup, so each listener below is attached to
        // whichever view was found just before it.
        View view;
        // findRequiredView fails with an exception that quotes the description text when the id is
        // not in the layout, so a missing view shows up here instead of as a null field later.
        view = finder.findRequiredView(source, R.id.title, "field 'mTitleTV'");
        // castView casts to the field's type; a view of another class makes injection fail with
        // the same description.
        target.titleView = finder.castView(view, R.id.title, "field 'mTitleTV'");
        view = finder.findRequiredView(source, R.id.close, "field 'mCloseIV' and method 'onClick'");
        target.closeButton = finder.castView(view, R.id.close, "field 'mCloseIV'");
        // The close view is both stored in a field and given a click listener; ButterKnife's
        // debouncing listener ignores repeat clicks that arrive in quick succession.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.id, "field 'mIdET'");
        target.idEdit = finder.castView(view, R.id.id, "field 'mIdET'");
        view = finder.findRequiredView(source, R.id.pwd, "field 'mPwdET'");
        target.passwordEdit = finder.castView(view, R.id.pwd, "field 'mPwdET'");
        view = finder.findRequiredView(source, R.id.pwdCheck, "field 'mPwdCheckET'");
        target.passwordCheckEdit = finder.castView(view, R.id.pwdCheck, "field 'mPwdCheckET'");
        view = finder.findRequiredView(source, R.id.nick, "field 'mNickET'");
        target.nickEdit = finder.castView(view, R.id.nick, "field 'mNickET'");
        view = finder.findRequiredView(source, R.id.recommend, "field 'mRecommendET'");
        target.recommendEdit = finder.castView(view, R.id.recommend, "field 'mRecommendET'");
        view = finder.findRequiredView(source, R.id.serviceCheck, "field 'mServiceCB'");
        target.serviceCheckBox = finder.castView(view, R.id.serviceCheck, "field 'mServiceCB'");
        view = finder.findRequiredView(source, R.id.privacyCheck, "field 'mPrivacyCB'");
        target.privacyCheckBox = finder.castView(view, R.id.privacyCheck, "field 'mPrivacyCB'");
        view = finder.findRequiredView(source, R.id.allCheck, "field 'mAllCheckCB'");
        target.allCheckBox = finder.castView(view, R.id.allCheck, "field 'mAllCheckCB'");
        // The service, privacy, sign-up and agree-all views are never stored in fields, only wired
        // for clicks, so reset has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.service, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.privacy, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.signupLayout, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.allCheckLayout, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
    }

    @Override
    public void reset(T target) {
        target.titleView = null;
        target.closeButton = null;
        target.idEdit = null;
        target.passwordEdit = null;
        target.passwordCheckEdit = null;
        target.nickEdit = null;
        target.recommendEdit = null;
        target.serviceCheckBox = null;
        target.privacyCheckBox = null;
        target.allCheckBox = null;
    }
}
