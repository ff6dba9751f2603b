package com.dorneRa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.dorneRa.CobraApplication;
import com.dorneRa.screens.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's one HTTP gateway. Every request returns the response body as text, or null on any
 * failure (no network, I/O error or a non-2xx status), so callers only branch on null.
 */
public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    private static final int HTTP_TIMEOUT = 15000;

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the active network is connected or about to be.
     */
    public static boolean isOnline() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        try {
            ConnectivityManager connManager = (ConnectivityManager) CobraApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                return null;
            }
            return connManager.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.e(TAG, "getActiveNetworkInfo: " + e.getMessage());
            return null;
        }
    }

    public static String ExecuteNetworkHTTPGetRequest(String url) {
        return executeRequest("GET", url, null, -1);
    }

    /**
     * Sends body as text (an empty body when null); cmdType is only logged.
     */
    public static String ExecuteNetworkHTTPPostRequest(String url, Object body, int cmdType) {
        return executeRequest("POST", url, body, cmdType);
    }

    public static String ExecuteNetworkHTTPDeleteRequest(String url, Object body, int cmdType) {
        return executeRequest("DELETE", url, body, cmdType);
    }

    private static String executeRequest(String method, String url, Object body, int cmdType) {
        HttpURLConnection connection = null;
        try {
            Logger.d(TAG, method + " request, cmdType " + cmdType);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(HTTP_TIMEOUT);
            connection.setReadTimeout(HTTP_TIMEOUT);
            connection.setUseCaches(false);
            // The account being signed in or updated (LoginActivity holds it) travels as basic
            // authentication.
            if (LoginActivity.username != null && LoginActivity.password != null) {
                String credentials = LoginActivity.username + ":" + LoginActivity.password;
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            if (body != null || "POST".equals(method)) {
                byte[] data = body == null ? new byte[0] : body.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                Logger.e(TAG, method + " failed with HTTP " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            Logger.e(TAG, method + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
