/*
 * Process-wide setup and shared state for the app. onCreate stores the running instance, opens the
 * "ShareName" preferences into the static prefs field that other screens read login data from, and
 * resets "LogMode" in the "fren_check" preferences. It then starts the Kakao SDK and builds a
 * Volley-backed image loader. The static members are only valid after onCreate has run.
 */
package com.zentetec.pirateship;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.kakao.auth.KakaoSDK;
import com.zentetec.pirateship.adapter.KakaoSKDAdapter;
import com.zentetec.pirateship.util.DebugLogcat;

public class AppApplication extends Application {
    private static volatile AppApplication instance = null;
    public static SharedPreferences prefs;
    private static DebugLogcat logger;
    private static volatile Activity currentActivity = null;
    private ImageLoader imageLoader;
    private int cacheSize = 50;

    /**
     * Writes the id and token and removes any earlier "pwd" entry in one synchronous commit, so
     * the password argument is not stored.
     */
    public static void saveLogin(String id, String pwd, String token) {
        prefs.edit().putString("id", id).remove("pwd").putString("token", token).commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("ShareName", Activity.MODE_PRIVATE);
        getInstance().getSharedPreferences("fren_check", MODE_PRIVATE)
                .edit().putInt("LogMode", 0).commit();
        logger = new DebugLogcat();
        logger.logContext(getInstance(), "Init KakaoSDK");
        KakaoSDK.init(new KakaoSKDAdapter());
        RequestQueue queue = Volley.newRequestQueue(this);
        ImageLoader.ImageCache cache = new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so at most three bitmaps are kept and the least
            // recently used one is evicted first.
            final LruCache<String, Bitmap> cache = new LruCache<>(3);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        };
        imageLoader = new ImageLoader(queue, cache);
    }

    /**
     * Throws when called before onCreate has set instance or after onTerminate has cleared it.
     */
    public static AppApplication getInstance() {
        if (instance == null) {
            Log.d(AppApplication.class.getSimpleName(), "This application does not inherit com.kakao.AppApplication");
            throw new IllegalStateException(
                    "this application does not inherit com.kakao.AppApplication");
        }
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }
}
