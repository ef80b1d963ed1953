/*
 * The fields every AdSync answer shares, which ResAdList and ResGetPackages extend.
 */
package com.brabelor.http.api;

/**
 * Common part of every AdSync answer. status > 0 means the message may be shown to the user.
 */
public class BaseResult {
    /**
     * success and code come straight from the JSON; a missing key leaves the Java default, false
     * or 0.
     */
    private boolean success;
    private int code;
    private int status;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
