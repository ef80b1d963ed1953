package com.zentetec.pirateship.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast with the given text. show uses the short duration and showWarning the long one,
 * and both are meant to be called on the main thread, as Toast requires.
 */
public class SimpleToast {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showWarning(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
