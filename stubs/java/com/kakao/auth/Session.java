// Stand-in for the Kakao SDK's com.kakao.auth.Session: the Kakao login session of the app.
// The session keeps the signed-in Kakao user id in the app's preferences, as the SDK keeps its token.
package com.kakao.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    /** Setting of the stand-in: the Kakao user signed in on this device (0: none, a login then fails). */
    public static long signedInUserId = 1001L;

    private static Session currentSession;
    private final SharedPreferences cache;
    private final List<ISessionCallback> callbacks = new ArrayList<>();

    private Session(Context context) {
        cache = context.getSharedPreferences("kakao_session", Context.MODE_PRIVATE);
    }

    static void init(Context context) {
        currentSession = new Session(context);
    }

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** The SDK's own login screen is not part of the stand-in: there is never a result of it to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Whether the session is closed. */
    public boolean isClosed() {
        return getUserId() == 0;
    }

    public long getUserId() {
        return cache.getLong("userId", 0);
    }

    /** Opens the session for the signed-in user and tells the callbacks. */
    public void open() {
        if (signedInUserId == 0) {
            for (ISessionCallback callback : new ArrayList<>(callbacks)) {
                callback.onSessionOpenFailed(new KakaoException("no Kakao account signed in"));
            }
            return;
        }
        cache.edit().putLong("userId", signedInUserId).commit();
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            callback.onSessionOpened();
        }
    }

    public void close() {
        cache.edit().remove("userId").commit();
    }
}
