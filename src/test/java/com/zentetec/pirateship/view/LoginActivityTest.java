/*
 * Drives the login screen under Robolectric against AppServer and checks what each login leaves
 * behind. setUp starts the server, grants READ_PHONE_STATE and builds a fresh LoginActivity, and
 * loginWith types into its fields, clicks the login layout and drains the main looper. The login
 * answer can come after that drain, so tests wait with TestSupport.await for a started activity or
 * a toast before asserting. They then read AppApplication.prefs and the scheme AppServer saw.
 * Users are named with System.nanoTime so each run adds accounts not already on the server.
 */
package com.zentetec.pirateship.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.TestSupport;
import com.zentetec.pirateship.activity.ChargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        // The server is started before the activity is built, so any request the screen makes on
        // creation finds it running.
        AppServer.start();
        // Granted before setupActivity, because setupActivity runs onCreate through onResume at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    private void loginWith(String id, String pwd) {
        // idEdit and pwdEdit are reached directly, which works because this test sits in the
        // activity's package.
        login.idEdit.setText(id);
        login.pwdEdit.setText(pwd);
        login.findViewById(R.id.loginLayout).performClick();
        // Idling runs the tasks the click queued on the main looper; work answered later still
        // needs TestSupport.await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Starts with no settings, as a logout leaves them, and ends on the charge screen's invite tab. */
    @Test
    public void emailLoginSavesLoginAndOpensChargeScreenWithNickname() {
        String email = "login" + System.nanoTime() + "@mail.example";
        // The modulo keeps at most eight digits, e.g. nanoTime 123456789012 gives "l56789012".
        String nick = "l" + System.nanoTime() % 100000000;
        // addUser returns the token the server issued, which the login must store in prefs.
        String token = AppServer.start().addUser(email, "pw1234", nick, "", 0);

        loginWith(email, "pw1234");

        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(token, AppApplication.prefs.getString("token", ""));
        assertEquals(email, AppApplication.prefs.getString("id", ""));
        // The login request must have reached /api/login over https.
        assertEquals("https", AppServer.start().schemeOf("/api/login"));
        // Only the token and id are kept; the password must never be written to prefs.
        assertFalse(AppApplication.prefs.contains("pwd"));
        // Built from the captured intent, so the charge screen gets the extras the login screen
        // passed.
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, next).setup().get();
        // Page 2 is the invite tab; idling lets the pager create its page views before invite_nick
        // is looked up.
        charge.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(nick, ((TextView) charge.findViewById(R.id.invite_nick)).getText().toString());
    }

    /* A registered Kakao member whose session is still open is logged in by the saved token. */
    @Test
    public void openKakaoSessionOfAMemberLogsInWithNickname() {
        String nick = "k" + System.nanoTime() % 100000000;
        String token = AppServer.start().addUser("", "", nick, "kakao-" + nick, 0);
        Application app = RuntimeEnvironment.getApplication();
        // The Kakao session reads its user id from the kakao_session prefs, and a nonzero id such
        // as 7 makes isClosed false.
        app.getSharedPreferences("kakao_session", Context.MODE_PRIVATE).edit().putLong("userId", 7L).commit();
        // fren_check marks the account as a registered member and holds its saved token.
        app.getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit()
                .putBoolean("addMbrInfo", true).putString("userTokenId", token).commit();

        // A second activity is needed because the one from setUp was created before these prefs
        // existed.
        LoginActivity member = Robolectric.setupActivity(LoginActivity.class);

        TestSupport.await(() -> shadowOf(member).peekNextStartedActivity() != null);
        assertEquals(ChargeActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, AppApplication.prefs.getString("token", ""));
        assertEquals(nick, AppApplication.prefs.getString("nick", ""));
        // Even the Kakao path logs in through /api/login over https.
        assertEquals("https", AppServer.start().schemeOf("/api/login"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreToldAndNothingIsSaved() {
        // The empty-id and empty-password toasts are read without waiting, so both checks happen
        // on the click, before any request.
        loginWith("", "pw1234");
        assertEquals("아이디를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        loginWith("demo@example.com", "");
        assertEquals("비밀번호를 입력해 주세요.", ShadowToast.getTextOfLatestToast());

        // Cleared so shownToastCount counts only the wrong-password toast; otherwise the await
        // below would pass at once on the earlier toasts.
        ShadowToast.reset();
        loginWith("demo@example.com", "wrong-password");

        TestSupport.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("아이디 혹은 비밀번호가 잘못되었습니다.", ShadowToast.getTextOfLatestToast());
        // A failed login starts no activity and leaves the token key unset, so the default ""
        // comes back.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", AppApplication.prefs.getString("token", ""));
    }
}
