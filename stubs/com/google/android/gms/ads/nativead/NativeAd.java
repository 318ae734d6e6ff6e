// Stand-in for the Google Mobile Ads SDK (no network, no ad content): an empty native ad.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public void destroy() {}

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
