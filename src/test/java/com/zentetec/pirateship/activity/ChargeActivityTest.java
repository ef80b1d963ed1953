/*
 * Creates a server user, writes its token and nickname into AppApplication.prefs, then checks
 * ChargeActivity's four tabs through the fragments its support FragmentManager holds. The charge
 * tab shows the ad list and two offerwall buttons, and the store has five inner tabs including the
 * goods list. The invite tab shows the nickname and my page the point total. Pager pages built
 * lazily are reached by selecting them and idling the main looper before each lookup.
 */
package com.zentetec.pirateship.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brabelor.lib.AdSyncList;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.TestSupport;
import com.zentetec.pirateship.fragment.ChargeFragemnt;
import com.zentetec.pirateship.fragment.GiftFragment;
import com.zentetec.pirateship.fragment.InviteFragment;
import com.zentetec.pirateship.fragment.MyPageFragment;
import com.zentetec.pirateship.fragment.ReadyFragment;
import com.zentetec.pirateship.fragment.StoreFragment;

import net.torleza.flex.FlexOfferwall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {

    /**
     * Returns the first attached fragment of the given type and fails the test when none is
     * attached, so every lookup also asserts that the page was built.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void eachTabShowsItsContent() throws Exception {
        AppServer server = AppServer.start();
        String nick = "charge" + System.nanoTime();
        // The 12345 given here is the total expected later on my page as "12,345".
        String token = server.addUser(nick + "@example.com", "pw123456", nick, "", 12345);
        // commit writes synchronously, so the activity built next already reads this token and
        // nick.
        AppApplication.prefs.edit().putString("token", token).putString("nick", nick).commit();
        ChargeActivity activity = Robolectric.setupActivity(ChargeActivity.class);
        FragmentManager manager = activity.getSupportFragmentManager();
        assertEquals(4, activity.tabLayout.getTabCount());

        // charge: the NASWall offerwall list, and the Flex and AdSync offerwalls
        ChargeFragemnt charge = find(manager, ChargeFragemnt.class);
        ListView ads = charge.getView().findViewById(R.id.listview);
        TestSupport.await(() -> ads.getAdapter().getCount() == 3);
        charge.getView().findViewById(R.id.textView3).performClick();
        // Each Intent is read right after its click, so both offerwall buttons must start their
        // screens synchronously.
        assertEquals(FlexOfferwall.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        charge.getView().findViewById(R.id.textView4).performClick();
        assertEquals(AdSyncList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // store: the gift tab lists the server's goods, the four other tabs are "ready"
        StoreFragment store = find(manager, StoreFragment.class);
        assertEquals(5, store.tabLayout.getTabCount());
        ListView goods = find(store.getChildFragmentManager(), GiftFragment.class).getView().findViewById(R.id.reward_list);
        TestSupport.await(() -> goods.getAdapter() != null);
        // The list must hold as many rows as the server's own goods list, read through
        // server.list.
        assertEquals(server.list("goods").length(), goods.getAdapter().getCount());
        store.viewPager.setCurrentItem(4);
        // The store's tab index 4 gets its fragment only once the looper runs; find then fails
        // unless a ReadyFragment is attached.
        shadowOf(Looper.getMainLooper()).idle();
        find(store.getChildFragmentManager(), ReadyFragment.class);

        // invite: the user's nickname; my page: the user's points
        activity.viewPager.setCurrentItem(3);
        // After idling, the pager has attached the fragments around page 3, and the lookups below
        // expect both InviteFragment and MyPageFragment among them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(nick, ((TextView) find(manager, InviteFragment.class).getView().findViewById(R.id.invite_nick)).getText().toString());
        TextView points = find(manager, MyPageFragment.class).getView().findViewById(R.id.point);
        // The points arrive from the server, so the wait polls until 12345 shows with a grouping
        // comma.
        TestSupport.await(() -> "12,345".equals(points.getText().toString()));
    }
}
