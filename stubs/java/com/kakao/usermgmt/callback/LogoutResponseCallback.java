// Stand-in for the Kakao SDK's com.kakao.usermgmt.callback.LogoutResponseCallback.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    /** Called when the logout is complete. */
    public abstract void onCompleteLogout();
}
