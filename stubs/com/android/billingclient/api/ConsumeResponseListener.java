// Stand-in for Google Play Billing (no network, no store): told when a purchase is consumed.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult r, String token);
}
