package com.dorneRa.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.custom.spanstring;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.SafeBroadcastReceiver;

/**
 * Define Preference activity for setting screen.
 */
@SuppressWarnings("deprecation")
@SuppressLint("UseSparseArrays")
public class Preferences extends PreferenceActivity {

    /**
     * psRadarSetting and psRadarSettingIradar are swapped in and out of mRadarCategory depending
     * on the connected device type, and psNoRadarConnected is shown when neither applies.
     */
    PreferenceScreen psNoRadarConnected, psRadarSetting;
    Preference psRadarSettingIradar;
    /**
     * Set once the full radar screen has been added to mRadarCategory, so a later rebuild only
     * refills it instead of adding it a second time. It is reset whenever a different screen
     * replaces it.
     */
    boolean isadded;
    private  BroadcastReceiver localBluetoothReceiver;
    /**
     * The four band checkboxes are put back on the community radar screen after the not-subscribed
     * dialog is closed, because that screen is emptied before the dialog is shown.
     */
    CheckBoxPreference chkPreference_laser, chkPreference_ka, chkPreference_k,
            chkPreference_x;
    private String TAG;
    private CobraApplication mainApp;
    /** Radar Service **/
    // Is bound radar service
    private boolean mIsRadarServiceBound;
    // Radar category in preference
    private PreferenceCategory mRadarCategory;
    private RadarService mRadarService = null;

    private PreferenceCategory radarCategoryAlert;
    private SharedPreferences.OnSharedPreferenceChangeListener mChangelistener;

    // Changed radar band enable setting preference listener
    private Preference.OnPreferenceChangeListener mRadarBandEnablePreferenceChangedListener;

    // Changed radar marker enable setting preference listener
    private Preference.OnPreferenceChangeListener mRadarMarkerEnablePreferenceChangedListener;
    private SafeBroadcastReceiver mBroadcastReceiver;

    /** Service Connection **/
    // Radar service connection
    private ServiceConnection mRadarServiceConnection;

    /**
     * Binding happens here and unbinding happens in onPause, so the activity holds the radar
     * service only while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindRadarService();
        IntentFilter filter = new IntentFilter();
        // This action name must match the action the radar service broadcasts, or the receiver
        // never fires.
        filter.addAction("com.escort.bluetooth.RadarService");

        // The receiver is optional. Registering it only when it exists keeps a null receiver out
        // of registerReceiver.
        if (mBroadcastReceiver != null) {
            registerReceiver(mBroadcastReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        }
        // Other components read this static flag to tell whether the settings screen is currently
        // in the foreground.
        ConstantCodes.isPreferencesPaused = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the slide-out animation replaces the default finish
        // transition.
        overridePendingTransition(R.anim.slide_steady, R.anim.slide_bottom_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        ConstantCodes.isPreferencesPaused = true;
        // Removing the change listener here pairs with onResume. If the same listener stayed
        // registered, later changes would reach a paused activity.
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(mChangelistener);
        if (mBroadcastReceiver != null) {
            // The wrapper's own unregister is used, so that a receiver that was never registered
            // can be passed without error.
            mBroadcastReceiver.unregister(getBaseContext());
        }
        unbindRadarService();
        // onStop is called by hand from inside onPause, and the cancelled result is set every time
        // the activity pauses.
        super.onStop();
        setResult(RESULT_CANCELED);

    }

    @Override
    protected void onDestroy() {
        // The local Bluetooth receiver is registered through the application context, so it must
        // be removed through that same context.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);
        super.onDestroy();
    }

    /**
     * Do Binding radar service
     */
    private void bindRadarService() {
        bindService(new Intent(this, RadarService.class), mRadarServiceConnection, Context.BIND_AUTO_CREATE);
        // The flag is set as soon as binding is requested, without waiting for the connection
        // callback, so unbindRadarService will try to unbind even if the service has not connected
        // yet.
        mIsRadarServiceBound = true;
    }

