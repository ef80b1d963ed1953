/*
 * Wraps the Play services advertising id lookup and keeps only the id string in AdInfo.
 */
package com.brabelor.lib;

import android.content.Context;

/**
 * Reads the device's advertising id through Google Play services. Must not run on the main thread.
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    /**
     * Any exception from Play services passes to the caller; BrabelorSession calls this on its own
     * thread.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdInfo(info.getId());
    }
}
