/*
 * Robolectric tests of the AdSync list screen, its fragment and its adapter, run against a stub
 * AdSyncServer. install marks packages as present, and started finds the intent for one screen.
 * launch sets up a session and asks for the list. rows waits for the adapter and lays out every
 * row, and text reads a row or a view inside it. The tests cover opening the list from
 * MainActivity and the order of its rows, including install reporting and refused reports. They
 * also cover confirm dialogs, syncing on back, closing when the advertising id changes, the
 * fragment, refused syncs, missing meta-data, and banner placement.
 */
package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.ResAdList;
import com.google.gson.Gson;
import com.zentetec.pirateship.MainActivity;
import com.zentetec.pirateship.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AdSyncServer;

/**
 * JUnit creates a new instance for each test, so the field initializers, AdSyncServer.start among
 * them, run once per test method.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSyncListTest {

    private final AdSyncServer server = AdSyncServer.start();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package with the shadow PackageManager so the code under test finds it
     * installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * getNextStartedActivity removes each intent it returns, so intents for other screens ahead of
     * the target are dropped. Returns null when no started intent matches.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(screen.getName()));
        return next;
    }

    /** Launches the list as the app does: session set up, then showAdList(Activity, title). */
    private Intent launch(String user) {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The advertising id is stored as "adid-" plus the user before BrabelorSession.init.
        // backSyncsThenClosesAndChangedAdIdCloses later changes it to a different value after
        // launching.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_adver_id", "adid-" + user).commit();
        BrabelorSession.init(host);
        BrabelorSession.setDebug(true);
        BrabelorSession.setUserId(user);
        BrabelorSession.showAdList(host, "AdSync");
        // Returns the intent rather than a running screen, so each test decides how far to build
        // AdSyncList. Returns null if none was started.
        return started(host, AdSyncList.class);
    }

    /** Waits for the list and lays out every row. */
    private static RecyclerView rows(View root) {
        RecyclerView list = root.findViewById(R.id.as2_sdk_ad_list);
        // The adapter appears only once loading completes, so the wait comes before any layout.
        TestSupport.await(() -> list.getAdapter() != null);
        // An exact 480 by 20000 pixel area fits every row, so findViewHolderForAdapterPosition
        // finds a holder at each position. In a shorter area, off-screen rows would have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // A position without a holder throws NullPointerException here, which fails the test.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        // id 0 selects the row view itself, used for rows that are a single TextView, such as the
        // completed-section title.
        View view = id == 0 ? row(list, position) : row(list, position).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void adSyncButtonOfPageOneOpensListAndAd() {
        // The token stored here is the user the server records, as maskOf("main-user") checks.
        app.getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit()
                .putString("userTokenId", "main-user").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_adver_id", "adid-main").commit();
        // The treasure package is present before MainActivity starts.
        install("com.example.treasure");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        main.findViewById(com.zentetec.pirateship.R.id.textView4).performClick();
        Intent intent = started(main, AdSyncList.class);
        // The launch intent carries the partner number "1001" as an extra.
        assertEquals("1001", intent.getStringExtra("com.brabelor.partner_no"));
        AdSyncList screen = Robolectric.buildActivity(AdSyncList.class, intent).setup().get();
        RecyclerView list = rows(screen.getWindow().getDecorView());

        // the installed package is reported, and its ad is no longer offered
        assertEquals("10", server.maskOf("main-user"));
        // Ten rows: the total header at 0, ads at 1, 3 and 4, banners at 2 and 5, the
        // completed-section title at 6, completed entries at 7 and 8, and the enquiry guide at 9.
        assertEquals(10, list.getAdapter().getItemCount());
        // The total is shown with comma grouping and a "P" suffix.
        assertEquals("누적 1,500P", text(list, 0, R.id.total_point));
        assertEquals("해적 퀴즈 풀기", text(list, 1, R.id.ad_title));
        assertEquals("300", text(list, 1, R.id.ad_point));
        assertTrue(row(list, 2).findViewById(R.id.img_banner) != null);
        assertEquals("항해 쇼핑 회원가입", text(list, 3, R.id.ad_title));
        assertEquals("선장 가계부 설치", text(list, 4, R.id.ad_title));
        assertTrue(row(list, 5).findViewById(R.id.img_banner) != null);
        assertEquals("참여 완료한 광고", text(list, 6, 0));
        assertEquals("1,200 P", text(list, 7, R.id.ad_point));
        assertEquals("해적선 앱 설치", text(list, 8, R.id.ad_title));
        assertEquals("P 적립 문의는 여기를 눌러 주세요.", text(list, 9, R.id.guide_enquiry));

        // Tapping ad row 1 opens FreePangPang with that ad's detail page under the server's BASE
        // and its ad number, 101.
        row(list, 1).performClick();
        Intent detail = started(screen, FreePangPang.class);
        assertEquals(AdSyncServer.BASE + "page/ad/101", detail.getStringExtra("com.brabelor.det_url"));
        assertEquals(101, detail.getIntExtra("com.brabelor.ad_no", 0));
    }

    @Test
    public void cpiAdReportsFirstAndConfirmAdAsks() {
        // A new user with nothing installed.
        AdSyncList screen = Robolectric.buildActivity(AdSyncList.class, launch("cpi-user")).setup().get();
        RecyclerView list = rows(screen.getWindow().getDecorView());

        // type 10 "I": the install is reported, then the ad opens
        row(list, 3).performClick();
        // The report reaches the server first, and the detail screen starts only after it is
        // answered, so the test waits on each in turn.
        TestSupport.await(() -> server.cpiReported("cpi-user", 102));
        // peekNextStartedActivity leaves the intent queued, so started can still consume it
        // afterwards.
        TestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(102, started(screen, FreePangPang.class).getIntExtra("com.brabelor.ad_no", 0));

        // a second report is refused with a code under 3000: the ad stays closed
        row(list, 3).performClick();
        // Waits for a toast that starts with the server's refusal code in brackets.
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("[2001]"));
        // Null means no screen at all was started after the refused report.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a confirm-type ad opens only after ok
        row(list, 4).performClick();
        // The dialog exists as soon as the row is clicked, and nothing has started yet.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("회원가입 후 적립됩니다. 참여하시겠습니까?", shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the effect of the ok click happens before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(103, started(screen, FreePangPang.class).getIntExtra("com.brabelor.ad_no", 0));
    }

    @Test
    public void backSyncsThenClosesAndChangedAdIdCloses() {
        // With only the ledger package installed, the mask is "01". The first digit tracks the
        // treasure package and the second the ledger one, matching "10" in the first test and "11"
        // once both are installed.
        install("com.example.ledger");
        AdSyncList screen = Robolectric.buildActivity(AdSyncList.class, launch("back-user")).setup().get();
        rows(screen.getWindow().getDecorView());
        assertEquals("01", server.maskOf("back-user"));

        install("com.example.treasure");
        // Back does not close the screen at once; it stays open until the sync finishes, and then
        // the server has mask "11".
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        TestSupport.await(screen::isFinishing);
        assertEquals("11", server.maskOf("back-user"));

        // The intent is created with the advertising id "adid-moved-user", and the preference is
        // changed before the screen exists.
        Intent intent = launch("moved-user");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_adver_id", "adid-new").commit();
        // Only create() runs, because the screen finishes during onCreate once it sees the changed
        // id.
        AdSyncList moved = Robolectric.buildActivity(AdSyncList.class, intent).create().get();
        assertTrue(moved.isFinishing());
        assertEquals("속성변경으로 광고가 종료됩니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentShowsTheListAndReportsCpi() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_adver_id", "adid-frag").commit();
        // The fragment is created directly with newInstance in a plain FragmentActivity, without
        // launch or a session. Its first argument matches the stored advertising id.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // a fragment left before its answers come does not crash when they do
        AdSyncFragment gone = AdSyncFragment.newInstance("adid-frag", "1001", "gone-user", "1001",
                "02:00:00:00:00:01", "AdSync", "gone-user", false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gone).commitNow();
        // commitNow runs each transaction at once, so the first fragment is gone before any answer
        // for it can arrive.
        host.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
        AdSyncFragment fragment = AdSyncFragment.newInstance("adid-frag", "1001", "frag-user", "1001",
                "02:00:00:00:00:01", "AdSync", "frag-user", false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = rows(fragment.getView());

        // Eleven rows here, against ten in adSyncButtonOfPageOneOpensListAndAd, where one package
        // was installed.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("누적 1,500P", text(list, 0, R.id.total_point));
        row(list, 3).performClick();
        TestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        // Checked only after the detail screen is seen, relying on the report being made before
        // that screen starts.
        assertTrue(server.cpiReported("frag-user", 102));
        assertEquals(102, started(host, FreePangPang.class).getIntExtra("com.brabelor.ad_no", 0));
    }

    @Test
    public void refusedSyncClosesWithoutLoadingTheList() {
        // With user id "", the screen is expected to finish on its own, which the wait below
        // confirms.
        AdSyncList screen = Robolectric.buildActivity(AdSyncList.class, launch("")).setup().get();
        TestSupport.await(screen::isFinishing);
        // The toast count is taken after closing, so toasts shown while closing do not affect the
        // comparison.
        int toasts = ShadowToast.shownToastCount();
        // a later list's three calls give the closed one time to load (and toast) if it would
        rows(Robolectric.buildActivity(AdSyncList.class, launch("later-user")).setup().get().getWindow().getDecorView());
        // Equality, not a fixed number, shows that the closed screen added no toasts while the
        // later list loaded.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void hostWithoutMetaDataOpensListAndFragment() {
        // Removes the app's meta-data bundle, so any manifest meta-data lookup sees null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        AdSyncList screen = Robolectric.buildActivity(AdSyncList.class, launch("bare-user")).setup().get();
        // The list stays open, and the fragment below builds its view, even without meta-data.
        assertFalse(screen.isFinishing());
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        AdSyncFragment fragment = AdSyncFragment.newInstance("adid-bare-user", "1001", "bare-user", "1001",
                "02:00:00:00:00:01", "AdSync", "bare-user", false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getView() != null);
    }

    @Test
    public void bannerPastTheAdsIsDroppedAndAdWithoutColorShows() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Gson reads this lenient JSON with unquoted keys and single quotes. The result has two
        // ads, the second with a color, banner positions 4 and 9, and no completed entries.
        ResAdList res = new Gson().fromJson("{ads:[{adNo:1,title:'a'},{adNo:2,title:'b',color:'#3366cc'}],"
                + "banners:[{position:4},{position:9}],completes:[]}", ResAdList.class);
        RecyclerView list = new RecyclerView(host);
        list.setId(R.id.as2_sdk_ad_list);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The adapter is built directly from the parsed lists, bypassing both the server and the
        // session.
        list.setAdapter(new AdAdapter(host, res.getAds(), res.getBanners(), res.getCompletes(), 0, "P"));
        host.setContentView(list);
        rows(list);
        // Four rows come out, with the two ads at positions 1 and 2.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("a", text(list, 1, R.id.ad_title));
        // The ad with a color and the ad without one both render their titles.
        assertEquals("b", text(list, 2, R.id.ad_title));
    }
}