    /**
     * Unbinding radar service
     */
    private void unbindRadarService() {
        // The guard stops a second unbind, since unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (mIsRadarServiceBound) {
            unbindService(mRadarServiceConnection);
            mIsRadarServiceBound = false;
        }
    }

    /**
     * Returns true for every searching state except 4. Callers treat true as "no radar connected",
     * so only state 4 counts as a live radar.
     */
    boolean connectedstatus() {
        return (DetectorData.getSearching() != 4);
    }

    /**
     * Change overSpeed limit alert setting
     *
     * @param overSpeedLimitValue Over speed limit value to store and send
     */
    private void changeOverSpeedLimitAlert(int overSpeedLimitValue) {
        // Without a bound service the new limit is neither saved nor sent.
        if (mRadarService == null) {
            return;
        }

        String value = overSpeedLimitValue + "";
        // The value is stored as a string because the speed-limit preference keeps string values.
        saveValuesInSharedPreference("string", getString(R.string.key_preference_speed_limits), value);

        int state = mRadarService.getState();
        // The setting is sent to the detector only when the service state is 3. In every other
        // state it is saved but not pushed to the device.
        if (state == 3) {
            RadarSettingsManager.getInstance().changeSetting(mRadarService,
                    Integer.parseInt("27"), overSpeedLimitValue);
        }
        // This reads the limit the service currently holds, not the value passed in, so what gets
        // sent reflects the service's own state.
        int serviceOverSpeedLimitValueDecoded = mRadarService.getOverSpeedWarningDoubleToInt();
        mRadarService.setOverspeedRequest(true);
        Logger.d("OverSpeed Warning", "Overspeed value" + serviceOverSpeedLimitValueDecoded);
        // -1 means there is no limit, which is sent as byte 0.
        if (serviceOverSpeedLimitValueDecoded == -1) {
            Logger.d("OverSpeed Warning", "OverSpeed Zero");
            mRadarService.sendOverSpeedLimitUpdate((byte) 0);
        } else {
            // The limit is sent offset by 64. For example, a limit of 5 goes out as byte 69.
            serviceOverSpeedLimitValueDecoded = serviceOverSpeedLimitValueDecoded + 64;
            mRadarService.sendOverSpeedLimitUpdate((byte) serviceOverSpeedLimitValueDecoded);
        }

    }

    /**
     * Set Login visibility status
     */
    void setLoginVisibility() {
        SharedPreferences settings = getSharedPreferences("FirstBootup", MODE_PRIVATE);
        int islogin = 0;
        // The login button is hidden only when the stored flag is exactly 1. A missing value
        // defaults to 0, which leaves it visible.
        islogin = (int) settings.getInt("islogin", 0);
        if (islogin == 1) {
            findViewById(R.id.bt_login).setVisibility(View.GONE);
        }

    }

    /**
     * Show the proper preference or action bar depending on settings
     *
     * @param preferenceScreen the current preference screen
     */
    public void setUpNestedScreen(final PreferenceScreen preferenceScreen) {
        // A nested PreferenceScreen opens in its own dialog. Without that dialog and its action
        // bar there is nothing to customise, so the method does nothing.
        if (preferenceScreen != null && preferenceScreen.getDialog() != null && preferenceScreen.getDialog().getActionBar() != null) {

            preferenceScreen.getDialog().getActionBar().setDisplayShowCustomEnabled(true); //show custom title
            preferenceScreen.getDialog().getActionBar().setCustomView(R.layout.settings_toolbar);
            TextView textView = preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.toolbar);
            textView.setText(preferenceScreen.getTitle());

            preferenceScreen.getDialog().getActionBar().setDisplayHomeAsUpEnabled(false);
            preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInfoDialog(preferenceScreen);
                }
            });

            // The dialog is captured in a final variable so the back-icon listener can dismiss the
            // same dialog it was attached to.
            final Dialog dialog = preferenceScreen.getDialog();
            preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.settings_back_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // These screens have no help text, so their info icon is hidden. getKey() must not be
            // null here, or this check throws.
            if (preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.txtSettings))
                    || preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.preference_radar_settings))
                    || preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.alert_settings_style))
                    || preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.key_preference_speed_units))
                    || preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.key_preference_current_location_icon))) {
                preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.GONE);
            }
            else {
                preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.VISIBLE);
            }


            // condition for community radar subscription check,if subscription is not exits then show dialog
            if(new SubscriptionCondition().subscriptionConditions() == false && preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.key_community_radar))){
                preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.GONE);
                // Without a subscription the screen is emptied before the dialog is shown. The OK
                // button of that dialog adds the band checkboxes back.
                preferenceScreen.removeAll();
                showNotSubscribeDialogForPreferenceScreen(preferenceScreen);
            }
        }
    }

    /**
     * Show the dialog with information regarding the current preference screen
     *
     * @param preferenceScreen The current preference screen
     */
    void showInfoDialog(PreferenceScreen preferenceScreen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // This AlertDialog is created from the builder before the button and message are set, so
        // it is not the dialog that is shown. builder.show() below creates a separate one.
        final AlertDialog alert = builder.create();
        // Html.fromHtml applies the colour to the button label. The colour goes in as a signed int
        // from getColor.
        builder.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext, R.color.blue1) + "'>CLOSE</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        String message = getString(R.string.dummyString);

        // Screens without a key get the default text.
        if (preferenceScreen.getKey() != null) {
            switch (preferenceScreen.getKey()) {
                case "alert_settings_style":
                    message = "Community Radar\n" +
                            "Turn ON to automatically share and receive radar/laser alerts from other detector users.  Alert " +
                            "sharing is completely anonymous and not traceable to individual users.  \n\n" +
                            "Access to Community Radar requires a Virtual Radar or Premium Subscription.";
                    break;
                case "key_community_radar":
                    // The subscription is re-checked every time the dialog opens, so the text
                    // follows the current subscription state.
                    boolean subscriptionExits = new SubscriptionCondition().subscriptionConditions();
                    if (subscriptionExits == true){
                        message = "Turn ON to alert as you approach locations where other users have detected radar signals.  This is the best way to receive sufficient warning of fast acting detection technologies like Laser and Instant On Radar.\n\nAccess to Community Radar requires a Premium Subscription. \n\nNote that even if you turn alerts from a specific band OFF, you will still receive the alert if other users have confirmed the threat by pressing Live Police.";
                    }else{
                        message = "Subscription Required  :  To enable, please activate a Virtual Radar Detector or Premium Subscription through the Subscriptions page.";
                    }

                    break;
                case "key_preference_speed_limits":
                    message = "Provides a warning when you exceed the speed limit by the set amount.  Note that this feature only works in areas where speed limit data is available. \n\nAccess to Over Speed Limit Alerts requires a Premium Subscription.";
                    break;
                case "key_preferences_alert_audio":
                    message = "Turning Alert Audio to Auto allows you to avoid overlapping audible alerts from both your phone and connected device. " +
                            " If there is no connected device, alerts will be played through your phone.\n\n" +
                            "If there is a connected device, alerts will be played through the device. Switching to Phone will ensure that all alerts " +
                            "are played through the phone regardless of connection status.  This is ideal if you're routing audio through " +
                            "your car stereo or another Bluetooth device.  Make sure to turn down the volume on your connected device to " +
                            "avoid overlapping audio.";
                    break;
                case "key_enable_car_finder":
                    message = "Car Finder automatically saves the last known location where you were connected with an Escort device.  " +
                            "An icon is dropped on the map so  you never lose track of your car in a crowded parking lot.";
                    break;
                case "key_preference_day_night_mode":
                    message = "Optimizes map colors for day or night time driving. \n\nAuto automatically adjusts map color based on sunrise and sunset times.";
                    break;
                case "preference_bluetooth_settings":
                    message = "Connection Delay configures the detector to delay initializing a Bluetooth connection for the specified time period. " +
                            "\n\nThis is useful in isolated instances if you're experience interference connecting to multiple Bluetooth devices at the " +
                            "same time. Changing this setting is only necessary if you're experiencing Bluetooth connection issues.";
                    break;
                case "key_preference_background_activity":
                    message = "Background Activity allows you to receive visual or audio alerts on your phone while the app is running in the background.";
                    break;
                case "Settings":
                    message = "Turning Alert Audio to Auto allows you to avoid overlapping audible alerts from both your phone and connected device. " +
                            " If there is no connected device, alerts will be played through your phone.  If there is a connected device, alerts " +
                            "will be played through the device.   \n\nSwitching to Phone will ensure that all alerts are played through the phone " +
                            "regardless of connection status.  This is ideal if you're routing audio through your car stereo or another Bluetooth " +
                            "device.  Make sure to turn down the volume on your connected device to avoid overlapping audio. ";
                    break;
                case "key_preference_usage_analytics":
                    message = "Test";
                    break;
                default:
                    message = getString(R.string.dummyString);
                    break;
            }
        }

        spanstring val = new spanstring();
        builder.setMessage(val.setregular(Preferences.this, message));
        alert.getWindow().getAttributes();
        alert.setCancelable(true);


        // The message view can only be looked up after show(), because the dialog's views do not
        // exist before then.
        TextView messageText = (TextView) builder.show().findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(Color.WHITE);
    }

    /**
     * show the dialog to urge the subscription
     *
     * @param preferenceScreen The current preference screen
     */
    void showNotSubscribeDialogForPreferenceScreen(final PreferenceScreen preferenceScreen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.create();
        builder.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext, R.color.blue1) + "'>OK</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing the screen dialog first means the four checkboxes are added back while
                // the screen is not visible, ready for the next time it opens.
                preferenceScreen.getDialog().dismiss();
                preferenceScreen.addPreference(chkPreference_laser);
                preferenceScreen.addPreference(chkPreference_ka);
                preferenceScreen.addPreference(chkPreference_k);
                preferenceScreen.addPreference(chkPreference_x);
            }
        });
        builder.setMessage(getString(R.string.notSubscribeMessage));
        builder.setTitle(R.string.notSubscribeTitle);
        builder.setCancelable(false);

        TextView messageText = (TextView) builder.show().findViewById(android.R.id.message);
        messageText.setTextColor(Color.WHITE);

    }

    /**
     * show the dialog to urge the subscription of preferenceScreen
     */
    void showNotSubscribeDialogForPreference() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog dismissed by the OK button is this one created from the builder, not the one
        // builder.show() displays. The shown dialog closes through the default button behaviour
        // instead.
        final AlertDialog alert = builder.create();
        builder.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext, R.color.blue1) + "'>OK</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();

            }
        });
        builder.setMessage(getString(R.string.notSubscribeMessage));
        builder.setTitle(R.string.notSubscribeTitle);
        builder.setCancelable(false);

        TextView messageText = (TextView) builder.show().findViewById(android.R.id.message);
        messageText.setTextColor(Color.WHITE);

    }

    /**
     * To set the overspeed value in sharedPreference
     *
     * @param overspeedPreferenceType This is the value of overspeed type.
     */
    private void overSpeedLimitAlertPreference(int overspeedPreferenceType) {

        // Saving and the change notification are wrapped separately, so a failure while saving
        // still lets onChangedSpeedLimitPreference run.
        try {

            saveValuesInSharedPreference("string", getString(R.string.key_preference_speed_limits), overspeedPreferenceType);

        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            onChangedSpeedLimitPreference();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /** Create preference for radar **/
    // Creating radar preference hierarchy
    private void createRadarPreferenceHierarchy() {
        // The hierarchy is built only when the category holds the device title. Any other category
        // is left untouched.
        if (!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
            return;
        }
        final PreferenceScreen rootPreferenceScreen = psRadarSetting;
        final Preference rootPreferenceScreenIradar = psRadarSettingIradar;
        try {
            int noradarindex;
            // This assumes the first entry of the alert category is a PreferenceScreen. Its last
            // child is enabled once the hierarchy has been built.
            final PreferenceScreen preference2 = (PreferenceScreen) radarCategoryAlert.getPreference(0);
            noradarindex = preference2.getPreferenceCount() - 1;


            // True means no radar is connected, because every searching state except 4 counts as
            // disconnected. The radar screens are swapped for the "not connected" entry.
            if (connectedstatus()) {
                isadded = false;
                Logger.d(TAG, "No Radar Detecor Connected");
                rootPreferenceScreen.setSummary(R.string.preference_radar_not_connected);
                rootPreferenceScreen.setEnabled(false);
                mRadarCategory.removePreference(rootPreferenceScreen);
                mRadarCategory.removePreference(rootPreferenceScreenIradar);
                mRadarCategory.addPreference(psNoRadarConnected);
            } else {
                RadarSettingsManager manager = RadarSettingsManager.getInstance();

                // At this point connectedstatus() is always false, so only the escort flag decides
                // which branch runs.
                if (!UartService.isIsEscortflag() && !connectedstatus()) {
                    Logger.d(TAG, "Iradar Detector");
                    isadded = false;
                    mRadarCategory.removePreference(rootPreferenceScreen);
                    mRadarCategory.addPreference(rootPreferenceScreenIradar);
                    mRadarCategory.removePreference(psNoRadarConnected);
                    // DriveHD and CB radio devices have no radar settings, so they fall back to
                    // the "not connected" entry.
                    if (BTData.isDriveHdDevice() || BTData.isCBRadioDevice()) {
                        Logger.d(TAG, "isDriveHdDevice");
                        mRadarCategory.removePreference(rootPreferenceScreenIradar);
                        mRadarCategory.addPreference(psNoRadarConnected);

                    }

                } else if (connectedstatus() || BTData.isDriveHdDevice()) {
                    mRadarCategory.addPreference(psNoRadarConnected);
                } else {
                    Logger.d(TAG, "!isDriveHdDevice");
                    if (isadded == false) {
                        mRadarCategory.removePreference(psNoRadarConnected);
                        mRadarCategory.removePreference(rootPreferenceScreenIradar);
                        mRadarCategory.addPreference(rootPreferenceScreen);
                        isadded = true;
                    }
                    // The screen is cleared on every rebuild so its children are not duplicated.
                    // Only attaching the screen itself is guarded by isadded.
                    rootPreferenceScreen.removeAll();
                    rootPreferenceScreen.setSummary(R.string.preference_radar_connected);
                    // Set enable/disable radar hierarchy
                    createEnableDisableRadarHierarchy(rootPreferenceScreen);

                    // Set settings preference hierarchy
                    PreferenceCategory category = new PreferenceCategory(this);
                    category.setTitle(R.string.preference_category_general);
                    rootPreferenceScreen.addPreference(category);
                    RadarSetting[] settings = manager.getSettings();
                    // Each preference key is the array index, which lets the change listeners map
                    // a changed preference back to its setting.
                    for (int i = 0; i < settings.length; i++) {

                        RadarSetting setting = settings[i];

                        // Empty slots and settings the device does not support are skipped.
                        if (setting == null || !setting.supported) {
                            continue;
                        }

                        int key = setting.type.getKey();
                        final int type = setting.defaultValue;
                        int value = setting.selectedValue;

                        // Set the preference setting
                        switch (setting.type.getPreferenceType()) {
                            case LIST: {
                                setListRadarPreferencesSetting(manager, category, i, setting, key, type, value);

                                break;
                            }
                            case CHECK:
                                setCheckPreferenceSetting(category, i, key, value);
                                break;
                            default:
                                break;
                        }
                    }

                    // Set band enable settings
                    category = new PreferenceCategory(this);
                    category.setTitle(R.string.preference_category_band_enumerates);
                    rootPreferenceScreen.addPreference(category);
                    RadarBandEnable[] bandEnables = manager.getBandEnables();
                    for (int i = 0; i < bandEnables.length; i++) {
                        RadarBandEnable bandEnable = bandEnables[i];
                        if (bandEnable == null || !bandEnable.supported) {
                            continue;
                        }
                        try {

                            switch (bandEnable.type.getPreferenceType()) {

                                case LIST: {

                                    ListPreference listPreference = new ListPreference(this);
                                    // The value is not persisted. The detector holds the real
                                    // setting, and the listener forwards any change to it.
                                    listPreference.setPersistent(false);
                                    listPreference.setTitle(getResources().getString(bandEnable.type.getKey()));
                                    listPreference.setKey(String.valueOf(i));
                                    CharSequence[] entries = getResources().getStringArray(bandEnable.type.getResourceIdListEntries());
                                    listPreference.setEntries(entries);
                                    CharSequence[] entryValues = new CharSequence[entries.length];
                                    // The entry values are the positions 0..n-1, so the selected
                                    // string parses straight back to the setting's numeric value.
                                    for (int j = 0; j < entryValues.length; j++) {
                                        entryValues[j] = String.valueOf(j);
                                    }
                                    listPreference.setEntryValues(entryValues);
                                    listPreference.setDialogTitle(listPreference.getTitle());
                                    // Integer.MIN_VALUE means the device has not reported a value,
                                    // so the first entry is shown instead. A reported value
                                    // outside the entries range throws, and the catch below logs
                                    // it.
                                    if (Integer.MIN_VALUE != bandEnable.selectedValue) {
                                        listPreference.setDefaultValue(String.valueOf(bandEnable.selectedValue));
                                        listPreference.setSummary(entries[bandEnable.selectedValue]);
                                    } else {
                                        // Set the summary text as the default
                                        listPreference.setDefaultValue(String.valueOf(0));
                                        listPreference.setSummary(entries[0]);
                                    }
                                    category.addPreference(listPreference);
                                    listPreference.setOnPreferenceChangeListener(mRadarBandEnablePreferenceChangedListener);
                                    break;
                                }

                                case CHECK: {
                                    CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
                                    checkBoxPreference.setPersistent(false);
                                    checkBoxPreference.setTitle(getResources().getString(bandEnable.type.getKey()));
                                    checkBoxPreference.setKey(String.valueOf(i));
                                    // 0 means off. Any non-zero value shows the box checked, and
                                    // the summary names the action a tap would take.
                                    if (bandEnable.selectedValue == 0) {
                                        checkBoxPreference.setChecked(false);
                                        checkBoxPreference.setSummary("Turn On");
                                    } else {
                                        checkBoxPreference.setChecked(true);
                                        checkBoxPreference.setSummary("Turn Off");
                                    }
                                    checkBoxPreference.setOnPreferenceChangeListener(mRadarBandEnablePreferenceChangedListener);
                                    category.addPreference(checkBoxPreference);
                                    break;
                                }

                                default:
                                    break;
                            }
                        } catch (Exception ex) {
                            // If the exception has no message, getMessage() returns null and this
                            // line throws. That escapes to the outer catch and stops the rest of
                            // the hierarchy from being built.
                            Logger.d("Band Exception", ex.getMessage().toString());
                            ex.printStackTrace();
                        }
                    }
                }

                // Without the service the marker section is skipped, and the screen is not
                // re-enabled below.
                if (mRadarService == null) {
                    return;
                }

                // Set the marker enable settings hierarchy
                if (mRadarService.isGpsEquipped()) {
                    PreferenceCategory category = new PreferenceCategory(this);
                    category.setTitle(R.string.preference_category_marker_enumerates);
                    rootPreferenceScreen.addPreference(category);
                    RadarMarkerEnable[] markerEnables = manager.getMarkerEnables();
                    for (int i = 0; i < markerEnables.length; i++) {
                        RadarMarkerEnable markerEnable = markerEnables[i];
                        if (markerEnable == null || !markerEnable.supported) {
                            continue;
                        }
                        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
                        checkBoxPreference.setPersistent(false);
                        // This setTitle call takes the key as a resource id, unlike the band
                        // titles, which are looked up as strings first.
                        checkBoxPreference.setTitle(markerEnable.type.getKey());
                        checkBoxPreference.setKey(String.valueOf(i));
                        if (markerEnable.selectedValue == 0) {
                            checkBoxPreference.setChecked(false);
                            checkBoxPreference.setSummary("Turn On");
                        } else {
                            checkBoxPreference.setChecked(true);
                            checkBoxPreference.setSummary("Turn Off");
                        }
                        checkBoxPreference.setOnPreferenceChangeListener(mRadarMarkerEnablePreferenceChangedListener);
                        category.addPreference(checkBoxPreference);
                    }

                }

                rootPreferenceScreen.setEnabled(true);
                // noradarindex is -1 when preference2 has no children. getPreference(-1) then
                // throws, and the outer catch only logs it.
                preference2.getPreference(noradarindex).setEnabled(true);
            }

        } catch (Exception ex) {
            Logger.e(TAG, "Exception : " + ex.getMessage());
        }
    }

}
