/*
 * Reads and writes app settings in the private fren_check preferences, and reaches device ids
 * through Utils and Settings.Secure.
 */
package com.zentetec.pirateship.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.util.Utils;

public class Preferrence {

    /**
     * Looked up on every call from AppApplication's instance, so the object holds no state and any
     * number of them share the same file.
     */
    private SharedPreferences prefs() {
        return AppApplication.getInstance().getSharedPreferences("fren_check", Context.MODE_PRIVATE);
    }

    public String getGoogleAdId() {
        return prefs().getString("googleAdId", "");
    }

    public void setGoogleAdId(String googleAdId) {
        // apply() writes to disk in the background, but later reads through prefs() already see
        // the new value.
        prefs().edit().putString("googleAdId", googleAdId).apply();
    }

    public void setNickname(String nickname) {
        prefs().edit().putString("userNickName", nickname).apply();
    }

    public String getWifiImei(Context context) {
        return Utils.getWifiDeviceId(context);
    }

    public String getMobileImei(Context context) {
        return Utils.getMobileDeviceId(context);
    }

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
