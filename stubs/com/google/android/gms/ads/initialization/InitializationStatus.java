// Stand-in for the Google Mobile Ads SDK (no network, no ad content): the (empty) status of initialization.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {}
