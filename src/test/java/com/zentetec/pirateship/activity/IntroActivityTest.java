/*
 * Covers where IntroActivity goes after start-up. A saved login the server accepts leads to
 * ChargeActivity and stores the nickname. No saved login, a failing config request or a rejected
 * token all lead to LoginActivity. startedScreen waits for the intro to start an explicit screen
 * and returns its class name; each case saves or skips a login before the activity is set up.
 */
package com.zentetec.pirateship.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.TestSupport;
import com.zentetec.pirateship.view.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private static String startedScreen(ShadowActivity intro) {
        TestSupport.await(() -> intro.peekNextStartedActivity() != null);
        Intent next = intro.getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void savedLoginReachesChargeScreen() throws Exception {
        AppServer.start();
        // nanoTime keeps the email and nickname new on every run, so repeated runs never reuse an
        // account.
        String email = "intro" + System.nanoTime() + "@mail.example";
        String nick = "intro" + System.nanoTime();
        JSONObject join = new JSONObject().put("userEmail", email).put("userPassword", "pw1234")
                .put("userId", nick).put("friendToken", "");
        // The account is made through the join endpoint directly, and its userToken is what
        // saveLogin stores with the email and password.
        String token = TestSupport.post("http://server.example:14004/api/join", join).getString("userToken");
        AppApplication.saveLogin(email, "pw1234", token);

        ShadowActivity intro = shadowOf(Robolectric.setupActivity(IntroActivity.class));

        assertEquals(ChargeActivity.class.getName(), startedScreen(intro));
        // The stored nick equals the userId sent at join, which shows the auto login took it from
        // the server.
        assertEquals(nick, AppApplication.prefs.getString("nick", ""));
        // Calling AppServer.start again gives a handle whose schemeOf shows the login request came
        // in over https.
        assertEquals("https", AppServer.start().schemeOf("/api/login"));
    }

    /* With no network the config request fails; the intro still moves on to the login screen. */
    @Test
    public void failingConfigStillReachesLoginScreen() {
        // The activity is built and awaited inside offline, so every request made during setup and
        // the wait goes to the closed port.
        TestSupport.offline(() -> assertEquals(LoginActivity.class.getName(),
                startedScreen(shadowOf(Robolectric.setupActivity(IntroActivity.class)))));
    }

    @Test
    public void noSavedLoginReachesLoginScreen() {
        AppServer.start();

        ShadowActivity intro = shadowOf(Robolectric.setupActivity(IntroActivity.class));

        assertEquals(LoginActivity.class.getName(), startedScreen(intro));
    }

    @Test
    public void failingAutoLoginClearsTokenAndReachesLoginScreen() {
        String inviteKey = AppServer.start().inviteKey();
        // This token matches no member, so auto login fails; afterwards the token key must be gone
        // and the server's invite key stored as recommendNickname in fren_check.
        AppApplication.saveLogin("left@mail.example", "pw1234", "token-of-no-member");

        ShadowActivity intro = shadowOf(Robolectric.setupActivity(IntroActivity.class));

        assertEquals(LoginActivity.class.getName(), startedScreen(intro));
        assertFalse(AppApplication.prefs.contains("token"));
        assertEquals(inviteKey, RuntimeEnvironment.getApplication()
                .getSharedPreferences("fren_check", Context.MODE_PRIVATE).getString("recommendNickname", ""));
    }
}
