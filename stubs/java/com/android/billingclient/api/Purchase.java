/*
 * Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library): a purchase the
 * account owns. The billing stand-in has none; only a test in this package makes one.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final List<String> skus;
    private final int purchaseState;
    private final long purchaseTime;
    private final String purchaseToken;
    private final String packageName;
    private final boolean autoRenewing;
    private final String developerPayload;

    Purchase(List<String> skus, int purchaseState, long purchaseTime, String purchaseToken,
             String packageName, boolean autoRenewing, String developerPayload) {
        this.skus = new ArrayList<String>(skus);
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
        this.autoRenewing = autoRenewing;
        this.developerPayload = developerPayload;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<String>(skus);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
