/*
 * Tests the screen that follows a Kakao login. A member known by Kakao id reaches the charge
 * screen with its token saved, a new user is sent to the member info screen, and a failed check or
 * login returns to the login screen. kakaoLogin sets the Kakao user, presses the login screen's
 * Kakao button, checks that KakaoSignupActivity was started, then builds that screen directly and
 * returns the name of the screen it starts.
 */
package com.zentetec.pirateship.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class KakaoSignupActivityTest {
    private final AppServer server = AppServer.start();

    private static String startedScreen(Activity activity) {
        // The next screen starts only after a server answer, so the test waits for it.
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
        // The Kakao id is stored as appId so the server can find this member.
        String token = server.addUser("", "", "k" + kakaoId % 100000000, String.valueOf(kakaoId), 0);

        assertEquals(ChargeActivity.class.getName(), kakaoLogin(kakaoId));
        assertEquals(token, AppApplication.prefs.getString("token", ""));
        // The login request must have gone over https.
        assertEquals("https", AppServer.start().schemeOf("/api/login"));
    }

    @Test
    public void newMemberIsAskedForMemberInfo() {
        assertEquals(AddMbrInfoActivity.class.getName(), kakaoLogin(System.nanoTime()));
        // No token is saved for a user who is not yet a member.
        assertEquals("", AppApplication.prefs.getString("token", ""));
    }

    @Test
    public void failedMemberCheckOrLoginReturnsToLoginScreen() {
        Session.signedInUserId = System.nanoTime();
        // The session is opened directly because this test builds the screen without going through
        // the login screen.
        Session.getCurrentSession().open();
        // With the server unreachable the member check fails and the screen returns to login with
        // the connection toast.
        TestSupport.offline(() -> assertEquals(LoginActivity.class.getName(),
                startedScreen(Robolectric.setupActivity(KakaoSignupActivity.class))));
        assertEquals("서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());

        // a member whose stored token the server no longer knows
        RuntimeEnvironment.getApplication().getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit()
                .putBoolean("addMbrInfo", true).putString("userTokenId", "token-of-no-member").commit();
        // A stored token the server does not know also sends the screen back to login.
        assertEquals(LoginActivity.class.getName(), startedScreen(Robolectric.setupActivity(KakaoSignupActivity.class)));
    }
}
