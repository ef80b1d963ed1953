// Stand-in for the NASWall ad SDK (com.nextapps.naswall), which no registry serves.
// Ads come from naswall/ads.tsv (stubs/resources); joins are kept in memory per user.
package com.nextapps.naswall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NASWall {

    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_ALREADY_JOINED = -20001;

    public interface OnAdListListener {
        void OnError(int err_code);

        void OnSuccess(ArrayList<NASWallAdInfo> adInfoList);
    }

    public interface OnJoinAdListener {
        void OnSuccess(NASWallAdInfo adInfo, String link);

        void OnError(NASWallAdInfo adInfo, int errcode);

        void OnComplete(NASWallAdInfo adInfo);
    }

    private static final Set<String> joined = new HashSet<>();
    private static Context appContext;
    private static String userId;

    public static void init(Context context, boolean testMode) {
        appContext = context.getApplicationContext();
    }

    public static void getAdList(Activity activity, final String user, final OnAdListListener listener) {
        userId = user;
        final ArrayList<NASWallAdInfo> ads = appContext == null ? null : readAds();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads == null) {
                    listener.OnError(ERROR_NOT_INITIALIZED);
                } else {
                    listener.OnSuccess(ads);
                }
            }
        });
    }

    public static void joinAd(Activity activity, final NASWallAdInfo adInfo, final OnJoinAdListener listener) {
        final boolean first;
        synchronized (joined) {
            first = joined.add(userId + "/" + adInfo.getAdId());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    listener.OnSuccess(adInfo, "market://details?id=" + adInfo.packageName
                            + "&referrer=naswall_" + adInfo.getAdId() + "_" + userId);
                } else {
                    listener.OnError(adInfo, ERROR_ALREADY_JOINED);
                }
                listener.OnComplete(adInfo);
            }
        });
    }

    private static ArrayList<NASWallAdInfo> readAds() {
        ArrayList<NASWallAdInfo> ads = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                NASWall.class.getResourceAsStream("/naswall/ads.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t");
                if (f.length == 5) {
                    ads.add(new NASWallAdInfo(Integer.parseInt(f[0]), f[1], f[2], Integer.parseInt(f[3]), f[4]));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return ads;
    }
}
