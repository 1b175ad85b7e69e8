package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's purchase.
 */
public class Purchase {

    /** Whether a purchase is paid, or waits for its payment. */
    public static class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String purchaseToken;
    private final int purchaseState;

    Purchase(String purchaseToken, int purchaseState) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

}
