/*
 * Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library). There is
 * no billing service here and nothing has been bought: the connection sets up at once, purchases
 * are answered with none (a null list), product details with the store listing's price of each product
 * asked for, and a purchase flow with the user having cancelled. Listeners are called synchronously, before the call returns.
 * Only a test in this package can make it answer paid, by setting ownedPurchases.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** The purchases the account owns; null (none) unless a test in this package sets them. */
    static List<Purchase> ownedPurchases = null;

    /** The store listing: a subscription's price by its period, as the product id names it (e.g. "...mon002", "...year002"). */
    private static String listedPrice(String sku) {
        return sku.contains("year") ? "$49.99" : sku.contains("mon") ? "$4.99" : null;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
            return;
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), ownedPurchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<SkuDetails>());
            return;
        }
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            if (listedPrice(sku) != null) {
                details.add(new SkuDetails(sku, listedPrice(sku)));
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /** With purchases set by a test, the flow answers them as bought; otherwise the user cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        BillingResult result = new BillingResult(ownedPurchases != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED);
        Log.i("BillingClient", "purchase flow for " + (params.skuDetails != null ? params.skuDetails.getSku() + " at " + params.skuDetails.getPrice() : "nothing")
                + (ownedPurchases != null ? ": bought" : ": cancelled by the user, nothing bought"));
        purchasesUpdatedListener.onPurchasesUpdated(result, ownedPurchases);
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED));
            return;
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }
}
