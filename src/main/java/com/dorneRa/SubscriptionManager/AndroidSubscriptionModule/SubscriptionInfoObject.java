package com.dorneRa.SubscriptionManager.AndroidSubscriptionModule;

import java.io.Serializable;
import java.util.List;

/**
 * A subscription's state and type, as reported by the threat server or Google Play, with the
 * purchase receipt and remaining days when known. The (type name, expiry) form is one entry of the
 * server's subscription list, sent on in a broadcast (hence Serializable).
 */
public class SubscriptionInfoObject implements Serializable {
    public int subscriptionState;
    public int subscriptionType;
    public String strPurchaseReceipt;
    public int subscriptionRemainDays;
    public String strSubscriptionTypeName;
    public String strExpiryDate;
    public List<SubscriptionInfoObject> subscriptionList;

    public SubscriptionInfoObject(int subscriptionState, int subscriptionType, String strPurchaseReceipt) {
        this.subscriptionState = subscriptionState;
        this.subscriptionType = subscriptionType;
        this.strPurchaseReceipt = strPurchaseReceipt;
    }

    public SubscriptionInfoObject(int subscriptionState, int subscriptionType, String strPurchaseReceipt, int subscriptionRemainDays) {
        this(subscriptionState, subscriptionType, strPurchaseReceipt);
        this.subscriptionRemainDays = subscriptionRemainDays;
    }

    public SubscriptionInfoObject(String strSubscriptionTypeName, String strExpiryDate) {
        this.strSubscriptionTypeName = strSubscriptionTypeName;
        this.strExpiryDate = strExpiryDate;
    }
}
