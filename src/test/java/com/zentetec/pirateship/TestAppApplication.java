/*
 * Sets up package and preference state before AppApplication.onCreate runs, so the real start-up
 * code sees a signed package and a local server address.
 */
package com.zentetec.pirateship;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * Robolectric's stand-in for the installed app: AppApplication on a device whose package is signed,
 * with the server IP setting pointed at this machine (the stand-in servers).
 */
public class TestAppApplication extends AppApplication {
    @Override
    public void onCreate() {
        // Both writes come before super.onCreate so anything it reads already sees them; commit
        // writes synchronously rather than in the background.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("00")};
        getSharedPreferences("fren_check", MODE_PRIVATE).edit().putString("server_ip", "127.0.0.1").commit();
        super.onCreate();
    }
}
