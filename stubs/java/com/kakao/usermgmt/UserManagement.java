// Stand-in for the Kakao SDK's com.kakao.usermgmt.UserManagement: the user of the current Kakao session.
package com.kakao.usermgmt;

import com.kakao.auth.ErrorCode;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public class UserManagement {
    /**
     * Calls back synchronously from the saved session id; the SDK calls back after a server
     * request.
     */
    public static void requestMe(MeResponseCallback callback) {
        Session session = Session.getCurrentSession();
        if (session.isClosed()) {
            callback.onSessionClosed(new ErrorResult(ErrorCode.INVALID_TOKEN_CODE.getErrorCode(), "session is closed"));
        } else {
            callback.onSuccess(new UserProfile(session.getUserId()));
        }
    }

    public static void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }
}
