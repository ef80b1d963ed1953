/*
 * Static state of the AdSync SDK shared by its entry points. init keeps the application context
 * and stores the advertising id in the default shared preferences from a background thread, and
 * setUserId keeps the user. showAdList reads both, together with the app's partner_id meta-data,
 * to start AdSyncList. The id is written asynchronously, so a list opened before that thread
 * finishes gets the preference's fallback value instead of the id.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Entry point of the AdSync SDK: init(Context) to start, setUserId(String) for the user,
 * showAdList(Activity, String) to open the ad list.
 */
public class BrabelorSession {

    private static Context context;
    private static String userId;
    // true from a list launch until the list has started
    private static boolean active = false;

    /**
     * Keeps the app context and stores its advertising id under pref_key_adver_id, read on a
     * worker thread as Play services asks.
     */
    public static void init(Context ctx) {
        // Keeps the application context, not the caller's, so this static field does not hold a
        // screen alive.
        context = ctx.getApplicationContext();
        final Context appContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                    PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                            .putString("pref_key_adver_id", id).apply();
                }
                catch (Exception e) {
                    // A failure only logs; the preference then keeps whatever it held before.
                    LogUtil.logError("advertising id not read : " + e);
                }
            }
        }).start();
    }

    public static void setDebug(boolean debug) {
        LogUtil.setDebug(debug);
    }

    public static void setUserId(String user) {
        userId = user;
    }

    /**
     * Opens the ad list for the set user, with the given title.
     */
    public static void showAdList(Activity activity, String title) {
        String partnerNo = null;
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Bundle.getString gives null when the key is missing and also when the entry is
                // not a String, as with a purely numeric manifest value.
                partnerNo = info.metaData.getString("partner_id");
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("Failed to load meta-data : " + e.getMessage());
        }
        String adverId = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pref_key_adver_id", "");

        Intent intent = new Intent(activity, AdSyncList.class);
        intent.putExtra("com.brabelor.advertising_id", adverId);
        intent.putExtra("com.brabelor.partner_no", partnerNo);
        // The same partner number goes out as both partner_no and pub_idx, and the user id as both
        // uid_num and cust_id; userId stays null if setUserId was never called.
        intent.putExtra("com.brabelor.pub_idx", partnerNo);
        intent.putExtra("com.brabelor.uid_num", userId);
        intent.putExtra("com.brabelor.cust_id", userId);
        intent.putExtra("com.brabelor.device_id", Utils.getDeviceMacAddress(activity));
        intent.putExtra("com.brabelor.title", title);
        // Set before startActivity so the flag is already true when the list starts.
        active = true;
        activity.startActivity(intent);
    }

    public static void setActive(boolean value) {
        active = value;
    }

    /**
     * Called when the list closes: the kept context is let go.
     */
    public static void release() {
        context = null;
    }
}
