/*
 * Decides whether a subscription-gated feature may be used: it allows it when a recognised
 * subscription type is stored in shared preferences, or, failing that, when BTData reports a
 * connected device for which isDriveHdDevice() is false. Both flags live on the instance and are
 * never reset, so once a call returns true the same instance keeps returning true.
 */
package com.dorneRa.screens;

import com.dorneRa.CobraApplication;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Iterator;
import java.util.Set;

public class SubscriptionCondition {
    boolean isAuraLive = false;
    boolean flag = false;

    public boolean subscriptionConditions() {
        if (checkForSubcribedType()) {
            this.isAuraLive = true;
            this.flag = true;
            Logger.e("checkForSubcribedType","checkForSubcribedType: "+true);
        } else {
            // isAuraLive only becomes true together with flag, so this branch only matters before
            // any stored subscription has been seen.
            if (!this.isAuraLive && BTData.isDeviceConnected() && !BTData.isDriveHdDevice()) {
                this.flag = true;
            }
        }
        return this.flag;
    }

    boolean checkForSubcribedType() {
        // getStringSet returns null when the key is absent; iterator() then throws, and the catch
        // turns that into false.
        Set<String> subscriptionList = CobraApplication.getAppContext().getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW, 0).getStringSet(ConstantCodes.SUBSCRIPTION_TYPE, null);
        try {
            int subCount = 0;
            Iterator it = subscriptionList.iterator();
            while (it.hasNext()) {
                String SUBSCRIPTION_TYPE = (String) it.next();
                int c;
                // Four type strings are recognised and anything else maps to -1, which is not
                // counted; for example {"annualSLVD", "trial"} gives subCount 1, so the method
                // returns true.
                switch (SUBSCRIPTION_TYPE) {
                    case "monthlyDET":
                        c = 2;
                        break;
                    case "annualSLVD":
                        c = 1;
                        break;
                    case "QRsubscription":
                        c = 3;
                        break;
                    case "monthlySLVD":
                        c = 0;
                        break;
                    default:
                        c = -1;
                        break;
                }
                switch (c) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        subCount++;
                        break;
                    default:
                }
            }
            return subCount > 0;
        } catch (Exception e) {
            return false;

        }
    }
}
