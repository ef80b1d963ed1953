/*
 * Tests the my-page screens: points shown from the server, each menu button opening its screen,
 * and logout and account removal through a confirm dialog. signIn creates a server member and
 * writes its id and token into AppApplication.prefs, which the screens read when they start. click
 * presses a button and idles the main looper; confirm also presses the dialog's OK and waits for
 * the next started activity. Logout is driven through ChargeActivity's fourth page, where the
 * fragment shows its own dialog.
 */
package com.zentetec.pirateship.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.TestSupport;
import com.zentetec.pirateship.activity.ChargeActivity;
import com.zentetec.pirateship.view.BoardSimpleActivity;
import com.zentetec.pirateship.view.LoginActivity;
import com.zentetec.pirateship.view.MyPageActivity;
import com.zentetec.pirateship.view.PointUseListActivity;
import com.zentetec.pirateship.view.RecommendListActivity;
import com.zentetec.pirateship.view.TicketListActivity;
import com.zentetec.pirateship.view.WebViewActivity;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MyPageFragmentTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // ButterKnife lets one click through until the main looper runs its re-enable: a test that ended
        // before that would leave every later click ignored.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so it is set with a null receiver; resetting it before every test
        // undoes any state left by the previous one.
        enabled.setBoolean(null, true);
        server = AppServer.start();
    }

    private String signIn(int points) {
        // The clock makes the nickname and email unique on the server that all tests share.
        String nick = "my" + System.nanoTime();
        String token = server.addUser(nick + "@example.com", "pw123456", nick, "", points);
        // commit writes synchronously, so id and token are in place before the screen that reads
        // them is created.
        AppApplication.prefs.edit().putString("id", nick + "@example.com").putString("token", token).commit();
        return token;
    }

    private static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent confirm(Activity activity, int button) {
        click(activity, button);
        // The latest dialog is the confirm dialog the click just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The next screen is started only after the server answers, so the test waits for it.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /* The charge screen's my-page tab, where logout shows the fragment's own dialog. */
    private static ChargeActivity myPageTab() {
        ChargeActivity charge = Robolectric.setupActivity(ChargeActivity.class);
        // Index 3 selects the fourth page; idling runs the pending page work so its buttons exist
        // before a test clicks them.
        charge.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return charge;
    }

    @Test
    public void showsServerPointsAndOpensEachMenu() {
        signIn(9870);
        MyPageActivity activity = Robolectric.setupActivity(MyPageActivity.class);
        TextView points = activity.findViewById(R.id.point);
        // 9870 is expected with a grouping separator, and the value arrives from the server, so
        // the text is awaited.
        TestSupport.await(() -> "9,870".equals(points.getText().toString()));
        assertEquals("https", server.schemeOf("/api/getUserPoint"));

        // Parallel arrays: index i pairs a button with the screen it should open and the boardName
        // extra it should pass, null where the screen gets none.
        int[] buttons = {R.id.notice, R.id.qa, R.id.faq, R.id.pointList, R.id.store, R.id.invite};
        Class<?>[] screens = {BoardSimpleActivity.class, BoardSimpleActivity.class, BoardSimpleActivity.class,
                PointUseListActivity.class, TicketListActivity.class, RecommendListActivity.class};
        String[] boards = {"notice", "qa", "faq", null, null, null};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(boards[i], next.getStringExtra("boardName"));
        }
        click(activity, R.id.info);
        // This button only shows a toast and starts no screen.
        assertEquals("서비스 준비중입니다.", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.privacy);
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("개인정보취급방침", page.getStringExtra("title"));
    }

    @Test
    public void logoutAndLeaveClearSavedLoginAndOpenLogin() {
        String token = signIn(0);
        Intent next = confirm(myPageTab(), R.id.logout);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The confirm dialog must be closed after the logout completes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppApplication.prefs.contains("token"));
        // Logout keeps the member on the server; account removal below deletes it.
        assertNotNull(server.findUser(token));

        // A fresh member is signed in because the first one was just logged out.
        token = signIn(0);
        next = confirm(myPageTab(), R.id.signout);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppApplication.prefs.contains("token"));
        assertNull(server.findUser(token));
        assertEquals("회원 탈퇴가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /* The answer comes after the screen was closed: the saved login is cleared all the same. */
    @Test
    public void logoutAnsweredAfterTheScreenClosedStillClearsSavedLogin() {
        signIn(0);
        ActivityController<ChargeActivity> controller = Robolectric.buildActivity(ChargeActivity.class).setup();
        controller.get().viewPager.setCurrentItem(3);
        click(controller.get(), R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The screen is destroyed right after OK, before the server can answer; the wait shows
        // that the saved login is cleared without the screen being alive.
        controller.pause().stop().destroy();
        TestSupport.await(() -> !AppApplication.prefs.contains("token"));
    }

    @Test
    public void logoutOfAnUnknownUserShowsTheErrorToast() {
        // A token the server never issued, so the logout request fails.
        AppApplication.prefs.edit().putString("token", "gone" + System.nanoTime()).commit();
        ChargeActivity activity = myPageTab();
        click(activity, R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSupport.await(() -> "에러가 발생했습니다.\n잠시 후 다시 시도해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        // On error no screen may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
