// Stand-in for Google Play Billing (no network, no store): told of the details of the skus asked for.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult r, List<SkuDetails> list);
}
