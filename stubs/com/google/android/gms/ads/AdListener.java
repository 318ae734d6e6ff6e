// Stand-in for the Google Mobile Ads SDK (no network, no ad content): callbacks of a banner or native ad load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError e) {}
}
