/*
 * Exercises MainActivity's four pages against the AppServer test server: the tabs and event popup,
 * the ad list and offerwall buttons, the goods list and service-ready panel, the request queue
 * across resumes, and the settings page that saves a server IP. setUp starts the server and writes
 * a fresh userTokenId into fren_check. nextScreen waits for the activity to start something, then
 * names it by class or by data URI. Answers arrive from network threads, so checks go through
 * TestSupport.await.
 */
package com.zentetec.pirateship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.brabelor.lib.AdSyncList;
import com.nextapps.naswall.NASWallAdInfo;
import com.zentetec.pirateship.model.RewardList;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.view.BoardSimpleActivity;
import com.zentetec.pirateship.view.ContactActivity;
import com.zentetec.pirateship.view.MyPageActivity;
import com.zentetec.pirateship.view.PopupActivity;
import com.zentetec.pirateship.view.QuestionActivity;

import net.torleza.flex.FlexOfferwall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context app;

    @Before
    public void setUp() {
        AppServer.start();
        app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives each test its own token, keeping per-user state on the server
        // apart between tests.
        app.getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit()
                .putString("userTokenId", "main" + System.nanoTime()).commit();
    }

    private String nextScreen(ShadowActivity main) {
        // peek leaves the Intent queued and get then removes it, so each call consumes exactly one
        // started screen.
        TestSupport.await(() -> main.peekNextStartedActivity() != null);
        Intent next = main.getNextStartedActivity();
        return next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
    }

    @Test
    public void fourTabsEventTabOpensPopupAndMyPageButtonOpensMyPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity main = shadowOf(activity);
        LinearLayout tabs = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // The tab strip's first child holds one view per page; index 1 is the second page's tab,
        // whose label is checked.
        assertEquals(4, tabs.getChildCount());
        assertEquals("상품교환", ((TextView) tabs.getChildAt(1)).getText().toString());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Selecting page index 2 starts PopupActivity at once, with no wait needed; SINGLE_TOP
        // reuses an instance already on top instead of stacking another.
        Intent popup = main.getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        activity.findViewById(R.id.tit_my).performClick();
        assertEquals(MyPageActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void pageOneJoinsNasWallAdsAndOpensOfferwalls() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity main = shadowOf(activity);
        ListView ads = activity.findViewById(R.id.listview);
        // The ad list fills from a network answer, so the wait ends once the adapter holds three
        // ads.
        TestSupport.await(() -> ads.getAdapter().getCount() == 3);
        NASWallAdInfo first = (NASWallAdInfo) ads.getAdapter().getItem(0);
        View row = ads.getAdapter().getView(0, null, ads);
        assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.ad_title)).getText().toString());

        ads.performItemClick(row, 0, 0);
        assertTrue(nextScreen(main).startsWith("market://details?id=com.example.piratepuzzle"));
        ads.performItemClick(row, 0, 0);
        TestSupport.await(() -> "[-20001] 이미 참여한 캠페인입니다.".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.textView2).performClick();
        // textView2 opens a dialog instead of a screen, while textView3 and textView4 start
        // FlexOfferwall and AdSyncList.
        assertEquals("TNK", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        activity.findViewById(R.id.textView3).performClick();
        assertEquals(FlexOfferwall.class.getName(), nextScreen(main));
        activity.findViewById(R.id.textView4).performClick();
        assertEquals(AdSyncList.class.getName(), nextScreen(main));
    }

    @Test
    public void pageTwoListsServerGoodsNewestFirstAndServiceTabsSwitchToReadyLayout() throws Exception {
        // The goods are fetched directly first, so the list can be compared against the same
        // server answer.
        JSONArray goods = TestSupport.post("http://server.example:14004/api/getPointGoods", new JSONObject())
                .getJSONArray("goods");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.await(() -> activity.findViewById(R.id.reward_list) != null
                && ((ListView) activity.findViewById(R.id.reward_list)).getAdapter() != null);
        ListView list = activity.findViewById(R.id.reward_list);
        assertEquals(goods.length(), list.getAdapter().getCount());
        // The adapter holds goods in reverse server order, so row i matches item length-1-i; with
        // three goods, row 0 is item 2.
        for (int i = 0; i < goods.length(); i++) {
            assertEquals(goods.getJSONObject(goods.length() - 1 - i).getString("goodsCode"),
                    ((RewardList) list.getAdapter().getItem(i)).getGoodsCode());
        }

        View ready = activity.findViewById(R.id.ly_service_ready);
        // tv_cafe swaps the list for the ready panel, and tvbtn_confirm swaps them back.
        activity.findViewById(R.id.tv_cafe).performClick();
        assertEquals(View.VISIBLE, ready.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        activity.findViewById(R.id.tvbtn_confirm).performClick();
        assertEquals(View.GONE, ready.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // After the reversal, row 0 is the server's last item, so the buy Intent must carry that
        // item's code, its price as a string and its points as an int; the -1 default makes a
        // missing extra fail.
        list.getAdapter().getView(0, null, list).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        JSONObject last = goods.getJSONObject(goods.length() - 1);
        assertEquals(ContactActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(last.getString("goodsCode"), buy.getStringExtra("reward_code"));
        assertEquals(Integer.toString(last.getInt("goodsPrice")), buy.getStringExtra("price"));
        assertEquals(last.getInt("goodsPoint"), buy.getIntExtra("reward_point", -1));
    }

    /**
     * Counts live Volley NetworkDispatcher threads across the JVM; each request queue runs its own
     * dispatchers, so new queues would raise this count.
     */
    private static long networkDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void pageTwoResumesShareOneQueueAndGoodsArrivingAfterCloseAreDropped() {
        int[] done = {0};
        // Counts every request that finishes on the shared queue, including ones whose answers
        // come after the activity is gone.
        HttpHandler.getQueue(app).addRequestFinishedListener(request -> done[0]++);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        long dispatchers = networkDispatchers();
        for (int i = 0; i < 3; i++) {
            controller.pause().resume();
        }
        // Three pause/resume cycles must not add dispatcher threads, which would mean a new queue
        // per resume.
        assertTrue(networkDispatchers() <= dispatchers);
        controller.pause().stop().destroy();
        // Four requests finish, one per resume with setup's included; any exception while
        // delivering them after destroy would fail the test.
        TestSupport.await(() -> done[0] == 4);
    }

    @Test
    public void pageTwoServiceTabsWorkBeforeAnyGoodsArrive() {
        // A host under .invalid never resolves, so the goods request cannot succeed and the tabs
        // are tried with the list still empty.
        app.getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit().putString("server_ip", "nohost.invalid").commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tv_cafe).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.reward_list).getVisibility());
        activity.findViewById(R.id.tvbtn_confirm).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reward_list).getVisibility());
    }

    @Test
    public void pageFourOpensBoardsAndSavesTypedServerIp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity main = shadowOf(activity);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);

        // With the field empty, the click only shows a prompt toast and saves nothing; the typed
        // value is then stored as server_ip in fren_check.
        activity.findViewById(R.id.btn_ip_change).performClick();
        assertEquals("변경할 IP를 넣어주세요", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_input_serverip)).setText("localhost");
        activity.findViewById(R.id.btn_ip_change).performClick();
        assertEquals("localhost", app.getSharedPreferences("fren_check", Context.MODE_PRIVATE)
                .getString("server_ip", ""));
        assertEquals("IP가 localhost으로 변경되었습니다.", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.button).performClick();
        // The first board button is checked by its boardName extra, notice, rather than by target
        // class.
        assertEquals("notice", main.getNextStartedActivity().getStringExtra("boardName"));
        activity.findViewById(R.id.button2).performClick();
        assertEquals(BoardSimpleActivity.class.getName(), nextScreen(main));
        activity.findViewById(R.id.button3).performClick();
        assertEquals(QuestionActivity.class.getName(), nextScreen(main));
    }
}
