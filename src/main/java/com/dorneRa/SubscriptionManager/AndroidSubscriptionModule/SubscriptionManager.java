/*
 * Keeps the app's record of paid and trial subscription states in step between Google Play billing
 * and the TLT server. One singleton observes both TLTServerHelper and InAppPurchaseHelper. Their
 * notifications reach update, which routes each by its type code to handlers that write integer
 * states into the shared SubscriptionStateMachine. The request methods mark a state as pending (1)
 * before asking a server, so repeated calls do not send duplicate requests. needSubscription reads
 * those states to choose between querying again and running the reminder check, and the expiry
 * helpers compare persisted times against the clock.
 */
package com.dorneRa.SubscriptionManager.AndroidSubscriptionModule;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorneRa.CobraApplication;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.RegistrationManager;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class SubscriptionManager implements Observer {
    private static final String TAG = "IRtestingVK: SubscriptionManager";
    /**
     * Set by the TLT, trial and Google data handlers whenever an incoming state differs from the
     * cached one. needSubscription reads it and clears it after one reminder check, so each state
     * change triggers at most one check.
     */
    private static boolean sInitiateReminder = false;

    /**
     * The JVM initializes this holder class only on the first getInstance call, so the single
     * instance is created lazily and exactly once.
     */
    private static class SubscriptionManagerHolder {
        public static final SubscriptionManager mInstance = new SubscriptionManager();
    }

    private SubscriptionManager() {
    }

    public static SubscriptionManager getInstance() {
        return SubscriptionManagerHolder.mInstance;
    }

    //Registers this manager as observer of the TLT server and the in-app purchase helper
    public static void Initialize() {
        //register TLT callback
        TLTServerHelper.getInstance().addObserver(getInstance());

        // From here on, every notification either helper publishes arrives in update on this
        // singleton, until close removes the registrations.
        InAppPurchaseHelper.getInstance().addObserver(getInstance());

        //Unless the launch flag is set to 1, try to restore the subscription state from Google
        SharedPreferences settings = CobraApplication.getAppContext().getSharedPreferences("FirstBootup", 0);

        Logger.i(TAG, "CL: isthisfirstlaunch = " + settings.getInt("isthisfirstlaunch", 0)); //default value of zero means its the first launch.
        // Only a stored value of exactly 1 skips the restore; a missing key reads as the default 0
        // and takes the restore branch.
        if (settings.getInt("isthisfirstlaunch", 0) == 1) {
            Logger.i(TAG, "CL: This is not the first launch");
        } else {
            Logger.i(TAG, "CL: try to restore the subscription");
            // Marks the Google state pending and asks the purchase helper for it; the reply
            // returns later through update.
            ObtainSubscriptionInfoFromGoogleServer();
            SharedPreferences.Editor edittor = settings.edit();
            edittor.putInt("isthisfirstlaunch", 0);
            edittor.commit();
        }
    }

    /**
     * Compares the cached Google and TLT states. If Google is in state 4 or 5 and TLT is not in
     * the same state, it registers a SKU with TLT. If both states already match, it only asks TLT
     * to re-check. Any other Google state does nothing.
     */
    private static void makeSureTltSubscriptionDone() {
        Logger.i(TAG, "CL: makeSureTltSubscriptionDone");
        Logger.i(TAG, "CL: getPaidSubscriptionGoogleObjectState = " + SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState());
        Logger.i(TAG, "CL: getPaidSubscriptionTLTObjectState = " + SubscriptionStateMachine.getPaidSubscriptionTLTObjectState());
        Logger.i(TAG, "CL: getPaidSubscriptionGoogleObjectType = " + SubscriptionStateMachine.getPaidSubscriptionGoogleObjectType());

        //Register with TLT when Google reports a state that TLT does not have yet
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 4) {
            if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() != 4) {
                String stringIapSKU = "monthlyTC";
                // Google type 3 picks the shorter SKU string; every other type keeps the string
                // ending in "TC".
                if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectType() == 3) {
                    stringIapSKU = "monthly";
                }
                registerSubscriptionIDwithTLTServerForActiveGoogleSubscription(stringIapSKU);
            } else {
                TLTServerHelper.getInstance().SubscriptionCheckNew();
            }
        } else if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 5) {
            if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() != 5) {
                String stringIapSKU = "annualTC";
                if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectType() == 3) {
                    stringIapSKU = "annual";
                }
                registerSubscriptionIDwithTLTServerForActiveGoogleSubscription(stringIapSKU);
            } else {
                TLTServerHelper.getInstance().SubscriptionCheckNew();
            }
        }
    }

    /**
     * Undoes both registrations made in Initialize. After this, update is no longer called until
     * Initialize runs again.
     */
    public static void close(){
        TLTServerHelper.getInstance().deleteObserver(getInstance());
        InAppPurchaseHelper.getInstance().deleteObserver(getInstance());
    }

    public static void needSubscription(Activity activity) {
        //Since we use local state machine to make decision,
        //it is possible that the cached data is not correct.
        //If the states are known and no subscription is active, run the reminder check
        //when a state change requested it.
        if (!(isPaidSubscriptionActiveFromTLTServer() || isTrialSubscriptionActiveFromTLTServer()) && !isTrialSubscriptionTLTStateUnKnown() && !isPaidSubscriptionTLTStateUnKnown()) {
            // The reminder check runs only when a handler has flagged a state change since the
            // last check. Clearing the flag afterwards keeps later calls from repeating it.
            if (sInitiateReminder == true) {
                Logger.i(TAG, "Checking Reminder");
                SubscriptionReminderManager.performReminderCheck(activity);
                sInitiateReminder = false;
            }
        }
        //otherwise check the TLT server
        else {
            Logger.i(TAG, "Obtaining TLT States");
            // Reached when a paid (4 or 5) or trial (3) subscription looks active, or when either
            // TLT state is still 0. The request is skipped if one is already pending.
            ObtainSubscriptionStatesFromTLTServer();
        }

        // Independent of the TLT branch above: Google is queried only while its state is still 0,
        // so a pending or answered query is not repeated.
        if (isPaidSubscriptionGoogleUnknown()) {
            Logger.i(TAG, "Obtaining Google State");
            ObtainSubscriptionInfoFromGoogleServer();
        }
    }


    private static void ObtainSubscriptionStatesFromTLTServer() {
        // Setting state 1 before the request makes any later call return early until update stores
        // the server's reply and replaces the 1.
        if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 1) {
            Logger.i(TAG, "Paid TLT State is pending");
            return;
        } else {
            SubscriptionStateMachine.setPaidSubscriptionTLTObjectState(1);
            TLTServerHelper.getInstance().SubscriptionCheckNew();
        }
    }
    /**
     * Same pending guard as the TLT request. InAppPurchaseHelper answers through update with type
     * 3, 5 or 0, and each of those paths overwrites the pending 1.
     */
    public static void ObtainSubscriptionInfoFromGoogleServer() {
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 1) {
            Logger.i(TAG, "Google State is pending");
            return;
        } else {
            SubscriptionStateMachine.setPaidSubscriptionGoogleObjectState(1);
            InAppPurchaseHelper.getInstance().ObtainSubscriptionInfoFromGoogleServer();
        }
    }

    public static void subscriptionDataFromTLTUpdated(int iSubscriptionStateFromTLT, int iSubscriptionTypeFromTLT) {
        Logger.i(TAG, "Got Data back from TLT");
        Logger.i(TAG, "CL: subscriptionType = " + iSubscriptionTypeFromTLT);
        Logger.i(TAG, "CL: subscriptionState = " + iSubscriptionStateFromTLT);
        // Only type 2 raises the reminder flag here. Type 4 updates the cached state and type
        // without setting it.
        if (iSubscriptionTypeFromTLT == 2) {
            if (iSubscriptionStateFromTLT != SubscriptionStateMachine.getPaidSubscriptionTLTObjectState()) {
                Logger.i(TAG, "Set reminderFlag to true due to Paid TLT state change");
                sInitiateReminder = true;
            }

            // Once the paid state is 4, 5 or 6, the trial state is forced to 6. trialDataUpdated
            // never overwrites a 6, so later trial replies cannot undo this.
            if ((iSubscriptionStateFromTLT == 4)
                    || (iSubscriptionStateFromTLT == 5)
                    || (iSubscriptionStateFromTLT == 6)) {
                Logger.i(TAG, "Paid TLT State is active or expired");
                SubscriptionStateMachine.setTrialSubscriptionTLTObjectState(6);
            }
        }
        // Both the state and the type are stored for every type passed in, not just type 2.
        SubscriptionStateMachine.setPaidSubscriptionTLTObjectState(iSubscriptionStateFromTLT);
        SubscriptionStateMachine.setPaidSubscriptionTLTObjectType(iSubscriptionTypeFromTLT);
    }


    public static void trialDataUpdated(int iSubscriptionStateFromTLT) {
        Logger.i(TAG, "Got Data back from Trial TLT");
        // The flag is raised whenever the reply differs from the cache, even when the stored value
        // is 6 and the reply is therefore not saved.
        if (iSubscriptionStateFromTLT != SubscriptionStateMachine.getTrialSubscriptionTLTObjectState()) {
            Logger.i(TAG, "Set reminderFlag to true due to Trial state change");
            sInitiateReminder = true;
        }
        // A trial state of 6 is sticky; it is set by subscriptionDataFromTLTUpdated when a paid
        // state arrives.
        if (SubscriptionStateMachine.getTrialSubscriptionTLTObjectState() != 6) {
            SubscriptionStateMachine.setTrialSubscriptionTLTObjectState(iSubscriptionStateFromTLT);
        }
    }

    public static void registerSubscriptionIDwithTLTServerForActiveGoogleSubscription(String strIapSKU) {
        String strProductID = "";
        int nDuration;
        // Maps a Play SKU to a TLT product ID and a duration in days: 365 for annual and 31 for
        // monthly. For example, "cobra.threatcenter.monthly.subscription" gives "monthlySLVD" for
        // 31 days. An unmatched SKU leaves the product ID empty.
        switch (strIapSKU) {
            case "com.escort.androidui.root.elyear002":
                //FALL THROUGH
            case "cobra.threatcenter.annual.subscription":
                strProductID = "annualSLVD";
                nDuration = 365;
                break;
            case "escort.item.virtualdetector.monthly.test":
                strProductID = "monthlyVD";
                nDuration = 31;
                break;
            case "com.escort.androidui.root.elmon002":
                //FALL THROUGH
            case "cobra.threatcenter.monthly.subscription":
                strProductID = "monthlySLVD";
                nDuration = 31;
                break;
            case "escort.item.speedlimit.monthly.test":
                strProductID = "monthlySL";
                nDuration = 31;
                break;
            case "escort.item.speedlimit.yearly.test":
                strProductID = "annualSL";
                nDuration = 365;
                break;
            case "escort.item.virtualdetector.yearly.test":
                strProductID = "annualVD";
                nDuration = 365;
                break;
            default:
                nDuration = 31;
                break;
        }
        if (strProductID != "") {
            // Sends the registration with no callback argument. The TLT server's response comes
            // back to this manager as an observer notification.
            TLTServerHelper.getInstance().Subscribe(strProductID, nDuration, null);
        }
    }

    //Function to get the active ID, which is the AID
    public static String getActiveID() {
        String strActiveID;
        Logger.i(TAG, "AID anonymous");
        // Just forwards RegistrationManager's AID; nothing else is consulted.
        strActiveID = RegistrationManager.getAID();
        return strActiveID;
    }

    //True means we don't know the google play state
    public static boolean isPaidSubscriptionGoogleUnknown() {
        // State 0 is the value that ObtainSubscriptionInfoFromGoogleServer and needSubscription
        // treat as "never asked".
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 0) {
            Logger.i(TAG, "Google state is unknown");
            return true;
        } else {
            Logger.i(TAG, "Google state is known");
            return false;
        }
    }

    //True means we are waiting for google play response
    public static boolean isPaidSubscriptionGooglePending() {
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 1) {
            Logger.i(TAG, "Google state is pending");
            return true;
        } else {
            Logger.i(TAG, "Google state is not pending");
            return false;
        }
    }

    //True means Google play tells us we don't have any subscription id
    public static boolean isPaidSubscriptionGoogleNone() {
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 2) {
            Logger.i(TAG, "Google state is none");
            return true;
        } else {
            Logger.i(TAG, "Google state is not none");
            return false;
        }
    }


    //True means Google play tells us we have expired subscription id
    public static boolean isPaidSubscriptionGoogleStateExpired() {
        if (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 6) {
            Logger.i(TAG, "Google state is EXPIRED");
            return true;
        } else {
            Logger.i(TAG, "Google state is not EXPIRED");
            return false;
        }
    }

    //True means trial state from TLT is unknown
    private static boolean isTrialSubscriptionTLTStateUnKnown() {
        // Logs the raw trial state before testing it against 0.
        int trialState = SubscriptionStateMachine.getTrialSubscriptionTLTObjectState();
        Logger.i(TAG, "Trial TLT state is " + Integer.toString(trialState));
        if (trialState == 0) {
            return true;
        } else {
            return false;
        }
    }

    //True means Paid state from TLT is unknown
    public static boolean isPaidSubscriptionTLTStateUnKnown() {
        if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 0) {
            Logger.i(TAG, "Paid TLT state is unknown");
            return true;
        } else {
            Logger.i(TAG, "Paid TLT state is known");
            return false;
        }
    }

    //True means trial state from TLT is active
    private static boolean isTrialSubscriptionActiveFromTLTServer() {
        return SubscriptionStateMachine.getTrialSubscriptionTLTObjectState() == 3;
    }

    //True means paid state from TLT is active
    public static boolean isPaidSubscriptionActiveFromTLTServer() {
        // Both 4 and 5 count as active. They are the same two states that
        // makeSureTltSubscriptionDone pairs with the monthly and annual SKUs.
        return (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 4 ||
                SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 5);
    }

    public static boolean isPaidSubscriptionActiveFromGoogleServer() {
        // Same two active codes as the TLT check, read from the Google side of the state machine.
        return (SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 4 ||
                SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState() == 5);
    }


    public static boolean isPaidSubscriptionForUsProduct() {
        // True only when Google reports an active state and the cached Google type is 5. Types 3
        // and 0 give false even when the state is active.
        return (isPaidSubscriptionActiveFromGoogleServer() &&
                SubscriptionStateMachine.getPaidSubscriptionGoogleObjectType() == 5);
    }

    public static boolean isSubscriptionNeeded() {
        // Returns true as soon as any trial state, including pending 1 or 6, has been recorded,
        // and false only while it is 0.
        return isTrialSubscriptionTLTStateUnKnown() ? false : true;
    }

    public static int getPaidSubscriptionTLTObjectType() {
        return SubscriptionStateMachine.getPaidSubscriptionTLTObjectType();
    }

    public static void setPaidSubscriptionTLTObjectType(int SubscriptionType) {
        SubscriptionStateMachine.setPaidSubscriptionTLTObjectType(SubscriptionType);
    }

    public static boolean isUKSubscription() {
        // Same test as isSubscriptionNeeded: true once the trial TLT state is non-zero.
        return (isTrialSubscriptionTLTStateUnKnown() == true) ? false : true;
    }

    public static boolean isPaidSubscriptionGoogleExpired(int subType) {
        // The persisted value is read as epoch milliseconds, since it is passed to setTimeInMillis
        // below.
        long nPersistedGoogleSubscriptionPurchaseTime = PersistentStoreHelper.getStoredSubscriptionGooglePurchaseTime();
        Calendar calendar = Calendar.getInstance();
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int currDay = calendar.get(Calendar.DATE);
        Logger.d(TAG, "CL: currYear = " + currYear);
        Logger.d(TAG, "CL: currMonth = " + currMonth);
        Logger.d(TAG, "CL: currDay = " + currDay);
        // The same Calendar is reused, so the current year, month and day must be read before it
        // is moved to the purchase time.
        calendar.setTimeInMillis(nPersistedGoogleSubscriptionPurchaseTime);

        int purchaseYear = calendar.get(Calendar.YEAR);
        int purchaseMonth = calendar.get(Calendar.MONTH);
        int purchaseDay = calendar.get(Calendar.DATE);
        Logger.d(TAG, "CL: purchaseYear = " + purchaseYear);
        Logger.d(TAG, "CL: purchaseMonth = " + purchaseMonth);
        Logger.d(TAG, "CL: purchaseDay = " + purchaseDay);


        boolean result = true;
        // Type 5 is treated as yearly. It expires once the current date passes the same month and
        // day one year after purchase. For example, a purchase in month index 2 on day 10 of year
        // Y is still valid on day 10 of that month in Y+1, and expired on day 11.
        if (subType == 5) { //yearly subscription
            if (purchaseYear + 1 < currYear)
                result = true;
            else if (purchaseYear + 1 > currYear) {
                result = false;
            } else { // happens when (purchaseYear + 1 == currYear)
                if (purchaseMonth > currMonth) {
                    result = false;
                } else if (purchaseMonth < currMonth) {
                    result = true;
                } else { // happens when purchaseMonth == currMonth
                    if (purchaseDay < currDay)
                        result = true;
                    else
                        result = false;
                }
            }
        } else { //monthly subscription
            // Months come from Calendar.MONTH, which is zero-based, so 11 and 0 in the year-change
            // test below mean December and January.
            if (purchaseYear == currYear) {

                // Specific case when logging is on and not UK subscription
                if (Logger.isLoggingOn() && !isUKSubscription()) {

                    long nPurchaseTimePlus24Hours = nPersistedGoogleSubscriptionPurchaseTime + 1000 * 60 * 60 * 24;                // 86400000
                    long nCurrentTime = System.currentTimeMillis();                // M sec


                    if (nPurchaseTimePlus24Hours < nCurrentTime) {

                        result = false;
                    }
                } else {
                    // The purchase month is always still valid. In the next month the subscription
                    // stays valid while the current day is at or below the purchase day. For
                    // example, purchase month 4 day 20 gives not expired in month 5 on day 15, and
                    // expired on day 21.
                    if (purchaseMonth == currMonth) {
                        result = false;
                    } else {
                        if ((purchaseMonth + 1 == currMonth) && (purchaseDay >= currDay)) {
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                }
            } else if ((purchaseYear + 1 == currYear && purchaseMonth == 11 && currMonth == 0) && (purchaseDay >= currDay)) {
                result = false;
            } else {
                result = true;
            }
        }

        Logger.d(TAG, "CL: isPaidSubscriptionGoogleExpired = " + result);
        return result;
    }

    public static boolean isPaidSubscriptionTltExpired() {
        // The stored TLT expiration is compared in seconds, because the current time is divided by
        // 1000. For example, an expiration 1000 seconds ahead gives remainTime 1000, so not
        // expired. Any value at or before now gives true.
        long expirationTime = PersistentStoreHelper.getSubscriptionExpireTimeFromTlt();
        long currentTime = System.currentTimeMillis() / 1000;

        long remainTime = expirationTime-currentTime;
        if(remainTime<=0)
            return true;
        else
            return false;
    }


    //Uses the expiration time stored from TLT; the arguments are not used
    public static boolean isPaidSubscriptionGoogleExpired(int subType, long nPersistedGoogleSubscriptionPurchaseTime) {

        // Same result as isPaidSubscriptionTltExpired, with an extra log line when it returns
        // true.
        long expirationTime = PersistentStoreHelper.getSubscriptionExpireTimeFromTlt();
        long currentTime = System.currentTimeMillis() / 1000;

        long remainTime = expirationTime-currentTime;
        if(remainTime<=0)
        {
            Logger.d(TAG, "CL: isPaidSubscriptionGoogleExpired2 = true");
            return true;
        }
        else
            return false;
    }
    private static void saveExpirationTime(int type)
    {
        long expirationTime = System.currentTimeMillis()/1000 + type*24*60*60;
        PersistentStoreHelper.saveSubscriptionGooglePurchaseTime(expirationTime);
    }

    public static void savePurchaseTime(long nPurchaseTime) {
        // The value is stored as given. isPaidSubscriptionGoogleExpired and isNewPurchase read it
        // back as epoch milliseconds.
        PersistentStoreHelper.saveSubscriptionGooglePurchaseTime(nPurchaseTime);
    }


    //return whether it is new Purchase
    //we use one hour difference as threshold to classify
    private static boolean isNewPurchase() {

        long nPersistedGoogleSubscriptionPurchaseTime = PersistentStoreHelper.getStoredSubscriptionGooglePurchaseTime();

        long nCurrentTime = System.currentTimeMillis();
        // For example, a purchase stored 30 minutes ago gives a diff of 1,800,000 ms, below the
        // 3,600,000 ms threshold, so it counts as new. A stored time in the future gives a
        // negative diff and also counts as new.
        long diff = nCurrentTime - nPersistedGoogleSubscriptionPurchaseTime;
        if (diff < 1000 * 60 * 60)      //one hour = 3600000 ms
        {
            return true;
        } else {
            return false;
        }
    }


    //Called when the subscription data from Google is back;
    //stores the new state and type
    private void subscriptionDataFromGoogleUpdated(int iSubscriptionStateFromGoogle, int iSubscriptionTypeFromGoogle, String strNewPurchaseReceipt) {
        Logger.i(TAG, "Got Data from Google");

        // Only type 3 raises the reminder flag. The type 5 and type 0 results routed here still
        // overwrite the cached state and type.
        if (iSubscriptionTypeFromGoogle == 3) {
            if (iSubscriptionStateFromGoogle != SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState()) {
                Logger.i(TAG, "Set reminderFlag to true due to Google state change");
                sInitiateReminder = true;
            }
        }
        Logger.i(TAG, "New Receipt is " + strNewPurchaseReceipt);
        Logger.i(TAG, "CL: subscriptionState =  " + iSubscriptionStateFromGoogle);
        Logger.i(TAG, "CL: subscriptionType =  " + iSubscriptionTypeFromGoogle);

        // Overwriting the state ends the pending 1 set by ObtainSubscriptionInfoFromGoogleServer,
        // which lets the next Google query be sent.
        SubscriptionStateMachine.setPaidSubscriptionGoogleObjectState(iSubscriptionStateFromGoogle);
        SubscriptionStateMachine.setPaidSubscriptionGoogleObjectType(iSubscriptionTypeFromGoogle);
    }

    public void registerTrialIDWithTLTServer() {
        int duration = 30;
        Logger.i(TAG, "Registering Trial With TLT Server with Duration " + duration + " days");
        // Uses the same Subscribe call as paid registration, with the fixed product ID "trial" and
        // a 30-day duration.
        TLTServerHelper.getInstance().Subscribe("trial", duration, null);
    }

    @Override
    public void update(Observable o, Object arg) {

        // Each observable must pass a SubscriptionInfoObject as arg. Its subscriptionType field
        // selects the route below: 2 and 4 are TLT paid data, 3 and 5 are Google data, 1 is trial
        // data and 0 is a Google reply.
        SubscriptionInfoObject subscriptionInfo = (SubscriptionInfoObject)arg;
        try {
            switch (subscriptionInfo.subscriptionType)
            {
                case 2:
                case 4:
                    //don't set data back if the tlt data equals to cached data
                    if(subscriptionInfo.subscriptionState != SubscriptionStateMachine.getPaidSubscriptionTLTObjectState())
                    {
                        subscriptionDataFromTLTUpdated(subscriptionInfo.subscriptionState, subscriptionInfo.subscriptionType);
                    }
                    if (subscriptionInfo.subscriptionType == 4) {
                        Logger.i(TAG, "CL: in update/ subscriptionState = " + subscriptionInfo.subscriptionState);
                        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name());

                        // Only the active states 4 and 5 broadcast the remaining days and persist
                        // them. State 6 instead marks the Google side with the same state the
                        // expired check tests for.
                        if (subscriptionInfo.subscriptionState == 4 ||
                                subscriptionInfo.subscriptionState == 5) {
                            intent.putExtra("days", subscriptionInfo.subscriptionRemainDays);
                            CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(intent);

                            PersistentStoreHelper.saveSubscriptionExpireTimeFromTlt(subscriptionInfo.subscriptionRemainDays);
                        } else if (subscriptionInfo.subscriptionState == 6) {
                            SubscriptionStateMachine.setPaidSubscriptionGoogleObjectState(6);
                        }
                    }
                    break;
                case 3:
                case 5:
                    Logger.i(TAG, "CL: New Sub state = " + subscriptionInfo.subscriptionState);
                    Logger.i(TAG, "CL: Old Sub state = " + SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState());
                    subscriptionDataFromGoogleUpdated(subscriptionInfo.subscriptionState, subscriptionInfo.subscriptionType, subscriptionInfo.strPurchaseReceipt);
                    break;
                case 1:
                    Logger.i(TAG, "CL: TRIAL new state = " + subscriptionInfo.subscriptionState);
                    Logger.i(TAG, "CL: TRIAL old state = " + SubscriptionStateMachine.getTrialSubscriptionTLTObjectState());
                    trialDataUpdated(subscriptionInfo.subscriptionState);
                    break;
                case 0:
                    // A type-0 reply is applied only while a Google query is pending (state 1). At
                    // any other time it is ignored, so it cannot overwrite an answered state.
                    if (1 == SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState())
                    {
                        subscriptionDataFromGoogleUpdated(subscriptionInfo.subscriptionState, subscriptionInfo.subscriptionType, subscriptionInfo.strPurchaseReceipt);
                    }
                    break;
                default:
                    //Do Nothing
                    break;
            }

        }
        catch ( Exception e )
        {
            // Exceptions from the handlers and the broadcast are caught and only printed, so one
            // failed notification does not stop the observable from notifying its other observers.
            e.printStackTrace();
        }
        if(subscriptionInfo.subscriptionList != null)
        {
            int size = subscriptionInfo.subscriptionList.size();
        }
    }

    public void sendPurchaseInfoToGoogleAnalytics(String productID) {
        // Forwards only when the stored purchase time is less than an hour old, as isNewPurchase
        // computes.
        if (isNewPurchase()) {
            sendToGoogleAnalyticsOnPurchaseCompleted(productID);
        }
    }

    private void sendToGoogleAnalyticsOnPurchaseCompleted(String productId) {
        // productId must not be null, since equalsIgnoreCase is called on it directly.
        if (productId.equalsIgnoreCase("cobra.monthly.subscription.test") ||
                productId.equalsIgnoreCase("cobra.annual.subscription.test")) {


        } else if (productId.equalsIgnoreCase("monthly_speedlimit")) {


        } else if (productId.equalsIgnoreCase("cobra.threatcenter.annual.subscription")) {


        }
    }
}
