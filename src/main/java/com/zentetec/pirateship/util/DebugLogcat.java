/*
 * Writes debug log lines tagged with the calling context's simple class name, but only while the
 * "LogMode" int stored in "fren_check" is 0. log and logActivity do nothing but forward to
 * logContext.
 */
package com.zentetec.pirateship.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/* "fren_check" 의 "LogMode" 가 0 이면 로그를 남긴다 (AppApplication 이 시작할 때 저장). */
public class DebugLogcat {
    private static final int LOG_MODE_DEBUG = 0;

    public void log(Activity activity, String message) {
        logContext(activity, message);
    }

    public void logActivity(Activity activity, String message) {
        logContext(activity, message);
    }

    public void logContext(Context context, String message) {
        // The preference is read on every call, so a change takes effect on the next message. A
        // missing key defaults to 0, which means logging stays on.
        int logMode = context.getSharedPreferences("fren_check", Context.MODE_PRIVATE).getInt("LogMode", LOG_MODE_DEBUG);
        if (logMode == LOG_MODE_DEBUG) {
            Log.d(context.getClass().getSimpleName(), message);
        }
    }
}
