package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


/**
 * Stand-in for Google Play Billing, a store service that can't be had here. It answers unpaid:
 * its catalogue is empty and every purchase flow ends as cancelled by the user. Only a test's own
 * call may add a product (addProduct), let the next purchase be paid (payNextPurchase), or be paid
 * later (pendNextPurchase, then completePendingPurchases).
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    private static final List<String> catalogue = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextPurchasePaid = false;
    private static boolean nextPurchasePending = false;
    private static BillingClient latest;

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        latest = this;
    }

    /** Test hook: the store sells this product from now on. */
    public static synchronized void addProduct(String sku) {
        catalogue.add(sku);
    }

    /** Test hook: the next purchase flow is paid instead of cancelled. */
    public static synchronized void payNextPurchase() {
        nextPurchasePaid = true;
    }

    /** Test hook: the next purchase flow ends with a purchase that waits for its payment. */
    public static synchronized void pendNextPurchase() {
        nextPurchasePending = true;
    }

    /** Test hook: every pending purchase is paid, and all of them reach the latest client's listener in one update. */
    public static void completePendingPurchases() {
        List<Purchase> completed = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (int i = 0; i < owned.size(); i++) {
                if (owned.get(i).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    owned.set(i, new Purchase(owned.get(i).getPurchaseToken(), Purchase.PurchaseState.PURCHASED));
                    completed.add(owned.get(i));
                }
            }
        }
        latest.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), completed);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while Play Billing's build fails unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers at once on this thread; Play Billing answers later, asynchronously.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                if (catalogue.contains(sku)) {
                    details.add(new SkuDetails(sku));
                }
            }
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (nextPurchasePaid || nextPurchasePending) {
                purchase = new Purchase(UUID.randomUUID().toString(),
                        nextPurchasePending ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED);
                nextPurchasePaid = false;
                nextPurchasePending = false;
                owned.add(purchase);
            }
        }
        // The listener hears the result before this returns; Play Billing calls it after the
        // purchase screen.
        if (purchase == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(owned);
        }
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /**
     * Answers OK even for an unknown token, where Play Billing reports an error.
     */
    public void consumeAsync(ConsumeParams request, ConsumeResponseListener consumeListener) {
        synchronized (BillingClient.class) {
            for (int i = owned.size() - 1; i >= 0; i--) {
                if (owned.get(i).getPurchaseToken().equals(request.getPurchaseToken())) {
                    owned.remove(i);
                }
            }
        }
        consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), request.getPurchaseToken());
    }

}
