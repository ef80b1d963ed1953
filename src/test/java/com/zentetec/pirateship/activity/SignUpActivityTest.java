/*
 * Drives the sign-up screen against a local stub server: a full sign-up started from the login
 * screen, the toast for each failed form check, refusals from the server, and the terms link
 * opening a web view. Each check goes through signUpWith, which writes the form's fields directly,
 * presses the sign-up layout and waits for the toast that ends the attempt. The server is then
 * asked whether a member was stored, which recommender token it carries and which scheme the join
 * request used. The server and AppApplication.prefs are shared across tests, so every email and
 * nickname gets a clock-based suffix.
 */
package com.zentetec.pirateship.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.TestSupport;
import com.zentetec.pirateship.view.LoginActivity;
import com.zentetec.pirateship.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    /**
     * Started when the test instance is built, so it is running before any activity sends a
     * request.
     */
    private final AppServer server = AppServer.start();
    private SignUpActivity signUp;

    private static String unique(String prefix) {
        // The nanosecond clock modulo 10^8 leaves at most eight digits. For example, nanoTime
        // 1234567890123 gives "s67890123", which is nine characters and stays inside the
        // ten-character nickname limit checked below.
        return prefix + System.nanoTime() % 100000000;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the caller looks for toasts
        // or started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Fills the form, clicks sign-up and returns the toast the sign-up ends with. */
    private String signUpWith(String email, String nick, String pwd, String pwdCheck, String recommend,
                              boolean service, boolean privacy) {
        signUp.idEdit.setText(email);
        signUp.nickEdit.setText(nick);
        signUp.passwordEdit.setText(pwd);
        signUp.passwordCheckEdit.setText(pwdCheck);
        signUp.recommendEdit.setText(recommend);
        signUp.serviceCheckBox.setChecked(service);
        signUp.privacyCheckBox.setChecked(privacy);
        // Clearing the recorded toasts means the wait below ends only on a toast from this click,
        // not one left by an earlier attempt.
        ShadowToast.reset();
        click(signUp, R.id.signupLayout);
        // The toast can follow a server answer that arrives later, so the toast is awaited rather
        // than read at once.
        TestSupport.await(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpReturnsToLoginWhichLogsIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String friend = unique("f");
        // The friend is registered first so that their nickname can be typed as recommender; the
        // returned token is what the new member's record must carry.
        String friendToken = server.addUser(friend + "@mail.example", "pw1234", friend, "", 0);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.signupLayout);
        Intent request = shadowOf(login).getNextStartedActivity();
        // The sign-up screen is built from the exact intent the login screen started, so its
        // result can later be handed back to that login screen.
        signUp = Robolectric.buildActivity(SignUpActivity.class, request).setup().get();
        // Pressing the all-agree layout should tick both boxes; their current state is then passed
        // on, so the expected success also depends on that click.
        click(signUp, R.id.allCheckLayout);
        String email = unique("s") + "@mail.example";

        assertEquals("회원가입이 완료되었습니다.", signUpWith(email, unique("s"), "pw1234", "pw1234", friend,
                signUp.serviceCheckBox.isChecked(), signUp.privacyCheckBox.isChecked()));
        // The recommender is stored as the friend's token, the join request went over https, and
        // no password was saved in the preferences.
        assertEquals(friendToken, server.findUser(server.tokenOf(email)).optString("friendToken"));
        assertEquals("https", server.schemeOf("/api/join"));
        assertFalse(AppApplication.prefs.contains("pwd"));

        ShadowActivity result = shadowOf(signUp);
        // Hands the sign-up screen's result code and intent back to the login screen, which is
        // expected to log in with the new account and open the charge screen.
        shadowOf(login).receiveResult(request, result.getResultCode(), result.getResultIntent());
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ChargeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The saved token must be the one the server issued for the new email.
        assertEquals(server.tokenOf(email), AppApplication.prefs.getString("token", ""));
    }

    @Test
    public void eachInvalidFieldStopsWithItsToast() {
        signUp = Robolectric.setupActivity(SignUpActivity.class);
        String email = unique("v") + "@mail.example";
        String nick = unique("v");
        // Each row holds email, nickname, password, password check and expected toast. Only one
        // field is wrong per row and every field before it is valid, so each row reaches exactly
        // the check it targets.
        String[][] cases = {
                {"", nick, "pw", "pw", "이메일을 입력해 주세요."},
                {"not-an-email", nick, "pw", "pw", "이메일 형식이 잘못되었습니다."},
                {email, "", "pw", "pw", "닉네임을 입력해 주세요."},
                {email, "elevenchars", "pw", "pw", "닉네임은 최대 10자까지 입력이 가능합니다."},
                {email, nick, "", "pw", "비밀번호를 입력해 주세요."},
                {email, nick, "pw", "", "비밀번호 확인을 입력해 주세요."},
                {email, nick, "pw", "other", "비밀번호와 비밀번호 확인이 일치하지 않습니다."},
        };
        for (String[] c : cases) {
            assertEquals(c[4], signUpWith(c[0], c[1], c[2], c[3], "", true, true));
        }
        // Every field is valid here, so only the unticked agreement can stop the attempt.
        assertEquals("서비스이용약관을 확인하신 후 동의해 주세요.", signUpWith(email, nick, "pw", "pw", "", false, true));
        assertEquals("개인정보취급방침을 확인하신 후 동의해 주세요.", signUpWith(email, nick, "pw", "pw", "", true, false));
        // None of the refused attempts may have created a member.
        assertNull(server.tokenOf(email));
    }

    @Test
    public void duplicateEmailOrNicknameAndUnknownRecommenderStop() {
        signUp = Robolectric.setupActivity(SignUpActivity.class);
        String taken = unique("t");
        server.addUser(taken + "@mail.example", "pw1234", taken, "", 0);
        String email = unique("d") + "@mail.example";

        // An email already taken, then a nickname already taken, then a recommender nobody has:
        // each is refused by the server with its own toast.
        assertEquals("이미 가입되어있는 아이디입니다.", signUpWith(taken + "@mail.example", unique("d"), "pw", "pw", "", true, true));
        assertEquals("사용 중인 닉네임입니다.", signUpWith(email, taken, "pw", "pw", "", true, true));
        assertEquals("잘못된 추천인입니다.", signUpWith(email, unique("d"), "pw", "pw", unique("nobody"), true, true));
        assertNull(server.tokenOf(email));
    }

    @Test
    public void termsPageOpensWebViewWithServersPage() throws Exception {
        signUp = Robolectric.setupActivity(SignUpActivity.class);

        click(signUp, R.id.service);

        // The web view screen is started after the click's work completes, so the test waits for
        // it.
        TestSupport.await(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent intent = shadowOf(signUp).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("서비스이용약관", ((TextView) web.findViewById(R.id.title)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(intent.getStringExtra("url"), url);
        // Fetches the loaded URL itself, proving that the web view points at a page the server
        // actually serves with the expected heading.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>서비스이용약관</h1>"));
        }
    }
}
