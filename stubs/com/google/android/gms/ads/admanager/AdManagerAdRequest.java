/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): no ad is ever served; each load reports failure so the app's own fallbacks run. */
package com.google.android.gms.ads.admanager;

public final class AdManagerAdRequest {
    public static final class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
