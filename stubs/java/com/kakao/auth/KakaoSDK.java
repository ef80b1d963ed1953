// Stand-in for the Kakao SDK's com.kakao.auth.KakaoSDK (the Kakao SDK is not served by any registry).
package com.kakao.auth;

public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
        Session.init(kakaoAdapter.getApplicationConfig().getApplicationContext());
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }
}
