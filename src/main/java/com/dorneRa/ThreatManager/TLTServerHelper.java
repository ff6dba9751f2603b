/*
 * Builds request URLs for the threat, account, subscription and QR servers, runs the requests one
 * at a time and sends each reply to a handler. Those handlers update local stores, saved settings,
 * observers or local broadcasts. AddToCmdQueue appends to the static m_TLTCmdQueue unless an equal
 * URL is already there. ExecuteFirstCommandInQueue starts a TLTCommandTask for the head while
 * servercall is false, and onPostExecute dispatches on the command type, clears the flag, removes
 * the head and starts the next command. A two-minute timer, restarted by AreaQuery while the app
 * is in the foreground, keeps requesting area updates for the current location.
 */
package com.dorneRa.ThreatManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.liveAlertParameters;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionInfoObject;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertClickListners;
import com.dorneRa.screens.LoginActivity;
import com.dorneRa.screens.SubscriptionDialogsActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.AlertParameters;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.dorneRa.utils.RegistrationManager;
import com.dorneRa.utils.Utility;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so subscription outcomes reach observers through setChanged and
 * notifyObservers. Tasks and most commands are built through getInstance(), so observers
 * registered on the singleton are the ones notified. The command queues, flags and region list are
 * static, so every instance shares them.
 */
public class TLTServerHelper extends Observable
{
    private final String TAG = "TLTServerHelper";
    /**
     * Set to the wall-clock time whenever a map or current-location area query is built; push
     * queries leave it unchanged.
     */
    long startTime;
    /**
     * Area query sources also act as command types. onPostExecute sends map and current-location
     * replies to full area processing, and push replies (13) to the add/update/delete processing.
     */
    public  static final int AREA_QUERY_CMD_TYPE_MAP = 4;
    public static final int  AREA_QUERY_CMD_TYPE_CUR_LOC = 5;
    public static final int  AREA_QUERY_CMD_TYPE_PUSH = 13;

    /**
     * Codes read from element 0 of the server's "error" array by checkTLTError. -1 marks a reply
     * that could not be judged and 99 marks no error, so 0 is a real service error code, not
     * success.
     */
    private static final int ERROR_SERVICE_EXCEPTION = 0;
    private static final int ERROR_JSON_PARSING_UNKNOWN = -1;
    private static final int INVALID_USER_ID = 1;
    private static final int INVALID_GRID_ID = 2;
    private static final int INVALID_THREAT_ID = 3;
    private static final int NO_MATCHING_REGION = 4;
    private static final int SUBSCRIPTION_REQUIRED = 5;
    private static final int NO_TLT_ERROR = 99;

    /**
     * Command types tag each queued TLTCmdObject. doInBackground uses them to choose POST, DELETE
     * or GET, and onPostExecute uses them to choose the reply handler. The two public report types
     * are meant to be passed to ThreatVectorReport as cmdType.
     */
    private static final int CLIENT_REGISTRATION_CMD_TYPE = 0;
    private static final int REGIONS_QUERY_CMD_TYPE = 3;
    private static final int CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION = 11;
    private static final int EMAIL_REGISTRATION_CMD_TYPE = 12;
    private static final int LOGIN_CMD_TYPE = 15;
    private static final int FORGOTPW_CMD_TYPE = 16;
    private static final int MY_ACCOUNT_CMD_TYPE = 17;
    private static final int DEVICE_LIST_CMD_TYPE = 18;
    public static final int THREAT_VECTOR_REPORT_CMD_TYPE_RADAR = 1;
    public static final int THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL = 2;
    private static final int THREAT_VECTOR_REPORT_CMD_TYPE_TEST = 14;
    private static final int QR_REDEEM = 20;
    private static final int QR_VALIDATE = 21;

    private static final int THREAT_QUERY_CMD_TYPE = 6;
    private static final int SUBSCRIBE_CMD_TYPE_TRIAL = 7;
    private static final int SUBSCRIBE_CMD_TYPE_PAID_TLT = 8;
    private static final int SPEED_LIMIT_DATA = 25;

    private static final int SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL = 9;
    private static final int SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT = 10;
    private static final int SUBSCRIPTION_CHECK_CMD_NEW = 19;
    private static final int DELETE_ACCOUNT_TLT = 23;

    private static  final  int DRIVE_SMARTER_LOGIN = 24;
    private static final int SUBSCRIBE_QR_TYPE_TLT = 22;

    /**
     * Base address read once, at class load, from ExternalParameter. Every threat-server URL
     * appends an endpoint name such as Register, Areas_chain or ReportGET1 to it before
     * formatting.
     */
    public static final String DEFAULT_THREAT_SERVER = ExternalParameter.getserverURL();
    public static final String DRIVE_SMARTER = "https://auth.service.example/auth/";
    public static final String QR_SERVER_URL = "https://qr.service.example/";

    /**
     * The application context cast to CobraApplication at class load. AreaQuery reads its
     * isAppInForeground flag, and ProcessThreatQueryResults sends its broadcast through it.
     */
    private static final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    /**
     * Two-minute countdown whose ticks do nothing; only onFinish acts. AreaQuery cancels it on
     * entry and restarts it after queuing, but only in the foreground. So pushes repeat every 120
     * s while the app is visible, and the chain ends after the first query made in the background.
     */
    private CountDownTimer ThreatAreaUpdateTimer;
    /**
     * Set true by ProcessSubscriptionCheckResults for a trial with days >= 0 or a
     * monthlySLVD/annualSLVD paid type; nothing in this class sets it back to false.
     */
    public  static boolean hasCurrentsubscriptionInfo = false;
    /**
     * Becomes true on the first SubscriptionCheckNew call, so only that first request in the
     * process carries the device-info JSON.
     */
    public static boolean issubscriptioncall = false;
    /**
     * True while a TLTCommandTask is in flight. It keeps ExecuteFirstCommandInQueue from starting
     * a second request, and onPostExecute clears it before starting the next command.
     */
    static boolean servercall = false;

    /**
     * Name of the SharedPreferences file holding the ISLOGIN int and the fromLogin and isskipped
     * flags. logout writes 2 under ISLOGIN. A stored 1 makes a login error log the user out and
     * open LoginActivity, and it suppresses the login-success toast.
     */
    public static final String FIRST_BOOTUP = "FirstBootup";
    public static final String ISLOGIN      = "islogin";
    private static String AlertHistoryTAG = "AlertHistory";

    private boolean running = false;


    /**
     * Created on the first getInstance call. Task and command construction goes through it, so
     * reply handling and observer notification are tied to this one object.
     */
    private static TLTServerHelper _instance = null;

    /**
     * Only builds the timer; it does not run until the first AreaQuery made while the app is in
     * the foreground starts it.
     */
    public TLTServerHelper()
    {
        // Periodically re-queries the area threats around the current location
        ThreatAreaUpdateTimer = new CountDownTimer(120000L, 1000L) {
            @Override
            public void onFinish() {
                Location currentUserLocation = CobraLocationManager.getInstance().getCurrentLocation();
                // Without a current fix nothing is queued and the timer is not restarted, so
                // periodic pushes stop until AreaQuery is called again from elsewhere.
                if (currentUserLocation != null) {
                    GridCoordinate grid = ThreatGrid.returnCurrentGAID(currentUserLocation.getLatitude(), currentUserLocation.getLongitude());
                    TLTServerHelper.this.AreaQuery(true, grid, AREA_QUERY_CMD_TYPE_PUSH);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {}
        };
    }

    /**
     * Returns the shared helper, creating it on the first call.
     */
    public static TLTServerHelper getInstance() {
        if (_instance != null) {
            return _instance;
        }
        else {
            _instance = new TLTServerHelper();
            return _instance;
        }
    }
    /**
     * Returns the OS release string, or an empty string if reading it throws; it fills the os_v
     * field of the subscription-check info.
     */
    public  static  String getAndroidVersion() {
        String androidversion = "";
        try {
            androidversion = String.valueOf(Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidversion;
    }

    /**
     * Avoids repeating the maker when the model already starts with it. Maker "acme" with model
     * "acme x1" gives "Acme X1", while "acme" with "X100" gives "Acme X100", where only the maker
     * part is capitalized. The prefix test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Formats the default display's pixel size as width, "X" and height, for example "1080X2340";
     * it fills the ph_r field of the subscription-check info.
     */
    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return ((metrics.widthPixels) + "X" + metrics.heightPixels);

    }

    /**
     * Upper-cases the first letter at the start and after each whitespace character, leaving the
     * rest as is: "acme phone" becomes "Acme Phone". A non-letter does not use up the pending
     * capital, so "3rd gen" becomes "3Rd Gen". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Percent-encodes a value as UTF-8 so characters such as & or = cannot split the query; a
     * space becomes +. Null stays null, which String.format then writes as the text "null". If the
     * encoding is unsupported, the raw value is returned.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Parses the query part of a full URL into an insertion-ordered map of decoded names to
     * values: "...?tp=66&q1=9" gives {tp=66, q1=9}, and a repeated name keeps its last value.
     * Every exception is swallowed and the pairs parsed so far are returned. A malformed URL, or
     * one with no query, gives an empty map, and a pair without '=' stops parsing at that pair.
     */
    public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        String qURL=query;
        try {
        URL aURL = new URL(qURL);
        String query1 = aURL.getQuery();
        String[] pairs = query1.split("&");

        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
    } catch (Exception e) { }
        return query_pairs;
    }


    /**
     * One queued request. The command type picks the HTTP method and reply handler. The full URL
     * is also the identity AddToCmdQueue uses to drop duplicates. Being an inner class, instances
     * are created through an outer helper, normally getInstance().
     */
    private class TLTCmdObject
    {
        int m_iCmdType;
        String m_strURL;
        public TLTCmdObject(int iCmdType, String strURL)
        {
            m_iCmdType = iCmdType;
            m_strURL = strURL;
        }
    }

    private static liveAlertParameters RadarThreat = new liveAlertParameters();

    /**
     * Queues a push-token registration tagged with the current grid coordinate. Without a location
     * fix nothing is queued, so the token is not sent on this call.
     */
    public void RegisterPushTokenWithTLT(String token)
    {
        Logger.d("TLTServerHelper", "RegisterPushTockenWithTLT");
       String penable   = "no";
        String email    = "no";
        // n is yes only when the shared-locations setting holds 111, and p is yes only while a
        // Bluetooth detector is connected.
        email =  PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name()) == 111 ? "yes" : "no";
        if(BTData.isDeviceConnected()==true)
        {
            penable = "yes";
        }
        Location currentUserLocation = CobraLocationManager.getInstance().getCurrentLocation();
        if (currentUserLocation != null)
        {
            GridCoordinate grid = ThreatGrid.returnCurrentGAID(currentUserLocation.getLatitude(), currentUserLocation.getLongitude());
            // gid lists region x, region y, density, area x and area y, so region (12, 34),
            // density 2 and area (3, 4) give gid=12,34,2,3,4. The token is inserted unencoded.
            String urlString =   String.format(Locale.US,DEFAULT_THREAT_SERVER + "Register?s=%s&t=%s&m=androidgcm&p=%s&n=%s&gid=%d,%d,%d,%d,%d", RegistrationManager.getAID(), token, penable,email, grid.region.x,grid.region.y,grid.density,grid.area.x,grid.area.y);
            Logger.i(TAG,  "CL: RegisterPushToken urlString = " + urlString);
            AddToCmdQueue(getInstance().new TLTCmdObject(CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION, urlString));
        }
    }



    /**
     * Uses a fixed endpoint rather than DEFAULT_THREAT_SERVER. Its command type makes
     * doInBackground issue a DELETE, and processdeleteaccountResult turns the reply into a success
     * or failure broadcast.
     */
    public void deleteaccount()
    {
        String urlString =  String.format(Locale.US,   "https://live3.threats.example/api/3.0/DeleteUser/?aid=%s", RegistrationManager.getAID());
        AddToCmdQueue(getInstance().new TLTCmdObject(DELETE_ACCOUNT_TLT, urlString));
    }

    /**
     * Registers the AID again with no token and both flags set to no; close calls it before
     * detaching observers.
     */
    private void deregisterPushTokenWithTLT()
    {
        Logger.d("TLTServerHelper", "DeregisterPushTockenWithTLT");
        String penable = "no";
        String email = "no";
        String urlString = String.format(Locale.US,DEFAULT_THREAT_SERVER + "Register?s=%s&m=androidgcm&p=%s&n=%s", RegistrationManager.getAID(),penable,email);
        Logger.i(TAG,"CL: deregisterPushTokenWithTLT urlString = "+urlString);
        AddToCmdQueue(getInstance().new TLTCmdObject(CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION, urlString));
    }


    /**
     * Registers this install's AID without a push token, using the same p and n flags as
     * RegisterPushTokenWithTLT. The command is built on this object rather than through
     * getInstance().
     */
    public void ClientRegistrationRequest()
    {
        Logger.d("TLTServerHelper", "ClientRegistrationRequest");
        new String();

        String email    = "no";
        email =  PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name()) == 111 ? "yes" : "no";


        String penable = "no";
        if(BTData.isDeviceConnected()==false){
            penable = "no";
        }
        else {
            penable = "yes";
        }

        String urlString = String.format(Locale.US,DEFAULT_THREAT_SERVER + "Register?s=%s&m=androidgcm&p=%s&n=%s", RegistrationManager.getAID(),penable,email);
        Logger.i(TAG,"CL: Register urlString = "+urlString);
        AddToCmdQueue(new TLTCmdObject(CLIENT_REGISTRATION_CMD_TYPE, urlString));
    }

