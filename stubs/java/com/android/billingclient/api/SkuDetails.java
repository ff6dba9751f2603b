/*
 * Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library): a product's
 * details: its id and its price in the store listing.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
