// Stand-in for the Kakao SDK's com.kakao.auth.ErrorCode.
package com.kakao.auth;

public enum ErrorCode {
    CLIENT_ERROR_CODE(-777),
    INVALID_TOKEN_CODE(-401);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    /** The ErrorCode of the given code, or null. */
    public static ErrorCode valueOf(Integer code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return null;
    }
}
