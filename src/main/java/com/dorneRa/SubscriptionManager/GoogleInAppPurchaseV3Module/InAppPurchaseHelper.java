/*
 * Wraps a single Google Play Billing client that restores owned subscriptions, runs subscription
 * purchase flows, acknowledges and records purchases, and caches localized subscription prices.
 * Requests made before the client is ready are held as AtomicBoolean flags, and
 * onBillingSetupFinished consumes them in order: restore, then purchase, then a one-time price
 * fetch. Results reach registered Observers as SubscriptionInfoObject instances through
 * setGoogleState. After a purchase result, or after a matching restored purchase, the connection
 * is closed and the client field is nulled. Later calls rebuild the client through initIabHelper.
 */
package com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionInfoObject;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.RegistrationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The same instance is the billing client's purchase listener and the callback for price queries,
 * so purchase results and price details both come back here.
 */
public class InAppPurchaseHelper extends Observable implements PurchasesUpdatedListener,
        SkuDetailsResponseListener {

    private final String TAG = "InAppPurchaseHelper";
    public static final String COBRA_ITEM_MONTHLY = "cobra.monthly.subscription.test";
    public static final String COBRA_ITEM_ANNUAL = "cobra.annual.subscription.test";

    public static final String COBRA_ITEM_US_MONTHLY = "monthly_speedlimit";
    /**
     * Holds the same product ID as COBRA_ITEM_US_ANNUAL_OLD, so a purchase of this item also
     * matches the annual check in queryPurchaseList.
     */
    public static final String COBRA_ITEM_US_ANNUAL = "cobra.threatcenter.annual.subscription";

    /**
     * queryPurchaseList restores only purchases whose first product ID equals one of these two
     * values; it ignores all others.
     */
    public static final String COBRA_ITEM_US_MONTHLY_OLD = "cobra.threatcenter.monthly.subscription";
    public static final String COBRA_ITEM_US_ANNUAL_OLD = "cobra.threatcenter.annual.subscription";

    // Test constants
    public static final String ESCORT_ITEM_SPEEDLIMIT_YEARLY = "escort.item.speedlimit.yearly.test";
    public static final String ESCORT_ITEM_SPEEDLIMIT_MONTHLY = "escort.item.speedlimit.monthly.test";
    public static final String ESCORT_ITEM_VIRTUALDETECTOR_YEARLY = "escort.item.virtualdetector.yearly.test";
    public static final String ESCORT_ITEM_VIRTUALDETECTOR_MONTHLY = "escort.item.virtualdetector.monthly.test";


    /**
     * storeProductPrice fetches prices only for these two IDs, and onSkuDetailsResponse stores
     * each price label in shared preferences under the ID itself as the key.
     */
    public static final String ESCORT_ITEM_PREMIUM_MONTHLY = "com.escort.androidui.root.elmon002";
    public static final String ESCORT_ITEM_PREMIUM_YEARLY = "com.escort.androidui.root.elyear002";

    /**
     * Static, so once onBillingSetupFinished sets it, the setup callback does not request prices
     * again for the rest of the process, even after the client is rebuilt.
     */
    static boolean storeproductprice;

    /**
     * Host activity from the last purchase call; launchflow opens the billing screen on it,
     * including when the launch was deferred until setup finished.
     */
    Activity mActivity;
    /**
     * Set when setup reports OK; ObtainSubscriptionInfoFromGoogleServer reads it to decide between
     * querying now and deferring.
     */
    private AtomicBoolean setupReady;
    /**
     * Pending restore request; the setup callback clears it before running queryPurchaseList.
     */
    private AtomicBoolean queryInventory;
    /**
     * Pending purchase request; the setup callback clears it and launches the flow for the current
     * sku field.
     */
    private AtomicBoolean purchaseSub;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // Used as a status code for notifying subscription status to the states
    static final int STATE_PURCHASED = 0;
    static final int STATE_CANCELED = 1;
    /**
     * Sent with license type 0 and an empty receipt when the purchase query returns a null list.
     */
    static final int STATE_REFUNDED = 2;
    CobraApplication mainApp;

    /**
     * Product ID of the most recent purchase request, kept so a deferred launch still knows what
     * to buy.
     */
    String sku = "";
    /**
     * Null after closeBillingConnection; methods that check for null rebuild it through
     * initIabHelper.
     */
    private BillingClient billingClient;

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization ensures that only one instance is built.
     */
    private static class InAppPurchaseHelperHolder {
        public static final InAppPurchaseHelper mInstance = new InAppPurchaseHelper();
    }

    public static InAppPurchaseHelper getInstance() {
        return InAppPurchaseHelperHolder.mInstance;
    }

    /**
     * Asks for owned subscriptions and returns silently if the client is not ready. In the reply,
     * the first purchase whose first product ID matches an old US item is saved with both flags
     * false, so the expiry check can apply. The connection is then closed and the loop stops.
     */
    public void queryPurchaseList() {
        if(!billingClient.isReady()) {
            return;
        }
        Logger.d(TAG, "Query inventory was successful.");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                        // Only a null list notifies observers; an empty list, or one with no
                        // matching IDs, sends no notification at all.
                        if(list == null) {
                            setGoogleState(STATE_REFUNDED, 0, "");
                            return;
                        }
                        for(int i = 0; i < list.size(); i++) {
                            com.android.billingclient.api.Purchase purchase = list.get(i);
                            List<String> strings = purchase.getSkus();
                            String sku = strings.get(0);
                            if (sku.equals(COBRA_ITEM_US_MONTHLY_OLD)) {
                                savePurchase(purchase, false, false);
                                // Closing nulls billingClient, so the next restore or purchase has
                                // to reconnect through initIabHelper.
                                closeBillingConnection();
                                break;
                            }

                            if (sku.equals(COBRA_ITEM_US_ANNUAL_OLD)) {
                                savePurchase(purchase, false, false);
                                closeBillingConnection();
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Connecting starts in the constructor, so the first getInstance call already begins billing
     * setup.
     */
    private InAppPurchaseHelper() {
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        setupReady = new AtomicBoolean(false);
        queryInventory = new AtomicBoolean(false);
        purchaseSub = new AtomicBoolean(false);
        initIabHelper();
    }

    /**
     * Builds a new client with this object as the purchase listener and pending purchases enabled,
     * then connects asynchronously; any builder or connection exception is only printed.
     */
    private void initIabHelper() {
        try {
            billingClient = BillingClient.newBuilder(CobraApplication.getAppContext())
                    .enablePendingPurchases().
                            setListener(
                    this
            ).build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // On a failed setup the pending flags stay set, so a later successful setup
                    // still carries out the deferred work.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    setupReady.set(true);
                    Logger.d(TAG, "Setup successful.");

                    if (queryInventory.get()) {
                        queryInventory.set(false);
                        Logger.d(TAG, "Querying inventory.");
                        queryPurchaseList();
                    }

                    if (purchaseSub.get()){
                        purchaseSub.set(false);
                        launchflow(sku);
                    }

                    // The flag is set before the call because storeProductPrice only queries when
                    // storeproductprice is already true.
                    if (!storeproductprice) {
                        storeproductprice = true;
                        storeProductPrice();
                    }
                }
                // No reconnect is attempted here, and setupReady keeps its value.
                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries details for this one subscription ID, then starts the purchase screen on mActivity.
     * The outcome arrives in onPurchasesUpdated. Exceptions thrown while building or sending the
     * query are discarded.
     */
    private void launchflow(String sku) {

        try {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Index 0 is used because the query listed exactly one ID.
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
// Launch the billing flow
                            billingClient.launchBillingFlow(mActivity, billingFlowParams);
                        }
                    });

        } catch (Exception ex) {

        }
    }

    /**
     * Covers three cases. With no client, it rebuilds one and marks the restore pending. If setup
     * has succeeded, it queries at once. Otherwise it marks the restore pending for the setup
     * callback. Either way, results reach observers through savePurchase and setGoogleState.
     */
    public void ObtainSubscriptionInfoFromGoogleServer() {
        Logger.i(TAG, "Restoring Transactions");
        if (billingClient == null) {
            initIabHelper();
            // The flag is set after the asynchronous connection starts; the setup callback reads
            // it when it runs.
            queryInventory.set(true);
            return;
        }else {
            if (setupReady.get()) {
                queryPurchaseList();
            }else {
                queryInventory.set(true);
            }
        }
    }

    /**
     * Reads the payload but discards it, and returns true for every purchase.
     */
    boolean verifyDeveloperPayload(com.android.billingclient.api.Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * Maps licenseType to a product ID: 0 monthly, 1 annual, 2 US monthly, 3 US annual. Any other
     * value leaves sku at its previous value. For example, 3 selects COBRA_ITEM_US_ANNUAL.
     */
    public void PurchaseSubscriptionFromGoogleServer(Activity mActivity,int licenseType) {

        if(licenseType == 0)
            sku=COBRA_ITEM_MONTHLY;
        else if(licenseType == 1)
            sku=COBRA_ITEM_ANNUAL;
        else if(licenseType == 2)
            sku=COBRA_ITEM_US_MONTHLY;
        else if(licenseType == 3)
            sku=COBRA_ITEM_US_ANNUAL;

        this.mActivity = mActivity;

        // A ready client launches now. Otherwise the request is marked pending and a new client is
        // built, and its setup callback launches the flow.
        if (billingClient != null && billingClient.isReady()) {

            Logger.i(TAG,"Requesting Purchase From Google");
            launchflow(sku);
        } else {
            purchaseSub.set(true);
            initIabHelper();
        }
    }

    /**
     * Same flow as PurchaseSubscriptionFromGoogleServer, but the caller supplies the product ID
     * directly.
     */
    public void PurchaseSubscriptionFromGoogleServerNew(Activity mActivity, String sku) {

        this.sku=sku;
        this.mActivity = mActivity;

        if (billingClient != null && billingClient.isReady()) {
            Logger.i(TAG,"Requesting Purchase From Google");
            Log.e(TAG, "PurchaseSubscriptionFromGoogleServerNew: " + this.sku);
            launchflow(sku);
        } else {
            purchaseSub.set(true);
            initIabHelper();
        }
    }

    /**
     * Acts only on PURCHASED purchases. It records the purchase time, acknowledges the purchase,
     * derives a level (4, 5 or 6) and a license type (3 or 5), builds a receipt, notifies
     * observers and registers the ID with SubscriptionManager.
     */
    void savePurchase(com.android.billingclient.api.Purchase purchase, boolean checkRenewal,
                      boolean isUpgrade) {

        Logger.i(TAG,"CL: purchase.getPurchaseState() = " + purchase.getPurchaseState());
        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            Logger.i(TAG,"Either monthly or Annual is active");
            SubscriptionManager.savePurchaseTime(purchase.getPurchaseTime());

            // Google state: 4 = monthly, 5 = annual, 6 = expired
            int subscriptionLevel;
            // License type: 3 = test items, 5 = all others
            int googleType;
            // Only the first product ID of the purchase decides the level and type.
            final String sku = purchase.getSkus().get(0);

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Logger.i(TAG,"Purchase acknowledged");
                }
            };
            // The acknowledgement is asynchronous and its result is only logged. It is sent on
            // every save, including restores.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener);

            // Monthly IDs give level 4; every other ID, including unknown ones, gives 5. Only the
            // ESCORT IDs are matched case-insensitively. For example, ESCORT_ITEM_PREMIUM_YEARLY
            // is absent from this list, so it gets level 5.
            if (sku.equals(COBRA_ITEM_MONTHLY) ||
                    sku.equals(COBRA_ITEM_US_MONTHLY_OLD) ||
                    sku.equalsIgnoreCase(ESCORT_ITEM_SPEEDLIMIT_MONTHLY) ||
                    sku.equalsIgnoreCase(ESCORT_ITEM_VIRTUALDETECTOR_MONTHLY) ||
                    sku.equalsIgnoreCase(ESCORT_ITEM_PREMIUM_MONTHLY) ||
                    sku.equals(COBRA_ITEM_US_MONTHLY)) {
                Logger.i(TAG,"monthly is active: Google State Monthly");
                subscriptionLevel = 4;
            } else {
                Logger.i(TAG,"annual is active: Google state Annual");
                subscriptionLevel = 5;
            }

            // License type 3 applies only to the two COBRA_ITEM_ test IDs; any other ID gets 5.
            if (sku.equals(COBRA_ITEM_MONTHLY)
                    || sku.equals(COBRA_ITEM_ANNUAL)) {
                googleType = 3;
            } else {
                googleType = 5;
            }

            // Runs only on the restore path with a non-renewing purchase. onPurchasesUpdated
            // passes checkRenewal true, so new purchases never reach it. A stored time of 0 shows
            // a toast and keeps the level; otherwise an expired result changes the level to 6.
            if (!checkRenewal && !isUpgrade
                    && !purchase.isAutoRenewing()) {
                //if the purchase time is > 0,
                // then it means the user already had purchased the same subscription.
                // Proceed to compare the expiry date to check if it is still active;
                // otherwise mark the subscription as expired
                if (PersistentStoreHelper
                        .getStoredSubscriptionGooglePurchaseTime() == 0) {
                    Toast.makeText(mainApp, "Your Subscription was restored successfuly."
                            , Toast.LENGTH_LONG).show();
                } else {
                    if (SubscriptionManager.isPaidSubscriptionGoogleExpired(
                            subscriptionLevel, purchase.getPurchaseTime())) {
                        Logger.i(TAG,"CL: Subscription EXPIRED!!! ");
                        subscriptionLevel = 6;
                    }
                }
            }

            // Prepare the google service receipt in case if a valid one is
            // returned
            String signature = RegistrationManager.buildGoogleReceipt(
                    purchase.getPackageName(),
                    purchase.getPurchaseToken(), sku);
            Logger.d("GoogleReciept", signature);
            setGoogleState(subscriptionLevel, googleType, signature);

            // Both license types map the same way. Level 6 leaves tltType null, and the value is
            // only logged.
            String tltType = null;
            if (googleType == 5) {
                switch (subscriptionLevel) {
                    case 4:
                        tltType = "monthlySLVD";
                        break;
                    case 5:
                        tltType = "annualSLVD";
                        break;
                }
            } else if (googleType == 3) {
                switch (subscriptionLevel) {
                    case 4:
                        tltType = "monthlySLVD";
                        break;
                    case 5:
                        tltType = "annualSLVD";
                        break;
                }
            }
            Logger.i(TAG,"CL: US subscription PuchaseStateChangesComplete tltType = " + tltType);
            // Registration uses the product ID whether or not the level was changed to 6.
            SubscriptionManager
                    .registerSubscriptionIDwithTLTServerForActiveGoogleSubscription(sku);
        }
    }

    /**
     * Saves the receipt in RegistrationManager first. setChanged must come before notifyObservers,
     * because Observable notifies nobody unless the changed flag is set.
     */
    void setGoogleState(int googleState, int reg_license_type,
                        String recieptSig) {
        RegistrationManager.setGoogleSubscriptionReceipt(recieptSig);
        SubscriptionInfoObject subInfoObj = new SubscriptionInfoObject(
                googleState, reg_license_type, recieptSig);
        setChanged();
        notifyObservers(subInfoObj);
    }

    /**
     * A second call does nothing because the field is already null.
     */
    public void closeBillingConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * With no client, this only rebuilds it; the setup callback then fetches prices only if
     * storeproductprice is still false. With a client, it sends two one-ID queries, and
     * onSkuDetailsResponse handles both replies.
     */
    public void storeProductPrice() {
        try {
            if (billingClient == null) {
                initIabHelper();
            }else {
                if (storeproductprice) {
                    List<String> skuIds = new ArrayList<>();
                    skuIds.add(ESCORT_ITEM_PREMIUM_MONTHLY);
                    skuIds.add(ESCORT_ITEM_PREMIUM_YEARLY);

                    List<String> skuList = new ArrayList<> ();
                    skuList.add(ESCORT_ITEM_PREMIUM_MONTHLY);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                    List<String> skuList1 = new ArrayList<> ();
                    skuList1.add(ESCORT_ITEM_PREMIUM_YEARLY);
                    SkuDetailsParams.Builder params1 = SkuDetailsParams.newBuilder();
                    params1.setSkusList(skuList1).setType(BillingClient.SkuType.SUBS);

                    billingClient.querySkuDetailsAsync(params.build(), this);

                    billingClient.querySkuDetailsAsync(params1.build(), this);

                    storeproductprice = true;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The first purchase in the list is saved with checkRenewal true, so the expiry check is
     * skipped. A non-OK result saves nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {

        Logger.d(TAG, "Purchase finished:" );
        if (billingResult == null)
            return;
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
        }else {
            if (list != null) {
                if (list.get(0).getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                    savePurchase(list.get(0), true, false);
                }
            }
        }
        // The connection is closed after every non-null result, success or not, so the next
        // request rebuilds the client.
        closeBillingConnection();
        Logger.d(TAG, "Purchase successful.");
    }

    /**
     * For each premium ID, takes the localized label, removes the hard-coded price text and
     * appends the store price, then saves the result under the ID. For example, a label "1 month
     * $4.99" with price "€5.49" is stored as "1 month €5.49". Other IDs are skipped.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        for (SkuDetails skuDetails: list) {
            try {
                switch (skuDetails.getSku()) {
                    case ESCORT_ITEM_PREMIUM_MONTHLY: {
                        PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext())
                                .edit().putString(ESCORT_ITEM_PREMIUM_MONTHLY,
                                CobraApplication.getAppContext().getString(R.string.inapp_1month).replace("$4.99", "") +
                                        skuDetails.getPrice()).apply();
                        break;
                    }
                    case ESCORT_ITEM_PREMIUM_YEARLY:
                        PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext())
                                .edit().putString(ESCORT_ITEM_PREMIUM_YEARLY,
                                CobraApplication.getAppContext().getString(R.string.inapp_12months).replace("$49.99", "") +
                                        skuDetails.getPrice()).apply();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true for any input; purchase results come through onPurchasesUpdated instead.
     */
    public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }
}