    /**
     * Tracks the user-data and login submissions. A submit sets it to awaiting, each accepted
     * reply advances it one step (any other state → OneGETCall → TwoGETCalls → Accepted), and a
     * rejection or network failure sets Rejected. Being static, all submissions share one progress
     * value.
     */
    private static ConstantCodes.UserDataCollectionRequestState userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataNotSent;
    /**
     * Sends first name, last name and contact opt-in as three separate UserInfo requests keyed by
     * email, with values unencoded. The URLs differ, so none is dropped as a duplicate, and
     * EMAIL_REGISTRATION_CMD_TYPE makes each one a POST. Three accepted replies walk the state
     * from awaiting through OneGETCall and TwoGETCalls to Accepted.
     */
    public void UserInformationQuery(String email, String firstname, String lastname, boolean isNotifyOn)
    {

        String urlString;
        String urlString2;
        String urlString3;


        String notifyOn = (isNotifyOn) ? "true" : "false";

        urlString = String.format(Locale.US,DEFAULT_THREAT_SERVER + "UserInfo?email=%s&key=%s&value=%s&binary=%s", email, "first_name", firstname, "no");
        urlString2 = String.format(Locale.US,DEFAULT_THREAT_SERVER + "UserInfo?email=%s&key=%s&value=%s&binary=%s", email, "last_name", lastname, "no");
        urlString3 = String.format(Locale.US,DEFAULT_THREAT_SERVER + "UserInfo?email=%s&key=%s&value=%s&binary=%s", email, "contact_opt_in", notifyOn, "no");

        Logger.i(TAG,"CL: UserInformationQuery urlString = "+urlString3);
        Logger.i(TAG,urlString);
        Logger.i(TAG,urlString2);
        Logger.i(TAG,urlString3);

        userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataSentAwaitingResponse;

        AddToCmdQueue(getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, urlString));
        AddToCmdQueue(getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, urlString2));
        AddToCmdQueue(getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, urlString3));
    }

    /**
     * Posts account creation with the typed fields percent-encoded, IsNotify as literal true or
     * false, and the phone argument in the aid field. The reply goes through
     * ProcessUserEmailSubmittedResults like the UserInfo replies, so one success moves the state
     * from awaiting only to OneGETCall.
     */
    public void UserRegistrationQuery(String email, String password,  String firstname, String lastname,  String phone, boolean isNotifyOn)
    {
        String urlString="";
        String notifyOn = (isNotifyOn) ? "true" : "false";
        urlString = String.format(Locale.US, DEFAULT_THREAT_SERVER + "UserRegistration?UserName=%s&Password=%s&FirstName=%s&LastName=%s&IsNotify=%s&&aid=%s", encodeQueryValue(email), encodeQueryValue(password), encodeQueryValue(firstname), encodeQueryValue(lastname), notifyOn,phone);
        // The URL carries the password, so it is not logged
        Logger.i(TAG,"CL: UserRegistrationQuery");
        userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataSentAwaitingResponse;
        AddToCmdQueue(getInstance().new TLTCmdObject(EMAIL_REGISTRATION_CMD_TYPE, urlString));
    }


    /**
     * The request carries only the stored AID. Whatever the outcome (success, server error or no
     * reply), onPostExecute follows it with DriveSmarterUserLoginQuery.
     */
    public void UserLoginQuery(String usrname ,String password)
    {

        String urlString="";
        urlString = String.format(Locale.US, DEFAULT_THREAT_SERVER + "UserAuthentication?aid=%s", RegistrationManager.getAID());
        Logger.i(TAG,"CL: UserInformationQuery urlString = "+urlString);
        Logger.i(TAG,urlString);
        userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataSentAwaitingResponse;
        AddToCmdQueue(getInstance().new TLTCmdObject(LOGIN_CMD_TYPE, urlString));
    }

    /**
     * Logs in to the auth service with the email and password saved in PersistentStoreHelper, both
     * percent-encoded, asking for a single token. DRIVE_SMARTER_LOGIN makes it a POST, and
     * ProcessDriveSmarterLoginSubmittedResults stores the returned JWT. A second call while one is
     * still queued is dropped as a duplicate.
     */
    public void DriveSmarterUserLoginQuery()
    {

        String urlString="";
        urlString = String.format(Locale.US,   "https://auth.service.example/auth/v1/user/login?singleToken=true&email=%s&password=%s", encodeQueryValue(PersistentStoreHelper.getSubmittedEmail()),encodeQueryValue(PersistentStoreHelper.getLoginSubmittedPassword()));
        // The URL carries the password, so it is not logged
        Logger.i(TAG,"CL: DriveSmarterUserLoginQuery");
        AddToCmdQueue(getInstance().new TLTCmdObject(DRIVE_SMARTER_LOGIN, urlString));
    }
    
    /**
     * The email goes in unencoded. FORGOTPW_RESULT is broadcast with the reply, or with an empty
     * string when the request returns nothing.
     */
    public void ForgotPasswordQuery(String usrname)
    {
        String urlString="";
        urlString = String.format(Locale.US, DEFAULT_THREAT_SERVER + "ForgotPassword?Email=%s", usrname);
        Logger.i(TAG,"CL: ForgotPasswordQuery urlString = "+urlString);
        Logger.i(TAG,urlString);
        AddToCmdQueue(getInstance().new TLTCmdObject(FORGOTPW_CMD_TYPE, urlString));

    }
    /**
     * GETs the device-name lists that ProcessDeviceListResults copies into ConstantCodes; a failed
     * request changes nothing.
     */
    public void GetDeviceList()
    {
        String urlString="";
        urlString = String.format(Locale.US, DEFAULT_THREAT_SERVER + "get_devices");
        Logger.i(TAG,"CL: get_devices urlString = "+urlString);
        Logger.i(TAG,urlString);
        AddToCmdQueue(getInstance().new TLTCmdObject(DEVICE_LIST_CMD_TYPE, urlString));

    }
    /**
     * The boolean is written through %s as true or false, and the command type makes it a POST.
     * MYACCOUNT_RESULT is broadcast for every outcome, with an empty result when the request
     * returns nothing.
     */
    public void MyAccountUpdateQuery(boolean isNotifyOn)
    {
        String urlString="";
        urlString = String.format(Locale.US, DEFAULT_THREAT_SERVER + "UpdateOptInOut?IsNotify=%s",isNotifyOn);
        Logger.i(TAG,"CL: MyAccountUpdateQuery urlString = "+urlString);
        Logger.i(TAG,urlString);
        AddToCmdQueue(getInstance().new TLTCmdObject(MY_ACCOUNT_CMD_TYPE, urlString));
    }

/**
 * Posts to the QR server's validate endpoint, filling user, code, subscriptions and language from
 * the four arguments in that order; the int goes in as its decimal text. The raw reply is
 * broadcast as QR_VALIDATE in every outcome, null included.
 */
public void QrValidate(String userId,String deviceid,String deviceSerialNo,int status )
{
    String urlString="";
    urlString = String.format(Locale.US, QR_SERVER_URL + "validate/?user=%s&code=%s&subscriptions=%s&language=%s",userId,deviceid,deviceSerialNo,status);
    Logger.i(TAG,"CL: QR Validate urlString = "+urlString);
    Logger.d("QRCODE ",urlString);
    AddToCmdQueue(getInstance().new TLTCmdObject(QR_VALIDATE, urlString));

}



    /**
     * Same request shape as QrValidate against the redeem endpoint; the reply is broadcast as
     * QR_REDEEM in every outcome.
     */
    public void QrRedeem(String userId,String deviceid,String deviceSerialNo,int status )
    {

        String  urlString="";
        urlString = String.format(Locale.US, QR_SERVER_URL + "redeem/?user=%s&code=%s&subscriptions=%s&language=%s",userId,deviceid,deviceSerialNo,status);
        Logger.i(TAG,"CL: QR redeem urlString = "+urlString);
        Logger.d("QRCODE ",urlString);
        AddToCmdQueue(getInstance().new TLTCmdObject(QR_REDEEM, urlString));

    }

    /**
     * Queues a fixed ReportGET1 URL under the manual report type, so its reply goes through the
     * same handling as a ThreatVectorReport call of that type.
     */
    public  void testing(){
        String urlString = "https://livedev.threats.example/api/3.0/ReportGET1?aid=AID_PLACEHOLDER&ti=2020.05.20-05:18:51&lats=23.070747&lons=72.554642&late=23.070747&lone=72.554642&p=1&h=150&s=0&f=24251&tp=66&q1=9&q2=0&st=31&pl=Android&dt=Max360c";
        AddToCmdQueue(getInstance().new TLTCmdObject(THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL, urlString));
    }
    /**
     * Delegates to the full overload with an empty device model, so sn is sent empty.
     */
    public void ThreatVectorReport(double lats, double lons, double late, double lone, int tp, int q1, int q2, int p, int h, int s, int cmdType, float f, int st, String Platform)
    {
        Logger.d(TAG,"ThreatVectorReport" + q1 + "---" +q2);
        String connectedDeviceModel = "";
        ThreatVectorReport( lats,  lons,  late,  lone,tp,q1,q2,p,h,s,cmdType,f,st,Platform,connectedDeviceModel);
    }
    /**
     * Builds a ReportGET1 URL stamped with the current time and sends it as a GET. Coordinates are
     * narrowed to float and printed with %f, six decimals in Locale.US, so 23.0707471 is sent as
     * 23.070747. f is truncated to an int, and Platform and the model go in unencoded.
     */
    public void ThreatVectorReport(double lats, double lons, double late, double lone, int tp, int q1, int q2, int p, int h, int s, int cmdType, float f, int st, String Platform,String connectedDeviceModel)
    {

        Logger.d(TAG,"ThreatVectorReport" + q1 + "---" +q2);

        String timeString = DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(System.currentTimeMillis(), true);
        String urlString = String.format(Locale.US,DEFAULT_THREAT_SERVER + "ReportGET1?aid=%s&ti=%s&lats=%f&lons=%f&late=%f&lone=%f&p=%d&h=%d&s=%d&f=%d&tp=%d&q1=%d&q2=%d&st=%d&pl=%s&sn=%s",
                RegistrationManager.getAID(), timeString, (float) lats, (float) lons, (float) late, (float) lone, p, h, s, (int) f, tp, q1, q2, st, Platform,connectedDeviceModel);

        Logger.eS("ReportGET1",urlString);

        // cmdType decides what happens to the reply. onPostExecute has branches only for
        // THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL, so replies to radar or other report types are not
        // processed.
        TLTCmdObject cmd = getInstance().new TLTCmdObject(cmdType, urlString);
        AddToCmdQueue(cmd);
        // Added to the history queue even when AddToCmdQueue dropped the command as a duplicate;
        // cmdavailable searches this queue.
        m_TLTAlertHistoryCmdQueue.add(cmd);
    }


    /**
     * Fetches the per-region density table that ProcessRegionsQueryResult stores for
     * getDensityOfRegion.
     */
    public void RegionsQuery()
    {
        Logger.d(TAG,"RegionsQuery");
        String urlString="";
        urlString = String.format(Locale.US,DEFAULT_THREAT_SERVER + "Regions?aid=%s", RegistrationManager.getAID());
        Logger.i(TAG,urlString);
        Logger.i(TAG,"CL: RegionsQuery urlString = "+urlString);
        AddToCmdQueue(getInstance().new TLTCmdObject(REGIONS_QUERY_CMD_TYPE, urlString));
    }

    private static String RADARTAG = "RADARTHREAT";
    private static String LIVEALERTTAG ="LIVEALERTREPORT";

    /**
     * Queues a query for the threats and area stats of the given grid coordinate and, while the app is in the
     * foreground, restarts the periodic area update timer.
     * @param bForced - sent to the server as t=yes or t=no.
     * @param currentGAID - coordinate for which threats and area stats have to be obtained.
     * @param querySource - command type of the query (map, current location or push update); other values are ignored.
     */

    public void AreaQuery (boolean bForced, GridCoordinate currentGAID, int querySource)
    {
        // The whole body is guarded. An exception after the cancel, for example from a null
        // currentGAID, is swallowed and leaves the timer stopped.
        try {
            Logger.d(TAG, "AreaQuery");
            Logger.i(TAG, "Cancel Countdown Timer 2");
            // Cancelling first keeps a single countdown running, timed from the latest query. An
            // unsupported querySource still leaves the timer stopped.
            ThreatAreaUpdateTimer.cancel();

            String urlString = "";

            if ((querySource == AREA_QUERY_CMD_TYPE_MAP) || (querySource == AREA_QUERY_CMD_TYPE_CUR_LOC) || (querySource == AREA_QUERY_CMD_TYPE_PUSH)) {
                String isForced = "yes";
                if (!bForced) {
                    isForced = "no";
                }

                // Push updates always send the full five-part gid and a fixed tkn of 0 to
                // AreaThreatUpdate. Its reply lists threats to add, update or delete.
                if (querySource == AREA_QUERY_CMD_TYPE_PUSH) {
                    urlString = String.format(Locale.US, DEFAULT_THREAT_SERVER +
                                    "AreaThreatUpdate?aid=%s&tkn=%s&t=%s&gid=%d,%d,%d,%d,%d&rid=%s&sid=%s",
                            SubscriptionManager.getActiveID(), "0", isForced, currentGAID.region.x, currentGAID.region.y,
                            currentGAID.density, currentGAID.area.x, currentGAID.area.y, Utility.getRidForThreatQuery(), RegistrationManager.getAID());
                } else {

                    startTime = System.currentTimeMillis();
                    // Density 1 regions are queried by region alone: region (12, 34) at density 1
                    // gives gid=12,34, while density 2 with area (3, 4) gives gid=12,34,2,3,4.
                    if (currentGAID.density > 1) {
                        urlString = String.format(Locale.US, DEFAULT_THREAT_SERVER +
                                        "Areas_chain?aid=%s&t=%s&gid=%d,%d,%d,%d,%d&rid=%s&sid=%s",
                                SubscriptionManager.getActiveID(), isForced, currentGAID.region.x, currentGAID.region.y,
                                currentGAID.density, currentGAID.area.x, currentGAID.area.y, Utility.getRidForThreatQuery(), RegistrationManager.getAID());
                    } else {

                        urlString = String.format(Locale.US, DEFAULT_THREAT_SERVER +
                                        "Areas_chain?aid=%s&t=%s&gid=%d,%d&rid=%s&sid=%s",
                                SubscriptionManager.getActiveID(), isForced, currentGAID.region.x, currentGAID.region.y,
                                Utility.getRidForThreatQuery(), RegistrationManager.getAID());
                    }
                }

                Logger.i(TAG, urlString);
                Logger.i(TAG, "CL: AreaQuery urlString = " + urlString);
                Logger.i(TAG, "CL: AreaQuery querySource = " + querySource);
                // A query equal to one still pending is dropped by AddToCmdQueue, so repeated
                // calls for the same grid while one is in flight send nothing new.
                AddToCmdQueue(getInstance().new TLTCmdObject(querySource, urlString));

                // Restarting only in the foreground is what ends the two-minute push chain once
                // the app goes to the background.
                if (mainApp.isAppInForeground.get()) {
                    ThreatAreaUpdateTimer.start();
                }
            }
        }catch (Exception e)
        {}
    }


    /**
     * Registers a purchase with the threat server. "monthlyDET" also sends the detector model and
     * serial number. "QRsubscription" sends sub_param as the receipt and uses the QR command type.
     * Any other type sends the receipt stored in RegistrationManager.
     */
    public void Subscribe(String subscriptionType,int expMonths,String sub_param)
    {
        Logger.d(TAG,"Subscribe");
        String urlString=new String();
        int subscriptionCmdType = -1;
        int subType = -1;
        if(subscriptionType.equalsIgnoreCase("monthlyDET"))
        {
            urlString = String.format(Locale.US,DEFAULT_THREAT_SERVER + "Subscribe?aid=%s&type=%s&mt=android&receipt=%s&duration=%s&annid=%s&mno=%s&serial_number=%s", RegistrationManager.getAID(), subscriptionType, RegistrationManager.getGoogleSubscriptionReceipt(), expMonths, SubscriptionManager.getActiveID(), DetectorData.getModelNum(), DetectorData.getSNnumber());
            subscriptionCmdType = SUBSCRIBE_CMD_TYPE_PAID_TLT;
        }
      else if(subscriptionType.equalsIgnoreCase("QRsubscription")){
            urlString = String.format(Locale.US,DEFAULT_THREAT_SERVER + "Subscribe?aid=%s&type=%s&mt=android&receipt=%s&duration=%s&annid=%s", RegistrationManager.getAID(), subscriptionType, sub_param, expMonths, SubscriptionManager.getActiveID());
            subscriptionCmdType = SUBSCRIBE_QR_TYPE_TLT;
        }
        else
            {
            urlString = String.format(Locale.US,DEFAULT_THREAT_SERVER + "Subscribe?aid=%s&type=%s&mt=android&receipt=%s&duration=%s&annid=%s", RegistrationManager.getAID(), subscriptionType, RegistrationManager.getGoogleSubscriptionReceipt(), expMonths, SubscriptionManager.getActiveID());
                subscriptionCmdType = SUBSCRIBE_CMD_TYPE_PAID_TLT;
        }

        Logger.i(TAG,"CL: Subscribe urlString = "+urlString);
        AddToCmdQueue(getInstance().new TLTCmdObject(subscriptionCmdType, urlString));
        // Records which paid object the reply belongs to. Only "monthly" or "annual" give 2; every
        // other type, including "monthlyDET" and "QRsubscription", gives 4. onPostExecute reads it
        // back to build the SubscriptionInfoObject it notifies.
        if(subscriptionType.equalsIgnoreCase("monthly")||subscriptionType.equalsIgnoreCase("annual"))
        {
            subType  =  2;
            Logger.i(TAG,"CL: set subType = ConstantCodes.SUB_TYPE_PAID_TLT = 2");
        }
        else
        {
            subType  =  4;
            Logger.i(TAG,"CL: set subType = ConstantCodes.SUB_TYPE_PAID_US_TLT = 4");
        }
        SubscriptionManager.setPaidSubscriptionTLTObjectType(subType);
        Logger.i(TAG,"CL: get subType = "+SubscriptionManager.getPaidSubscriptionTLTObjectType());
    }


