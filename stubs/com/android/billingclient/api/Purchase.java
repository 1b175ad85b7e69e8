package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's purchase.
 */
public class Purchase {

    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

}
