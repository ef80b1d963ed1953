/*
 * Checks the logout flow from the my-page screen. A Kakao user is registered on AppServer and its
 * token is saved under userTokenId in fren_check before MyPageActivity is created. Clicking logout
 * must start LogoutPopupActvity. Its confirm button starts LoginActivity in a new, cleared task
 * and finishes the popup, while cancel starts MyPageActivity and also finishes.
 */
package com.zentetec.pirateship.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zentetec.pirateship.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutPopupActvityTest {

    @Test
    public void myPageLogoutOpensPopupWhoseConfirmLogsOutAndCancelReturns() {
        AppServer server = AppServer.start();
        String nick = "popup" + System.nanoTime();
        // Written before setupActivity, since that call runs the screen's onCreate immediately.
        RuntimeEnvironment.getApplication().getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit()
                .putString("userTokenId", server.addUser("", "", nick, "kakao-" + nick, 0)).commit();
        MyPageActivity myPage = Robolectric.setupActivity(MyPageActivity.class);
        myPage.findViewById(R.id.logout).performClick();
        Intent opened = shadowOf(myPage).getNextStartedActivity();
        assertEquals(LogoutPopupActvity.class.getName(), opened.getComponent().getClassName());

        // The popup is built from the exact intent my page started, so it receives my page's
        // extras.
        LogoutPopupActvity popup = Robolectric.buildActivity(LogoutPopupActvity.class, opened).setup().get();
        popup.findViewById(R.id.tvbtn_confirm).performClick();
        Intent login = shadowOf(popup).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking checks that both flags are set while allowing others, e.g. flags that also hold
        // FLAG_ACTIVITY_CLEAR_TOP still pass.
        int clearTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(clearTask, login.getFlags() & clearTask);
        assertTrue(popup.isFinishing());

        // A fresh popup is built from the same intent because the first one is already finishing.
        popup = Robolectric.buildActivity(LogoutPopupActvity.class, opened).setup().get();
        popup.findViewById(R.id.tvbtn_cancel).performClick();
        assertEquals(MyPageActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
