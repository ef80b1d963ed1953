// Stand-in for the Kakao SDK's com.kakao.auth.KakaoAdapter: what KakaoSDK.init takes.
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract IApplicationConfig getApplicationConfig();
}
