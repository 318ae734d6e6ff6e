// Stand-in for the Google Mobile Ads SDK (no network, no ad content): an empty ad request.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
