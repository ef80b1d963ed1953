// Stand-in for the Kakao SDK's com.kakao.auth.KakaoSDK (the Kakao SDK is not served by any registry).
package com.kakao.auth;

public class KakaoSDK {
    /* Starts the SDK for the app the adapter names: its Kakao session lives in the app's preferences. */
    public static void init(KakaoAdapter kakaoAdapter) {
        Session.init(kakaoAdapter.getApplicationConfig().getApplicationContext());
    }
}
