/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): no ad is ever served; each load reports failure so the app's own fallbacks run. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
