// Stand-in for Google Play Billing (no network, no store): every call answers OK on the main looper; a purchase flow is cancelled unless a test called setNextFlowPurchased().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static boolean nextFlowPurchased;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // test-only: the next launchBillingFlow ends in a purchase instead of a cancel
    public static synchronized void setNextFlowPurchased() {
        nextFlowPurchased = true;
    }

    private static synchronized boolean takeNextFlowPurchased() {
        boolean b = nextFlowPurchased;
        nextFlowPurchased = false;
        return b;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startConnection(BillingClientStateListener l) {
        post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        // Makes a detail for every requested id, known or not, whereas the real query returns only
        // products the store has.
        if (params.skus != null) for (String sku : params.skus) list.add(new SkuDetails(sku, params.type));
        post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean bought = takeNextFlowPurchased();
        String sku = params.skuDetails == null ? "" : params.skuDetails.getSku();
        post(() -> {
            if (listener == null) return;
            if (bought) {
                Purchase p = new Purchase(Purchase.PurchaseState.PURCHASED, sku + "." + UUID.randomUUID());
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(p));
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        post(() -> l.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        /**
         * Ignored here, whereas the real builder's build() throws unless enablePendingPurchases
         * was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
