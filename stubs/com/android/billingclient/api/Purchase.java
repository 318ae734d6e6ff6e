// Stand-in for Google Play Billing (no network, no store): a purchase's state and token.
package com.android.billingclient.api;

public class Purchase {
    private final int state;
    private final String token;

    Purchase(int state, String token) {
        this.state = state;
        this.token = token;
    }

    public int getPurchaseState() {
        return state;
    }

    public String getPurchaseToken() {
        return token;
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
