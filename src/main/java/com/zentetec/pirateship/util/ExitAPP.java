/*
 * Stateless helper: any activity can create one and call exit to close the app's task.
 */
package com.zentetec.pirateship.util;

import android.app.Activity;

public class ExitAPP {

    /* 현재 화면과 같은 태스크의 화면들을 모두 닫아 앱을 종료한다. */
    public void exit(Activity activity) {
        activity.finishAffinity();
    }
}
