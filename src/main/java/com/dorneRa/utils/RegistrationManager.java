package com.dorneRa.utils;

import android.content.Context;
import android.util.Base64;

import com.dorneRa.CobraApplication;
import com.dorneRa.ps.PersistentStoreHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Holds the anonymous ID (AID) sent with every threat server request and the Google purchase
 * receipt, both persisted in the "Registration" store of PersistentStoreHelper.
 */
public class RegistrationManager {
    private static final String TAG = "RegistrationManager";
    /**
     * What PersistentStoreHelper returns for a value never stored.
     */
    private static final String DEFAULT_VALUE = "12345";

    private static String m_strAnonymousID = null;
    private static String m_strGoogleReceipt = null;

    /**
     * Loads the persisted AID; when none was stored yet a new random hash is made, upper-cased
     * and stored, so later launches reuse it. The stored Google receipt is loaded too.
     */
    public static synchronized void initializeAndSetTLTServerRegistrationIDs(Context context) {
        String aid = PersistentStoreHelper.getAnonymousID();
        if (aid == null || aid.equalsIgnoreCase(DEFAULT_VALUE)) {
            aid = makeRegistrationHash(DEFAULT_VALUE).toUpperCase();
            PersistentStoreHelper.storeAnonymousID(aid);
        }
        m_strAnonymousID = aid;
        m_strGoogleReceipt = PersistentStoreHelper.getGoogleReceipt();
        Logger.i(TAG, "AID " + m_strAnonymousID);
    }

    public static synchronized String getAID() {
        if (m_strAnonymousID == null) {
            initializeAndSetTLTServerRegistrationIDs(CobraApplication.getAppContext());
        }
        return m_strAnonymousID;
    }

    /**
     * MD5 of the input, the input reversed and a random UUID, as 32 lowercase hex characters. The
     * UUID makes every call differ.
     */
    public static String makeRegistrationHash(String key) {
        String combinedToHash = key + new StringBuffer(key).reverse().toString() + UUID.randomUUID().toString();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] messageDigest = digest.digest(combinedToHash.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(32);
            for (byte b : messageDigest) {
                hexString.append(String.format("%02x", b & 0xFF));
            }
            return hexString.toString();
        } catch (Exception e) {
            Logger.e(TAG, "makeRegistrationHash: " + e.getMessage());
            return "";
        }
    }

    /**
     * The receipt the threat server verifies with Google: package name, product ID and purchase
     * token as JSON, Base64 URL-safe encoded so it can ride in a query string unescaped.
     */
    public static String buildGoogleReceipt(String packageName, String purchaseToken, String sku) {
        try {
            JSONObject receipt = new JSONObject();
            receipt.put("packageName", packageName);
            receipt.put("productId", sku);
            receipt.put("purchaseToken", purchaseToken);
            return Base64.encodeToString(receipt.toString().getBytes("UTF-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            Logger.e(TAG, "buildGoogleReceipt: " + e.getMessage());
            return "";
        }
    }

    public static synchronized void setGoogleSubscriptionReceipt(String receipt) {
        m_strGoogleReceipt = receipt;
        PersistentStoreHelper.storeGoogleReceipt(receipt);
    }

    public static synchronized String getGoogleSubscriptionReceipt() {
        if (m_strGoogleReceipt == null) {
            m_strGoogleReceipt = PersistentStoreHelper.getGoogleReceipt();
        }
        return m_strGoogleReceipt;
    }
}
