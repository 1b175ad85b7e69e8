package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's result: a response code (0 OK, 1 USER_CANCELED).
 */
public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

}
