/*
 * Tests the board list screen opened with a boardName extra: rows come from the server's lists,
 * newest first, and an empty or missing list each gives its own toast. open builds the screen with
 * that extra, and each check waits for the list adapter or the toast because rows arrive from the
 * server later.
 */
package com.zentetec.pirateship.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.zentetec.pirateship.R;
import com.zentetec.pirateship.TestSupport;
import com.zentetec.pirateship.model.BoardSimple;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BoardSimpleActivityTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = AppServer.start();
    }

    private BoardSimpleActivity open(String boardName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardSimpleActivity.class);
        return Robolectric.buildActivity(BoardSimpleActivity.class, intent.putExtra("boardName", boardName)).setup().get();
    }

    @Test
    public void eachBoardListsTheServerRowsNewestFirst() throws Exception {
        JSONArray notices = server.list("notices");
        // The notice board is read from the server's "notices" list.
        ListView list = open("notice").findViewById(R.id.list);
        TestSupport.await(() -> list.getAdapter() != null);
        assertEquals(notices.length(), list.getAdapter().getCount());
        for (int i = 0; i < notices.length(); i++) {
            // Row i shows server entry length-1-i; with three notices, row 0 shows entry 2.
            assertEquals(notices.getJSONObject(notices.length() - 1 - i).getString("noticeContent"),
                    ((BoardSimple) list.getAdapter().getItem(i)).getContent());
        }

        JSONArray faq = server.list("faq");
        // All three names are expected to show the faq list, so "FAQ" is matched regardless of
        // case and "qa" reads the same list.
        for (String boardName : new String[]{"faq", "FAQ", "qa"}) {
            ListView rows = open(boardName).findViewById(R.id.list);
            TestSupport.await(() -> rows.getAdapter() != null);
            assertEquals(faq.length(), rows.getAdapter().getCount());
            BoardSimple newest = (BoardSimple) rows.getAdapter().getItem(0);
            assertEquals(faq.getJSONObject(faq.length() - 1).getString("questionContent"), newest.getQuestion());
            assertEquals(faq.getJSONObject(faq.length() - 1).getString("answerContent"), newest.getContent());
        }
    }

    @Test
    public void anEmptyOrMissingBoardShowsItsToast() {
        JSONArray notices = server.list("notices");
        // The list is restored in finally because the server's state is shared with other tests.
        try {
            // An empty array and a missing list give different toasts.
            server.setList("notices", new JSONArray());
            open("notice");
            TestSupport.await(() -> "준비중입니다.".equals(ShadowToast.getTextOfLatestToast()));
            server.setList("notices", null);
            open("notice");
            TestSupport.await(() -> "공지사항이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.setList("notices", notices);
        }
    }
}
