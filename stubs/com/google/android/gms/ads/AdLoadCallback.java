/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): no ad is ever served; each load reports failure so the app's own fallbacks run. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Reports, on the main thread, that no ad could be had. */
    public static void noFill(final AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill: no ad is served here")));
    }
}
