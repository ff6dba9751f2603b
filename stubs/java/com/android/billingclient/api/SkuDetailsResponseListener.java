/*
 * Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing Library).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
