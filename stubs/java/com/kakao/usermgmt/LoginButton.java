// Stand-in for the Kakao SDK's com.kakao.usermgmt.LoginButton: a click opens the Kakao session.
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.kakao.auth.Session;

public class LoginButton extends View {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Session.getCurrentSession().open();
            }
        });
    }
}
