package com.zentetec.pirateship.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zentetec.pirateship.R;

public class SignUpActivity$$ViewInjector<T extends SignUpActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.title, "field 'mTitleTV'");
        target.titleView = (TextView) finder.castView(view, R.id.title, "field 'mTitleTV'");
        view = (View) finder.findRequiredView(source, R.id.close, "field 'mCloseIV' and method 'onClick'");
        target.closeButton = (ImageView) finder.castView(view, R.id.close, "field 'mCloseIV'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.id, "field 'mIdET'");
        target.idEdit = (EditText) finder.castView(view, R.id.id, "field 'mIdET'");
        view = (View) finder.findRequiredView(source, R.id.pwd, "field 'mPwdET'");
        target.passwordEdit = (EditText) finder.castView(view, R.id.pwd, "field 'mPwdET'");
        view = (View) finder.findRequiredView(source, R.id.pwdCheck, "field 'mPwdCheckET'");
        target.passwordCheckEdit = (EditText) finder.castView(view, R.id.pwdCheck, "field 'mPwdCheckET'");
        view = (View) finder.findRequiredView(source, R.id.nick, "field 'mNickET'");
        target.nickEdit = (EditText) finder.castView(view, R.id.nick, "field 'mNickET'");
        view = (View) finder.findRequiredView(source, R.id.recommend, "field 'mRecommendET'");
        target.recommendEdit = (EditText) finder.castView(view, R.id.recommend, "field 'mRecommendET'");
        view = (View) finder.findRequiredView(source, R.id.serviceCheck, "field 'mServiceCB'");
        target.serviceCheckBox = (CheckBox) finder.castView(view, R.id.serviceCheck, "field 'mServiceCB'");
        view = (View) finder.findRequiredView(source, R.id.privacyCheck, "field 'mPrivacyCB'");
        target.privacyCheckBox = (CheckBox) finder.castView(view, R.id.privacyCheck, "field 'mPrivacyCB'");
        view = (View) finder.findRequiredView(source, R.id.allCheck, "field 'mAllCheckCB'");
        target.allCheckBox = (CheckBox) finder.castView(view, R.id.allCheck, "field 'mAllCheckCB'");
        view = (View) finder.findRequiredView(source, R.id.service, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.privacy, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.signupLayout, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onViewClick(clickedView);
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.allCheckLayout, "method 'onClick'");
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
