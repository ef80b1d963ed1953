/*
 * Shows a two-button confirmation dialog on the context it was made with.
 */
package com.brabelor.http.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs of the AdSync screens, shown on the given screen's context.
 */
public class DialogUtil {

    private Context context;

    private DialogUtil(Context context) {
        this.context = context;
    }

    /**
     * Returns a new object on every call, so nothing is shared between screens.
     */
    public static DialogUtil getInstance(Context context) {
        return new DialogUtil(context);
    }

    /**
     * Asks with ok and cancel buttons; a null listener only closes the dialog.
     */
    public void showConfirm(String message, DialogInterface.OnClickListener ok,
                            DialogInterface.OnClickListener cancel) {
        // The title is fixed and show() runs at once, so the call must come on the main thread
        // with a context that can show windows, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle("알림")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }
}
