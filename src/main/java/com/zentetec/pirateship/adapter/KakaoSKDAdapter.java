/*
 * Gives the Kakao SDK a config whose application context is AppApplication's instance, looked up
 * each time the SDK asks rather than kept here.
 */
package com.zentetec.pirateship.adapter;

import android.content.Context;

import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.KakaoAdapter;
import com.zentetec.pirateship.AppApplication;

/*
  Kakao SDK Adapter: gives the Kakao SDK the application context
 */
public class KakaoSKDAdapter extends KakaoAdapter {
    @Override
    public IApplicationConfig getApplicationConfig() {
        return new IApplicationConfig() {
            @Override
            public Context getApplicationContext() {
                return AppApplication.getInstance();
            }
        };
    }
}