/**
 * Asks for all subscriptions of this AID; the reply goes to processSubscriptionResult. The first
 * call in the process also attaches URL-encoded JSON with the phone model, OS release, screen
 * size, app version and two fixed flags. Later calls send the AID alone. Any exception is
 * swallowed, and then nothing is queued.
 */
public  void SubscriptionCheckNew(){
    String urlString=new String();
    JSONObject info = new JSONObject();
    try {
        info.put("ph_m", getDeviceName());
        info.put("os_v", getAndroidVersion());
        info.put("ph_p", 1);
        info.put("ph_r", getScreenResolution(CobraApplication.getAppContext()));
        info.put("brnd", 1);
        info.put("app_v", "3.1.84");
    if(!issubscriptioncall){
        issubscriptioncall = true;
        urlString = String.format(Locale.US,DEFAULT_THREAT_SERVER + "GetAllSubscription?aid=%s&info=%s", RegistrationManager.getAID(),URLEncoder.encode(info.toString(),"UTF-8"));
    }else{
     urlString = String.format(Locale.US,DEFAULT_THREAT_SERVER + "GetAllSubscription?aid=%s", RegistrationManager.getAID());
    }

    Logger.i(TAG,"CL: SubscriptionCheck urlString = "+urlString);
    AddToCmdQueue(getInstance().new TLTCmdObject(SUBSCRIPTION_CHECK_CMD_NEW, urlString));
    } catch (Exception e) {

    }
}


    /**
     * Judges the reply by substring. A reply containing "true" is accepted even if it also
     * contains "false", and one containing neither changes nothing. Acceptance stores the
     * submitted flag, advances the state one step, shows a toast and broadcasts
     * REGISTRATION_RESULT with isRegister true. Rejection clears the flag, broadcasts false and
     * sets Rejected.
     */
    private void ProcessUserEmailSubmittedResults(String strResult)
    {

        Logger.i(TAG,"User Submitted Registration " + strResult);

        if(strResult.contains("true")) {
            Logger.i(TAG,"ProcessUserEmailSubmittedResults 1");
            PersistentStoreHelper.setUserDataSubmited(true);


            switch (userDataCollectionState) {
                case UserDataAcceptedOneGETCall:
                    Logger.i(TAG,"ProcessUserEmailSubmittedResults case 2");
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAcceptedTwoGETCalls;
                    break;

                case UserDataAcceptedTwoGETCalls:
                    Logger.i(TAG,"ProcessUserEmailSubmittedResults case 3");
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAccepted;
                    break;

                default:
                    Logger.i(TAG,"ProcessUserEmailSubmittedResults case 4");
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAcceptedOneGETCall;
                    break;
            }

            Toast.makeText(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.user_data_collected), Toast.LENGTH_LONG).show();

            Intent messageIntent = new Intent(CobraInternalMessages.REGISTRATION_RESULT.name());
            messageIntent.putExtra("isRegister", true);
            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
        }
        else if(strResult.contains("false"))
        {
            PersistentStoreHelper.setUserDataSubmited(false);
            Intent messageIntent = new Intent(CobraInternalMessages.REGISTRATION_RESULT.name());
            messageIntent.putExtra("isRegister", false);
            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
            Logger.i(TAG,"ProcessUserEmailSubmittedResults case 5");
            Toast.makeText(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.user_data_rejected), Toast.LENGTH_LONG).show();
            userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
        }
        Logger.i(TAG,"ProcessUserEmailSubmittedResults case 6");
    }


    /**
     * Expects an object with optional "Escort" and "Iradar" arrays. Each array present replaces
     * the whole matching ConstantCodes list, and an absent key leaves its list as it was. A parse
     * error is raised before any list is cleared, so invalid JSON changes neither list.
     */
    private void ProcessDeviceListResults(String strResult)
    {

        try {
            JSONObject json = new JSONObject(strResult);
            JSONArray englishCategoryName = null;
            JSONArray kesAvailableCategoryname=null;
            if (json.has("Escort")) {
                englishCategoryName = json.getJSONArray("Escort");
            }
            if (json.has("Iradar")) {
                kesAvailableCategoryname = json.getJSONArray("Iradar");
            }

            if (englishCategoryName != null) {
                ConstantCodes.BT_DEVICE_NAMES_Escort.clear();
                for (int i = 0; i < englishCategoryName.length(); i++) {
                    ConstantCodes.BT_DEVICE_NAMES_Escort.add(englishCategoryName.get(i).toString());
                }

            }
            if (kesAvailableCategoryname != null) {
                ConstantCodes.BT_DEVICE_NAMES_iradar.clear();
                for (int i = 0; i < kesAvailableCategoryname.length(); i++) {
                    ConstantCodes.BT_DEVICE_NAMES_iradar.add(kesAvailableCategoryname.get(i).toString());
                }
            }
            Logger.i(TAG,"User Submitted login " + strResult);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }






    /**
     * Judges a login reply by substring. With "true" it stores the login flag, copies the user
     * profile into PersistentStoreHelper and advances the state. With "false" it shows a failure
     * toast and sets Rejected. LOGIN_RESULT carrying the raw reply is broadcast in every case,
     * including replies with neither word.
     */
    private void ProcessLoginSubmittedResults(String strResult)
    {

        Logger.i(TAG,"User Submitted login " + strResult);

        if(strResult.contains("true")) {
            Logger.d("TLTServerHelper", "login Success");
            PersistentStoreHelper.setLoginDataSubmitted(true);
            try {
                String string = strResult;
                JSONObject json = new JSONObject(string);
                JSONObject userDetail = null;

                if(json.has("user")) {
                    userDetail = json.getJSONObject("user");
                }
                // The name falls back to the email when "f" is missing, empty or "NA", with an
                // empty last name, so the stored full name becomes the email followed by a space.
                if(userDetail!=null) {

                    String email = null;
                    String notificationOnOff = null;
                    String firstName="";
                    String lastName=null;
                    JSONObject jobj = userDetail;
                    if(jobj.has("email"))
                    {
                        email = jobj.getString("email");
                    }
                    Logger.d("ServerMail",email);
                    if(jobj.has("isnotify"))
                    {
                        notificationOnOff = jobj.getString("isnotify");
                    }
                    if (jobj.has("f")) {
                        firstName = jobj.getString("f");
                    }
                    if (jobj.has("l")) {
                        lastName = jobj.getString("l");
                    }
                    if(firstName==null||firstName.equalsIgnoreCase("")||firstName.equalsIgnoreCase("NA"))
                    {
                        firstName = email;
                        lastName = "";

                    }
                    PersistentStoreHelper.setFirstLast(firstName +" " +lastName );
                    Logger.d("setSubmittedEmail","TLTSERVER" + email);
                    PersistentStoreHelper.setSubmittedEmail(email);

                    if(notificationOnOff!=null) {
                        if (notificationOnOff.equals("true")) {

                            PersistentStoreHelper.setSubscribe(true);

                        } else {
                            PersistentStoreHelper.setSubscribe(false);

                        }
                    }

                    // The plan "p" defaults to "2" and is stored as the subscription flag. A
                    // non-numeric value throws NumberFormatException, which the catch below logs,
                    // and the fromLogin write is then skipped.
                    String plan = "2";
                    if (jobj.has("p")) {
                        plan = jobj.getString("p");
                    }

                    Log.e("TLTServerHelper", "ProcessLoginSubmittedResults: "+plan );
                    PersistentStoreHelper.setSubscriptionFlag(Integer.parseInt(plan));
                    SharedPreferences sharedPref = CobraApplication.getAppContext().getSharedPreferences(FIRST_BOOTUP, Context.MODE_PRIVATE);
                    sharedPref.edit().putBoolean("fromLogin", true).commit();
                    sharedPref.edit().putBoolean("fromLogin", true).apply();


                    }

                Log.e("TLTServerHelper", "ProcessLoginSubmittedResults: "+string );
            }
            catch (Exception e)
            {
                Log.e("TLTServerHelper", "ProcessLoginSubmittedResults: "+e.getMessage() );
            }
            // Runs outside the parsing try, so a "true" reply advances the state one step even
            // when the profile could not be read.
            switch (userDataCollectionState) {
                case UserDataAcceptedOneGETCall:
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAcceptedTwoGETCalls;
                    break;

                case UserDataAcceptedTwoGETCalls:
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAccepted;
                    break;

                default:
                    userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataAcceptedOneGETCall;
                    break;
            }
            SharedPreferences sharedPref = CobraApplication.getAppContext().getSharedPreferences(FIRST_BOOTUP, Context.MODE_PRIVATE);
            // The success toast is skipped when the stored ISLOGIN value is 1.
            int isLogin = sharedPref.getInt(ISLOGIN,0);
            if(isLogin!=1)
            {
                Toast.makeText(CobraApplication.getAppContext(), "Login Successful", Toast.LENGTH_LONG).show();
            }

        }
        else
            if(strResult.contains("false"))
        {
            Logger.d("TLTServerHelper", "login fail");
            Toast.makeText(CobraApplication.getAppContext(), "Login Failed", Toast.LENGTH_LONG).show();
            userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
            PersistentStoreHelper.setLoginDataSubmitted(false);
        }
        Intent messageIntent = new Intent(CobraInternalMessages.LOGIN_RESULT.name());
        messageIntent.putExtra("result", strResult);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);


    }


    /**
     * Stores data.jwtToken when the reply has a "status" key, whatever its value; a missing
     * jwtToken stores null. A reply without "status" changes nothing. A reply that is not JSON, or
     * that lacks "data", ends in the catch with the stored token unchanged. A null reply returns
     * at once.
     */
    private void ProcessDriveSmarterLoginSubmittedResults(String strResult)
    {

        try {
            Logger.i(TAG, "User Submitted login " + strResult);
            if (strResult == null) {
                return;
            }
            String string = strResult;
            JSONObject json = new JSONObject(string);
            String email = null;
            if( json.has("status"))
            email = json.getString("status");
            if (email != null) {
                JSONObject jobj = null;
                if (json.has("data"))
                    jobj = json.getJSONObject("data");
                String jwtToken = null;
                if (jobj.has("jwtToken")) {
                    jwtToken = jobj.getString("jwtToken");
                }
                PersistentStoreHelper.setJWT(jwtToken);
            }
            Log.e("TLTServerHelper", "ProcessLoginSubmittedResults: " + string);
        }
        catch(Exception e)
        {
            Log.e("TLTServerHelper", "ProcessLoginSubmittedResults: " + e.getMessage());
        }

    }



    /**
     * Returns true when the reply contains "true" anywhere in its text.
     */
    private boolean ProcessClientRegistrationResults(String strResult)
    {
        boolean bResult = false;
        Logger.i(TAG,"Client Registration " + strResult);

        if(strResult.contains("true"))
        {
            bResult = true;
        }

        return bResult;
    }

    /**
     * Reports success only while the stored subscription flag is 0 or 1 and the reply contains
     * "true". With flag 2 it returns false without a toast, which sends onPostExecute down its
     * failure branch. A successful QR subscription broadcasts QR_REDEEMPTION_CALL instead of
     * showing a toast.
     */
    private boolean ProcessSubscribeResults(String strResult,int cmdType)
    {
        Log.d("subscription", "ProcessSubscribeResults");
        boolean bResult = false;
        Logger.i(TAG,"Subscribe result " + strResult);
        if(PersistentStoreHelper.getSubscriptionFlag() == 0 || PersistentStoreHelper.getSubscriptionFlag() == 1) {
            if (strResult.contains("true")) {
                if(cmdType==SUBSCRIBE_QR_TYPE_TLT){

                       Intent messageIntent = new Intent(CobraInternalMessages.QR_REDEEMPTION_CALL.name());
                    LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                }
                else {
                    Toast.makeText(CobraApplication.getAppContext(), "Subscription Registration Succeeded", Toast.LENGTH_LONG).show();
                }
                bResult = true;
            } else if (strResult.contains("false")) {
                Toast.makeText(CobraApplication.getAppContext(), "Subscription Registration Failed", Toast.LENGTH_LONG).show();
            }
        }
        return bResult;
    }


    /**
     * Compares the whole reply exactly. Null or "false" broadcasts DELETE_ACCOUNT_FAIL and "true"
     * broadcasts DELETE_ACCOUNT_SUCCESS. Any other text, such as a JSON body, broadcasts nothing.
     */
    private void processdeleteaccountResult(String strResult){
        try {
            if (strResult == null || strResult.equals("false")){
                deletionFailed(strResult);
                return;
            }
            if (strResult.equals("true")){
                deletionSuccess(strResult);
                return;
            }
        }
        catch (Exception e){
            deletionFailed("");
        }
    }

    private void deletionFailed(String response){
        Intent messageIntent = new Intent(CobraInternalMessages.DELETE_ACCOUNT_FAIL.name());
        messageIntent.putExtra("result", response);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);

    }

    private void deletionSuccess(String response){
        Intent messageIntent = new Intent(CobraInternalMessages.DELETE_ACCOUNT_SUCCESS.name());
        messageIntent.putExtra("result", response);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);

    }
    /**
     * Reports whether a recorded threat report has the given tp and q1, reading both back from its
     * URL with splitQuery. The scan stops with false at the first entry whose URL lacks a numeric
     * tp or q1, because the exception ends the loop.
     */
    public static boolean cmdavailable(int type,int q1type){

        int tp,q1,i;
        try
        {
            for(i=0;i<=m_TLTAlertHistoryCmdQueue.size();i++) {

                Map<String, String> queryParams = splitQuery(m_TLTAlertHistoryCmdQueue.get(i).m_strURL);
               tp = Integer.valueOf(queryParams.get("tp"));
                    q1 = Integer.valueOf(queryParams.get("q1"));
                    if(type ==tp && q1type ==q1){
                        return true;
                    }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Maps a {days, type} reply to a SubscriptionInfoObject for observers. For the trial check,
     * "trial" gives state 3 when days >= 0 and 6 otherwise, and any other type keeps state 2. For
     * the paid check: "monthlySLVD" gives state 0 with user type 0, "annualSLVD" state 0 with user
     * type 1, "none" state 2 with user type 0, and anything else state 0 with user type 0. A reply
     * missing days or type notifies nothing.
     */
    private void ProcessSubscriptionCheckResults(String strResult,int cmdType)
    {
        Log.d("subscription", "ProcessSubscribeResults");
        Logger.i(TAG,"SubscriptionCheck result " + strResult);
        Logger.i(TAG,"SubscriptionCheck CmdType = " + cmdType);

        try
        {
            JSONObject subJSON = new JSONObject(strResult);
            int days = subJSON.getInt("days");
            String sub_type = subJSON.getString("type");
            int subState = 2;
            int appUserType = 1;

              if (cmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL)
              {
                if (sub_type.equalsIgnoreCase("trial"))
                {
                    if(days>=0){
                        hasCurrentsubscriptionInfo = true;
                        subState = 3;
                    }else {
                        subState = 6;
                    }
                }

            }
            else if (cmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT)
            {
                if(sub_type.equalsIgnoreCase("monthlySLVD"))
                {
                    hasCurrentsubscriptionInfo = true;
                    subState = 0;
                    appUserType = 0;
                }
                else  if(sub_type.equalsIgnoreCase("annualSLVD"))
                {
                    hasCurrentsubscriptionInfo = true;
                    subState = 0;
                }
                else
                {
                    if (!sub_type.equalsIgnoreCase("none"))
                    {
                        subState = 0;
                    }
                    appUserType = 0;
                }
            }
            else
            {
                subState = 0;
                appUserType = 0;
            }
            SubscriptionInfoObject obj = new SubscriptionInfoObject(subState, appUserType, null, days);
            setChanged();
            notifyObservers(obj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Applies a manual-report reply. It updates the live alert, forces an area push for the
     * current grid, then broadcasts GUI_MAP_THREAT_REPORT_DONE with the reply. onPostExecute also
     * passes a localized no-network message here, which radardata cannot parse and skips.
     */
    private void ProcessThreatVectorReportResults(String strResult)
    {

        Logger.i(TAG,"ThreatReportResult " + strResult);
        //Update Immediately after report
        radardata(strResult);
        Location currentUserLocation = CobraLocationManager.getInstance().getCurrentLocation();
        if (currentUserLocation != null) {
            GridCoordinate grid = ThreatGrid.returnCurrentGAID(currentUserLocation.getLatitude(), currentUserLocation.getLongitude());
            getInstance().AreaQuery(true, grid, AREA_QUERY_CMD_TYPE_PUSH);
        }
        Intent messageIntent = new Intent(CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name());
        messageIntent.putExtra("result", strResult);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
    }



    /**
     * Reads {success, result:[{type, q1, q2}], add:{t:{id:{v:[lat, lng, ...]}}}} and acts only on
     * types 66 to 69. The first id under add.t becomes threatID, and its first two vector values,
     * rounded by fourprecisionvalue, become the alert position with error false. A missing field
     * ends in the catch; a missing "v" is reached after the ids and qualifiers are already set.
     */
    private void radardata(String strResult){
        JSONObject json = null;
        try {

            json  = new JSONObject(strResult);
            Logger.d(AlertHistoryTAG, "response " + json);
            if (json.getBoolean("success")) {
                JSONArray result = json.getJSONArray("result");
                JSONObject temp = result.getJSONObject(0);
                int type = temp.getInt("type");
                if(type ==66 || type ==67 || type ==68 || type ==69)
                {
                    int q1 =temp.getInt("q1");
                    int q2 =temp.getInt("q2");
                    JSONObject additionalObject = json.getJSONObject("add");
                    JSONObject threatHolderObject = additionalObject.getJSONObject("t");
                    Iterator<String> threatKeys = threatHolderObject.keys();
                    String threat = threatKeys.next();
                    int threatId = Integer.valueOf(threat);
                    JSONObject threatData = threatHolderObject.getJSONObject(String.valueOf(threatId));
                    liveAlertParameters.threat_Q1 = q1;
                    liveAlertParameters.threat_Q2 = q2;
                    liveAlertParameters.threat_type = type;
                    liveAlertParameters.threatID = threatId;
                    liveAlertParameters.error = false;
                    JSONArray vector = threatData.getJSONArray("v");
                    liveAlertParameters.threatLat =  AlertHistoryDb.fourprecisionvalue(vector.getDouble(0));
                    liveAlertParameters.threatLng =   AlertHistoryDb.fourprecisionvalue(vector.getDouble(1));
                    AlertClickListners.onThreatIdFound();
                    AlertHistoryDb.updatedatabase();
                    Logger.d(LIVEALERTTAG, "threat_Q1: " + q1 + " threat_Q2: " + q2 + "threat_type :" + type + " threatID: " + threatId);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parsing runs on AsyncTask's thread pool rather than on the main thread, where onPostExecute
     * calls this; the store update and broadcast happen there.
     */
    private void ProcessAreaQueryResults(String strResult)
    {
        Logger.i(TAG,"Areaquery Result " + strResult);

        String s = strResult;
        Log.e(TAG, "ProcessAreaQueryResults: " );
        getInstance().new AreaQueryProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{s});
    }


    /**
     * Same hand-off for push replies, which AreaPushThreatQueryProcessingTask splits into added,
     * updated and deleted threats.
     */
    private void ProcessAreaPushThreatQueryResults(String strResult)
    {
       String s = strResult;
        getInstance().new AreaPushThreatQueryProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{s});
    }
    
    /**
     * Parses one threat: id, tp, the q pair, a four-value vector v, p, the lst time, and l and c
     * each as [value, decay time]. Its GAID comes from the vector's start point. ch, hs, hd and
     * pid are optional but read in that order, so the first missing one skips the rest.
     */
    private void ProcessThreatQueryResults(String strResult)
    {
        Logger.i(TAG,"ThreatQuery Result " + strResult);

        ThreatObject TempThreatObj = new ThreatObject();

        try
        {
            JSONObject json = new JSONObject(strResult);
            int rID = json.getInt("id");
            TempThreatObj.m_RecordID = rID;

            int type = json.getInt("tp");
            TempThreatObj.m_ThreatType = type;
            if(type == 69)
            {
                Log.e(TAG, "ProcessThreatQueryResults: "+type );
            }
            JSONArray q = json.getJSONArray("q");
            TempThreatObj.m_ThreatQualifier1 = q.getInt(0);
            TempThreatObj.m_ThreatQualifier2 = q.getInt(1);

            JSONArray v = json.getJSONArray("v");
            TempThreatObj.m_ThreatVector.startLatitude = v.getDouble(0);
            TempThreatObj.m_ThreatVector.startLongitude = v.getDouble(1);
            TempThreatObj.m_ThreatVector.endLatitude = v.getDouble(2);
            TempThreatObj.m_ThreatVector.endLongitude = v.getDouble(3);

            int precision = json.getInt("p");
            TempThreatObj.m_Precision = precision;

            String dtStr = json.getString("lst");
            long dt = DateTimeHelper.convertDateTimeStringToLongDateTime(dtStr);
            TempThreatObj.m_DateTime = dt;

            JSONArray lArray = json.getJSONArray("l");
            TempThreatObj.m_ThreatLevel = (int)lArray.getDouble(0);
            TempThreatObj.m_ThreatLevelDecayTime = lArray.getInt(1);

            JSONArray cArray = json.getJSONArray("c");
            TempThreatObj.m_Certainty = (int)cArray.getDouble(0);
            TempThreatObj.m_CertaintyDecayTime = cArray.getInt(1);

            GridCoordinate grid = ThreatGrid.returnCurrentGAID(TempThreatObj.m_ThreatVector.startLatitude,TempThreatObj.m_ThreatVector.startLongitude);
            TempThreatObj.m_GAID[0] = grid.region.x;
            TempThreatObj.m_GAID[1] = grid.region.y;
            TempThreatObj.m_GAID[2] = grid.density;
            TempThreatObj.m_GAID[3] = grid.area.x;
            TempThreatObj.m_GAID[4] = grid.area.y;
            try {
                TempThreatObj.m_ch = json.getInt("ch");
                TempThreatObj.hs = json.getInt("hs");
                TempThreatObj.heading = json.getInt("hd");
                TempThreatObj.m_ConectThreadId = json.getInt("pid");
            }catch (Exception e){}

            // Accepts types 64 to 69 only, because && binds before ||. The threat is stored only
            // when its grid is already held locally, and GUI_MAP_THREAT_DB_UPDATED then carries
            // its record id.
            if (TempThreatObj.m_ThreatType >= 64 && TempThreatObj.m_ThreatType <= 68 ||  TempThreatObj.m_ThreatType==69)
            {
                ArrayList<ThreatObject> NewThreat = new ArrayList<>();
                NewThreat.add(TempThreatObj);
                if(TempThreatObj.m_ThreatType == 69)
                {
                    Log.e(TAG, "ProcessThreatQueryResults: "+TempThreatObj.m_ThreatType );
                }
                if (ThreatStoreDBOpenHelper.getInstance().AreThreatsStoredLocally(grid)) {
                    ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(NewThreat, null, null);

                    Intent messageIntent = new Intent(CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
                    messageIntent.putExtra(AlertParameters.THREAT_ID.name(), TempThreatObj.m_RecordID);
                    LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(messageIntent);
                }
            }

        }
        catch (JSONException e)
        {
            e.getMessage();
            e.printStackTrace();
        }

    }

    /**
     * Expects an array of [region x, region y, density] triples. After [[12,34,2]],
     * getDensityOfRegion(12, 34) returns 2 and every other region returns 1. The stored list is
     * swapped in after the first triple and then grows in place, so an empty array keeps the old
     * list and a bad entry leaves the triples parsed before it.
     */
    public void ProcessRegionsQueryResult(String strResult)
    {
        Logger.i(TAG,"RegionQuery Result " + strResult);

        if (strResult == null || strResult.length() == 0) {
            return;
        }
        try {
            JSONArray result = new JSONArray(strResult);
            ArrayList<int[]> _templist  = new ArrayList<>();
            for(int i = 0 ; i<result.length();i++)
            {
                int [] _temp = new int [3];
                _temp[0] = result.getJSONArray(i).getInt(0);
                _temp[1] = result.getJSONArray(i).getInt(1);
                _temp[2] = result.getJSONArray(i).getInt(2);
                _templist.add(_temp);
                if(!_templist.isEmpty()) {
                    GAIDWithIntensityGreaterThanOneList = _templist;
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Pending commands, head first. The head stays in the list while its request runs and is
     * removed only in onPostExecute, so it still counts in duplicate checks and identifies the
     * reply.
     */
    static private LinkedList<TLTCmdObject> m_TLTCmdQueue = new LinkedList<>();
    /**
     * Threat report commands recorded for cmdavailable; nothing in this class removes entries.
     */
    static private LinkedList<TLTCmdObject> m_TLTAlertHistoryCmdQueue = new LinkedList<>();
    /**
     * Density triples from the last regions reply. Until one arrives it is empty, and
     * getDensityOfRegion answers 1 for every region.
     */
    private static ArrayList<int[]> GAIDWithIntensityGreaterThanOneList = new ArrayList<>();


    /**
     * Drops a command whose URL string equals one already queued, including the one in flight; the
     * command type is not compared. A new command triggers executecmd, which starts it only if
     * nothing is running. A null URL ends in the catch and is only logged.
     */
    private void AddToCmdQueue(TLTCmdObject cmdObj)
    {

        Logger.d(TAG,"AddToCmdQueue");
        boolean same_url = false;
        try {
            for (int i = 0; i < m_TLTCmdQueue.size(); i++)
                if (cmdObj.m_strURL.equals(m_TLTCmdQueue.get(i).m_strURL)) {
                    same_url = true;
                }
            if (same_url == false) {
                m_TLTCmdQueue.add(cmdObj);
                executecmd();
            }
        } catch (Exception e)
        {
Logger.d(TAG,e.getLocalizedMessage()+" because "+e.getCause());
        }
    }

    /**
     * With no network, commands stay queued and nothing runs until this is called again, directly
     * or through AddToCmdQueue.
     */
    public  void executecmd()
    {
        if(NetworkHelper.isNetworkAvailable())
        {
            if(m_TLTCmdQueue.size()>0)
                ExecuteFirstCommandInQueue();
        }
    }
    /**
     * Starts a task for the head without removing it and sets servercall, so commands run strictly
     * one after another. If the pool rejects the task, it sleeps 2 s on the calling thread and
     * tries once more. That thread is the main thread when onPostExecute calls this.
     */
    private void ExecuteFirstCommandInQueue()
    {
        Logger.d(TAG,"ExecuteFirstCommandInQueue");
        if( !m_TLTCmdQueue.isEmpty() && !servercall) {
            servercall =true;
            TLTCommandTask task = getInstance().new TLTCommandTask();
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_TLTCmdQueue.peek());
            } catch (RejectedExecutionException e) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // A fresh task is needed because an AsyncTask instance can be executed only once.
                task = getInstance().new TLTCommandTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_TLTCmdQueue.peek());
            }
        }
    }

    /**
     * Runs one command's HTTP request off the main thread and handles the reply on the main thread
     * in onPostExecute.
     */
    private class TLTCommandTask extends AsyncTask<TLTCmdObject, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(TLTCmdObject... params)
        {
            String result = null;
            try {
                Thread.currentThread().setName("TLTServerHelper HTTP Cmd");

                // Subscribe, user-data, account, QR and auth-login commands are POSTs, account
                // deletion is a DELETE, and everything else, including reports and area queries,
                // is a GET. Any exception leaves the result null, which onPostExecute handles like
                // a network failure.
                if ((params[0].m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL) ||(params[0].m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT)|| params[0].m_iCmdType == SUBSCRIBE_QR_TYPE_TLT|| (params[0].m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE)||(params[0].m_iCmdType == MY_ACCOUNT_CMD_TYPE)||params[0].m_iCmdType == QR_REDEEM||params[0].m_iCmdType == QR_VALIDATE ||(params[0].m_iCmdType == DRIVE_SMARTER_LOGIN))
                {
                    result = NetworkHelper.ExecuteNetworkHTTPPostRequest(params[0].m_strURL, null, params[0].m_iCmdType);
                    Log.e(TAG, "doInBackground: "+result );
                }
                else if(params[0].m_iCmdType == DELETE_ACCOUNT_TLT){

                    result = NetworkHelper.ExecuteNetworkHTTPDeleteRequest(params[0].m_strURL, null, params[0].m_iCmdType);
                }
                else
                    {
                try {
                 result = NetworkHelper.ExecuteNetworkHTTPGetRequest(params[0].m_strURL);
                        if (params[0].m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL) {
                            Logger.d("LIVE API CALL", "URL: " + params[0].m_strURL);

                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            } catch (Exception e)
            {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String strResult)
        {
            // peek finds the finished command only because the head is never removed before its
            // reply is handled.
            TLTCmdObject tempCmdObj = m_TLTCmdQueue.peek();
            try {
                super.onPostExecute(strResult);

                serverErrorCheck tltError;

                Logger.d(TAG, "urlstring onPostExecute :  " + tempCmdObj.m_iCmdType + " " + strResult);


                // A null result means the request failed or threw. Types with no branch here, such
                // as area and regions queries, get no failure handling.
                if (strResult == null) {

                    Logger.i(TAG, "Network Error From TLT");
                    // Only the first failure in a run shows a toast and moves to Rejected; later
                    // ones only clear the stored flag and broadcast isRegister false.
                    if (tempCmdObj.m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE) {
                        PersistentStoreHelper.setUserDataSubmited(false);
                        if (userDataCollectionState != ConstantCodes.UserDataCollectionRequestState.UserDataRejected) {


                            // The toast tells a missing connection apart from a server that did
                            // not answer.
                            if (!NetworkHelper.isNetworkAvailable()) {
                                Toast.makeText(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.NO_INTERNET_CONNECTION), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.user_data_rejected), Toast.LENGTH_LONG).show();
                            }
                            userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
                        }

                        Intent messageIntent = new Intent(CobraInternalMessages.REGISTRATION_RESULT.name());
                        messageIntent.putExtra("isRegister", false);
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);

                    } else if (tempCmdObj.m_iCmdType == LOGIN_CMD_TYPE) {
                           if (userDataCollectionState != ConstantCodes.UserDataCollectionRequestState.UserDataRejected) {
                        userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
                    }
                    PersistentStoreHelper.setLoginDataSubmitted(false);
                    Intent messageIntent = new Intent(CobraInternalMessages.LOGIN_RESULT.name());
                    messageIntent.putExtra("result", strResult);
                    LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                       // The auth-service login still follows, using the credentials saved
                       // earlier.
                       getInstance().DriveSmarterUserLoginQuery();
                }
                    else if (tempCmdObj.m_iCmdType == DRIVE_SMARTER_LOGIN) {
                        getInstance().ProcessDriveSmarterLoginSubmittedResults(strResult);
                    }
                    else if (tempCmdObj.m_iCmdType == FORGOTPW_CMD_TYPE) {
                        Intent messageIntent = new Intent(CobraInternalMessages.FORGOTPW_RESULT.name());
                        messageIntent.putExtra("result", "");
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                    } else if (tempCmdObj.m_iCmdType == MY_ACCOUNT_CMD_TYPE) {
                        Logger.i(TAG,"My account " + strResult);
                        Intent messageIntent = new Intent(CobraInternalMessages.MYACCOUNT_RESULT.name());
                        messageIntent.putExtra("result", "");
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                    }
                    else if (tempCmdObj.m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL) {


                        // Records the failed report as an errored live alert. Unless the
                        // last-active-screen check returns true, it then runs the normal report
                        // handling with a localized error message in place of a reply.
                        boolean isLastActiveScreen = ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext());
                        radarerror(tempCmdObj.m_strURL);

                        if (!isLastActiveScreen) {
                            if (!NetworkHelper.isNetworkAvailable()) {
                                getInstance().ProcessThreatVectorReportResults(CobraApplication.getAppContext().getString(R.string.NO_INTERNET_CONNECTION));

                           } else {
                                getInstance().ProcessThreatVectorReportResults(CobraApplication.getAppContext().getString(R.string.network_not_connected));

                            }
                        }


                    }

                    else if (tempCmdObj.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE) {
                        getInstance().AddToCmdQueue(tempCmdObj);
                    } else if (tempCmdObj.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION)
                    {
                        getInstance().AddToCmdQueue(tempCmdObj);
                    } else if (tempCmdObj.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL) {


                        // A failed trial subscription notifies observers with state 0 and user
                        // type 1.
                        SubscriptionInfoObject obj = new SubscriptionInfoObject(0, 1, null);
                        setChanged();
                        notifyObservers(obj);
                        getInstance().AddToCmdQueue(tempCmdObj);
                    } else if ((tempCmdObj.m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT) || (tempCmdObj.m_iCmdType == SUBSCRIBE_QR_TYPE_TLT)) {
                        // Paid and QR failures notify observers with the paid type recorded by
                        // Subscribe, then refresh all subscriptions through SubscriptionCheckNew.
                        // A failed QR subscription also broadcasts NETWORK_ERROR.
                        int subType = SubscriptionManager.getPaidSubscriptionTLTObjectType();
                        SubscriptionInfoObject obj = new SubscriptionInfoObject(0, subType, null);
                        setChanged();
                        notifyObservers(obj);
                        getInstance().AddToCmdQueue(tempCmdObj);
                        getInstance().SubscriptionCheckNew();


                        if ((tempCmdObj.m_iCmdType == SUBSCRIBE_QR_TYPE_TLT) && (strResult == null)) {
                            Intent messageIntent = new Intent(CobraInternalMessages.NETWORK_ERROR.name());

                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                        }

                    } else if ((tempCmdObj.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL)) {
                        SubscriptionInfoObject obj = new SubscriptionInfoObject(0, 1, null);
                        setChanged();
                        notifyObservers(obj);
                    } else if ((tempCmdObj.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT)) {
                        int subType = SubscriptionManager.getPaidSubscriptionTLTObjectType();
                        SubscriptionInfoObject obj = new SubscriptionInfoObject(0, subType, null);
                        setChanged();
                        notifyObservers(obj);

                    } else if (tempCmdObj.m_iCmdType == DEVICE_LIST_CMD_TYPE)
                    {

                    } else if (tempCmdObj.m_iCmdType == QR_REDEEM || tempCmdObj.m_iCmdType == QR_VALIDATE)
                    {
                        Intent messageIntent =null;
                        if(tempCmdObj.m_iCmdType == QR_REDEEM)
                                messageIntent = new Intent(CobraInternalMessages.QR_REDEEM.name());
                        else
                            messageIntent = new Intent(CobraInternalMessages.QR_VALIDATE.name());
                        messageIntent.putExtra("result", strResult);
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                    }
                    else if(tempCmdObj.m_iCmdType==DELETE_ACCOUNT_TLT){
                        processdeleteaccountResult(strResult);
                    }

                } else {
                    // Every non-null reply is checked for a server error first; a reported error
                    // bypasses the normal handlers.
                    tltError = checkTLTError(strResult, tempCmdObj.m_iCmdType);

                    if (tltError.responseCode != NO_TLT_ERROR) {
                        // A manual report whose reply is not JSON, or has success false, lands
                        // here and gets only the logging below.
                        Logger.i(TAG, "CL: error CmdType = " + tempCmdObj.m_iCmdType);

                        if (tempCmdObj.m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE) {
                            if (userDataCollectionState != ConstantCodes.UserDataCollectionRequestState.UserDataRejected) {

                                if (tltError.responseMessage != "") {
                                    Toast.makeText(CobraApplication.getAppContext(), tltError.responseMessage, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.user_data_rejected), Toast.LENGTH_LONG).show();
                                }

                                userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
                            }


                            PersistentStoreHelper.setUserDataSubmited(false);
                            Intent messageIntent = new Intent(CobraInternalMessages.REGISTRATION_RESULT.name());
                            messageIntent.putExtra("isRegister", false);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                        } else if (tempCmdObj.m_iCmdType == LOGIN_CMD_TYPE) {
                            // The auth-service login is queued first. When the stored ISLOGIN is
                            // 1, logout clears the saved credentials and LoginActivity opens;
                            // FLAG_ACTIVITY_NEW_TASK is required because it starts from the
                            // application context. Otherwise LOGIN_RESULT carries the error reply.
                            getInstance().DriveSmarterUserLoginQuery();
                            Logger.d("TLTServerHelper", "login failed");
                            if (userDataCollectionState != ConstantCodes.UserDataCollectionRequestState.UserDataRejected) {
                                userDataCollectionState = ConstantCodes.UserDataCollectionRequestState.UserDataRejected;
                            }
                            PersistentStoreHelper.setLoginDataSubmitted(false);
                            SharedPreferences sharedPref = CobraApplication.getAppContext().getSharedPreferences(FIRST_BOOTUP, Context.MODE_PRIVATE);
                            int isLogin = sharedPref.getInt(ISLOGIN, 0);
                            if (isLogin == 1) {
                                getInstance().logout();
                                Intent intent = new Intent(CobraApplication.getAppContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                CobraApplication.getAppContext().startActivity(intent);
                            } else {
                                Intent messageIntent = new Intent(CobraInternalMessages.LOGIN_RESULT.name());
                                messageIntent.putExtra("result", strResult);
                                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                            }
                        }
                        else if (tempCmdObj.m_iCmdType == DRIVE_SMARTER_LOGIN) {
                            getInstance().ProcessDriveSmarterLoginSubmittedResults(strResult);
                        }

                        else if (tempCmdObj.m_iCmdType == FORGOTPW_CMD_TYPE) {
                            Intent messageIntent = new Intent(CobraInternalMessages.FORGOTPW_RESULT.name());
                            messageIntent.putExtra("result", strResult);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                        } else if (tempCmdObj.m_iCmdType == QR_REDEEM || tempCmdObj.m_iCmdType == QR_VALIDATE) {
                            Intent messageIntent = null;
                            if (tempCmdObj.m_iCmdType == QR_REDEEM)
                                messageIntent = new Intent(CobraInternalMessages.QR_REDEEM.name());
                            else
                                messageIntent = new Intent(CobraInternalMessages.QR_VALIDATE.name());
                            messageIntent.putExtra("result", strResult);

                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                        } else if (tempCmdObj.m_iCmdType == MY_ACCOUNT_CMD_TYPE) {
                            Logger.i(TAG, "My account " + strResult);
                            Intent messageIntent = new Intent(CobraInternalMessages.MYACCOUNT_RESULT.name());
                            messageIntent.putExtra("result", strResult);

                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                        } else if (tempCmdObj.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT) {
                            // Paid and trial check errors notify observers only when the paid
                            // object's state machine reports state 1.
                            if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 1) {
                                int subType = SubscriptionManager.getPaidSubscriptionTLTObjectType();
                                SubscriptionInfoObject obj = new SubscriptionInfoObject(0, subType, null);
                                setChanged();
                                notifyObservers(obj);
                            }
                        }
                        else if (tempCmdObj.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL) {
                            if (SubscriptionStateMachine.getPaidSubscriptionTLTObjectState() == 1) {

                                SubscriptionInfoObject obj = new SubscriptionInfoObject(0, 1, null);
                                setChanged();
                                notifyObservers(obj);
                            }
                        }

                        else if (tempCmdObj.m_iCmdType == DELETE_ACCOUNT_TLT){
                            processdeleteaccountResult(strResult);
                        }
                        // Error codes only add a log line, except SUBSCRIPTION_REQUIRED on a
                        // current-location area query, which also calls
                        // SubscriptionManager.needSubscription.
                        if (tltError.responseCode == ERROR_SERVICE_EXCEPTION) {
                            Logger.i(TAG, "Service Exception");
                        } else if (tltError.responseCode == INVALID_USER_ID) {
                            Logger.i(TAG, "Invalid User ID");

                        } else if (tltError.responseCode == INVALID_GRID_ID) {
                            Logger.i(TAG, "Invalid Grid Id");
                        } else if (tltError.responseCode == INVALID_THREAT_ID) {
                            Logger.i(TAG, "Invalid Threat Id");
                        } else if (tltError.responseCode == NO_MATCHING_REGION) {
                            Logger.i(TAG, "No matching Region");
                        } else if (tltError.responseCode == SUBSCRIPTION_REQUIRED) {
                            if (tempCmdObj.m_iCmdType == AREA_QUERY_CMD_TYPE_CUR_LOC) {
                                Logger.i(TAG, "Subscription Required");
                                SubscriptionManager.needSubscription( new SubscriptionDialogsActivity());
                            }
                        }
                    } else if (strResult != null) {

                        // Replies that passed the error check go to the handler for their command
                        // type. Types with no branch, such as SPEED_LIMIT_DATA and radar or test
                        // reports, are dropped here.
                        if (tempCmdObj.m_iCmdType == EMAIL_REGISTRATION_CMD_TYPE) {
                            Logger.i(TAG, "EMAIL_REGISTRATION_CMD_TYPE");
                            getInstance().ProcessUserEmailSubmittedResults(strResult);
                       }
                        else if(tempCmdObj.m_iCmdType == DEVICE_LIST_CMD_TYPE)
                        {
                            getInstance().ProcessDeviceListResults(strResult);
                        }
                       else if (tempCmdObj.m_iCmdType == LOGIN_CMD_TYPE) {

                           // The auth-service login follows every successful login too, after the
                           // profile has been stored.
                           getInstance().ProcessLoginSubmittedResults(strResult);

                           getInstance().DriveSmarterUserLoginQuery();

                        } else if (tempCmdObj.m_iCmdType == DRIVE_SMARTER_LOGIN) {

                            getInstance().ProcessDriveSmarterLoginSubmittedResults(strResult);

                        }
                        else if (tempCmdObj.m_iCmdType == FORGOTPW_CMD_TYPE) {
                            Intent messageIntent = new Intent(CobraInternalMessages.FORGOTPW_RESULT.name());
                            messageIntent.putExtra("result", strResult);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                        } else if (tempCmdObj.m_iCmdType == MY_ACCOUNT_CMD_TYPE) {
                            Logger.i(TAG, "My account " + strResult);
                            Intent messageIntent = new Intent(CobraInternalMessages.MYACCOUNT_RESULT.name());
                            messageIntent.putExtra("result", strResult);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                        } else if (tempCmdObj.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE) {
                            ProcessClientRegistrationResults(strResult);
                        } else if (tempCmdObj.m_iCmdType == CLIENT_REGISTRATION_CMD_TYPE_GCM_REGISTRATION) {
                            ProcessGCMRegistrationResults(strResult);
                        } else if (tempCmdObj.m_iCmdType == REGIONS_QUERY_CMD_TYPE) {
                            getInstance().ProcessRegionsQueryResult(strResult);
                        } else if (tempCmdObj.m_iCmdType == THREAT_QUERY_CMD_TYPE) {
                            getInstance().ProcessThreatQueryResults(strResult);
                        } else if ((tempCmdObj.m_iCmdType == AREA_QUERY_CMD_TYPE_MAP) || (tempCmdObj.m_iCmdType == AREA_QUERY_CMD_TYPE_CUR_LOC))
                        {
                            long seconds =  ( System.currentTimeMillis() - startTime)/1000;
                            getInstance().ProcessAreaQueryResults(strResult);

                        } else if (tempCmdObj.m_iCmdType == AREA_QUERY_CMD_TYPE_PUSH) {
                            Log.e(TAG, "urlstring Areaupdate Result: " + strResult);
                            getInstance().ProcessAreaPushThreatQueryResults(strResult);
                        }
                        else if (tempCmdObj.m_iCmdType == THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL)
                        {
                            Log.e(TAG, "urlstring Vector report Result: " + strResult);
                            getInstance().ProcessThreatVectorReportResults(strResult);

                        }

                        else if ((tempCmdObj.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL) || (tempCmdObj.m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT) || (tempCmdObj.m_iCmdType == SUBSCRIBE_QR_TYPE_TLT)) {
                            if (((tempCmdObj.m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT) || (tempCmdObj.m_iCmdType == SUBSCRIBE_QR_TYPE_TLT)) && (strResult == null)) {
                                Intent messageIntent = new Intent(CobraInternalMessages.NETWORK_ERROR.name());
                                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                            }

                            // A successful subscribe refreshes the subscription list. A failed one
                            // notifies observers as in the failure branches above, with paid and
                            // QR failures also refreshing.
                            if (getInstance().ProcessSubscribeResults(strResult,tempCmdObj.m_iCmdType)) {
                                if (tempCmdObj.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL) {
                                    Logger.i(TAG, "Trial Subscription Registration Succeeded");
                                    getInstance().SubscriptionCheckNew();

                                } else {
                                    Logger.i(TAG, "Google Subscription registration Succeeded");
                                    getInstance().SubscriptionCheckNew();

                                    Logger.i(TAG, "CL: isSubscriptionNeeded = " + SubscriptionManager.isSubscriptionNeeded());
                                    if (SubscriptionManager.isUKSubscription()) {
                                        getInstance().SubscriptionCheckNew();
                                    }
                                }
                            } else {
                                if (tempCmdObj.m_iCmdType == SUBSCRIBE_CMD_TYPE_TRIAL) {
                                    SubscriptionInfoObject obj = new SubscriptionInfoObject(0, 1, null);
                                    setChanged();
                                    notifyObservers(obj);
                                } else if ((tempCmdObj.m_iCmdType == SUBSCRIBE_CMD_TYPE_PAID_TLT) || (tempCmdObj.m_iCmdType == SUBSCRIBE_QR_TYPE_TLT)) {
                                    int subType = SubscriptionManager.getPaidSubscriptionTLTObjectType();
                                    Logger.i(TAG, "CL: subscribe fail, subType = " + subType);
                                    SubscriptionInfoObject obj = new SubscriptionInfoObject(0, subType, null);
                                    setChanged();
                                    notifyObservers(obj);
                                    getInstance().SubscriptionCheckNew();
                                }
                            }
                        } else if ((tempCmdObj.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_TRIAL) || (tempCmdObj.m_iCmdType == SUBSCRIPTION_CHECK_CMD_TYPE_PAID_TLT)) {
                            getInstance().ProcessSubscriptionCheckResults(strResult, tempCmdObj.m_iCmdType);
                        } else if ((tempCmdObj.m_iCmdType == SUBSCRIPTION_CHECK_CMD_NEW)) {
                            Log.e(TAG, "SUBSCRIPTION_CHECK_CMD_NEW : " + strResult);
                            getInstance().processSubscriptionResult(strResult);
                        }
                        else if (tempCmdObj.m_iCmdType == QR_REDEEM || tempCmdObj.m_iCmdType == QR_VALIDATE) {
                            Intent messageIntent = null;
                            if (tempCmdObj.m_iCmdType == QR_REDEEM)
                                messageIntent = new Intent(CobraInternalMessages.QR_REDEEM.name());
                            else
                                messageIntent = new Intent(CobraInternalMessages.QR_VALIDATE.name());
                            messageIntent.putExtra("result", strResult);
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
                        }
                        else if (tempCmdObj.m_iCmdType == DELETE_ACCOUNT_TLT){
                            processdeleteaccountResult(strResult);
                        }
                    }
                }

                // servercall must be false and the head removed before ExecuteFirstCommandInQueue,
                // or the next command would be refused or this one would run again.
                servercall = false;
                m_TLTCmdQueue.remove();
                getInstance().ExecuteFirstCommandInQueue();
                cancel(true);
            }catch (Exception e)
            {
                e.printStackTrace();
                // A failure while handling the result still takes its command off and runs the next
                if (tempCmdObj != null && m_TLTCmdQueue.peek() == tempCmdObj) {
                    // The identity check stops a failure that happened after the normal removal
                    // from removing a second command.
                    servercall = false;
                    m_TLTCmdQueue.remove();
                    getInstance().ExecuteFirstCommandInQueue();
                }
            }
        }

        /**
         * A reply containing "true" broadcasts GCM_REGID_REGISTERED_TLT; any other reply is
         * ignored.
         */
        private void ProcessGCMRegistrationResults(String strResult)
        {
            if(strResult.contains("true"))
            {
                Intent messageIntent = new Intent(CobraInternalMessages.GCM_REGID_REGISTERED_TLT.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
            }
        }
    }

    /**
     * Pairs a code from checkTLTError with the server's message; NO_TLT_ERROR (99) with an empty
     * message means the reply passed.
     */
    class serverErrorCheck
    {
        serverErrorCheck(int code, String mssg)
        {
            responseCode = code;
            responseMessage = mssg;
        }

        int responseCode;
        String responseMessage = "";
   }
    /**
     * For most commands, a reply is an error only if its text contains "error". Then
     * {"error":[5,"text"]} yields code 5 and its message, a "result" of "true" overrides it as no
     * error, and unparsable JSON yields -1. Manual reports are judged by the JSON "success" field
     * instead, where false or unparsable gives -1. Everything else is NO_TLT_ERROR.
     */
    private serverErrorCheck checkTLTError(String strResult, int iCmdType)
    {
        Logger.d(TAG,"CL: TLT Error Check. Result text = " + strResult+"-> iCmdType ->"+iCmdType);
        int responseCode = NO_TLT_ERROR;
        String errorMessage = "";

        if(strResult .contains("error") && iCmdType !=THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL) {
            int errorCode = ERROR_JSON_PARSING_UNKNOWN;
            try
            {
                JSONObject json = new JSONObject(strResult);
                if(json.has("result") && json.getString("result").equals("true"))
                {
                    return new serverErrorCheck(NO_TLT_ERROR, "");
                }

                JSONArray ErrorArray = json.getJSONArray("error");
                errorCode = ErrorArray.getInt(0);
                errorMessage = ErrorArray.getString(1);
                Log.e("error",json.optString("error"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            responseCode = errorCode;
        }
        else
            if(iCmdType ==THREAT_VECTOR_REPORT_CMD_TYPE_MANUAL)
        {
            try
            {
                JSONObject json = new JSONObject(strResult);
                boolean success = json.getBoolean("success");

                if(!success) {
                    responseCode = ERROR_JSON_PARSING_UNKNOWN;
                }
            }
            catch(Exception e)
            {
                responseCode = ERROR_JSON_PARSING_UNKNOWN;
            }
        }

        return new serverErrorCheck(responseCode,errorMessage);

    }

    /**
     * Looks up region (x, y) in the last regions reply, and the first matching triple wins. An
     * unlisted region, or no reply yet, gives 1.
     */
    public synchronized int getDensityOfRegion(int x , int y)
    {
        for(int i = 0; i < GAIDWithIntensityGreaterThanOneList.size(); i++)
        {
            if(x == GAIDWithIntensityGreaterThanOneList.get(i)[0] && y == GAIDWithIntensityGreaterThanOneList.get(i)[1])
             return GAIDWithIntensityGreaterThanOneList.get(i)[2];

        }
        return 1;
    }
    /**
     * Returns the stored list itself; the next regions reply that has at least one triple swaps in
     * a new list.
     */
    public synchronized  ArrayList<int[]> getGAIDWithIntensityGreaterThanOneList()
    {

        return GAIDWithIntensityGreaterThanOneList;
    }


    /**
     * Parses a full area reply: an object keyed by five-part grid strings such as "[12,34,2,3,4]".
     * Each holds the area's level l, its certainty c, and its threats under t keyed by record id.
     * Threats and areas reach ThreatStoreDBOpenHelper only after the whole reply is parsed, so a
     * JSONException anywhere stores nothing. Success broadcasts GUI_MAP_THREAT_DB_UPDATED.
     */
    private class AreaQueryProcessingTask extends AsyncTask<String,Void,Void> {
        @Override
        protected Void doInBackground(String... params) {

            try
            {
                Thread.currentThread().setName("TLTServerHelper Processing Area Query");

                ArrayList<ThreatObject> NewALLThreat = new ArrayList<>();
                ArrayList<GridAreaObject> UpdatedAreas = new ArrayList<>();

                CobraApplication app = (CobraApplication) CobraApplication.getAppContext();

                JSONObject mainJSONObj = new JSONObject(params[0]);
                Iterator<String> t = mainJSONObj.keys();
                // An empty response leaves the local store untouched
                if (!t.hasNext())
                    return null;
                while (t.hasNext()) {
                    GridAreaObject temp = new GridAreaObject();
                    String sdm = t.next();
                    // Brackets are stripped and the rest split on commas: "[12,34,2,3,4]" gives
                    // 12, 34, 2, 3, 4. Every threat under this key takes that GAID.
                    String[] AdminisDistrictIndex = sdm.replace("[", "").replace("]", "").split(",");
                    for (int i = 0; i < 5; i++)
                        temp.m_GAID[i] = Integer.parseInt(AdminisDistrictIndex[i]);

                    JSONObject gridObject = mainJSONObj.getJSONObject(sdm);
                    int threatLevel = gridObject.getInt("l");
                    int certainty = gridObject.getInt("c");
                    temp.Area_Threat_Level = threatLevel;
                    temp.Area_Certainty = certainty;

                    JSONObject thtreatObject = gridObject.getJSONObject("t");

                    Iterator<String> threat = thtreatObject.keys();
                    while (threat.hasNext()) {
                        ThreatObject tobj = new ThreatObject();
                        for (int i = 0; i < 5; i++)
                            tobj.m_GAID[i] = Integer.parseInt(AdminisDistrictIndex[i]);

                        String recordID = threat.next();
                        tobj.m_RecordID = Integer.parseInt(recordID);

                        JSONObject threatObject = thtreatObject.getJSONObject(recordID);

                        // pid, ch, hs, hd and ls are optional but read in that order, so the first
                        // missing one leaves the rest unset by this code.
                        try {
                            tobj.m_ConectThreadId = threatObject.getInt("pid");
                            tobj.m_ch = threatObject.getInt("ch");
                            tobj.hs = threatObject.getInt("hs");
                            tobj.heading = threatObject.getInt("hd");
                            tobj.ls = threatObject.getInt("ls");
                        }catch (Exception e)
                        {

                        }
                        // From here every field except f is required; a missing one aborts the
                        // whole reply.
                        int iType = threatObject.getInt("tp");
                        tobj.m_ThreatType = iType;

                        int precision = threatObject.getInt("p");
                        tobj.m_Precision = precision;

                        String dtStr = threatObject.getString("lst");
                        tobj.m_c1 = threatObject.getInt("c1");
                        long dt = DateTimeHelper.convertDateTimeStringToLongDateTime(dtStr);
                        tobj.m_DateTime = dt;

                        String test = DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(tobj.m_DateTime, true);

                        JSONArray q = threatObject.getJSONArray("q");
                        tobj.m_ThreatQualifier1 = q.getInt(0);
                        tobj.m_ThreatQualifier2 = q.getInt(1);

                        JSONArray v = threatObject.getJSONArray("v");
                        tobj.m_ThreatVector.startLatitude = v.getDouble(0);
                        tobj.m_ThreatVector.startLongitude = v.getDouble(1);
                        tobj.m_ThreatVector.endLatitude = v.getDouble(2);
                        tobj.m_ThreatVector.endLongitude = v.getDouble(3);

                        JSONArray level = threatObject.getJSONArray("l");
                        tobj.m_ThreatLevel = (int) level.getDouble(0);
                        tobj.m_ThreatLevelDecayTime = level.getInt(1);

                        JSONArray certain = threatObject.getJSONArray("c");
                        tobj.m_Certainty = (int) certain.getDouble(0);
                        tobj.m_CertaintyDecayTime = certain.getInt(1);
                         // A missing f is stored as frequency 0.
                         if(threatObject.has("f")) {
                             tobj.m_Threatfrequency = threatObject.getInt("f");
                         }
                        else
                         {
                             tobj.m_Threatfrequency = 0;
                         }
                        NewALLThreat.add(tobj);
                    }
                    UpdatedAreas.add(temp);
                }
                ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(NewALLThreat, null, null);
                ThreatStoreDBOpenHelper.getInstance().AddGridAreaDataToLocalStore(UpdatedAreas);
                Intent messageIntent = new Intent(CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
                LocalBroadcastManager.getInstance(app.getApplicationContext()).sendBroadcast(messageIntent);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Parses an AreaThreatUpdate reply whose top-level keys name the change. Under "delete" only
     * record ids are taken, while any other key's threats are fully parsed.
     * {"add":{"t":{"101":{...}}},"delete":{"t":{"77":{}}}} adds 101 and deletes 77. All three
     * lists go to the store in one call and are broadcast as id lists in
     * GUI_MAP_AREATHREAT_DB_UPDATED.
     */
    private class AreaPushThreatQueryProcessingTask extends AsyncTask<String,Void,Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            try {
                Thread.currentThread().setName("TLTServerHelper Processing Area PushThreat Query");
                Log.e(TAG, "urlstring AreaPushThreatquery Result doInBackground: " );
                ArrayList<ThreatObject> NewThreat = new ArrayList<>();
                ArrayList<ThreatObject> UpdateThreat = new ArrayList<>();
                ArrayList<Integer> AddList = new ArrayList<>();
                ArrayList<Integer> UpdateList = new ArrayList<>();
                ArrayList<Integer> DeleteList = new ArrayList<>();

                CobraApplication app = (CobraApplication) CobraApplication.getAppContext();

                JSONObject mainJSONObj = new JSONObject(params[0]);
                Iterator<String> t = mainJSONObj.keys();
                // An empty response leaves the local store untouched
                if (!t.hasNext())
                    return null;
                while (t.hasNext())
                {
                    String key = t.next();
                    JSONObject mainJson = mainJSONObj.getJSONObject(key);
                    JSONObject addThreatJson = mainJson.getJSONObject("t");
                    Iterator<String> t2 = addThreatJson.keys();
                    while (t2.hasNext())
                    {
                        ThreatObject Threat = new ThreatObject();
                        String recordID = t2.next();
                        Threat.m_RecordID = Integer.parseInt(recordID);
                        if(!key.equals("delete")) {
                            JSONObject addThreat = addThreatJson.getJSONObject(recordID);
                            Threat.m_ThreatType = addThreat.getInt("tp");
                            Threat.m_Precision = addThreat.getInt("p");
                            Threat.m_DateTime = DateTimeHelper.convertDateTimeStringToLongDateTime(addThreat.getString("lst"));
                            Threat.m_c1 =  addThreat.getInt("c1");
                            try {
                                Threat.m_ch = addThreat.getInt("ch");
                                Threat.hs = addThreat.getInt("hs");
                                Threat.heading = addThreat.getInt("hd");
                                Threat.m_ConectThreadId = addThreat.getInt("pid");
                                Threat.ls = addThreat.getInt("ls");
                            }
                            catch (Exception e)
                            {

                            }

                            Log.e(TAG, "doInBackground: "+Threat.m_c1 );
                            String test = DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(Threat.m_DateTime, true);

                            JSONArray q = addThreat.getJSONArray("q");
                            Threat.m_ThreatQualifier1 = q.getInt(0);
                            Threat.m_ThreatQualifier2 = q.getInt(1);

                            JSONArray v = addThreat.getJSONArray("v");
                            Threat.m_ThreatVector.startLatitude = v.getDouble(0);
                            Threat.m_ThreatVector.startLongitude = v.getDouble(1);
                            Threat.m_ThreatVector.endLatitude = v.getDouble(2);
                            Threat.m_ThreatVector.endLongitude = v.getDouble(3);

                            JSONArray level = addThreat.getJSONArray("l");
                            Threat.m_ThreatLevel = (int) level.getDouble(0);
                            Threat.m_ThreatLevelDecayTime = level.getInt(1);

                            JSONArray certain = addThreat.getJSONArray("c");
                            Threat.m_Certainty = (int) certain.getDouble(0);
                            Threat.m_CertaintyDecayTime = certain.getInt(1);
                            if(  addThreat.has("f")) {
                                Threat.m_Threatfrequency = addThreat.getInt("f");
                            }
                            else
                            {
                                Threat.m_Threatfrequency = 0;
                            }
                            // Unlike the full area reply, which takes the GAID from its key, here
                            // the GAID is computed from the threat's start point.
                            GridCoordinate grid = ThreatGrid.returnCurrentGAID(Threat.m_ThreatVector.startLatitude, Threat.m_ThreatVector.startLongitude);
                            Threat.m_GAID[0] = grid.region.x;
                            Threat.m_GAID[1] = grid.region.y;
                            Threat.m_GAID[2] = grid.density;
                            Threat.m_GAID[3] = grid.area.x;
                            Threat.m_GAID[4] = grid.area.y;

                            // Keys other than "add" and "delete" are treated as updates.
                            if (key.equals("add")) {
                                NewThreat.add(Threat);
                                AddList.add(Threat.m_RecordID);

                            } else {
                                UpdateThreat.add(Threat);
                                UpdateList.add(Threat.m_RecordID);
                            }
                        }
                        else
                        {
                            DeleteList.add(Threat.m_RecordID);
                        }

                    }

                }

                ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(NewThreat, UpdateThreat, DeleteList);
                Intent messageIntent = new Intent(CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED.name());
                messageIntent.putExtra(AlertParameters.THREAT_ADD_LIST.name(), AddList);
                messageIntent.putExtra(AlertParameters.THREAT_DELETE_LIST.name(), DeleteList);
                messageIntent.putExtra(AlertParameters.THREAT_UPDATE_LIST.name(), UpdateList);
                Logger.i(TAG, "urlstring CL: threatAddList = " + AddList);
                Logger.i(TAG, "urlstring CL: threatDeleteList = " + DeleteList);
                Logger.i(TAG, "urlstring CL: threatUpdateList = " + UpdateList);

                LocalBroadcastManager.getInstance(app.getApplicationContext()).sendBroadcast(messageIntent);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.e(TAG, "urlstring AreaPushThreatquery Result: Exception" + e.getMessage() );
            }
            return null;
        }
    }

    private void SpeedTrap(List<ThreatObject> speedtrap)  {

        if(!running) {
            running = true;
            float[] distanceBetween = new float[2];

            List<ThreatObject> tempsppedtrap = new ArrayList<>(speedtrap);
            HashMap<List<Integer>, List<ThreatObject>> chainingList = new HashMap<>();


            for (int i = 0; i < tempsppedtrap.size(); i++) {


                if (tempsppedtrap.get(i).m_ThreatType >= 66) {
                    createChainingList(chainingList, tempsppedtrap.get(i), false);
                    for (int j = 0; j < tempsppedtrap.size(); j++) {

                        if (tempsppedtrap.get(j).m_ThreatType >= 66 && tempsppedtrap.get(i).m_ThreatType == tempsppedtrap.get(j).m_ThreatType) {

                            if (j != i) {
                                Location.distanceBetween(tempsppedtrap.get(i).m_ThreatVector.endLatitude, tempsppedtrap.get(i).m_ThreatVector.endLongitude, tempsppedtrap.get(j).m_ThreatVector.startLatitude, tempsppedtrap.get(j).m_ThreatVector.startLongitude, distanceBetween);
                                if (((tempsppedtrap.get(i).m_ThreatVector.endLatitude == (tempsppedtrap.get(j).m_ThreatVector.startLatitude) && (tempsppedtrap.get(i).m_ThreatVector.endLongitude == tempsppedtrap.get(j).m_ThreatVector.startLongitude))|| (distanceBetween[0] < 60.0f)) && (j != i)) {
                                    tempsppedtrap.get(j).m_ConectThreadId =tempsppedtrap.get(i).m_RecordID;
                                    createChainingList(chainingList, tempsppedtrap.get(j), true);
                                }

                            }
                        }

                    }
                }
            }
            findChainThreat(chainingList);
            running =false;
        }
    }

    /**
     * Builds chains in a map whose key lists the record ids in a chain and whose value lists the
     * threats in the same order. With existOnly, a threat is appended to each group whose ids
     * contain its m_ConectThreadId, unless already present. The member with the highest
     * m_Threatfrequency above 0 in each matched group gets m_HighestFrequencyThreat 1. A threat
     * matching no group starts a new one keyed by its own id.
     */
    void createChainingList(HashMap<List<Integer>, List<ThreatObject>> chainingList , ThreatObject threatObject,boolean existOnly){

        boolean isexist = false;
        List<Integer> keyTemp = new ArrayList<>();
        List<ThreatObject> valueTemp = new ArrayList<>();
        int intensity = 0 ;
        ThreatObject keyobjectTemp = null;
        for (Map.Entry<List<Integer>, List<ThreatObject>> entry : chainingList.entrySet()) {

            if(entry.getKey().contains(threatObject.m_ConectThreadId)){
                try {
                    if (existOnly) {
                        if (!entry.getKey().contains(threatObject.m_RecordID)) {
                            entry.getKey().add(threatObject.m_RecordID);
                            entry.getValue().add(threatObject);
                        }
                    }
                    isexist = true;

                    for (ThreatObject value :entry.getValue()) {
                        int count = value.m_Threatfrequency;
                        if (count > intensity) {
                            intensity = count;
                            keyobjectTemp = value;
                        }
                    }
                    if (keyobjectTemp!=null) {
                        keyobjectTemp.m_HighestFrequencyThreat = 1;

                    }

                }catch (Exception e){e.printStackTrace();}
            }
            }

        if(chainingList.size()==0|| !isexist){
                keyTemp.add(threatObject.m_RecordID);
                valueTemp.add(threatObject);
                chainingList.put(keyTemp, valueTemp);

        }

    }
    /**
     * Sets chain vectors from segment midpoints; start (10.0, 20.0) and end (10.2, 20.4) give
     * (10.1, 20.2). A threat with m_ConectThreadId -1 only gets its start at its own midpoint.
     * Others run from the midpoint of the member whose key position holds that id to their own
     * midpoint, so key ids and values must stay in the same order. Without a match, both ends are
     * its own midpoint.
     */
    void findChainThreat(HashMap<List<Integer>, List<ThreatObject>> chainingList){

            try {
                for (Map.Entry<List<Integer>, List<ThreatObject>> entry : chainingList.entrySet()) {
                    List<Integer> conectedthreadid = entry.getKey();
                    List<ThreatObject> threatData = entry.getValue();

                    for (int i = 0; i < threatData.size(); i++) {
                        Log.d("Size","len"+i);

                        LatLng centerposition = new LatLng((threatData.get(i).m_ThreatVector.startLatitude + threatData.get(i).m_ThreatVector.endLatitude) / 2, (threatData.get(i).m_ThreatVector.startLongitude + threatData.get(i).m_ThreatVector.endLongitude) / 2);
                        if (threatData.get(i).m_ConectThreadId ==-1) {
                            threatData.get(i).m_ChainThreatVector.startLatitude = centerposition.latitude;
                            threatData.get(i).m_ChainThreatVector.startLongitude = centerposition.longitude;
                        } else if (threatData.size() > 0 && i < threatData.size()) {

                            for (int j = 0; j < conectedthreadid.size(); j++) {
                                if (conectedthreadid.get(j) == threatData.get(i).m_ConectThreadId) {

                                    centerposition = new LatLng((threatData.get(j).m_ThreatVector.startLatitude + threatData.get(j).m_ThreatVector.endLatitude) / 2, (threatData.get(j).m_ThreatVector.startLongitude + threatData.get(j).m_ThreatVector.endLongitude) / 2);
                                }

                            }
                            LatLng currentlatlng = new LatLng((threatData.get(i).m_ThreatVector.startLatitude + threatData.get(i).m_ThreatVector.endLatitude) / 2, (threatData.get(i).m_ThreatVector.startLongitude + threatData.get(i).m_ThreatVector.endLongitude) / 2);
                            threatData.get(i).m_ChainThreatVector.startLatitude = centerposition.latitude;
                            threatData.get(i).m_ChainThreatVector.startLongitude = centerposition.longitude;
                            threatData.get(i).m_ChainThreatVector.endLatitude = currentlatlng.latitude;
                            threatData.get(i).m_ChainThreatVector.endLongitude = currentlatlng.longitude;

                        }
                    }

                }


            }catch (Exception e){e.printStackTrace();}
    }



    /**
     * Queues a token-less registration, then detaches every observer, so subscription results that
     * arrive later notify nobody.
     */
    public void close()
    {
        deregisterPushTokenWithTLT();
        this.deleteObservers();
    }


    /**
     * The argument is queued as the complete request URL and fetched with GET; onPostExecute has
     * no branch for SPEED_LIMIT_DATA.
     */
    public void SpeedLimitData(String unit)
    {
        Log.e(TAG,  "CL: SpeedLimitData urlString = " + unit);
        AddToCmdQueue(getInstance().new TLTCmdObject(SPEED_LIMIT_DATA, unit));
    }
    /**
     * Reads an array of {type, days, Expiry} and skips trials. Entries with days > 0 are active:
     * the expiry is saved under the type name in the SUBSCRIPTION_NEW preferences and the user
     * becomes "Premium User". Other entries count as expired.
     */
    private void processSubscriptionResult(String strRsult){
        Log.e(TAG, "processSubscriptionResult: "+strRsult );
        SharedPreferences sub = CobraApplication.getAppContext().getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW,Context.MODE_PRIVATE);
        ArrayList<SubscriptionInfoObject> data = new ArrayList<>();
        ArrayList<SubscriptionInfoObject> expirataionData = new ArrayList<>();
        ArrayList<String> subtype = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(strRsult);

            for(int i=0;i<array.length();i++)
            {
                JSONObject object = array.getJSONObject(i);
                String type = object.optString("type");
                int days = object.optInt("days");
                Log.e(TAG, "processSubscriptionResult: "+  days);
                if(!type.equalsIgnoreCase("trial")) {
                    String expDate = object.optString("Expiry");
                    SubscriptionInfoObject infoObject = new SubscriptionInfoObject(type,expDate);
                    if(days>0) {
                        sub.edit().putString(type, expDate).apply();
                        data.add(infoObject);
                        subtype.add(type);
                        if((!PersistentStoreHelper.getFUser().equals("Premium User")))
                        {
                            sub.edit().putString(type, expDate).apply();
                            PersistentStoreHelper.setFUser("Premium User");
                        }
                    }
                    else
                    {
                        expirataionData.add(infoObject);
                    }
                }
            }
                // Any active entry sets flag 2, first purging old local data if the flag was 0 or
                // 1. Otherwise an expired entry sets 1, and none sets 0 with "Basic User". So
                // [{"type":"annual","days":30},{"type":"trial","days":5}] gives flag 2, and
                // [{"type":"annual","days":0}] gives flag 1.
                if(data.size()>0)
                {
                    //Subscription is active
                    if(PersistentStoreHelper.getSubscriptionFlag()==0||PersistentStoreHelper.getSubscriptionFlag() == 1)
                    {
                        ThreatStoreDBOpenHelper.getInstance().purgeOldLocalData();


                    }

                        PersistentStoreHelper.setSubscriptionFlag(2);
                }
                else {
                    if (expirataionData.size() > 0) {

                        PersistentStoreHelper.setSubscriptionFlag(1);
                    }
                    else
                    {

                            if(!PersistentStoreHelper.getFUser().equals("Basic User")) {
                                PersistentStoreHelper.setFUser("Basic User");


                            }
                        PersistentStoreHelper.setSubscriptionFlag(0);
                    }
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed, so the stored type set and the broadcast list then hold
        // only what was collected before the failure, possibly nothing.
        sub.edit().putStringSet(ConstantCodes.SUBSCRIPTION_TYPE,new HashSet<>(subtype)).apply();
        Intent messageIntent = new Intent(CobraInternalMessages.SUBSCRIPTION_RESPONSE_RECEIVED.name());
        messageIntent.putExtra("subscribeList", data);

        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(messageIntent);
    }

    /**
     * Clears the saved email, password, user tier and login flag, and writes ISLOGIN 2 with
     * commit, which completes the write before the caller opens LoginActivity.
     */
    void logout(){
        PersistentStoreHelper.setLoginDataSubmitted(false);
        PersistentStoreHelper.setSubmittedEmail("");
        PersistentStoreHelper.setLoginSubmittedPassword("");
        PersistentStoreHelper.setFUser("");
        SharedPreferences sharedPref = CobraApplication.getAppContext().getSharedPreferences(FIRST_BOOTUP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(ISLOGIN, 2);
        editor.putInt("isskipped", 0);
        editor.commit();
    }

    /**
     * Reads a failed report's tp, q1 and q2 back from its URL with splitQuery. For types 66 to 69
     * it records them as an errored live alert with threatID 0, then updates AlertHistoryDb. A
     * missing or non-numeric value throws, is swallowed, and AlertHistoryDb is not updated.
     */
    public void radarerror(String url)
    {
        try {
            Map<String, String> queryParams = splitQuery(url);
            String tp = queryParams.get("tp");
            String q1 = queryParams.get("q1");
            String q2 = queryParams.get("q2");
            if (Integer.valueOf(tp) == 66 || Integer.valueOf(tp) == 68 || Integer.valueOf(tp) == 67 || Integer.valueOf(tp) == 69) {
                liveAlertParameters.threat_Q1 = Integer.valueOf(q1);
                liveAlertParameters.threat_Q2 = Integer.valueOf(q2);
                liveAlertParameters.threat_type = Integer.valueOf(tp);
                liveAlertParameters.threatID = 0;
                liveAlertParameters.error = true;
                AlertHistoryDb.updatedatabase();
            }
        } catch (Exception e) {}
    }

}
