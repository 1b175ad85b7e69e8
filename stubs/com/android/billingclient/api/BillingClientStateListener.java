package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's connection listener.
 */
public interface BillingClientStateListener {

    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);

}
