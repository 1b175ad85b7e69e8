package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Stand-in for Google Play Billing's purchases-updated listener.
 */
public interface PurchaseUpdateListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

}
