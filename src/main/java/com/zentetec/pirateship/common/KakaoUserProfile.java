package com.zentetec.pirateship.common;

/* AddMbrInfoActivity 가 만들어 두는 카카오 사용자 프로필 보관용 객체 (호출되는 멤버 없음). */
public class KakaoUserProfile {
}
