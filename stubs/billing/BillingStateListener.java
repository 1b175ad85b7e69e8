package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Stand-in for Google Play Billing's connection listener.
 */
public interface BillingStateListener {

    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);

}
