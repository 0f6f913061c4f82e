/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves. It holds only the
 * members this app calls. There is no ad server: every load fails with a no-fill error, so the
 * app's own fallback chain runs.
 */
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
