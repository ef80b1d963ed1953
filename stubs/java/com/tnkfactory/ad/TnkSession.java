// Stand-in for the TNK ad SDK's TnkSession (com.tnkfactory.ad), which no registry serves.
// showAdList shows a plain dialog in place of TNK's offerwall.
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class TnkSession {

    private static boolean logging;
    private static String userName = "";

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void setUserName(Context context, String name) {
        userName = name;
    }

    public static void showAdList(Activity activity, String title) {
        if (logging) {
            Log.d("TnkSession", "showAdList user=" + userName);
        }
        new AlertDialog.Builder(activity)
                .setTitle(title.isEmpty() ? "TNK" : title)
                .setMessage("TNK 광고 목록: " + userName)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
