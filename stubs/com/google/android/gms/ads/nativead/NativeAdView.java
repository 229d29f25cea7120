/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): no ad is ever served; each load reports failure so the app's own fallbacks run. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }
}
