/*
 * Tests the extra member info screen that follows a Kakao login: registration with a member or an
 * admin invite key as recommender, refusing to recommend oneself, an offline nickname check, and
 * an advertising id arriving before the terms are accepted. setUp opens a Kakao session for a
 * fresh id, stores an advertising id and waits until the recommender hint shows the server's
 * invite key, which marks the screen as loaded. register fills nickname and recommender, accepts
 * all terms and presses register; registered then waits for the charge screen and returns the
 * stored member.
 */
package com.zentetec.pirateship.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.kakao.auth.Session;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.TestSupport;
import com.zentetec.pirateship.activity.ChargeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AddMbrInfoActivityTest {
    private final AppServer server = AppServer.start();
    /**
     * The modulo keeps the nickname to at most nine characters, and the clock makes it unique per
     * test instance.
     */
    private final String nickname = "m" + System.nanoTime() % 100000000;
    /**
     * The server is expected to store this as the member's appId.
     */
    private final long kakaoId = System.nanoTime();
    private AddMbrInfoActivity addInfo;

    @Before
    public void setUp() {
        // The session opens for this id, so the screen registers as this Kakao user.
        Session.signedInUserId = kakaoId;
        Session.getCurrentSession().open();
        // the advertising id was fetched on an earlier start, so the screen does not fetch it again
        RuntimeEnvironment.getApplication().getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit()
                .putString("googleAdId", "ad-id").commit();
        addInfo = Robolectric.setupActivity(AddMbrInfoActivity.class);
        EditText recommender = addInfo.findViewById(R.id.et_input_mbr_recommender);
        // The hint contains the invite key only after the screen's config request has been
        // answered.
        TestSupport.await(() -> String.valueOf(recommender.getHint()).contains(server.inviteKey()));
    }

    private void register(String recommender) {
        ((EditText) addInfo.findViewById(R.id.et_input_mbr_nickname)).setText(nickname);
        ((EditText) addInfo.findViewById(R.id.et_input_mbr_recommender)).setText(recommender);
        addInfo.findViewById(R.id.allCheckLayout).performClick();
        addInfo.findViewById(R.id.btn_addinfo_reg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Registers with the recommender, expects the charge screen and returns the new member's record. */
    private JSONObject registered(String recommender) {
        register(recommender);
        TestSupport.await(() -> shadowOf(addInfo).peekNextStartedActivity() != null);
        assertEquals(ChargeActivity.class.getName(), shadowOf(addInfo).getNextStartedActivity().getComponent().getClassName());
        // Kakao members have no email, so the new member is looked up by nickname.
        JSONObject member = server.findUser(server.tokenOf(nickname));
        assertEquals(String.valueOf(kakaoId), member.optString("appId"));
        return member;
    }

    @Test
    public void memberRecommenderIsRecorded() {
        String friend = "f" + System.nanoTime() % 100000000;
        // Empty email and password, like a member who signed up through Kakao.
        String friendToken = server.addUser("", "", friend, "", 0);

        assertEquals(friendToken, registered(friend).optString("friendToken"));
        // The join request must have gone over https.
        assertEquals("https", AppServer.start().schemeOf("/api/join"));
    }

    @Test
    public void adminInviteKeyIsRecordedWithInvitePoints() {
        JSONObject member = registered(server.inviteKey());

        assertEquals(server.inviteKey(), member.optString("friendToken"));
        // Registering with the admin key credits the server's invite points to the new member.
        assertEquals(server.invitePoint(), member.optInt("userPoint"));
    }

    @Test
    public void recommendingOneselfIsRefused() {
        // The member's own nickname as recommender.
        register(nickname);

        TestSupport.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("자신을 추천할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(server.tokenOf(nickname));
    }

    @Test
    public void failedNicknameCheckReleasesTheScreen() {
        // With the server unreachable the nickname check fails; the progress dialog must be closed
        // afterwards.
        TestSupport.offline(() -> {
            register("");
            TestSupport.await(() -> ShadowToast.shownToastCount() > 0);
        });
        assertEquals("서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void advertisingIdArrivingBeforeTermsAreAcceptedRegistersNobody() throws Exception {
        List<Runnable> fetches = new ArrayList<>();
        // Queues the screen's AsyncTask work instead of running it, so the test decides when the
        // advertising id fetch completes.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        RuntimeEnvironment.getApplication().getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit()
                .remove("googleAdId").commit();
        addInfo = Robolectric.setupActivity(AddMbrInfoActivity.class);
        ((EditText) addInfo.findViewById(R.id.et_input_mbr_nickname)).setText(nickname);
        // The fetch completes after a nickname is typed but before any terms are accepted.
        Thread fetch = new Thread(fetches.get(0));
        fetch.start();
        fetch.join();

        // Waits a flat three seconds so that any registration the arriving id might trigger has
        // time to reach the server.
        long end = System.currentTimeMillis() + 3000;
        TestSupport.await(() -> System.currentTimeMillis() > end);
        assertNull(server.tokenOf(nickname));
    }
}
