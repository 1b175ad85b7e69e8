package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Stand-in for Google Play Billing's consume listener.
 */
public interface ConsumeListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);

}
