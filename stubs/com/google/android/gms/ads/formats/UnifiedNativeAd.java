// Stand-in for Google Mobile Ads' UnifiedNativeAd, which no registry here serves; the AdLoader
// stand-in never makes one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
