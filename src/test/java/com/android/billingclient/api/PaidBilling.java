package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Test code only: makes the billing stand-in answer as an account that owns one product, and
 * completes a purchase flow the way the billing library reports it to its listener.
 */
public class PaidBilling {

    /** The account owns sku (bought at purchaseTime), so purchase queries answer it. */
    public static List<Purchase> own(String sku, long purchaseTime, boolean autoRenewing) {
        BillingClient.ownedPurchases = Collections.singletonList(new Purchase(Collections.singletonList(sku),
                Purchase.PurchaseState.PURCHASED, purchaseTime, "token-" + sku, "com.dorneRa", autoRenewing, ""));
        return BillingClient.ownedPurchases;
    }

    /** The user completes the purchase of sku: the listener gets OK with the bought product. */
    public static void buy(PurchasesUpdatedListener listener, String sku) {
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                own(sku, System.currentTimeMillis(), true));
    }

    /** Back to the stand-in's own answer: nothing owned. */
    public static void unpaid() {
        BillingClient.ownedPurchases = null;
    }
}
