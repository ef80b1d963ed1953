/*
 * Single-method callback that receives a context and an untyped object.
 */
package com.brabelor.lib;

import android.content.Context;

public interface SessionCallback {

    public void onSession(Context context, Object object);
}
