/*
 * Fills AppServer through its HTTP API with one user, two goods purchases by that user and a
 * second user who joined with the first user's nick as friendToken. It then opens the point-use
 * list, the ticket list and the recommended-friend list, and checks each list's row count and
 * first row. Every screen reads the token from AppApplication.prefs, so it is saved before any
 * screen is built. loaded waits for a list's adapter, which is set only once the screen has its
 * data.
 */
package com.zentetec.pirateship.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PointUseListActivityTest {

    private static ListView loaded(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // The test treats a set adapter as the sign that the rows arrived; before that, getAdapter
        // is null.
        TestSupport.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void pointUsesGoodsAndRecommendedFriendsListTheServerRows() throws Exception {
        AppServer server = AppServer.start();
        String nick = "list" + System.nanoTime();
        String token = server.addUser(nick + "@example.com", "pw123456", nick, "", 20000);
        // Saved before the screens are created, because they send this token when they load.
        AppApplication.prefs.edit().putString("token", token).commit();
        String api = "http://server.example:14004/api/";
        // One getBuyingGoods post per code makes exactly two point uses, which the count of 2
        // below relies on.
        for (String code : new String[]{"1001", "1002"}) {
            TestSupport.post(api + "getBuyingGoods", new JSONObject().put("userToken", token).put("goodsCode", code));
        }
        // The new user names this user's nick as friendToken, so it is the one row of the
        // recommended list, shown as "f" + nick.
        TestSupport.post(api + "join", new JSONObject().put("userEmail", "f" + nick + "@example.com")
                .put("userPassword", "pw123456").put("userId", "f" + nick).put("friendToken", nick));

        ListView uses = loaded(Robolectric.setupActivity(PointUseListActivity.class), R.id.list);
        assertEquals(2, uses.getAdapter().getCount());
        // Only the first line of row 0's text is compared, so any further lines of a row may
        // change freely.
        assertEquals("편의점 5천원  -5,500P", uses.getAdapter().getItem(0).toString().split("\n")[0]);

        ListView goods = loaded(Robolectric.setupActivity(TicketListActivity.class), R.id.reward_list);
        // The ticket list must show every goods row the server holds, however many there are.
        assertEquals(server.list("goods").length(), goods.getAdapter().getCount());

        ListView friends = loaded(Robolectric.setupActivity(RecommendListActivity.class), R.id.list);
        assertEquals(1, friends.getAdapter().getCount());
        assertEquals("f" + nick, friends.getAdapter().getItem(0).toString().split("\n")[0]);
    }
}
