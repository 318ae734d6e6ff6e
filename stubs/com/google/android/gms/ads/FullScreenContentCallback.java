// Stand-in for the Google Mobile Ads SDK (no network, no ad content): callbacks of a full-screen ad being shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError e) {}

    public void onAdShowedFullScreenContent() {}
}
