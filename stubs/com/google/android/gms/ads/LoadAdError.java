/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It holds only the members
 * this app calls. There is no ad server: every request fails with ERROR_CODE_NO_FILL, so the app's
 * own fallback chain runs.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Code: " + code + ", Message: " + message;
    }

    /**
     * What every request gets here: no ad server is in reach. The listener is looked up when the
     * failure is delivered, since callers may set it right after loading.
     */
    static void failLater(final java.util.function.Supplier<AdListener> listeners) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = listeners.get();
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
                }
            }
        });
    }
}
