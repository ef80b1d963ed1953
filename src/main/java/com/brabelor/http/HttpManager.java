/*
 * Builds one Retrofit client for the AdSync API and hands out its AdSyncApiService through a
 * lazily made singleton. Answers are parsed by Gson. The callback executor posts every Callback
 * onto the main looper, so code inside enqueue callbacks can touch views directly.
 */
package com.brabelor.http;

import android.os.Handler;
import android.os.Looper;

import com.brabelor.http.api.AdSyncApiService;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit service of the AdSync SDK. Answers are handed back on the main thread.
 */
public class HttpManager {

    // AdSync API server
    public static String baseUrl = "http://adsync.example:14010/";

    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static HttpManager instance;

    private AdSyncApiService apiService;

    private HttpManager() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // baseUrl is read only here, so changing it after the first getInstance call does not
        // reach the client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
        apiService = retrofit.create(AdSyncApiService.class);
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public AdSyncApiService getApiService() {
        return apiService;
    }
}
