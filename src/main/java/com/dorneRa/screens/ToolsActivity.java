/*
 * Runs a tools screen for a connected detector, with rows for sensitivity, car finder, traffic
 * view, proximity ring, battery voltage and an on-screen volume bar. onCreate builds a custom
 * action bar, initViews fills each row from stored settings through setData, and clickListeners
 * sends taps to onClick. Between onResume and onPause two receivers are registered, and both
 * re-read the sensitivity label when Bluetooth connection or device-info messages arrive. Toggle
 * rows flip a value in PersistentStoreHelper and rewrite their label, and most sensitivity taps
 * also send a menu-mode packet through BTManager. The volume value lives only in this activity
 * instance.
 */
package com.dorneRa.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.SafeBroadcastReceiver;

public class ToolsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Row containers looked up in initViews; clickListeners attaches this activity to several of
     * them, and their ids are the cases in onClick and setData.
     */
    LinearLayout ll_sensitivity, ll_car_finder, ll_trafficView, ll_getDirection, ll_mapLegend, ll_CarBattery, ll_volume, ll_proximity, ll_alert_history;

    /**
     * Handles the internal connect, disconnect and device-info actions that are sent through
     * LocalBroadcastManager. It shares its filter with mBroadcastReceiver, but any other action is
     * ignored here.
     */
    private final BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action) {
                if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                        || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
                        || action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
                    // Each of the three actions can change whether a device is connected or what
                    // sensitivity it reports, so the label is rebuilt from scratch.
                    refreshSensitivity();
                }
            }
        }
    };
    /**
     * Log tag used by mBroadcastReceiver.
     */
    String TAG = "ToolsActivity";
    LinearLayout llVolumeData;
    TextView tvIncreaseVolume, tvDecreaseVolume;
    /**
     * Receiver registered with the system for the RadarService action string; the kind of event is
     * read from the integer extra bt_message_type.
     */
    public SafeBroadcastReceiver mBroadcastReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                Logger.d(TAG, "BroadcastReceiver");
                if (action != null && "com.escort.bluetooth.RadarService".equals(action)) {
                    int messageType = intent.getExtras().getInt("bt_message_type");
                    // Types 1 and 1002 refresh the sensitivity label and 1014 shows a long toast;
                    // any other type is ignored.
                    switch (messageType) {
                        case 1:
                            intent.getExtras().getInt("bt_state_change");
                            refreshSensitivity();
                            break;
                        case 1002:
                            refreshSensitivity();
                            break;
                        case 1014:
                            String errorMsg = getString(R.string.home_activity_dialog_max_number_unlock_requests_message);
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        }
    };
    /**
     * volumeMin and volumeMax give the index range of bar segments, 0 to 9, so SetVolumeUI draws
     * ten segments. volumeValue is the number of lit segments; onClick keeps it between 0 and 10,
     * and it starts at 2 on every new instance because it is never stored.
     */
    int volumeMin = 0;
    int volumeMax = 9;
    int volumeValue = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        // The custom view replaces the default title, and home-as-up is off, so the back icon
        // found below is the only back control in the bar.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.tools_actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.toolbar);
        title.setTypeface(TypefaceManager.typeface_roboto_regular(this));

        View btnBack = getSupportActionBar().getCustomView().findViewById(R.id.settings_back_icon);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initViews must run before clickListeners, because clickListeners calls methods on the
        // fields that initViews assigns and would hit null fields otherwise.
        initViews();
        clickListeners();
    }

    /**
     * Builds one filter for both receivers. onResume calls this and onPause undoes it, so
     * registration lasts only while the screen is in the foreground.
     */
    private void registerReciver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.escort.bluetooth.RadarService");
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching mBroadcastReceiver.
        registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // The local receiver only sees intents sent through LocalBroadcastManager inside this
        // process, such as the internal Bluetooth messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(localBluetoothReceiver, filter);

    }


    private void clickListeners() {
        ll_sensitivity.setOnClickListener(this);
        ll_car_finder.setOnClickListener(this);
        ll_trafficView.setOnClickListener(this);
        ll_mapLegend.setOnClickListener(this);
        tvIncreaseVolume.setOnClickListener(this);
        tvDecreaseVolume.setOnClickListener(this);
        ll_proximity.setOnClickListener(this);
        ll_alert_history.setOnClickListener(this);
    }

    /**
     * Each row is looked up and then passed to setData, which fills its status text from stored
     * state. No packets are sent while the screen is being built.
     */
    private void initViews() {
        //Sensitivity
        ll_sensitivity = (LinearLayout) findViewById(R.id.ll_sensitivity);
        setData(R.id.ll_sensitivity);
        // Right after setData builds a label from the stored city-mode value, this sets the text
        // again from RadarSettingsManager. When no device is connected, or the manager has no
        // value, the label is left blank.
        refreshSensitivity();

        //Car Finder
        ll_car_finder = (LinearLayout) findViewById(R.id.ll_car_finder);
        setData(R.id.ll_car_finder);

        //Traffic View
        ll_trafficView = (LinearLayout) findViewById(R.id.ll_trafficView);
        setData(R.id.ll_trafficView);

        //Directions
        ll_getDirection = (LinearLayout) findViewById(R.id.ll_getDirection);

        //Map Legend
        ll_mapLegend = (LinearLayout) findViewById(R.id.ll_mapLegend);

        //Car Battery
        ll_CarBattery = (LinearLayout) findViewById(R.id.ll_CarBattery);
        setData(R.id.ll_CarBattery);

        //Volume
        ll_volume = (LinearLayout) findViewById(R.id.ll_volume);
        // llVolumeData and the two volume buttons must be found before setData(R.id.ll_volume),
        // which draws into llVolumeData.
        llVolumeData = (LinearLayout) findViewById(R.id.llVolumeData);
        tvIncreaseVolume = (TextView) findViewById(R.id.tvIncreaseVolume);
        tvDecreaseVolume = (TextView) findViewById(R.id.tvDecreaseVolume);
        setData(R.id.ll_volume);


        //proximity
        ll_proximity = (LinearLayout) findViewById(R.id.ll_proximity);
        setData(R.id.ll_proximity);


        //Alert History
        ll_alert_history = (LinearLayout) findViewById(R.id.ll_alert_history);

        // -----------------------------------------FONTS AND TEXT SIZE
        setRobotoTypeface((TextView) findViewById(R.id.tvDetectorText), false);
        setRobotoTypeface(tvIncreaseVolume, false);
        setRobotoTypeface(tvDecreaseVolume, false);
        setRobotoTypeface((TextView) findViewById(R.id.tvSensitivityText), false);
        setRobotoTypeface((TextView) findViewById(R.id.tvSensitivity), true);
        setRobotoTypeface((TextView) findViewById(R.id.tvCarFinderText), false);
        setRobotoTypeface((TextView) findViewById(R.id.tvCarFinder), true);
        setRobotoTypeface((TextView) findViewById(R.id.cvTrafficViewText), false);
        setRobotoTypeface((TextView) findViewById(R.id.tvTrafficViewStatus), true);
        setRobotoTypeface((TextView) findViewById(R.id.tvDirectionText), false);
        setRobotoTypeface((TextView) findViewById(R.id.tvAlertHistoryText), false);
    }

    /**
     * Public so both receivers and onResume can call it. It shows the RadarSettingsManager
     * sensitivity string in bold only when that string is non-null and non-empty and a device is
     * connected; otherwise it clears the text and uses normal weight.
     */
    public void refreshSensitivity() {

        String sensitivity = RadarSettingsManager.getInstance().getSensitivity();
        TextView tvSensitivity = (TextView) findViewById(R.id.tvSensitivity);
        if (sensitivity != null && sensitivity.length() > 0 && BTData.isDeviceConnected()) {
            if (tvSensitivity != null) {
                setRobotoTypeface((TextView) findViewById(R.id.tvSensitivity), true);
                tvSensitivity.setText(sensitivity);
            }
        } else {
            setRobotoTypeface(tvSensitivity, false);
            tvSensitivity.setText("");
        }
    }

    /**
     * Routes taps by view id. The volume cases change only the in-memory value and redraw; they
     * send nothing to the device.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_trafficView:
                trafficViewOnOFFClick();
                break;

            case R.id.ll_car_finder:
                carFinderClick();
                break;

            case R.id.ll_alert_history:
                Toast.makeText(this,"Coming Soon",Toast.LENGTH_LONG).show();
                break;
            case R.id.ll_proximity:
                proximityRingStatusClick();
                break;
            case R.id.ll_sensitivity:
                setSensitivityClick();
                break;
            case R.id.tvIncreaseVolume:

                // Increment first, then check the bound. From 9 the value becomes 10 and the bar
                // redraws with every segment lit; from 10 it becomes 11, fails the check, is set
                // back to 10 and nothing is redrawn.
                volumeValue = volumeValue + 1;
                if (volumeValue < 11)
                    SetVolumeUI(volumeValue);
                else
                    volumeValue = 10;

                break;

            case R.id.tvDecreaseVolume:
                // Same pattern on the lower bound. From 1 the value becomes 0 and every segment
                // turns gray; from 0 it becomes -1 and is reset to 0 without a redraw.
                volumeValue = volumeValue - 1;
                if (volumeValue > -1)
                    SetVolumeUI(volumeValue);
                else
                    volumeValue = 0;
                break;
        }
    }

    /**
     * Clears the container and rebuilds every segment on each call. Segments with an index below
     * value are lit white and the rest are gray. For example, value 3 lights indices 0 to 2 and
     * leaves 3 to 9 gray, while value 10 lights all ten.
     */
    private void SetVolumeUI(int value) {
        llVolumeData.removeAllViews();
        for (int i = volumeMin; i <= volumeMax; i++) {

            View volumeRow = LayoutInflater.from(this).inflate(R.layout.row_volume_view, null);
            // A width of 0 with weight 0.1 makes the ten segments share the container width
            // equally.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);

            // setMargins takes pixels, so the gaps between segments do not scale with screen
            // density.
            layoutParam.setMargins(0, 3, 5, 3);
            volumeRow.setLayoutParams(layoutParam);
            if (i < value) {
                // Each segment gets a drawable and then a tint of white or volume_grey, chosen by
                // whether its index is below value.
                Drawable bgShape = getResources().getDrawable(R.drawable.tools_volume_bg_white);
                volumeRow.setBackground(bgShape);
                DrawableCompat.setTint(bgShape, ContextCompat.getColor(this, R.color.white));
            } else {
                Drawable bgShape = getResources().getDrawable(R.drawable.tools_volume_bg_gray);
                volumeRow.setBackground(bgShape);
                DrawableCompat.setTint(bgShape, ContextCompat.getColor(this, R.color.volume_grey));
            }
            llVolumeData.addView(volumeRow);

        }
    }

    /**
     * Flips the stored traffic flag and the ON/OFF label. It also changes the live map layer
     * through the static MapViewActivity.map, but only when that reference is non-null; otherwise
     * only the flag and label change.
     */
    private void trafficViewOnOFFClick() {

        TextView switchButton = (TextView) findViewById(R.id.tvTrafficViewStatus);

        if (PersistentStoreHelper.getTrafficDisplayState() == false) {
            switchButton.setText(getResources().getText(R.string.ON));
            PersistentStoreHelper.storeTrafficDisplayState(true);
            if (MapViewActivity.map != null)
                MapViewActivity.map.setTrafficEnabled(true);
        } else {
            switchButton.setText(getResources().getText(R.string.OFF));
            PersistentStoreHelper.storeTrafficDisplayState(false);
            if (MapViewActivity.map != null)
                MapViewActivity.map.setTrafficEnabled(false);
        }

    }

    // non-detector settings: 0x6f is on, 0x66 is off
    private void carFinderClick() {
        int carFinderSetting = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name());
        TextView switchButton = (TextView) findViewById(R.id.tvCarFinder);
        if (carFinderSetting != 0x6f) {
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 0x6f);
            switchButton.setText(getResources().getText(R.string.ON));

            // Only switching on sends GUI_MAP_CAR_FINDER_ENABLED, through the application
            // context's LocalBroadcastManager; switching off just stores 0x66 and updates the
            // label.
            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name());
            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);

        } else {
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 0x66);
            switchButton.setText(getResources().getText(R.string.OFF));
        }
    }

    /**
     * Same on/off pattern as carFinderClick, but for PROXIMITY_RING_SETTING and
     * tvProximityRingStatus; turning it on sends the same GUI_MAP_CAR_FINDER_ENABLED broadcast.
     */
    private void proximityRingStatusClick() {
        int proximityRingSetting = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PROXIMITY_RING_SETTING.name());
        TextView proximityRingStatus = (TextView) findViewById(R.id.tvProximityRingStatus);
        if (proximityRingSetting != 0x6f) {
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.PROXIMITY_RING_SETTING.name(), 0x6f);
            proximityRingStatus.setText(getResources().getText(R.string.ON));

            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name());
            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);

        } else {
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.PROXIMITY_RING_SETTING.name(), 0x66);
            proximityRingStatus.setText(getResources().getText(R.string.OFF));
        }
    }

    /**
     * Moves the sensitivity on by one step. With no connection it shows a toast and a blank small
     * label. When isEscortDevice() is false it advances the stored city-mode value, and when it is
     * true it hands off to RadarSettingsManager.
     */
    private void setSensitivityClick() {
        TextView tvSensitivity = (TextView) findViewById(R.id.tvSensitivity);
        if (!BTData.isDeviceConnected()) {
            String noDevString = getString(R.string.no_dev);
            Toast.makeText(this, noDevString, Toast.LENGTH_LONG).show();
            setNoConnectedDeviceTextView(tvSensitivity);
            tvSensitivity.setText("");
        } else if (!BTData.isEscortDevice()) {
            if (DetectorData.isStrictiRAD()) {

                // The stored value is the screen's own record of the last mode sent. Each branch
                // that sends a packet stores the new value too, so the next tap moves on from
                // there.
                int cityModeSetting = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());

                // cycles low -> medium -> high -> auto -> low
                if (cityModeSetting == 109) {

                    setRobotoTypeface(tvSensitivity, true);
                    tvSensitivity.setText(getResources().getString(R.string.medium));

                    byte menuData[] = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 120);
                    BTManager.getInstance().write(menuData);
                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 120);
                    DetailedCityModeHelper.setLastSelectedCityMode(120);

                    boolean isVoiceEnabled = PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone));
                    if (isVoiceEnabled) {
                        AlertAudioManager.playSound(1, R.raw.medium_sensitivity, -1);
                    }
                } else if (cityModeSetting == 120) {
                    byte menuData[] = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 104);
                    BTManager.getInstance().write(menuData);
                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 104);

                    boolean isVoiceEnabled = PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone));
                    if (isVoiceEnabled) {
                        AlertAudioManager.playSound(1, R.raw.high_sensitivity, -1);
                    }
                    setRobotoTypeface(tvSensitivity, true);
                    tvSensitivity.setText(getResources().getString(R.string.high));
                    DetailedCityModeHelper.setLastSelectedCityMode(104);
                } else if (cityModeSetting == 104) {
                    DetailedCityModeHelper.setSensitivityAuto(false);

                    setRobotoTypeface(tvSensitivity, true);
                    tvSensitivity.setText(getResources().getString(R.string.voice_auto));

                    boolean isVoiceEnabled = PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone));
                    if (isVoiceEnabled) {
                        AlertAudioManager.playSound(1, R.raw.auto, -1);
                    }
                } else if (cityModeSetting == 72 || cityModeSetting == 67 || cityModeSetting == 77) {

                    byte menuData[] = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 109);
                    BTManager.getInstance().write(menuData);

                    setRobotoTypeface(tvSensitivity, true);
                    tvSensitivity.setText(getResources().getString(R.string.low));
                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 109);
                    DetailedCityModeHelper.setLastSelectedCityMode(109);

                    boolean isVoiceEnabled = PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone));
                    if (isVoiceEnabled) {
                        AlertAudioManager.playSound(1, R.raw.low_sensitivity, -1);
                    }
                }
            } else {
                int cityModeSetting = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
                // On these devices 104 is labelled highway, so a tap leaves highway: 9200 models
                // go to auto through the helper, and other models go to city.
                if (cityModeSetting == 104) {
                    if (DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()) {
                        DetailedCityModeHelper.setAutoCityHW();
                        setRobotoTypeface(tvSensitivity, true);
                        tvSensitivity.setText(getResources().getString(R.string.voice_auto));
                    } else {

                        // Models whose number contains the 900, 950 or 7800 identifier pass false
                        // to setCityMode, and all other models pass true.
                        if (DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_900_IDENTIFIER)
                                || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_950_IDENTIFIER)
                                || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)) {
                            DetailedCityModeHelper.setCityMode(false);
                        } else {
                            DetailedCityModeHelper.setCityMode(true);
                        }
                        boolean isVoiceEnabled = PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone));
                        if (isVoiceEnabled) {
                            PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
                            AlertAudioManager.playSound(1, R.raw.voice_city, -1);
                        }

                        // Uses the last selected city mode unless it equals the
                        // UNKNOWN_OR_NEVER_SET ordinal, in which case 120 is used. For example, a
                        // never-set history sends and stores 120, while a history of 109 sends and
                        // stores 109.
                        int detectorCityMode = DetailedCityModeHelper.getLastSelectedCityMode();
                        int menuSettingToUse = 120;
                        if (detectorCityMode != ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal()) {
                            menuSettingToUse = detectorCityMode;
                        }
                        byte menuData[] = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), menuSettingToUse);
                        BTManager.getInstance().write(menuData);

                        setRobotoTypeface(tvSensitivity, true);
                        tvSensitivity.setText(getResources().getString(R.string.city));
                        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), menuSettingToUse);
                    }
                } else if (cityModeSetting != 72 && cityModeSetting != 67) {
                    byte menuData[] = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 104);
                    BTManager.getInstance().write(menuData);

                    setRobotoTypeface(tvSensitivity, true);
                    tvSensitivity.setText(getResources().getString(R.string.highway));

                    boolean isVoiceEnabled = PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone));
                    if (isVoiceEnabled) {
                        AlertAudioManager.playSound(1, R.raw.voice_highway, -1);
                    }
                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 104);
                } else {
                    DetailedCityModeHelper.setCityMode(false);
                    int lastSelectedCityMode = DetailedCityModeHelper.getLastSelectedCityMode();
                    if (lastSelectedCityMode == ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal()) {
                        lastSelectedCityMode = 120;
                    }
                    byte menuData[] = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), lastSelectedCityMode);
                    BTManager.getInstance().write(menuData);

                    setRobotoTypeface(tvSensitivity, true);
                    tvSensitivity.setText(getResources().getString(R.string.city));
                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), lastSelectedCityMode);

                    boolean isVoiceEnabled = PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone));
                    if (isVoiceEnabled) {
                        if (lastSelectedCityMode == 120) {
                            AlertAudioManager.playSound(1, R.raw.voice_city, -1);
                        } else if (lastSelectedCityMode == 109) {
                            AlertAudioManager.playSound(1, R.raw.voice_city_max, -1);
                        }
                    }
                }
            }
        } else if (BTData.isEscortDevice()) {
            // Uses the static service instance; if the service is not running the tap is dropped
            // and the label is left unchanged here.
            RadarService mRadarService = RadarService.mRadarService;
            if (mRadarService != null) {
                RadarSettingsManager.getInstance().sensitivityRoll(mRadarService);
            }
        }
    }

    /**
     * Fills one row's status from stored state, with one case per row id, and never talks to the
     * device. Ids with no case here are left unchanged.
     */
    private void setData(int id) {
        switch (id) {
            case R.id.ll_CarBattery:
                TextView voltageTV = (TextView) findViewById(R.id.tvCarBatteryVoltage);
                voltageTV.setText(getHeaderText());
                break;
            case R.id.ll_trafficView:
                TextView switchButton = (TextView) findViewById(R.id.tvTrafficViewStatus);
                // The label follows the stored traffic flag, so it stays in step with
                // trafficViewOnOFFClick, which reads and writes the same flag.
                if (PersistentStoreHelper.getTrafficDisplayState())
                    switchButton.setText(getResources().getText(R.string.ON));
                else
                    switchButton.setText(getResources().getText(R.string.OFF));
                break;
            case R.id.ll_car_finder:
                TextView switchButtonStatus = (TextView) findViewById(R.id.tvCarFinder);
                int carFinderSetting = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name());
                // Only 0x6f shows ON; every other stored value, including an unset one, shows OFF.
                if (carFinderSetting == 0x6f)
                    switchButtonStatus.setText(getResources().getText(R.string.ON));
                else
                    switchButtonStatus.setText(getResources().getText(R.string.OFF));
                break;
            case R.id.ll_volume:
                // volume show
                SetVolumeUI(volumeValue);
                break;
            case R.id.ll_proximity:
                TextView proximityRingStatus = (TextView) findViewById(R.id.tvProximityRingStatus);
                int proximityRingStatusSetting = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PROXIMITY_RING_SETTING.name());
                if (proximityRingStatusSetting == 0x6f)
                    proximityRingStatus.setText(getResources().getText(R.string.ON));
                else
                    proximityRingStatus.setText(getResources().getText(R.string.OFF));
                break;
            case R.id.ll_sensitivity:
                setSensitivityValue();
                break;

        }
    }

    /**
     * Returns a placeholder when there is no connection or the model is a CDR or strict 9200
     * model. Otherwise it joins the reported voltage, a space and the volts string; a reading of
     * 12.6, for instance, becomes "12.6 " followed by that string.
     */
    private String getHeaderText() {
        String toRet;

        if (!BTData.isDeviceConnected() || DetectorData.isCDRModel() || DetectorData.isStrict9200Model()) {
            toRet = "  --    ";
        } else {
            String sBatteryVoltage = String.valueOf(DetectorData.getBatteryVoltage());
            toRet = sBatteryVoltage + " " + getString(R.string.volts);

        }

        return toRet;
    }

    /**
     * Maps the stored city-mode value to a label without sending anything. With no connection it
     * uses the small bold style and blank text. For CDR and CB radio models it only makes the view
     * visible and leaves the text unchanged.
     */
    private void setSensitivityValue() {
        TextView tvSensitivity = (TextView) findViewById(R.id.tvSensitivity);
        tvSensitivity.setVisibility(View.VISIBLE);

        if (!BTData.isDeviceConnected()) {
            setNoConnectedDeviceTextView(tvSensitivity);
            tvSensitivity.setText("");
        } else if (!DetectorData.isCDRModel() && !DetectorData.isCBRadioModel()) {
            int cityModeSetting = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
            // Non-iRAD devices label 104 as highway; the isCDRModel and isCBRadioModel checks
            // repeat the ones in the enclosing condition.
            if (cityModeSetting == 104 && !DetectorData.isCDRModel() && !DetectorData.isCBRadioModel() && !DetectorData.isStrictiRAD()) {
                setRobotoTypeface(tvSensitivity, true);
                tvSensitivity.setText(getResources().getString(R.string.highway));
            } else if (DetectorData.isStrictiRAD() && BTData.isDeviceConnected()) {
                if (cityModeSetting == 104) {
                    setRobotoTypeface(tvSensitivity, true);
                    tvSensitivity.setText(getResources().getString(R.string.high));
                } else if (cityModeSetting == 120 || cityModeSetting == 109) {
                    setRobotoTypeface(tvSensitivity, true);
                    if (cityModeSetting == 109) {
                        tvSensitivity.setText(getResources().getString(R.string.low));
                    } else {
                        tvSensitivity.setText(getResources().getString(R.string.medium));
                    }
                } else if (cityModeSetting == 72 || cityModeSetting == 67 || cityModeSetting == 77) {
                    // label should say AUTO
                    setRobotoTypeface(tvSensitivity, true);
                    tvSensitivity.setText(getResources().getString(R.string.voice_auto));
                } else {
                    // any other value is shown as low
                    setRobotoTypeface(tvSensitivity, true);
                    tvSensitivity.setText(getResources().getString(R.string.low));
                }
            } else {
                // 9200 models label 120 and 109 as city and 72 or 67 as auto. Any other value,
                // such as 77, leaves the text unchanged; models that are not 9200 always show
                // city.
                if (DetectorData.isStrict9200Model() && BTData.isDeviceConnected()) {
                    if (cityModeSetting == 120 || cityModeSetting == 109) {
                        setRobotoTypeface(tvSensitivity, true);
                        tvSensitivity.setText(getResources().getString(R.string.city));
                    } else if (cityModeSetting == 72 || cityModeSetting == 67) {
                        // label should say AUTO
                        setRobotoTypeface(tvSensitivity, true);
                        tvSensitivity.setText(getResources().getString(R.string.voice_auto));
                    }
                } else {
                    setRobotoTypeface(tvSensitivity, true);
                    tvSensitivity.setText(getResources().getString(R.string.city));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Refreshing after registering picks up any connection or sensitivity change that happened
        // while the screen was paused.
        super.onResume();
        // The receivers are registered on every resume and unregistered in onPause.
        registerReciver();
        refreshSensitivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both unregistrations share one try block. An exception from the first call is swallowed,
        // so the second call is skipped whenever the first one throws.
        try {
            unregisterReceiver(mBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBluetoothReceiver);
        } catch (Exception e) {
            //Exception throws if not registered. it's fine if not registered
        }
    }

    /**
     * Bold also forces the size to 30dp, but normal weight leaves the size as it is. A view
     * switched from bold to normal therefore stays at 30dp, and one styled by
     * setNoConnectedDeviceTextView stays at 8dp until it is made bold again.
     */
    void setRobotoTypeface(TextView textView, boolean isBold) {
        if (isBold) {
            textView.setTypeface(TypefaceManager.typeface_roboto_regular(this), Typeface.BOLD);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f);
        } else {
            textView.setTypeface(TypefaceManager.typeface_roboto_regular(this), Typeface.NORMAL);
        }
    }

    /**
     * Used for the sensitivity view while no device is connected; the next bold call through
     * setRobotoTypeface puts the size back to 30dp.
     */
    void setNoConnectedDeviceTextView(TextView textView) {
        textView.setTypeface(TypefaceManager.typeface_roboto_regular(this), Typeface.BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
    }

}
