/*
 * Static, stateless helpers for logging, status bar color, text checks, device identifiers, number
 * formatting and connectivity.
 */
package com.zentetec.pirateship.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import java.text.DecimalFormat;

public class Utils {
    private static final String TAG = "PirateShip";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists only from API 21, so older devices skip the call and
        // keep their default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static boolean isEmpty(String text) {
        // Null and whitespace-only text both count as empty: "  " returns true, while " a "
        // returns false.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isValidEmail(String email) {
        // Null returns false rather than reaching the matcher, which would throw on it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /* WiFi 로 접속한 기기의 식별값: WiFi MAC 주소 */
    public static String getWifiDeviceId(Context context) {
        // The WifiManager is looked up through the application context, not the caller's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Returns "" instead of null when there is no connection info or no MAC address, so
        // callers always get a string.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /* 이동통신망으로 접속한 기기의 식별값: IMEI (권한이 없으면 빈 값) */
    public static String getMobileDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId throws SecurityException when the phone-state permission is missing.
            // Both that case and a null id give "".
            String deviceId = telephonyManager.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String formatNumber(long number) {
        // Groups thousands and drops fractions. With comma grouping, 1500 gives "1,500", -1200
        // gives "-1,200" and 0 gives "0". The grouping symbol follows the default locale.
        return new DecimalFormat("#,##0").format(number);
    }

    public static boolean isDataAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network at all. Otherwise the result is whether
        // that network reports itself connected.
        return network != null && network.isConnected();
    }
}
