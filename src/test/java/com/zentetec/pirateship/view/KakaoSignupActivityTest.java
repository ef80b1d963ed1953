package com.zentetec.pirateship.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.kakao.auth.Session;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.TestSupport;
import com.zentetec.pirateship.activity.ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class KakaoSignupActivityTest {
    private final AppServer server = AppServer.start();

    private static String startedScreen(Activity activity) {
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /* Kakao login on the login screen as the given Kakao user; returns the screen it goes to. */
    private static String kakaoLogin(long kakaoId) {
        Session.signedInUserId = kakaoId;
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.kakaoLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KakaoSignupActivity.class.getName(), startedScreen(login));
        return startedScreen(Robolectric.setupActivity(KakaoSignupActivity.class));
    }

    @Test
    public void registeredMemberReachesChargeScreen() {
        long kakaoId = System.nanoTime();
        String token = server.addUser("", "", "k" + kakaoId % 100000000, String.valueOf(kakaoId), 0);

        assertEquals(ChargeActivity.class.getName(), kakaoLogin(kakaoId));
        assertEquals(token, AppApplication.prefs.getString("token", ""));
    }

    @Test
    public void newMemberIsAskedForMemberInfo() {
        assertEquals(AddMbrInfoActivity.class.getName(), kakaoLogin(System.nanoTime()));
        assertEquals("", AppApplication.prefs.getString("token", ""));
    }
}
