/*
 * Shows the detector and app settings screen for a Bluetooth radar detector, turning each user
 * choice into a stored value and, for detector settings, a menu packet sent through BTManager.
 * InitializeControl inflates the layout and tags rows, toggles and info buttons with setting names
 * in their content description. It also wires the seek bars, then calls setSettings and
 * setSettingsUser, which read PersistentStoreHelper and show, hide and highlight controls per
 * detector model. Those two refreshes run again on resume and whenever a local broadcast reports a
 * connection change or new settings from the detector. onClick is the single click dispatcher:
 * info buttons open a text dialog, plain toggles store app-side flags, and the remaining buttons
 * send packets. The content-description tags are shared state, because the recursive finders
 * locate views by them, so a tag must equal its enum name exactly.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.custom.MyToggleButton;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.RadarBandEnable;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

import java.util.Arrays;

/**
 * Keeps every control as a field so the refresh methods and onClick can repaint backgrounds
 * directly. InitializeControl reassigns all of them each time it runs, so the fields only point at
 * live views after it has run at least once, and a configuration change replaces them all.
 */
public class iRadarSettingsAct extends Activity {


    private final static String TAG = "RadarAlertSettings";

    /**
     * These two values equal the range the auto city/highway speed bar covers: its progress runs
     * 0..80 and every read and write adds or subtracts 20, giving 20..100.
     */
    private    final int MAX = 100, MIN = 20;

    /**
     * Fetched once when the activity object is built. The receiver is registered and unregistered
     * on this same instance's LocalBroadcastManager, and onPause/onResume use it to report
     * foreground and background state.
     */
    private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    /**
     * Two alternative city-filter panels: one holds the City X / X+K / X+K+Ka / Max buttons, the
     * other holds the Low/Medium/High/Auto sensitivity buttons. In each city-mode branch, the
     * refresh code shows one panel and hides the other.
     */
    RelativeLayout  relDetailedCityLayout = null,  relDetailedSensitivityLayout = null;
    TableRow   TableRowX = null,
            TableRowK = null, TableRowKa = null, TableRowKu = null, TableRowVg2 = null,
            TableRowPop = null, TableRowSafety = null, TableRowCarVoltage = null,
            TableRowFDM =null, TableRowQuietDrive=null ;
   TableRow TableRowSpeedBasedMute =null,TableRowDetail=null;

    /**
     * Segmented choices have no checked state of their own. The selected segment is shown only by
     * swapping its background to a *_on drawable and its siblings to *_off, so every handler that
     * picks a segment must also reset all of its siblings, or two segments will look selected.
     */
    private Button  btnCity = null,
            btnCityX = null,
            btnCityXAndK = null,
            btnCityXAndKAndKA = null,
            btnCityMax = null,
            btnHighway = null,
            btnAutoRadar = null,
            btnOn = null,
            btnFDMoff = null,
            btnAdvanced= null,
            btnMore = null,
            btnLess =null,
            btnSenLow = null,
            btnSenMedium =null,
            btnSenHigh =null,
            btnSenAuto =null ;

    /**
     * Detector-side toggles of the MyToggleButton subclass, matched by findMyToggleButton through
     * their setting name. onClick changes a stored value for only one of them, speed-based mute;
     * the checked state of the others is painted by setSettings from stored values.
     */
    private MyToggleButton tgbXBand = null, tgbKBand = null,tgbKuBand = null, tgbKaBand = null, tgbVG2 = null,
            tgbPOP = null, tgbSafetyAlert = null, tgbLowCarVoltage = null,
            tgbSpeedBasedMute =null, tgbQuietDrive=null;

    /**
     * Each info button's content description is the key that showInfoDialog switches on. onClick
     * treats every ImageButton it receives as an info button, so a non-info ImageButton routed to
     * onClick would open a dialog.
     */
    private ImageButton imgInfoCityHwy = null, imgInfoXBand = null,
            imgInfoKBand = null,imgInfoKuBand = null, imgInfoKaBand = null,
            imgInfoVG2 = null,imgInfoPOP = null,imgInfoFDM =null,
            imgInfoAlertDetail=null,
            imgInfoSafetyAlert = null,imgInfoLowCarVoltage = null,
            imgInfoSpeedBasedMute =null, imgQuietDrive=null;

    private TextView tvFiltering = null;
    /**
     * sbSpeedValue stores speed minus 20 as its progress; sbSpeedBaseValue stores the mute speed
     * itself, with no offset.
     */
    private SeekBar sbSpeedValue = null, sbSpeedBaseValue =null;
    private LinearLayout llSpeedBar = null, llSpeedBasedMuteBar =null;
    private TextView tvSpeedValue = null, tvSpeedBaseValue =null;
    private LayoutInflater inflater = null;
    /**
     * Holds the "no device" overlay after the first alertDialog call. onClick inflates the overlay
     * only while this is null and afterwards just makes the existing view visible again.
     */
    private View tmpView = null;
    private TableRow TableRowSeek = null, TableRowAutoPhone = null, TableRowScreenColor = null,
            TableRowSmartPower = null, TableRowAlertTone =null, TableRowAutoMute = null,
            TableRowNewSmartPower = null, TableRowDispTimer =null ,TableRowPOPVisualAlerts = null, TableRowPOPAudioAlerts = null,
            TableRowAutoLaunch = null ;

    private Button  btnVoice = null, btnTone = null, btnAutoUser = null, btnPhone = null, btnRed = null,
            btnOrange = null, btnGreen = null, btnBlue = null, btnWhite = null, btnMulti = null,
            btn1 = null , btn3 = null, btnOffUser = null, btn30Min = null, btn60Min = null,
            btn90Min = null, btnSPoff = null;
    private MyToggleButton tgbAutoMute = null, tgbSmartPower = null;
    /**
     * Plain ToggleButtons carry app-side flags. onClick stores 111 when checked and 102 when
     * unchecked under the toggle's NonDetectorSettings name, and setSettingsUser reads the same
     * name back through findToggleButton to restore the checked state.
     */
    private ToggleButton tgbAutoLaunch = null, tgbDisableAutoLock = null , tgbSharedUserLocations = null,
            tgbBackgroundActivity = null,tgbPopVisualAlerts =null,tgbPlayAudioAlerts = null;

    private ImageButton imgInfoiradar_phone_auto_info = null,
            imgInfoDispTimer = null, imgInfoDetectorVol = null,
            imgInfoiradar_alert_tone_infobutton = null,imgInfoAutoMute = null,
            imgInfoNewSmartPower = null,
            imgInfoSmartPower = null,
            imgInfoDisableAutoLock = null,
            imgInfoScreenColor = null,
            imgAutoLaunch = null, imgBackgroundActivity = null,
            imgInfoSharedLocations = null;
    /**
     * Close button inside the overlay; it is looked up again each time alertDialog inflates a new
     * overlay.
     */
    private ImageButton alertCloseButton = null;
    private SeekBar sbVolumeValue = null;
    private TextView tvDispTimer;

    /**
     * The receiver's handler calls setSettings, which dereferences the view fields, so
     * InitializeControl has to run before the receiver is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitializeControl();
        // The receiver listens for app exit, connect/disconnect, city-mode updates reported by the
        // detector, new settings received over Bluetooth, and map availability changes.
        IntentFilter intentFilter2 = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        intentFilter2.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        intentFilter2.addAction(ConstantCodes.CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name());
        intentFilter2.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        intentFilter2.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
        intentFilter2.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
        // Registered on the application-wide LocalBroadcastManager, not the activity. onDestroy
        // must unregister on the same instance, or the receiver keeps a reference to this finished
        // activity.
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter2);
    }



    /**
     * Runs from onCreate and again on every configuration change, so it rebuilds everything from
     * scratch. setContentView replaces the view tree, every field is looked up again, and every
     * listener is attached again. At the end, both refresh methods paint stored values onto the
     * new views. A new control added to the layout must be bound here, not in onCreate, or it will
     * point at a dead view after rotation.
     */
    private void InitializeControl() {
        Logger.d(TAG, "InitializeControl");

        setContentView(R.layout.act_iradar_settings);
        relDetailedCityLayout = (RelativeLayout)findViewById(R.id.relDetailedCityModeLayout);
        ((ImageView) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        relDetailedSensitivityLayout = (RelativeLayout)findViewById(R.id.relDetailedSensitivityLayout);
        relDetailedSensitivityLayout.setIgnoreGravity(View.GONE);


        // The Quiet Drive row, toggle and info button all reuse the VG2 setting name. Stored VG2
        // values and the VG2 info key therefore drive both features, and showInfoDialog picks the
        // Quiet Drive or VG2 text by detector model.
        TableRowQuietDrive =(TableRow) findViewById(R.id.TableRowQuietDrive);
        TableRowQuietDrive.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());
        // Each band row is tagged with its DetectorSettings enum name. The loops in setSettings
        // and setSettingsUser find the row through findTableRowToHide with that name and hide or
        // show it.
        TableRowX = (TableRow) findViewById(R.id.TableRowX);
        TableRowX.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name());
        TableRowK = (TableRow) findViewById(R.id.TableRowK);
        TableRowK.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name());
        TableRowKa = (TableRow) findViewById(R.id.TableRowKa);
        TableRowKa.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());
        TableRowKu = (TableRow) findViewById(R.id.TableRowKu);
        TableRowKu.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());
        TableRowVg2 = (TableRow) findViewById(R.id.TableRowVg2);
        TableRowVg2.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());

        TableRowPop = (TableRow) findViewById(R.id.TableRowPop);
        TableRowPop.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name());
        TableRowSafety = (TableRow) findViewById(R.id.TableRowSafety);
        TableRowSafety.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());
        TableRowCarVoltage = (TableRow) findViewById(R.id.TableRowCarVoltage);
        TableRowCarVoltage.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
        // The speed-based mute row and the FDM row below reuse the voltage-warning name already on
        // the car-voltage row. findTableRowToHide returns the first match in layout order, so the
        // generic loops reach only one of these rows. setSettings sets TableRowFDM and
        // TableRowSpeedBasedMute visibility explicitly after its loop for that reason.
        TableRowSpeedBasedMute = (TableRow)findViewById(R.id.TableRowSpeedBasedMute);
        TableRowSpeedBasedMute.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
        TableRowFDM = (TableRow) findViewById(R.id.TableRowFDM);
        TableRowFDM.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
        // Starts hidden; setSettings makes it visible only for the 9200 model when the device is
        // connected.
        TableRowFDM.setVisibility(View.GONE);
        TableRowDetail = (TableRow) findViewById(R.id.TableRowDetail);
        TableRowDetail.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name());
        // Starts hidden; setSettings shows the alert-detail row only for strict iRAD detectors.
        TableRowDetail.setVisibility(View.GONE);
        btnCity = (Button)findViewById(R.id.btnCity);
        btnCityX = (Button)findViewById(R.id.btnCityX);
        btnCityXAndK = (Button)findViewById(R.id.btnCityXAndK);
        btnCityXAndKAndKA = (Button)findViewById(R.id.btnCityXAndKAndKA);
        btnCityMax = (Button)findViewById(R.id.btnCityMax);
        btnHighway = (Button)findViewById(R.id.btnHighway);
        btnAutoRadar = (Button)findViewById(R.id.btnAuto);
        btnMore = (Button)findViewById(R.id.btnMore);
        btnLess = (Button)findViewById(R.id.btnLess);
        btnSenLow = (Button)findViewById(R.id.btnSenLow);
        btnSenMedium = (Button)findViewById(R.id.btnSenMedium);
        btnSenHigh = (Button)findViewById(R.id.btnSenHigh);
        btnSenAuto = (Button)findViewById(R.id.btnSenAuto);
        tvFiltering =(TextView) findViewById(R.id.tvFiltering);

        // frequency display mode options
        btnOn = (Button)findViewById(R.id.btnFDMon);
        btnFDMoff = (Button)findViewById(R.id.btnFDMoff);
        btnAdvanced= (Button)findViewById(R.id.btnFDMadv);

        // This toggle shares the VG2 name with tgbVG2. findMyToggleButton returns whichever of the
        // two comes first in the layout, so only that one gets its checked state from the VG2 loop
        // pass.
        tgbQuietDrive = (MyToggleButton)findViewById(R.id.tgbQuietDrive);
        tgbQuietDrive.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());
        tgbXBand = (MyToggleButton)findViewById(R.id.tgbXBand);
        tgbXBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name());
        tgbKBand = (MyToggleButton)findViewById(R.id.tgbKBand);
        tgbKBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name());
        tgbKuBand = (MyToggleButton)findViewById(R.id.tgbKuBand);
        tgbKuBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());
        tgbKaBand = (MyToggleButton)findViewById(R.id.tgbKaBand);
        tgbKaBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());
        tgbVG2 = (MyToggleButton)findViewById(R.id.tgbVG2);
        tgbVG2.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());
        tgbPOP = (MyToggleButton)findViewById(R.id.tgbPOP);
        tgbPOP.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name());
        tgbSafetyAlert = (MyToggleButton)findViewById(R.id.tgbSafetyAlert);
        tgbSafetyAlert.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());
        tgbLowCarVoltage = (MyToggleButton)findViewById(R.id.tgbLowCarVoltage);
        tgbLowCarVoltage.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
        tgbSpeedBasedMute =(MyToggleButton) findViewById(R.id.tgbSpeedBasedMute);
        // Tagged with a NonDetectorSettings name, but because it is a MyToggleButton,
        // findToggleButton skips it. The non-detector loop in setSettingsUser therefore never
        // restores it; setSettings sets its checked state directly from SPEED_BASED_MUTE.
        tgbSpeedBasedMute.setContentDescription(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name());


        imgInfoCityHwy = (ImageButton)findViewById(R.id.iradar_city_hwy_infobutton);
        imgInfoCityHwy.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
        imgQuietDrive = (ImageButton)findViewById(R.id.iradar_quiet_drive_info_button);
        imgQuietDrive.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());
        imgInfoXBand = (ImageButton)findViewById(R.id.iradar_xband_infobutton);
        imgInfoXBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name());
        imgInfoKBand = (ImageButton)findViewById(R.id.iradar_kband_infobutton);
        imgInfoKBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name());
        imgInfoKuBand = (ImageButton)findViewById(R.id.iradar_kuband_infobutton);
        imgInfoKuBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name());
        imgInfoKaBand = (ImageButton)findViewById(R.id.iradar_kaband_infobutton);
        imgInfoKaBand.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name());
        imgInfoVG2 = (ImageButton)findViewById(R.id.iradar_vg2_infobutton);
        imgInfoVG2.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name());
        imgInfoAlertDetail  = (ImageButton) findViewById(R.id.iradar_alert_detail_infobutton);
        imgInfoAlertDetail.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name());
        imgInfoPOP = (ImageButton)findViewById(R.id.iradar_pop_infobutton);
        imgInfoPOP.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name());
        imgInfoSafetyAlert = (ImageButton)findViewById(R.id.iradar_safetyalert_infobutton);
        imgInfoSafetyAlert.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name());
        imgInfoLowCarVoltage = (ImageButton)findViewById(R.id.iradar_lowcarvaltage_infobutton);
        imgInfoLowCarVoltage.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());
        imgInfoSpeedBasedMute =(ImageButton)findViewById(R.id.iradar_speedbasedmute_infobutton);
        imgInfoSpeedBasedMute.setContentDescription(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name());
        // Tagged with the voltage-warning name because, on the 9200, that setting id carries the
        // frequency display mode. showInfoDialog shows the FDM text for that model and the voltage
        // text otherwise.
        imgInfoFDM = (ImageButton)findViewById(R.id.iradar_FDM_info_button);
        imgInfoFDM.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name());


        llSpeedBar =(LinearLayout) findViewById(R.id.llAuto);
        sbSpeedValue=(SeekBar)findViewById(R.id.speedSeekBar);
        // Max 80 plus the fixed +20 offset maps the bar to 20..100. A stored speed of 55 sets
        // progress 35, and the label reads "55" plus the unit string.
        sbSpeedValue.setMax(80);

        int speed = PersistentStoreHelper.getAutoCityHWSpeedValue();
        // A stored speed below 20 would give negative progress, which SeekBar clamps to 0, so the
        // bar would show 20 while the label still shows the stored value.
        sbSpeedValue.setProgress(speed - 20);
        tvSpeedValue = (TextView)findViewById(R.id.speed_value);
        tvSpeedValue.setText(speed + " " + PersistentStoreHelper.getSpeedUnits());


        sbSpeedValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sliderA, int value, boolean isUser) {

                // The label follows every drag step, adding the offset back: progress 45 shows 65.
                tvSpeedValue.setText((value + 20) + " " + PersistentStoreHelper.getSpeedUnits());

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The value is written only when the finger lifts, so dragging does not store
                // every intermediate speed. Progress 60 stores 80.
                PersistentStoreHelper.setAutoCityHWSpeedValue(sbSpeedValue.getProgress() + 20);
            }
        });

        // speed based mute bar
        llSpeedBasedMuteBar =(LinearLayout) findViewById(R.id.llSpeedBasedMute);
        sbSpeedBaseValue=(SeekBar)findViewById(R.id.speedBasedMuteSeekBar);
        // The speed-based mute bar has no offset: progress 0..100 is the mute speed itself, and
        // the stored value is used directly as progress.
        sbSpeedBaseValue.setMax(100);
        int value = PersistentStoreHelper.getSpeedBasedMuteValue();
        sbSpeedBaseValue.setProgress(value);
        tvSpeedBaseValue = (TextView)findViewById(R.id.speed_base_value);
        tvSpeedBaseValue.setText( value + " " +PersistentStoreHelper.getSpeedBasedMuteUnits());
        sbSpeedBaseValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sliderA, int value, boolean isUser) {

                tvSpeedBaseValue.setText(value + " " + PersistentStoreHelper.getSpeedUnits());

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Stored on release only, mirroring the auto-speed bar. The change reaches the
                // detector only later, through CobraLocationManager, which onClick calls when the
                // mute toggle flips.
                PersistentStoreHelper.setSpeedBasedMuteValue(sbSpeedBaseValue.getProgress());
            }
        });

        // Both speed bars are hidden up front for every model that is not the 9200 or another
        // iRad. setSettings re-shows the mute bar only for those two families, and only while the
        // stored mute flag is 111.
        if(!showSpeedBasedControls()) {
            llSpeedBar.setVisibility(View.GONE);
            llSpeedBasedMuteBar.setVisibility(View.GONE);
        }



        TableRowSeek = (TableRow) findViewById(R.id.TableRowSeek);
        TableRowSeek.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name());
        TableRowSmartPower =(TableRow) findViewById(R.id.TableRowSmartPower);
        TableRowSmartPower.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
        TableRowNewSmartPower =(TableRow) findViewById(R.id.TableRowNewSmartPower);
        TableRowNewSmartPower.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
        TableRowAlertTone =(TableRow) findViewById(R.id.TableRowAlertTone);
        TableRowAlertTone.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());
        TableRowAutoMute = (TableRow)findViewById(R.id.TableRowAutoMute);
        TableRowAutoMute.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name());
        TableRowPOPVisualAlerts = (TableRow)findViewById(R.id.TableRowPOPVisualAlerts);
        TableRowPOPAudioAlerts = (TableRow)findViewById(R.id.TableRowPOPAudioAlerts);
        TableRowScreenColor = (TableRow) findViewById(R.id.TableRowScreenColor);
        TableRowScreenColor.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
        TableRowDispTimer = (TableRow) findViewById(R.id.TableRowDispTimer);
        // Uses a literal key instead of an enum name; the same string is the key of
        // imgInfoDispTimer and of a branch in showInfoDialog. The row starts hidden, and
        // setSettings shows it only when its loop reaches the MIX_INFO setting with a nonzero
        // stored value.
        TableRowDispTimer.setContentDescription("DETECTOR_TIMER_INFO");
        TableRowDispTimer.setVisibility(View.GONE);

        TableRowAutoLaunch = (TableRow)findViewById(R.id.TableRowAutoLaunch);


        btnVoice = (Button) findViewById(R.id.btnVoice);
        btnTone = (Button) findViewById(R.id.btnTone);
        btnAutoUser = (Button) findViewById(R.id.btnAutoUser);
        btnPhone = (Button) findViewById(R.id.btnPhone);
        btnRed = (Button) findViewById(R.id.btnRed);
        btnOrange =(Button) findViewById(R.id.btnOrange);
        btnGreen =(Button)findViewById(R.id.btnGreen);
        btnBlue =(Button)findViewById(R.id.btnBlue);
        btnWhite =(Button)findViewById(R.id.btnWhite);
        btnMulti =(Button)findViewById(R.id.btnMulti);


        tvDispTimer =(TextView) findViewById(R.id.tvDispTimer);
        // The same model test selects the screen-saver text in showInfoDialog, so the label and
        // the help text agree.
        if(DetectorData.isStrict9200Model() || DetectorData.isiRadOther())
            tvDispTimer.setText(getString(R.string.screen_saver));

        btn1 =(Button) findViewById(R.id.btn1);
        btn3 =(Button)findViewById(R.id.btn3);
        btnOffUser =(Button) findViewById(R.id.btnOff);

        btn30Min =(Button)findViewById(R.id.btn30Min);
        btn60Min =(Button) findViewById(R.id.btn60Min);
        btn90Min =(Button) findViewById(R.id.btn90Min);
        btnSPoff =(Button) findViewById(R.id.btnSPOff);


        tgbSmartPower = (MyToggleButton)findViewById(R.id.tgbSmartPower);
        tgbSmartPower.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
        tgbAutoMute = (MyToggleButton)findViewById(R.id.tgbAutoMute);
        tgbAutoMute.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name());
        tgbDisableAutoLock =(ToggleButton) findViewById(R.id.tgbDisableAutoLock);
        tgbDisableAutoLock.setContentDescription(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name());
        tgbSharedUserLocations = (ToggleButton)findViewById(R.id.tgbSharedUserLocations);
        tgbSharedUserLocations.setContentDescription(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name());
        tgbAutoLaunch = (ToggleButton)findViewById(R.id.tgbAutoLaunch);
        tgbAutoLaunch.setContentDescription(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name());
        tgbBackgroundActivity = (ToggleButton)findViewById(R.id.tgbBackgroundActivity);
        tgbBackgroundActivity.setContentDescription(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name());
        tgbPopVisualAlerts = (ToggleButton)findViewById(R.id.tgbPOPVisualAlerts);
        tgbPopVisualAlerts.setContentDescription(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name());
        tgbPlayAudioAlerts = (ToggleButton)findViewById(R.id.tgbPlayAudioAlerts);
        tgbPlayAudioAlerts.setContentDescription(ConstantCodes.NonDetectorSettings.PLAY_AUDIO_ALERTS.name());

        imgInfoiradar_alert_tone_infobutton  = (ImageButton) findViewById(R.id.iradar_alert_tone_infobutton);
        imgInfoiradar_alert_tone_infobutton.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());


        imgInfoiradar_phone_auto_info = (ImageButton) findViewById(R.id.iradar_phone_auto_info);
        // No branch in showInfoDialog compares against this key, so this button's dialog shows the
        // R.string.dummyString text.
        imgInfoiradar_phone_auto_info.setContentDescription("ALERT_AUDIO_KEY");


        imgInfoAutoMute = (ImageButton) findViewById(R.id.iradar_auto_mute_infobutton);
        imgInfoAutoMute.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name());

        // Only the smart-power info button that fits the connected model is bound; the other field
        // keeps whatever it held before, which is null on the first run. Nothing else in this
        // class reads either field.
        if(DetectorData.isStrict9200Model()) {
            imgInfoNewSmartPower= (ImageButton) findViewById(R.id.iradar_disp_new_smart_power_button);
            imgInfoNewSmartPower.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
        } else {
            imgInfoSmartPower = (ImageButton) findViewById(R.id.iradar_smart_power_infobutton);
            imgInfoSmartPower.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
        }
        imgInfoDisableAutoLock  = (ImageButton) findViewById(R.id.iradar_disable_auto_lock_infobutton);
        imgInfoDisableAutoLock.setContentDescription(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name());
        imgInfoSharedLocations  = (ImageButton) findViewById(R.id.iradar_Shared_user_locations_info_button);
        imgInfoSharedLocations.setContentDescription(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name());
        imgAutoLaunch = (ImageButton) findViewById(R.id.iradar_Auto_launch_info_button);
        imgAutoLaunch.setContentDescription(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name());
        imgBackgroundActivity = (ImageButton) findViewById(R.id.iradar_background_activity_info_button);
        imgBackgroundActivity.setContentDescription(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name());

        imgInfoScreenColor = (ImageButton) findViewById(R.id.iradar_color_theme_info_button);
        imgInfoScreenColor.setContentDescription("DETECTOR_THEME_INFO");
        imgInfoDispTimer = (ImageButton) findViewById(R.id.iradar_disp_timer_info_button);
        imgInfoDispTimer.setContentDescription("DETECTOR_TIMER_INFO");

        imgInfoDetectorVol = (ImageButton)findViewById(R.id.iradar_detector_volume_info);
        imgInfoDetectorVol.setContentDescription(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name());
        sbVolumeValue=(SeekBar) findViewById(R.id.detector_volume_value);
        // The 9200 volume range is 0..5; other models keep the maximum set in the layout.
        // setSettings restores progress as the stored value minus 48, so the stored value must
        // stay within 48 plus this range.
        if(DetectorData.isStrict9200Model())
            sbVolumeValue.setMax(5);
        sbVolumeValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sliderA, int value, boolean isUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Without a connection, the drag is not sent or stored and only the overlay
                // appears; the bar keeps the dragged position until the next refresh.
                if (!BTData.isDeviceConnected()) {
                    alertDialog();
                } else {
                    // The detector value is progress plus 48, and the same number is stored:
                    // progress 3 sends and stores 51. setSettings subtracts 48 again when it
                    // restores the bar.
                    byte[] packet = PacketProcessing.constructMenuModePacket(118, seekBar.getProgress() + 48);
                    BTManager.getInstance().write(packet);
                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name(), seekBar.getProgress() + 48);
                    String strVoice = PersistentStoreHelper.getVoiceModeSetting();
                    CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
                    // The level is previewed on the phone only when alert audio is routed to the
                    // phone: progress 7 plays tone_on, 0 plays the volume clip, and any other
                    // level plays tone_off.
                    if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone))) {
                        if (seekBar.getProgress() == 7) {
                            AlertAudioManager.playSound(1, R.raw.tone_on, -1);
                        } else if (seekBar.getProgress() == 0)
                            AlertAudioManager.playSound(1, R.raw.volume, -1);
                        else
                            AlertAudioManager.playSound(1, R.raw.tone_off, -1);
                    }
                }
            }
        });
        // Both refreshes run after every view is bound. setSettings paints detector rows and mode
        // buttons; setSettingsUser paints voice, smart power and app flags. Where both touch the
        // same row, the later call wins.
        setSettings();
        setSettingsUser();
    }




    /**
     * True only for the 9200 and other iRad families. The same test gates the speed-bar visibility
     * in InitializeControl, the mute toggle in onClick, and the mute row in setSettings.
     */
    private boolean showSpeedBasedControls() {
        if(DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) {
            return  true;
        }

        return false;
    }


    /**
     * Has the public void (View) shape that Android's layout onClick attribute calls. Order
     * matters here. Info buttons and plain toggles are handled first and return, so they work with
     * no device connected. The voice, audio-route, theme, timer and smart-power buttons run next
     * and write their packets before any connection check. Only then does the method stop when
     * disconnected or on CDR/CB models; after that come the speed-mute toggle and the city, FDM,
     * detail and sensitivity buttons.
     */
    public void onClick(View v) {

        boolean isInfoButton = v instanceof ImageButton;
        if (isInfoButton) {
            // Appending "" turns the CharSequence into a String; a missing description becomes
            // "null", which matches no branch, so the dialog shows the default text.
            final String infoValueToShow = v.getContentDescription() + "";
            showInfoDialog(infoValueToShow);
            return;
        }else if(v instanceof ToggleButton && !(v instanceof MyToggleButton)){
            ToggleButton toggle = (ToggleButton) v;
            // Checked is stored as 111 and unchecked as 102 under the toggle's content
            // description. That description must equal a NonDetectorSettings name, or
            // setSettingsUser will not find the stored value again.
            int status = (toggle).isChecked() ? 111 : 102;
            PersistentStoreHelper.setNonDetectorSetting((String) v.getContentDescription(), status);
            // The auto-lock hold is taken or released at once. onPause/onResume release and retake
            // it again around every visit to this screen.
            if (v == tgbDisableAutoLock) {
                if (tgbDisableAutoLock.isChecked()) {
                    WakeLockManager.getInstance().registerDisableAutoLock();

                } else {
                    WakeLockManager.getInstance().unRegisterDisableAutoLock();
                }
            } else if (v == tgbSharedUserLocations) {
                // Either state of the shared-locations toggle sends a registration request; the
                // new flag has already been stored above, before the request.
                TLTServerHelper.getInstance().ClientRegistrationRequest();

            } else if (v != tgbPlayAudioAlerts && v != tgbPopVisualAlerts) {

                // Background activity and auto launch repaint the detector rows with setSettings.
                // The audio and visual alert toggles are excluded and trigger no repaint.
                if (v == tgbBackgroundActivity) {
                    Logger.i(TAG, "CL: onClick : tgbBackgroundActivity ");
                    setSettings();
                } else  if (v == tgbAutoLaunch) {
                    Logger.i(TAG, "CL: onClick : tgbAutoLaunch ");
                    setSettings();
                }

            }

            // Casting 111 gives 'o' and casting 102 gives 'f', the two characters playSound
            // compares against and sends as the command payload.
            playSound((char) status);
            return;
        } else if (v instanceof Button) {
            if (v == btnVoice) {
                // Highlights voice, sends the VOICE_MODE packet with 118 and stores 118.
                // setSettingsUser highlights voice when the stored value is 0x76, which is 118, so
                // the stored value restores this highlight later.
                btnVoice.setBackgroundResource(R.drawable.left_on);
                btnTone.setBackgroundResource(R.drawable.right_off);
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.getSetting(), 118);
                BTManager.getInstance().write(packet);
                String strVoice = PersistentStoreHelper.getVoiceModeSetting();
                CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
                // Previews only when alert audio is routed to the phone; the audio-route choice is
                // read from its stored string.
                if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone)))
                    AlertAudioManager.playSound(1, R.raw.voice_voice_alert, -1);
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name(), 118);

            } else if (v == btnTone) {
                // Same flow as the voice choice with 116, which is 0x74, the value setSettingsUser
                // maps back to the tone highlight.
                btnVoice.setBackgroundResource(R.drawable.left_off);
                btnTone.setBackgroundResource(R.drawable.right_on);
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.getSetting(), 116);
                BTManager.getInstance().write(packet);
                String strVoice = PersistentStoreHelper.getVoiceModeSetting();
                CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
                if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone)))
                    AlertAudioManager.playSound(1, R.raw.voice_tone_alert, -1);
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name(), 116);
            } else if (v == btnAutoUser) {
                // The audio route is an app-side choice stored as the localized string itself, and
                // no packet is sent. Every preview check in this class compares the stored string
                // with R.string.voice_phone, so a string mismatch silences all previews.
                PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
                btnAutoUser.setBackgroundResource(R.drawable.left_on);
                btnPhone.setBackgroundResource(R.drawable.right_off);
            } else if (v == btnPhone) {
                PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_phone));
                btnAutoUser.setBackgroundResource(R.drawable.left_off);
                btnPhone.setBackgroundResource(R.drawable.right_on);
            } else if (v == btnRed) {
                int themeVal = 1;
                // setDetectorThemeSetting returns the value that is actually sent, which may
                // differ from the tapped id. The highlight still uses the tapped id (1 red, 2
                // orange, 3 green, 4 blue, 5 white, 7 multi), which are the cases setColorButton
                // handles.
                themeVal = PersistentStoreHelper.setDetectorThemeSetting(themeVal);
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), themeVal);
                BTManager.getInstance().write(packet);
                setColorButton(1);
            } else if (v == btnOrange) {
                int themeVal = 2;
                themeVal = PersistentStoreHelper.setDetectorThemeSetting(themeVal);
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), themeVal);
                BTManager.getInstance().write(packet);
                setColorButton(2);
            } else if (v == btnGreen) {
                int themeVal = 3;
                themeVal = PersistentStoreHelper.setDetectorThemeSetting(themeVal);
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), themeVal);
                BTManager.getInstance().write(packet);
                setColorButton(3);
            } else if (v == btnBlue) {
                int themeVal = 4;
                themeVal = PersistentStoreHelper.setDetectorThemeSetting(themeVal);
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), themeVal);
                BTManager.getInstance().write(packet);
                setColorButton(4);
            } else if (v == btnWhite) {
                int themeVal = 5;
                themeVal = PersistentStoreHelper.setDetectorThemeSetting(themeVal);
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), themeVal);
                BTManager.getInstance().write(packet);
                setColorButton(5);
            } else if (v == btnMulti) {
                int themeVal = 7;
                themeVal = PersistentStoreHelper.setDetectorThemeSetting(themeVal);
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), themeVal);
                BTManager.getInstance().write(packet);
                setColorButton(7);
            } else if (v == btn1) {
                int tempValue = 1;
                // The stored timer choice is 1, 2 or 3 for these three buttons. Strict iRAD
                // detectors are sent the fixed values 0x03, 0x05 and 0x07 instead of the returned
                // value. The highlight always uses 1..3, the same range setSettings reads back
                // through getDetectorTimerSetting.
                tempValue = PersistentStoreHelper.setDetectorTimerSetting(tempValue);
                byte[] packet;

                if (DetectorData.isStrictiRAD()) {
                    packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), 0x03);
                } else {
                    packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), tempValue);
                }
                BTManager.getInstance().write(packet);
                Logger.d(TAG, "pck for 1 min SS: " + Arrays.toString(packet));
                setTimerButton(1);
            } else if (v == btn3) {
                int tempValue = 2;
                tempValue = PersistentStoreHelper.setDetectorTimerSetting(tempValue);
                byte[] packet;
                if (DetectorData.isStrictiRAD()) {
                    packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), 0x05);
                } else {
                    packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), tempValue);

                }
                BTManager.getInstance().write(packet);
                Logger.d(TAG, "pck for 3 min SS: " + Arrays.toString(packet));
                setTimerButton(2);
            } else if (v == btnOffUser) {
                int tempValue = 3;
                tempValue = PersistentStoreHelper.setDetectorTimerSetting(tempValue);
                byte[] packet;
                if (DetectorData.isStrictiRAD()) {
                    packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), 0x07); // off
                } else {
                    packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.getSetting(), tempValue); // off
                }
                Logger.d(TAG, "pck for off SS: " + Arrays.toString(packet));
                BTManager.getInstance().write(packet);
                setTimerButton(3);

            } else if (v == btn30Min) {
                // Smart power is passed in minutes, and 0 means off; setSmartPower stores it,
                // sends it and highlights it.
                setSmartPower(30);
            } else if (v == btn60Min) {
                setSmartPower(60);
            } else if (v == btn90Min) {
                setSmartPower(90);
            } else if (v == btnSPoff) {
                setSmartPower(0);
            }

        }

        isInfoButton = v instanceof ImageButton;
        if (isInfoButton) {
            final String infoValueToShow = v.getContentDescription() + "";
            showInfoDialog(infoValueToShow);
            return;
        }

        Logger.d(TAG, "CL: onClick, BTData.isDeviceConnected() = " + BTData.isDeviceConnected());
        // The first disconnected click inflates the overlay; later ones re-show the same view
        // instead of stacking a new copy.
        if (!BTData.isDeviceConnected()) {
            if (tmpView == null || tmpView.getParent() == null) {
                alertDialog();
                return;
            } else {
                tmpView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // CDR and CB radio models have no detector settings to change here
        if (DetectorData.isCDRModel() || DetectorData.isCBRadioModel()) {
            return;
        }


        // Among detector toggles, only speed-based mute is handled: it flips the stored flag
        // between 111 and 102, shows or hides its bar, and then asks CobraLocationManager to push
        // the speed settings to the detector. Other detector toggles fall to the return without
        // storing anything.
        if (v instanceof MyToggleButton) {

            if (v == tgbSpeedBasedMute && showSpeedBasedControls()) {
                int status = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name());
                if (status == 111) {
                    PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name(), 102);
                    llSpeedBasedMuteBar.setVisibility(View.GONE);
                } else {
                    PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name(), 111);
                    llSpeedBasedMuteBar.setVisibility(View.VISIBLE);
                }

                CobraLocationManager.getInstance().updateSpeedBasedSettingsToDetector();
            }

            return;
        }

        if (v instanceof Button) {
            // Atom, 7800 and 9200 models show the city sub-mode panel and hide the speed bar. The
            // 9200 highlights City itself within its three-segment control, other models call
            // setCityMode(false), and all of them then restore the last saved sub-mode highlight.
            // Remaining models call setCityMode(true) and show no panel.
            if (v == btnCity) {

                Logger.i("DetailedCityModeHelper", "btnCity pressed on alert settings");

                if (DetectorData.isAtomModel() || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER) || DetectorData.isStrict9200Model()) {
                    llSpeedBar.setVisibility(View.GONE); // for hiding
                    relDetailedCityLayout.setVisibility(View.VISIBLE);
                    if (DetectorData.isStrict9200Model()) {
                        btnCity.setBackgroundResource(R.drawable.left_on);
                        btnHighway.setBackgroundResource(R.drawable.middle_off);
                        btnAutoRadar.setBackgroundResource(R.drawable.right_off);
                    } else {
                        DetailedCityModeHelper.setCityMode(false);
                    }
                    DetailedCityModeHelper.setCityModeToLastSaved(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                } else {
                    DetailedCityModeHelper.setCityMode(true);
                }


                String strVoice = PersistentStoreHelper.getVoiceModeSetting();
                CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
                if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone))) {
                    // On the 9200, the preview follows the last selected city mode. When it was
                    // never set, 0x78 is assumed: 0x78 plays voice_city, 0x6d plays
                    // voice_city_max, and any other value plays nothing.
                    if (DetectorData.isStrict9200Model()) {
                        int tempSetting = DetailedCityModeHelper.getLastSelectedCityMode();
                        if (tempSetting == ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal()) {
                            tempSetting = 0x78;
                        }
                        if (tempSetting == 0x78) {
                            AlertAudioManager.playSound(1, R.raw.voice_city, -1);
                        } else if (tempSetting == 0x6d) {
                            AlertAudioManager.playSound(1, R.raw.voice_city_max, -1);
                        }

                    } else {
                        AlertAudioManager.playSound(1, R.raw.voice_city, -1);
                    }
                }

            } else if (v == btnHighway) {
                // Highway hides both the city panel and the speed bar before the helper stores the
                // mode. setHighwayBtnOff(false) then highlights Highway and turns Auto off.
                relDetailedCityLayout.setVisibility(View.GONE);
                llSpeedBar.setVisibility(View.GONE); // for hiding

                DetailedCityModeHelper.setHighwaymode(btnCity, btnHighway);

                String strVoice = PersistentStoreHelper.getVoiceModeSetting();
                CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
                if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone)))
                    AlertAudioManager.playSound(1, R.raw.voice_highway, -1);
                setHighwayBtnOff(false);

            } else if (v == btnAutoRadar) {
                // When the stored city mode is already 0x48 or 0x43, the values setSettings treats
                // as auto, the UI is left unchanged. Otherwise the panels are hidden, the bar
                // values are refreshed and Auto is highlighted. setAutoCityHW is called in both
                // cases.
                if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 0x48 || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 0x43) {
                } else {
                    relDetailedCityLayout.setVisibility(View.GONE);
                    llSpeedBar.setVisibility(View.GONE); // for hiding
                    showAutoHighWayBar();
                    btnCity.setBackgroundResource(R.drawable.left_off);
                    btnHighway.setBackgroundResource(R.drawable.middle_off);
                    btnAutoRadar.setBackgroundResource(R.drawable.right_on);
                }
                DetailedCityModeHelper.setAutoCityHW();

            } else if (v == btnCityX) {
                // The helper stores the sub-mode and repaints the four sub-mode buttons. The 9200
                // previews with the generic city clip, because its panel has no X-only wording.
                DetailedCityModeHelper.setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                if (DetectorData.isStrict9200Model()) {
                    playSoundForSetting(R.raw.voice_city);
                } else {
                    playSoundForSetting(R.raw.voice_city_x);
                }
            } else if (v == btnCityXAndK) {
                DetailedCityModeHelper.setCityModeXandK(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                playSoundForSetting(R.raw.voice_city_x_k);
            } else if (v == btnCityXAndKAndKA) {
                DetailedCityModeHelper.setCityModeXandKandKa(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                playSoundForSetting(R.raw.voice_city_x_k_ka);
            } else if (v == btnCityMax) {
                DetailedCityModeHelper.setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                playSoundForSetting(R.raw.voice_city_max);
            } else if (v == btnOn) {
                // Frequency display mode travels under the voltage-warning setting id: On sends
                // 111, Off 102 and Advanced 97. These equal 0x6f, 0x66 and 0x61, so setFDMbtn and
                // playSoundForFDMSetting receive the same value that was stored; Advanced plays no
                // preview.
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), 111);
                BTManager.getInstance().write(packet);
                playSoundForFDMSetting(0x6f);
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 111);
                setFDMbtn(0x6f);

            } else if (v == btnFDMoff) {
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), 102);
                BTManager.getInstance().write(packet);
                playSoundForFDMSetting(0x66);
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 102);
                setFDMbtn(0x66);

            } else if (v == btnAdvanced) {
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.getSetting(), 97);
                BTManager.getInstance().write(packet);
                playSoundForFDMSetting(0x61);
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name(), 97);
                setFDMbtn(0x61);

            } else if (v == btnMore) {

                // More detail sends and stores 1, and Less sends and stores 0. setSettings exempts
                // DETAIL_INFO from its zero-means-unsupported rule, so a stored 0 still leaves the
                // row shown.
                btnMore.setBackgroundResource(R.drawable.left_on);
                btnLess.setBackgroundResource(R.drawable.right_off);
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.getSetting(), 1);
                BTManager.getInstance().write(packet);
                String strVoice = PersistentStoreHelper.getVoiceModeSetting();
                CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
                if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone)))
                    AlertAudioManager.playSound(1, R.raw.more_details, -1);

                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name(), 1);

            }  else if (v == btnLess) {

                btnLess.setBackgroundResource(R.drawable.right_on);
                btnMore.setBackgroundResource(R.drawable.left_off);
                byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.getSetting(), 0);
                BTManager.getInstance().write(packet);
                String strVoice = PersistentStoreHelper.getVoiceModeSetting();
                CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
                if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone)))
                    AlertAudioManager.playSound(1, R.raw.less_details, -1);
                PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name(),0);

            } else if (v == btnSenAuto) {

                // Auto sensitivity shows the sensitivity panel, hides the city panel and speed
                // bar, highlights Auto and then stores the choice through
                // setSensitivityAuto(false).
                if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 0x48 || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 0x43 || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) != 0x4d) {
                    relDetailedCityLayout.setVisibility(View.GONE);// for hiding
                    relDetailedSensitivityLayout.setVisibility(View.VISIBLE);// for Showing
                    llSpeedBar.setVisibility(View.GONE); // for hiding
                    btnSenLow.setBackgroundResource(R.drawable.left_off);
                    btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                    btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                    btnSenAuto.setBackgroundResource(R.drawable.right_on);
                    playSoundForSetting(R.raw.auto);
                    DetailedCityModeHelper.setSensitivityAuto(false);

                }


            } else if (v== btnSenHigh) {

                // High sensitivity reuses the highway helper, passing btnCity and btnHighway even
                // though setSettings hides both on iRAD. That helper stores the same value that
                // setSettings later maps back to High.
                relDetailedCityLayout.setVisibility(View.GONE);// for hiding
                relDetailedSensitivityLayout.setVisibility(View.VISIBLE);// for Showing
                llSpeedBar.setVisibility(View.GONE); // for hiding
                btnSenLow.setBackgroundResource(R.drawable.left_off);
                btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                btnSenHigh.setBackgroundResource(R.drawable.middle_on);
                btnSenAuto.setBackgroundResource(R.drawable.right_off);
                DetailedCityModeHelper.setHighwaymode(btnCity, btnHighway);

                String strVoice = PersistentStoreHelper.getVoiceModeSetting();
                CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
                if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone)))
                    AlertAudioManager.playSound(1, R.raw.high_sensitivity, -1);
                setHighwayBtnOff(false);

            } else if (v== btnSenLow) {
                // Low sensitivity reuses the City Max helper; setSettings maps the stored 0x6d
                // back to the Low highlight on iRAD.
                relDetailedCityLayout.setVisibility(View.GONE);// for hiding
                relDetailedSensitivityLayout.setVisibility(View.VISIBLE);// for Showing
                llSpeedBar.setVisibility(View.GONE); // for hiding
                btnSenLow.setBackgroundResource(R.drawable.left_on);
                btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                btnSenAuto.setBackgroundResource(R.drawable.right_off);
                DetailedCityModeHelper.setCityModeMax(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);

                String strVoice = PersistentStoreHelper.getVoiceModeSetting();
                CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
                if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone)))
                    AlertAudioManager.playSound(1, R.raw.low_sensitivity, -1);


            } else if (v== btnSenMedium) {

                // Medium reuses the City X helper; setSettings maps 0x78 to Medium. The preview is
                // voice_city on a 9200 that is not iRAD, medium_sensitivity on iRAD, and
                // voice_city_x otherwise.
                relDetailedCityLayout.setVisibility(View.GONE);// for hiding
                relDetailedSensitivityLayout.setVisibility(View.VISIBLE);// for Showing
                llSpeedBar.setVisibility(View.GONE); // for hiding
                btnSenLow.setBackgroundResource(R.drawable.left_off);
                btnSenMedium.setBackgroundResource(R.drawable.middle_on);
                btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                btnSenAuto.setBackgroundResource(R.drawable.right_off);
                DetailedCityModeHelper.setCityModeX(btnCityX, btnCityXAndK, btnCityXAndKAndKA, btnCityMax);
                if (DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()) {
                    playSoundForSetting(R.raw.voice_city);
                } else if (DetectorData.isStrictiRAD()) {
                    playSoundForSetting(R.raw.medium_sensitivity);
                } else {
                    playSoundForSetting(R.raw.voice_city_x);
                }
            }
        }

    }

    /**
     * Maps a stored FDM value to one highlighted segment: 0x61 is Advanced, 0x6f is On, and any
     * other value, including 0x66 and an unset 0, highlights Off.
     */
    private void setFDMbtn(int val) {

        switch (val) {
            case 0x61:
                btnOn.setBackgroundResource(R.drawable.middle_off);
                btnFDMoff.setBackgroundResource(R.drawable.middle_off);
                btnAdvanced.setBackgroundResource(R.drawable.middle_on);
                break;

            case 0x6f:
                btnOn.setBackgroundResource(R.drawable.middle_on);
                btnFDMoff.setBackgroundResource(R.drawable.middle_off);
                btnAdvanced.setBackgroundResource(R.drawable.middle_off);
                break;

            default:
                btnOn.setBackgroundResource(R.drawable.middle_off);
                btnFDMoff.setBackgroundResource(R.drawable.middle_on);
                btnAdvanced.setBackgroundResource(R.drawable.middle_off);
                break;
        }

    }



    /**
     * Repaints detector-setting rows from the store. When disconnected or on CDR/CB, every nested
     * ViewGroup is made visible, every detector toggle is unchecked, and model-specific rows are
     * hidden. When connected, the loop visits each DetectorSettings name: a stored 0 hides the
     * row, a nonzero value shows it subject to model rules, and the city, voltage, detail and mix
     * entries also paint their buttons. Model rules after the loop then override per-row results,
     * so a visibility rule must be placed after the loop to take effect.
     */
    private void setSettings() {
        Logger.d(TAG, "setSettings");
        LinearLayout act_settingsscrollView = findViewById(R.id.iRadarAlertSettingsRootView);
        // Clickability is reset on every call because the CDR/CB branch turns it off. Without this
        // reset, the band toggles would stay dead after switching to another model.
        tgbXBand.setClickable(true);
        tgbKBand.setClickable(true);
        tgbKaBand.setClickable(true);
        // Car voltage starts visible; the block at the end of this method makes the final choice
        // for every connection state.
        TableRowCarVoltage.setVisibility(View.VISIBLE);

        if (!BTData.isDeviceConnected() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel()){
            // No supported iRadar unit is connected: show the settings screen with all toggles off.
            showAllViews(act_settingsscrollView);
            // Toggles are found by enum name through the layout tree, so a toggle whose
            // description differs from its enum name keeps its old checked state.
            for (CommunicationProtocol.DetectorSettings detectorSettings : CommunicationProtocol.DetectorSettings.values()) {
                MyToggleButton settings = findMyToggleButton(act_settingsscrollView, detectorSettings.name());
                if (settings != null)
                    settings.setChecked(false);
            }
    
            TableRowVg2.setVisibility(View.GONE);
            TableRowKu.setVisibility(View.GONE);
            TableRowPop.setVisibility(View.GONE);
            TableRowSafety.setVisibility(View.GONE);
            relDetailedCityLayout.setVisibility(View.GONE);// for hiding
            relDetailedSensitivityLayout.setVisibility(View.GONE);// for hiding
            TableRowSpeedBasedMute.setVisibility(View.GONE);
            TableRowDetail.setVisibility(View.GONE);
            TableRowFDM.setVisibility(View.GONE);
            llSpeedBasedMuteBar.setVisibility(View.GONE);
            llSpeedBar.setVisibility(View.GONE);
            
            if (DetectorData.isCDRModel() || DetectorData.isCBRadioModel()) {
                relDetailedCityLayout.setVisibility(View.GONE);
                tgbXBand.setClickable(false);
                tgbKBand.setClickable(false);
                tgbKaBand.setClickable(false);
                btnCity.setBackgroundResource(R.drawable.left_off);
                setHighwayBtnOff(true);
                llSpeedBar.setVisibility(View.GONE);
            }
        } else {

            for (CommunicationProtocol.DetectorSettings detectorSettings : CommunicationProtocol.DetectorSettings.values()) {
                Logger.d("SettingValues", "setting is " + detectorSettings);
                // A missing row is normal here: not every enum name has a tagged row, so every use
                // below checks for null.
                TableRow isTableRowToHide = findTableRowToHide(act_settingsscrollView, detectorSettings.name());
                // setting with value zero is not supported in current detector
                if ((PersistentStoreHelper.getDetectorSetting(detectorSettings.name()) == 0
                        && !detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name()))) {
                    Logger.d(TAG, "detector setting never set");
                    // A stored value of 0 hides the row, except for DETAIL_INFO, where 0 is the
                    // valid "less detail" choice.
                    if (isTableRowToHide != null)
                        isTableRowToHide.setVisibility(View.GONE);

                    // For Escort devices, band rows are re-shown only if RadarSettingsManager
                    // reports the band as supported, and their toggles take that manager's value.
                    // Ka is asked twice, so when both Ka entries are supported, the superwide
                    // value is the one tgbKaBand keeps. Other rows are hidden.
                    if (isTableRowToHide != null && BTData.getBtDevice() != null && BTData.isEscortDevice()) {
                        if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name())) {
                            BandRadarEscort("X_BAND", isTableRowToHide);
                        } else if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name())) {
                            BandRadarEscort("K_BAND", isTableRowToHide);
                        } else if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())) {
                            BandRadarEscort("KA_BAND", isTableRowToHide);
                            BandRadarEscort("KA_BAND_SUPERWIDE", isTableRowToHide);
                        } else
                            isTableRowToHide.setVisibility(View.GONE);
                    }

                } else {
                    if (isTableRowToHide != null) {
                        // VG2 is hidden on Atom, 9200, CDR and CB unless the unit is strict iRAD.
                        // Detail, VG2 and voltage rows are shown only on strict iRAD; every other
                        // row with a nonzero value is shown.
                        if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name()) && !DetectorData.isStrictiRAD()
                                && (DetectorData.isAtomModel() || DetectorData.isStrict9200Model()
                                || DetectorData.isCDRModel() || DetectorData.isCBRadioModel())) {
                            isTableRowToHide.setVisibility(View.GONE);
                        } else if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())
                                || detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name())
                                || detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name())) {
                            if (DetectorData.isStrictiRAD())
                                isTableRowToHide.setVisibility(View.VISIBLE);
                            else
                                isTableRowToHide.setVisibility(View.GONE);
                        } else
                            isTableRowToHide.setVisibility(View.VISIBLE);

                        // This Escort check runs after the visibility choice above, so on Escort
                        // devices every non-band row ends hidden, whatever that choice was.
                        if (isTableRowToHide != null && BTData.getBtDevice() != null && BTData.isEscortDevice()) {
                            if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name())) {
                                BandRadarEscort("X_BAND", isTableRowToHide);
                            } else if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name())) {
                                BandRadarEscort("K_BAND", isTableRowToHide);
                            } else if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())) {
                                BandRadarEscort("KA_BAND", isTableRowToHide);
                                BandRadarEscort("KA_BAND_SUPERWIDE", isTableRowToHide);
                            } else
                                isTableRowToHide.setVisibility(View.GONE);
                        }

                    }
                    MyToggleButton settings = findMyToggleButton(act_settingsscrollView, detectorSettings.name());
                    // A toggle is checked only when the stored value is 0x6F, which is 111, the
                    // same on-code plain toggles use. A setting whose protocol id is 0x66 skips
                    // this and falls to the else-if chain.
                    if (settings != null && detectorSettings.getSetting() != 0x66) {
                        if (PersistentStoreHelper.getDetectorSetting(detectorSettings.name()) == 0x6F)
                            settings.setChecked(true);
                        else
                            settings.setChecked(false);

                    } else if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name())) {
                        // The stored city-filter value selects both the panel and the highlighted
                        // segment. Values outside the ones handled below leave the buttons as they
                        // were.
                        int cityFilterSetting = PersistentStoreHelper.getDetectorSetting(detectorSettings.name());

                        if(DetectorData.isAtomModel() || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER) || DetectorData.isStrictiRAD()) {
                            if(DetectorData.isStrictiRAD()){
                                // Strict iRAD units replace City/Highway/Auto with the sensitivity
                                // panel: 0x78 maps to Medium, 0x68 to High, 0x6d to Low, and 0x48,
                                // 0x43 or 0x4d to Auto.
                                btnCity.setVisibility(View.GONE);
                                btnHighway.setVisibility(View.GONE);
                                btnAutoRadar.setVisibility(View.GONE);


                                relDetailedCityLayout.setVisibility(View.GONE);// for hiding
                                relDetailedSensitivityLayout.setVisibility(View.VISIBLE);// for Showing

                                if(cityFilterSetting == 0x78 || cityFilterSetting == 0x78) {
                                    Logger.d(TAG, "Sensitivity Medium ON");
                                    btnSenLow.setBackgroundResource(R.drawable.left_off);
                                    btnSenMedium.setBackgroundResource(R.drawable.middle_on);
                                    btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                                    btnSenAuto.setBackgroundResource(R.drawable.right_off);
                                    setHighwayBtnOff(false);
                                    llSpeedBar.setVisibility(View.GONE); // for hiding

                                } else if (cityFilterSetting == 0x68) {
                                    Logger.d(TAG, "Sensitivity High ON");
                                    btnSenLow.setBackgroundResource(R.drawable.left_off);
                                    btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                                    btnSenHigh.setBackgroundResource(R.drawable.middle_on);
                                    btnSenAuto.setBackgroundResource(R.drawable.right_off);
                                    setHighwayBtnOff(false);
                                    llSpeedBar.setVisibility(View.GONE); // for hiding
                                } else if(cityFilterSetting == 0x6d) {
                                    Logger.d(TAG, "Sensitivity Low ON");
                                    llSpeedBar.setVisibility(View.GONE); // for hiding
                                    btnSenLow.setBackgroundResource(R.drawable.left_on);
                                    btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                                    btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                                    btnSenAuto.setBackgroundResource(R.drawable.right_off);
                                    // With Low selected, setHighwayBtnOff(true) paints the hidden
                                    // highway segment off, unlike the Medium and High branches,
                                    // which paint it on.
                                    setHighwayBtnOff(true);
                                } else if (cityFilterSetting == 0x48 || cityFilterSetting == 0x43 || cityFilterSetting == 0x4d) {
                                    Logger.d(TAG, "Sensitivity Auto ON");
                                    llSpeedBar.setVisibility(View.GONE); // for hiding
                                    btnSenLow.setBackgroundResource(R.drawable.left_off);
                                    btnSenMedium.setBackgroundResource(R.drawable.middle_off);
                                    btnSenHigh.setBackgroundResource(R.drawable.middle_off);
                                    btnSenAuto.setBackgroundResource(R.drawable.right_on);
                                }

                            }else {
                                // Atom and 7800 units use the four-button city panel: 0x78 is X,
                                // 0x6b is X+K, 0x61 is X+K+Ka and 0x6d is Max. Each case shows the
                                // panel, highlights City and the matching sub-mode, and turns
                                // Highway off.
                                relDetailedSensitivityLayout.setVisibility(View.GONE); // for hiding
                                if (cityFilterSetting == 0x78 || cityFilterSetting == 0x78) {
                                    Logger.d(TAG, "City Mode Band X ON");
                                    relDetailedCityLayout.setVisibility(View.VISIBLE);// for Showing
                                    btnCity.setBackgroundResource(R.drawable.left_on);
                                    btnCityX.setBackgroundResource(R.drawable.left_on);
                                    btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                                    btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                                    btnCityMax.setBackgroundResource(R.drawable.right_off);
                                    setHighwayBtnOff(true);
                                } else if (cityFilterSetting == 0x6b) {
                                    Logger.d(TAG, "City Mode Bands X+K ON");
                                    relDetailedCityLayout.setVisibility(View.VISIBLE);// for Showing
                                    btnCity.setBackgroundResource(R.drawable.left_on);
                                    btnCityX.setBackgroundResource(R.drawable.left_off);
                                    btnCityXAndK.setBackgroundResource(R.drawable.middle_on);
                                    btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                                    btnCityMax.setBackgroundResource(R.drawable.right_off);
                                    setHighwayBtnOff(true);
                                } else if (cityFilterSetting == 0x61) {
                                    Logger.d(TAG, "City Mode Bands X+K+Ka ON");
                                    relDetailedCityLayout.setVisibility(View.VISIBLE);// for Showing
                                    btnCity.setBackgroundResource(R.drawable.left_on);
                                    btnCityX.setBackgroundResource(R.drawable.left_off);
                                    btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                                    btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_on);
                                    btnCityMax.setBackgroundResource(R.drawable.right_off);
                                    setHighwayBtnOff(true);
                                } else if (cityFilterSetting == 0x6d) {
                                    Logger.d(TAG, "City Mode MAX ON");
                                    relDetailedCityLayout.setVisibility(View.VISIBLE);// for Showing
                                    btnCity.setBackgroundResource(R.drawable.left_on);
                                    btnCityX.setBackgroundResource(R.drawable.left_off);
                                    btnCityXAndK.setBackgroundResource(R.drawable.middle_off);
                                    btnCityXAndKAndKA.setBackgroundResource(R.drawable.middle_off);
                                    btnCityMax.setBackgroundResource(R.drawable.right_on);
                                    setHighwayBtnOff(true);
                                }
                            }
                        }else {
                            // Remaining models get a two-choice panel: the X button is relabeled
                            // as plain City, the middle two are hidden, and 0x78 or 0x6d picks
                            // which end is lit.
                            relDetailedCityLayout.setVisibility(View.VISIBLE);
                            relDetailedSensitivityLayout.setVisibility(View.GONE);

                            btnCityX.setText(R.string.city);
                            btnCityXAndK.setVisibility(View.GONE);
                            btnCityXAndKAndKA.setVisibility(View.GONE);
                            btnCity.setBackgroundResource(R.drawable.left_on);

                            setHighwayBtnOff(true);
                            llSpeedBar.setVisibility(View.GONE); // for hiding
                            if(cityFilterSetting == 0x78) {
                                btnCityX.setBackgroundResource(R.drawable.left_on);
                                btnCityMax.setBackgroundResource(R.drawable.right_off);
                            } else if(cityFilterSetting == 0x6d) {

                                btnCityX.setBackgroundResource(R.drawable.left_off);
                                btnCityMax.setBackgroundResource(R.drawable.right_on);
                            }
                        }

                        // After the panel logic, 0x68 on a non-iRAD unit means Highway: City and
                        // the panel are turned off and Highway is lit.
                        if (cityFilterSetting == 0x68 && !DetectorData.isStrictiRAD()) {
                            Logger.d(TAG, "Highway Mode ON");
                            relDetailedCityLayout.setVisibility(View.GONE);// for hiding
                            btnCity.setBackgroundResource(R.drawable.left_off);
                            setHighwayBtnOff(false);
                            llSpeedBar.setVisibility(View.GONE); // for hiding
                        } else if ((cityFilterSetting == 0x48 || cityFilterSetting == 0x43)  && !DetectorData.isStrictiRAD()) {
                            Logger.d(TAG, "AUTO Highway Mode ON");
                            relDetailedCityLayout.setVisibility(View.GONE);// for hiding
                            btnCity.setBackgroundResource(R.drawable.left_off);
                            setHighwayBtnOff(true);
                            btnAutoRadar.setBackgroundResource(R.drawable.right_on);
                            llSpeedBar.setVisibility(View.GONE); // for hiding
                            showAutoHighWayBar();

                        }
                    } else if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name())) {
                        // On the 9200, this setting id drives the FDM row and its three buttons;
                        // other models show the car-voltage row instead.
                        if (DetectorData.isStrict9200Model()) {
                            TableRowFDM.setVisibility(View.VISIBLE);
                            setFDMbtn(PersistentStoreHelper.getDetectorSetting(detectorSettings.name()));
                        } else{
                            TableRowFDM.setVisibility(View.GONE);
                            TableRowCarVoltage.setVisibility(View.VISIBLE);
                        }

                    } else if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())) {
                        if (DetectorData.isStrictiRAD()) {
                            Logger.d(TAG, "DIR_MOB_IRAD_DETAIL_INFO :" + PersistentStoreHelper.getDetectorSetting(detectorSettings.name()));
                            // Only strict iRAD paints the detail buttons: stored 1 lights More and
                            // stored 0 lights Less.
                            if (PersistentStoreHelper.getDetectorSetting(detectorSettings.name()) == 1) {
                                btnMore.setBackgroundResource(R.drawable.left_on);
                                btnLess.setBackgroundResource(R.drawable.right_off);

                            } else if(PersistentStoreHelper.getDetectorSetting(detectorSettings.name()) == 0){
                                btnMore.setBackgroundResource(R.drawable.left_off);
                                btnLess.setBackgroundResource(R.drawable.right_on);
                            }
                        }
                    }else if(detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name())){
                        // A nonzero MIX_INFO value reveals the display-timer row; the timer
                        // highlight is read from its own stored key, which holds 1..3.
                        TableRowDispTimer.setVisibility(View.VISIBLE);
                        int tempValue  = PersistentStoreHelper.getDetectorTimerSetting();
                        Logger.d(TAG, "DIR_MOB_IRAD_MIX_INFO settingVal : " + tempValue);
                        setTimerButton(tempValue);
                    }
                }
            }

            if (DetectorData.isAtomModel() || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER) || DetectorData.isStrict9200Model()) {

            }else {
                // Models other than Atom, 7800 and 9200 never show the city sub-mode panel,
                // whatever the loop decided.
                relDetailedCityLayout.setVisibility(View.GONE);// for hiding

            }
            // POP and safety rows are hidden on 9200, other iRad and Atom, and VG2 on Atom, 9200
            // and strict iRAD, overriding the loop.
            if(DetectorData.isStrict9200Model() || DetectorData.isiRadOther() || DetectorData.isAtomModel()){
                TableRowPop.setVisibility(View.GONE);
                TableRowSafety.setVisibility(View.GONE);
            }
            if(DetectorData.isAtomModel() || DetectorData.isStrict9200Model() || DetectorData.isStrictiRAD()) {
                TableRowVg2.setVisibility(View.GONE);
            }

            // The FDM row ends visible only on a 9200 that is not strict iRAD, overriding the
            // voltage branch inside the loop.
            if((DetectorData.isStrict9200Model())&& !DetectorData.isStrictiRAD())
                TableRowFDM.setVisibility(View.VISIBLE);
            else
                TableRowFDM.setVisibility(View.GONE);

            if(DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) {
                TableRowSpeedBasedMute.setVisibility(View.VISIBLE);
                // The mute toggle and its bar follow the stored flag, where 111 means on. This is
                // the only place that restores the toggle, because findToggleButton skips
                // MyToggleButton views.
                int status = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name());
                if (status == 111) {
                    llSpeedBasedMuteBar.setVisibility(View.VISIBLE);
                    tgbSpeedBasedMute.setChecked(true);
                } else {
                    llSpeedBasedMuteBar.setVisibility(View.GONE);
                    tgbSpeedBasedMute.setChecked(false);
                }

            } else {
                TableRowSpeedBasedMute.setVisibility(View.GONE);

            }

            // for screen color setting
            if (DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER)) {
                // The color theme row is shown only for the 7800 identifier, highlighted from the
                // stored theme id.
                Logger.i(TAG, "CL: to get Theme Setting ");
                TableRowScreenColor.setVisibility(View.VISIBLE);
                setColorButton(PersistentStoreHelper.getDetectorThemeSetting());
            } else {
                TableRowScreenColor.setVisibility(View.GONE);
            }
            // for volume
            int volume_level = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name());
            Logger.i(TAG, "set volume from PS: " + Integer.toString(volume_level));
            // A stored volume of 0 hides the volume row. Otherwise 48 is subtracted to get the
            // progress: a stored 53 shows level 5.
            if (volume_level != 0) {
                sbVolumeValue.setProgress(volume_level - 48);
                Logger.i(TAG, "set volume on UI: " + Integer.toString(volume_level - 48));
                TableRowSeek.setVisibility(View.VISIBLE);
            } else {
                TableRowSeek.setVisibility(View.GONE);
            }
        }

        // Runs in both connection states: Quiet Drive is shown only for 9200 or strict iRAD. Car
        // voltage is hidden for CDR, CB and non-iRAD 9200, and made visible for strict iRAD; other
        // cases keep the earlier choice.
        if(!DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD()) {
            TableRowQuietDrive.setVisibility(View.GONE);
        } else {
            TableRowQuietDrive.setVisibility(View.VISIBLE);
        }

        if(DetectorData.isCDRModel() || DetectorData.isCBRadioModel() ||(DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD())){
            TableRowCarVoltage.setVisibility(View.GONE);
        }else{
            if(DetectorData.isStrictiRAD())
                TableRowCarVoltage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The argument true paints Highway as not selected. A 9200 has three segments, with Highway in
     * the middle and Auto at the right, always turned off here. Other models have two segments,
     * with Highway at the right end, and Auto is hidden.
     */
    private void setHighwayBtnOff(boolean val){
        if(DetectorData.isStrict9200Model()){
            if(val){
              btnHighway.setBackgroundResource(R.drawable.middle_off);
            } else {
                btnHighway.setBackgroundResource(R.drawable.middle_on);
            }
            btnAutoRadar.setBackgroundResource(R.drawable.right_off);
        } else {
            if (val) {
                btnHighway.setBackgroundResource(R.drawable.right_off);
            } else {
                btnHighway.setBackgroundResource(R.drawable.right_on);
            }
            btnAutoRadar.setVisibility(View.GONE);
        }
    }
    /**
     * The activity object survives a configuration change, so the receiver stays registered; only
     * the old view references are released and the whole view tree is rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MemoryCleanup.unbinreferences(iRadarSettingsAct.this, R.id.iRadarAlertSettingsRootView);
        InitializeControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must use the same LocalBroadcastManager instance as onCreate, or the receiver would
        // outlive the activity.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
        MemoryCleanup.unbinreferences(iRadarSettingsAct.this, R.id.iRadarAlertSettingsRootView);
         System.gc();
    }

    /**
     * Every key, including Back, goes to the default handling, so Back finishes the screen as
     * usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }



    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive");
            String action = intent.getAction();
            Logger.d(TAG, "CL: action = " + action);
            // Connection changes and new settings from the detector trigger a full repaint of both
            // sections. A disconnect repaints first and then closes the screen.
            if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()) ||
                    action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) ||
                    action.equals(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name()) ||
                    action.equals(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name()) ||
                    action.equals(ConstantCodes.CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name()) ||
                    action.equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())
            ) {
                setSettings();
                setSettingsUser();
                if(action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())){
                    finish();
                }
            } else if(action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())){
                // App exit closes this screen without repainting.
                finish();
            } else if (action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
            }
        }
    };



    @Override
    protected void onPause() {
        super.onPause();
        if (mainApp != null) {
            // The auto-lock hold is dropped whenever the screen leaves the foreground; onResume
            // takes it again unconditionally.
            WakeLockManager.getInstance().unRegisterDisableAutoLock();
            mainApp.setAppInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainApp != null) {
            WakeLockManager.getInstance().registerDisableAutoLock();
            mainApp.setAppInForeground();
        }
        // Repainting on resume shows changes made elsewhere while this screen was hidden.
        setSettings();
        setSettingsUser();
    }




    /**
     * Plays the clip only when alert audio is routed to the phone; otherwise it does nothing.
     */
    private void playSoundForSetting(int resId) {
        String strVoice = PersistentStoreHelper.getVoiceModeSetting();
        CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
        if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone)))
            AlertAudioManager.playSound(1, resId, -1);
    }

    /**
     * With phone audio, a stored voice mode of 0x76 selects voice clips and anything else selects
     * tone clips; 0x6f plays "on", 0x66 plays "off", and 0x61 (Advanced) plays nothing.
     */
    private void playSoundForFDMSetting(int status) {
        String strVoice = PersistentStoreHelper.getVoiceModeSetting();
        CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
        if (strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone))){
            if(PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 0x76){
                if (status == 0x6f)
                    AlertAudioManager.playSound(1, R.raw.voice_on, -1);
                else  if (status == 0x66)
                    AlertAudioManager.playSound(1, R.raw.voice_off, -1);

            } else {
                if (status == 0x6f)
                    AlertAudioManager.playSound(1, R.raw.tone_on, -1);
                else  if (status == 0x66)
                    AlertAudioManager.playSound(1, R.raw.tone_off, -1);
            }

        }
    }



    /**
     * Refreshes the speed bar and its label from the stored speed without changing visibility.
     * Both callers hide llSpeedBar just before, so only the values change. A stored 70 gives
     * progress 50.
     */
    private void showAutoHighWayBar() {
        int speed = PersistentStoreHelper.getAutoCityHWSpeedValue();
        sbSpeedValue.setProgress(speed - 20);
        tvSpeedValue = (TextView) findViewById(R.id.speed_value);
        tvSpeedValue.setText(speed + " " + PersistentStoreHelper.getSpeedUnits());
    }

    /**
     * Scans the band list for a supported CHECK entry whose type name equals the key. A match
     * shows the row and sets the band toggle to checked unless selectedValue is 0 or
     * Integer.MIN_VALUE. With no match, the row keeps whatever visibility the caller left, which
     * is GONE on the zero-value path.
     */
    void BandRadarEscort(String key, TableRow isTableRowToHide) {
        RadarBandEnable[] bandEnables;

        bandEnables = RadarSettingsManager.getInstance().getBandEnables();

        for (int i = 0; i < bandEnables.length; i++) {
            RadarBandEnable bandEnable = bandEnables[i];
            if (bandEnable != null && bandEnable.supported) {
                switch (bandEnable.type.getPreferenceType()) {
                    case CHECK:
                        if (bandEnable.type.name().equals(key)) {
                            boolean isChecked;
                            if (bandEnable.selectedValue == Integer.MIN_VALUE || bandEnable.selectedValue == 0) {
                                isChecked = false;
                            } else {
                                isChecked = true;
                            }


                            switch (bandEnable.type.name()) {
                                case "X_BAND":
                                    isTableRowToHide.setVisibility(View.VISIBLE);
                                    tgbXBand.setChecked(isChecked);
                                    break;

                                case "K_BAND":
                                    isTableRowToHide.setVisibility(View.VISIBLE);
                                    tgbKBand.setChecked(isChecked);
                                    break;

                                case "KA_BAND":
                                    isTableRowToHide.setVisibility(View.VISIBLE);
                                    tgbKaBand.setChecked(isChecked);
                                    break;

                                case "KA_BAND_SUPERWIDE":
                                    isTableRowToHide.setVisibility(View.VISIBLE);
                                    tgbKaBand.setChecked(isChecked);
                                    break;
                            }
                        }
                        break;
                }
            }


        }
    }




    /**
     * Repaints the user-facing part: smart-power labels, the voice/tone and smart-power rows,
     * non-detector toggles, the audio-route choice, and rows that are always hidden. It finds rows
     * and toggles by name the same way setSettings does.
     */
    private void setSettingsUser() {
        LinearLayout act_nonDetectorsettingsscrollView = findViewById(R.id.iRadarAlertSettingsRootView);
        Logger.i(TAG, "CL: setSettings() ");

        // The labels are formatted from R.string.x_min, so 30, 60 and 90 read in the current
        // locale's pattern.
        if(btn30Min != null)
            btn30Min.setText(String.format(getString(R.string.x_min), 30));
        if(btn60Min != null)
            btn60Min.setText(String.format(getString(R.string.x_min), 60));
        if(btn90Min != null)
            btn90Min.setText(String.format(getString(R.string.x_min), 90));

        if (!BTData.isDeviceConnected() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel()) {
            // No supported iRadar unit is connected: hide the detector setting rows.
            showAllViews(act_nonDetectorsettingsscrollView);
            for (CommunicationProtocol.DetectorSettings detectorSettings : CommunicationProtocol.DetectorSettings.values()) {
                if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())
                        || detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name())
                        || detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name()))
                    continue;
                TableRow isTableRowToHide = findTableRowToHide(act_nonDetectorsettingsscrollView, detectorSettings.name());
                if (isTableRowToHide != null)
                    isTableRowToHide.setVisibility(View.GONE);
            }
            // With no detector value to show, neither voice nor tone is lit, and the timer and new
            // smart-power rows are hidden.
            btnVoice.setBackgroundResource(R.drawable.left_off);
            btnTone.setBackgroundResource(R.drawable.right_off);
            TableRowDispTimer.setVisibility(View.GONE);
            TableRowNewSmartPower.setVisibility(View.GONE);

        }else{
            for (CommunicationProtocol.DetectorSettings detectorSettings : CommunicationProtocol.DetectorSettings.values()) {
                Logger.d("SettingValues", detectorSettings.name());
                TableRow isTableRowToHide = findTableRowToHide(act_nonDetectorsettingsscrollView, detectorSettings.name());
                if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())
                        || detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name())
                        || detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name()))
                    continue;
                // setting with value zero is not supported in current detector
                if (PersistentStoreHelper.getDetectorSetting(detectorSettings.name()) == 0
                        && !detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name())) {
                    if (isTableRowToHide != null)
                        isTableRowToHide.setVisibility(View.GONE);
                } else {
                    if (isTableRowToHide != null) {
                        if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name()) && (DetectorData.isAtomModel() || DetectorData.isStrict9200Model() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel())) {
                            isTableRowToHide.setVisibility(View.GONE);
                        } else if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name())) {
                            // The older smart-power row is used for non-9200 models and strict
                            // iRAD; a plain 9200 gets the minutes-based row instead, and its
                            // highlight comes from the stored value through
                            // setSmartPowerButton(-1).
                            if (DetectorData.isStrict9200Model() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel() ) {
                                if(DetectorData.isStrictiRAD()) {
                                    TableRowSmartPower.setVisibility(View.VISIBLE);
                                }else {
                                    TableRowSmartPower.setVisibility(View.GONE);
                                    setSmartPowerButton(-1);
                                }
                            } else {
                                TableRowSmartPower.setVisibility(View.VISIBLE);
                            }
                            if (DetectorData.isStrict9200Model()&& !DetectorData.isStrictiRAD()) {
                                TableRowNewSmartPower.setVisibility(View.VISIBLE);
                            }else {
                                TableRowNewSmartPower.setVisibility(View.GONE);
                            }
                        } else
                            isTableRowToHide.setVisibility(View.VISIBLE);
                    }
                    MyToggleButton settings = findMyToggleButton(act_nonDetectorsettingsscrollView, detectorSettings.name());
                    if (settings != null) {

                        // Detector toggles found here follow the same rule as setSettings: only a
                        // stored 0x6F checks them.
                        if (PersistentStoreHelper.getDetectorSetting(detectorSettings.name()) == 0x6F) {
                            settings.setChecked(true);
                        } else {
                            settings.setChecked(false);
                        }


                    } else if (detectorSettings.name().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name())) {


                        // Stored 0x76 (118) lights Voice and 0x74 (116) lights Tone, matching what
                        // the voice and tone clicks store. Any other value leaves both buttons as
                        // they were.
                        if (PersistentStoreHelper.getDetectorSetting(detectorSettings.name()) == 0x76) {
                            btnVoice.setBackgroundResource(R.drawable.left_on);
                            btnTone.setBackgroundResource(R.drawable.right_off);
                        } else if (PersistentStoreHelper.getDetectorSetting(detectorSettings.name()) == 0x74) {
                            btnVoice.setBackgroundResource(R.drawable.left_off);
                            btnTone.setBackgroundResource(R.drawable.right_on);
                        }
                    }

                }

            }
        }

        int onLine = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name());
        // The auto-launch row shows when connected to an Atom, 7800 or legacy iRad, or whenever
        // the stored flag is already 111, regardless of connection.
        if ((BTData.isDeviceConnected() && (DetectorData.isAtomModel() || DetectorData.is7800Model() || DetectorData.isiRadLegacy())) || onLine == 111) {
            TableRowAutoLaunch.setVisibility(View.VISIBLE);
        } else {
            TableRowAutoLaunch.setVisibility(View.GONE);
        }

        // Each NonDetectorSettings name is looked up among the plain toggles; 111 checks the
        // toggle and anything else unchecks it. Names with no matching toggle are skipped.
        for (ConstantCodes.NonDetectorSettings detectorSettings : ConstantCodes.NonDetectorSettings.values()) {
            ToggleButton settings = findToggleButton(act_nonDetectorsettingsscrollView, detectorSettings.name());
            Logger.i(TAG, "CL: NonDetectorSetting =  " + detectorSettings.name());

            if (settings != null) {
                if (PersistentStoreHelper.getNonDetectorSetting(detectorSettings.name()) == 111) {

                    settings.setChecked(true);
                    Logger.i(TAG, "CL: NonDetectorSetting to ON  ");
                } else {
                    settings.setChecked(false);
                    Logger.i(TAG, "CL: NonDetectorSetting to OFF  ");
                }
            }


        }
        String alertAudio = PersistentStoreHelper.getVoiceModeSetting();
        // Only the exact voice_auto string lights Auto; any other stored value, including an unset
        // one, lights Phone.
        if (alertAudio.equalsIgnoreCase(getString(R.string.voice_auto))) {
            btnAutoUser.setBackgroundResource(R.drawable.left_on);
            btnPhone.setBackgroundResource(R.drawable.right_off);
        } else {
            btnAutoUser.setBackgroundResource(R.drawable.left_off);
            btnPhone.setBackgroundResource(R.drawable.right_on);
        }

        int backGroundSetting = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name());
        if (backGroundSetting == 111) {
            TableRowPOPVisualAlerts.setVisibility(View.GONE);
            TableRowPOPAudioAlerts.setVisibility(View.GONE);
        } else {
            TableRowPOPVisualAlerts.setVisibility(View.GONE);
            TableRowPOPAudioAlerts.setVisibility(View.GONE);
        }

        // these rows are always hidden
        TableRow TableRowAutoLock = (TableRow) findViewById(R.id.TableRowAutoLock);
        TableRowAutoPhone =(TableRow) findViewById(R.id.TableRowAutoPhone);
        TableRow TableRowSharedUserLocations = (TableRow) findViewById(R.id.TableRowSharedUserLocations);
        TableRow TableRowBackgroundActivity = (TableRow) findViewById(R.id.TableRowBackgroundActivity);
        TableRowAutoPhone.setVisibility(View.GONE);
        TableRowAutoLock.setVisibility(View.GONE);
        TableRowSharedUserLocations.setVisibility(View.GONE);
        TableRowBackgroundActivity.setVisibility(View.GONE);

    }

    /**
     * Timer choices 1, 2 and 3 light the 1-minute, 3-minute and Off segments; any other value,
     * such as an unset 0, leaves all three off.
     */
    private void setTimerButton(int tempValue) {
        Logger.d(TAG, "setTimerButton settingVal : " + tempValue);
        switch (tempValue){
            case 1:
                btn1.setBackgroundResource(R.drawable.left_on);
                btn3.setBackgroundResource(R.drawable.middle_off);
                btnOffUser.setBackgroundResource(R.drawable.right_off);
                break;
            case 2:
                btn3.setBackgroundResource(R.drawable.middle_on);
                btn1.setBackgroundResource(R.drawable.left_off);
                btnOffUser.setBackgroundResource(R.drawable.right_off);
                break;
            case 3:
                btnOffUser.setBackgroundResource(R.drawable.right_on);
                btn1.setBackgroundResource(R.drawable.left_off);
                btn3.setBackgroundResource(R.drawable.middle_off);
                break;
            default:
                btn1.setBackgroundResource(R.drawable.left_off);
                btn3.setBackgroundResource(R.drawable.middle_off);
                btnOffUser.setBackgroundResource(R.drawable.right_off);

        }
    }

    /**
     * Depth-first search that returns the first plain ToggleButton whose description equals the
     * tag, skipping MyToggleButton. Every plain ToggleButton reached before a match must have a
     * content description, because the comparison is called on it directly.
     */
    private ToggleButton findToggleButton(ViewGroup viewGroup, String tag) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                ToggleButton ret = findToggleButton((ViewGroup) child, tag);
                if (ret != null)
                    return ret;
            } else if (child instanceof ToggleButton) {
                if (!(child instanceof MyToggleButton)) {
                    if (child.getContentDescription().equals(tag)) {
                        return (ToggleButton) child;
                    }
                }

            }
        }
        return null;
    }

    /**
     * Depth-first search for the first MyToggleButton whose description equals the tag. Every
     * MyToggleButton visited must carry a description, and duplicate tags resolve to the first in
     * layout order.
     */
    private MyToggleButton findMyToggleButton(ViewGroup viewGroup, String tag) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                MyToggleButton ret = findMyToggleButton((ViewGroup) child, tag);
                if (ret != null)
                    return ret;
            } else if (child instanceof MyToggleButton) {
                if (child.getContentDescription().equals(tag)) {
                    return (MyToggleButton) child;
                }
            }
        }
        return null;
    }

    /**
     * A TableRow is compared before any recursion and is never searched inside. Rows without a
     * description are skipped, and the first matching row in layout order wins.
     */
    private TableRow findTableRowToHide(ViewGroup viewGroup, String tableRowTag) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View rowItem = viewGroup.getChildAt(i);
            if (rowItem instanceof TableRow) {
                if (rowItem.getContentDescription() != null) {
                    if (rowItem.getContentDescription().equals(tableRowTag)) {
                        return (TableRow) rowItem;
                    }
                }
            } else if (rowItem instanceof ViewGroup) {
                TableRow ret = findTableRowToHide((ViewGroup) rowItem, tableRowTag);
                if (ret != null)
                    return ret;
            }
        }
        return null;
    }

    /**
     * Makes every nested ViewGroup visible but leaves leaf views alone. A button hidden directly,
     * such as btnCityXAndK, therefore stays hidden until code sets it back.
     */
    private void showAllViews(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View rowItem = viewGroup.getChildAt(i);
            if (rowItem instanceof ViewGroup) {
                rowItem.setVisibility(View.VISIBLE);
                showAllViews((ViewGroup) rowItem);
            }
        }
    }

    /**
     * Inflates a fresh overlay, adds it over the window content at full size, and replaces
     * tmpView. The close button only hides the overlay, so it stays attached and can be re-shown.
     */
    private void alertDialog() {
        inflater = getLayoutInflater();
        tmpView = inflater.inflate(R.layout.iradardevicealert, null);
        this.getWindow().addContentView(tmpView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        alertCloseButton = (ImageButton) tmpView.findViewById(R.id.iradar_alert_close_button);
        alertCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tmpView.setVisibility(View.GONE);
            }
        });
    }

    private void playSound(char status) {
        String strVoice = PersistentStoreHelper.getVoiceModeSetting();
        CobraApplication app = (CobraApplication) CobraApplication.getAppContext();
        // When audio is not routed to the phone and a device is connected, the detector itself
        // plays the feedback: a command packet 'P' carries the status character.
        if (!strVoice.equalsIgnoreCase(app.getString(R.string.voice_phone)) && BTData.isDeviceConnected()) {
            if (BTData.isDeviceConnected()) {
                byte[] packet = PacketProcessing.constructCommandModePacket('P', status);
                BTManager.getInstance().write(packet);
            }
        } else {
            // Otherwise the phone plays the feedback: voice clips when the stored voice mode is
            // 0x76 or no device is connected, tone clips otherwise. 'o' plays the "on" clip and
            // anything else plays "off".
            if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 0x76 || !BTData.isDeviceConnected()) {
                if (status == 'o')
                    AlertAudioManager.playSound(1, R.raw.voice_on, -1);
                else
                    AlertAudioManager.playSound(1, R.raw.voice_off, -1);
            } else {
                if (status == 'o')
                    AlertAudioManager.playSound(1, R.raw.tone_on, -1);
                else
                    AlertAudioManager.playSound(1, R.raw.tone_off, -1);
            }
        }
    }

    /**
     * Stores the minutes before sending and painting, and passes the value explicitly, so the
     * highlight shows the tapped choice rather than re-reading the store.
     */
    private void setSmartPower(int btnVal) {
        Logger.d("iradrsmartpower","val "+btnVal);
        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name(), btnVal);
        byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.getSetting(), btnVal);
        BTManager.getInstance().write(packet);
        setSmartPowerButton(btnVal);

    }

    /**
     * Passing -1 means "use the stored value". 30, 60 and 90 light their segments; anything else,
     * including 0, lights Off.
     */
    private void setSmartPowerButton(int tempValue){
        int settingVal = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name());
        if (tempValue == -1)
            tempValue = settingVal;
        switch (tempValue){
            case 30:
                btn30Min.setBackgroundResource(R.drawable.middle_on);
                btn60Min.setBackgroundResource(R.drawable.middle_off);
                btn90Min.setBackgroundResource(R.drawable.middle_off);
                btnSPoff.setBackgroundResource(R.drawable.middle_off);
                break;
            case 60:
                btn60Min.setBackgroundResource(R.drawable.middle_on);
                btn30Min.setBackgroundResource(R.drawable.middle_off);
                btn90Min.setBackgroundResource(R.drawable.middle_off);
                btnSPoff.setBackgroundResource(R.drawable.middle_off);
                break;
            case 90:
                btn90Min.setBackgroundResource(R.drawable.middle_on);
                btn30Min.setBackgroundResource(R.drawable.middle_off);
                btn60Min.setBackgroundResource(R.drawable.middle_off);
                btnSPoff.setBackgroundResource(R.drawable.middle_off);
                break;
            default:
                btnSPoff.setBackgroundResource(R.drawable.middle_on);
                btn30Min.setBackgroundResource(R.drawable.middle_off);
                btn60Min.setBackgroundResource(R.drawable.middle_off);
                btn90Min.setBackgroundResource(R.drawable.middle_off);
        }
    }

    /**
     * Theme ids 1–5 and 7 each light one button; 6 or any other value clears all six.
     */
    private void setColorButton(int themeVal) {
        switch (themeVal) {
            case 1:
                btnRed.setBackgroundResource(R.drawable.middle_on);
                btnOrange.setBackgroundResource(R.drawable.middle_off);
                btnGreen.setBackgroundResource(R.drawable.middle_off);
                btnBlue.setBackgroundResource(R.drawable.middle_off);
                btnWhite.setBackgroundResource(R.drawable.middle_off);
                btnMulti.setBackgroundResource(R.drawable.middle_off);
                break;
            case 2:
                btnOrange.setBackgroundResource(R.drawable.middle_on);
                btnRed.setBackgroundResource(R.drawable.middle_off);
                btnGreen.setBackgroundResource(R.drawable.middle_off);
                btnBlue.setBackgroundResource(R.drawable.middle_off);
                btnWhite.setBackgroundResource(R.drawable.middle_off);
                btnMulti.setBackgroundResource(R.drawable.middle_off);
                break;
            case 3:
                btnGreen.setBackgroundResource(R.drawable.middle_on);
                btnRed.setBackgroundResource(R.drawable.middle_off);
                btnOrange.setBackgroundResource(R.drawable.middle_off);
                btnBlue.setBackgroundResource(R.drawable.middle_off);
                btnWhite.setBackgroundResource(R.drawable.middle_off);
                btnMulti.setBackgroundResource(R.drawable.middle_off);
                break;
            case 4:
                btnBlue.setBackgroundResource(R.drawable.middle_on);
                btnRed.setBackgroundResource(R.drawable.middle_off);
                btnOrange.setBackgroundResource(R.drawable.middle_off);
                btnGreen.setBackgroundResource(R.drawable.middle_off);
                btnWhite.setBackgroundResource(R.drawable.middle_off);
                btnMulti.setBackgroundResource(R.drawable.middle_off);
                break;
            case 5:
                btnWhite.setBackgroundResource(R.drawable.middle_on);
                btnRed.setBackgroundResource(R.drawable.middle_off);
                btnOrange.setBackgroundResource(R.drawable.middle_off);
                btnGreen.setBackgroundResource(R.drawable.middle_off);
                btnBlue.setBackgroundResource(R.drawable.middle_off);
                btnMulti.setBackgroundResource(R.drawable.middle_off);
                break;
            case 7:
                btnMulti.setBackgroundResource(R.drawable.middle_on);
                btnRed.setBackgroundResource(R.drawable.middle_off);
                btnOrange.setBackgroundResource(R.drawable.middle_off);
                btnGreen.setBackgroundResource(R.drawable.middle_off);
                btnBlue.setBackgroundResource(R.drawable.middle_off);
                btnWhite.setBackgroundResource(R.drawable.middle_off);
                break;
            default:
                btnRed.setBackgroundResource(R.drawable.middle_off);
                btnOrange.setBackgroundResource(R.drawable.middle_off);
                btnGreen.setBackgroundResource(R.drawable.middle_off);
                btnBlue.setBackgroundResource(R.drawable.middle_off);
                btnWhite.setBackgroundResource(R.drawable.middle_off);
                btnMulti.setBackgroundResource(R.drawable.middle_off);

        }
    }

    /**
     * Builds a help dialog whose text is chosen by the key: most keys are enum names, and
     * DETECTOR_TIMER_INFO and DETECTOR_THEME_INFO are literals. Unknown keys keep the
     * R.string.dummyString text. Several keys pick different text by detector model, so the help
     * matches the rows setSettings shows.
     */
    void showInfoDialog(String info) {
        AlertDialog.Builder alertDailog1 = new AlertDialog.Builder(this);
        AlertDialog alert1 = alertDailog1.create();
        // The close label is colored with an HTML font tag built from the resolved color int,
        // using CobraApplication.currentContext rather than this activity.
        alertDailog1.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext, R.color.blue1) + "'>CLOSE</font>"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }

        });
        String message = getString(R.string.dummyString);
        if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name())) {
            message = "When AutoMute is On, it automatically reduces the audio volume of all alerts after they have sounded for four seconds.  The signals will remain muted as long as the signal is detected.  When AutoMute is Off, the alerts will sound at full volume for as long as the signal is detected.";

        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO.name())) {
            message = "The Alert Detail setting gives you the ability to view more detail or less detail when a radar or laser signal is detected. More detail for radar will display the signal strength (5 levels), the radar band, and the frequency of the signal. More detail for laser will display a Laser indication along with the number of pulses per second of the signal.  When in more detail mode, the audio for radar and laser will change based on the radar band or laser detected as well as on the strength of the radar signal. In less detail mode, only a signal strength (low, medium, high) will be displayed, and the audio will be the same for all radar bands and laser.  Note that laser alerts and instant-on radar will display a high signal strength.";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name())) {
            if(DetectorData.isStrict9200Model()) {
                message  = "Your detector includes an Auto Off feature - when turned On, it will turn off the detector after the selected amount of time. The detector will turn off after this time if no alerts are detected and no movement is sensed from the iRadar app. Note: This feature should only be used if your detector's power source does not turn off with the vehicle's ignition. In addition, we recommend only enabling this feature if you use the detector with the iRadar app.  Using it with the app will prevent unintended shut downs on longer trips.";
            } else {
                message = "SmartPower, when turned on, puts your iRadar into Low Power mode 15 minutes after the car's engine has been turned off.  To wake the unit from Low Power mode simply turn the car on, turn the unit off and then on again, or press the mute button on the unit.";
            }
        } else if (info.equals(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name())) {
            message = "Turn this feature ON to temporarily disable your smartphones Auto-Lock function so that the screen will not turn off while you are running the Acme iRadar App.  Note that this will drain your smartphones battery if you use the app for an extended period of time without plugging it into a power source.";
        } else if (info.equals(ConstantCodes.NonDetectorSettings.SHARED_USER_LOCATIONS_SETTING.name())) {
            message = "Turn this setting ON to share and receive alerts from other radar users.  This gives access to manual reports of Live Police, Red Light Cameras, Speed Cameras, and Caution Areas.  Alert Sharing is completely anonymous and not traceable to individual users.";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name())) {
            message = "X- Band guns are the oldest type of radar gun in use today.  Typically, these guns are only still used by law enforcement in small communities.   Beware of X-band enforcement in New Jersey, Ohio, and Indiana.  Because they operate in the same radar spectrum, automatic door openers for retail stores, garages, and security systems often trigger false X-Band alerts.";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name())) {
            message = "Introduced in 1976, K-Band radar guns are still in common use by local enforcement agencies.  As with X-Band, automatic door openers are frequent sources of false K-Band alerts.";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())) {
            message = "Ka Band guns are the most recent and hardest to detect radar guns.  It is rare to have false alerts on this band.  Ka guns are widely used by Highway Patrol officers.";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name())) {
            message = "Turn  ON to alert when signals from Ku-Band radar guns are detected";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name())) {
            // VG2 and Quiet Drive share this key, so the detector family decides which explanation
            // appears.
            if(DetectorData.isiRadOther() || DetectorData.isStrict9200Model()) {
                message = "Quiet Drive is a muted driving mode designed to inform you of incoming alerts without the annoyance of extended beep sounds.  It's a perfect mode for while you're on the phone or talking with passengers.   All alerts will be displayed on the detector and phone for the duration of the alert, but audio will only sound for the first 2 seconds and then will be silent. Note: Quiet Drive can easily be toggled On/Off by holding down the Mute button on the detector for 3 seconds.";
            } else  {
                message = "VG-2 is a radar detector detector.  It is used by law enforcement to identify vehicles with radar detectors in places where radar detectors are illegal.  Note that Virginia and Washington DC are the only states in the US where radar detectors are illegal in passenger vehicles.  Radar detectors are illegal in commercial trucks in all 50 states.  British Columbia, Alberta, and Saskatchewan are the only Canadian provinces that allow radar detectors in passenger vehicles.";
            }

        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name())) {
            message = "POP, or instant-on radar guns use K and Ka frequencis in single, short time pulses to measure the target vehicles speed.  While POP guns are sensitive to vehicle or hand movement and have reduced range from continuous wave guns, they are harder to detect by radar detectors.  Turning POP mode ON gives the detector extra sensitivity and therefore can lead to false alerts.  You may want to consider turning POP mode OFF in urban settings and turning it ON in rural and highway situations.";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name())) {
            message = "Safety Alert is Acme's proprietary warning system that alerts to upcoming Emergency Vehicles, Road Hazards, and Trains.  The Safety Alert system relies on installed transmitters and therefore will not alert to all such hazards.  As the number of transmitters increases, these alerts will become more common.";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name())) {
            // The voltage-warning key is reused for frequency display mode on the 9200, matching
            // how setSettings reuses that setting id.
            if(DetectorData.isStrict9200Model()){
                message = "Frequency Display Mode changes the way that radar/laser alerts are displayed on your radar detector.  The three options are:This is the basic alert mode. It shows the radar alert band and signal strength. This is a more advanced mode. The exact frequency of the detected radar signal will also be shown. This is a new advanced and very useful mode. A graph is shown with the detected radar frequency and where it falls in relation to the center frequency of the closest radar gun. The closer the signal strength bar is to the center of the display the more likely it's a high priority real alert.";
            }else {
                message = "iRadar can measure the battery voltage on most vehicles and alert if the voltage drops below 11.9 volts for an extended period of time.";
            }

        } else if (info.equals(ConstantCodes.NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name())) {
            message = "Powered by Acme's AURA Camera and Driving Hazard Database, your iRadar uses the smartphones GPS capabilities to warn of upcoming red light and speed cameras.";
        } else if (info.equals(ConstantCodes.NonDetectorSettings.CAUTION_AREAS_SETTING.name()) || info.equals(ConstantCodes.NonDetectorSettings.AIR_PETROL_SETTING.name()) || info.equals(ConstantCodes.NonDetectorSettings.AVERAGE_SPEED_ZONE_SETTINGS.name())) {
            message = "Powered by Acme's AURA Camera and Driving Hazard Database, your iRadar uses the smartphones GPS capabilities to warn of upcoming Caution Areas and Dangerous Intersections.";
        } else if (info.equals(ConstantCodes.NonDetectorSettings.SPEED_TRAP_SETTING.name())) {
            message = "Powered by Acme's AURA Camera and Driving Hazard Database, your iRadar uses the smartphones GPS capabilities to warn of commonly known speed traps.";
        } else if (info.equals(ConstantCodes.NonDetectorSettings.USER_LOCATION_SETTING.name())) {
            message = "User Reports warn you of upcoming Live Police, Red Light Cameras, Speed Cameras, and Caution Areas reported by other members of the iRadar community. To report your own user-locations press the Report button at the top of the Dashboard and Map pages.";
        } else if (info.equals(ConstantCodes.NonDetectorSettings.SPEED_WARNING_SETTING.name())) {
            message = "Use this setting to have your iRadar alert you if you exceed a set speed.";
        } else if (info.equals(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name())) {
            message = "Turn this setting ON to enable audible red light camera and other AURA alerts when the iRadar app is running in background mode When in background mode AURA alerts will come from the phone's speaker,  not from your iRadar unit. Please note that turning this setting ON will keep the phone's GPS active while you are multi-tasking and may drain your battery faster than normal. When Background Alerts are turned off you will only receive AURA alerts when the Acme iRadar app is running in the foreground.";
        } else if (info.equals(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name())) {
            // keeps the default message
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name())) {
            message = "Voice Alert provides a clear voice announcement along with a tone for each type of alert.  Tone Alert disables voice and relies only on differentiated tones to distinguish alert types.";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name())) {
            message = "Adjusts volume setting on the detector.  App volume should be adjusted using your phone's volume controls.";
        } else if (info.equals(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name())) {
            message = "When Car Finder is turned ON the iRadar app takes a GPS snapshot of your location as soon as your phone loses connection with your iRadar device.  We assume this means you have left the vehicle.  A car icon is dropped on the map view so that you'll never lose track of your car in a crowded parking lot.";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name())) {
             // City-mode help follows the three layouts setSettings builds: sensitivity levels for
             // strict iRAD, City/Highway for the 9200, and the full sub-mode list otherwise.
             if(DetectorData.isStrictiRAD()) {
                 message = "Detector Sensitivity is designed to improve your driving experience based on where you are driving.  High sensitivity provides maximum range for highway and open road driving.  Low and Medium sensitivity settings provide additional filtering to help reduce false alerts while you are driving in, or near, urban areas where there are many sources for additional X and K band signals such as microwave towers and automatic door openers.  Auto sensitivity will adjust the sensitivity based on your current speed.  The faster you go, the higher the sensitivity. use one of the City Filtering Modes below:\n\n" +
                         "  High: No filtering for maximum range and sensitivity.\n\n" +
                         "  Medium: Minor filtering to reduce some unwanted alerts.\n\n" +
                         "  Low: Maximum filtering to reduce many unwanted alerts.\n\n" +
                         "  Auto: Sensitivity automatically adjusted based on speed.  The sensitivity increases as you go faster.";

             }else if(DetectorData.isStrict9200Model()) {
                 message  = "Highway Mode provides full immediate response to all signals detected.  Use this mode when you are driving on interstate highways.\n" +
                         "Automatic door openers operate in X and K-band frequencies.  To minimize unwanted false alerts in an urban environment where these sources exist, use City Mode.";

             } else {
                 message = "Highway Mode provides full immediate response to all signals detected.  Use this mode when you are driving on interstate highways.\n" +
                         "Automatic door openers operate in X and K-band frequencies.  To minimize unwanted false alerts in an urban environment where these sources exist, use one of the City Filtering Modes below:\n\n" +
                         "  City X: automatically mutes X-band audible alert until signal strength reaches level 3 or above.\n\n" +
                         "  City X+K: combined with City X, automatically mutes K-band audible alert until signal strength reaches level 2 or above.\n\n" +
                         "  City Plus X+K+Ka: combined with City X+K,  automatically mutes Ka-band audible alert  until signal strength reaches level 2 or above.\n\n" +
                         "  City MAX: Maximum filtering against urban false signal sources.\n\n" +
                         "  Auto: AutoCity mode automatically switches between Highway, City, and City Max modes based on speed and other information from your smartphone.  This feature requires connection to the iRadar app to function.";
             }

        } else if (info.equals(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name())) {
            message = "This feature mutes ALL radar/laser alerts while driving below the selected speed.  Alerts are always shown visibly on the display, but will not alert audibly unless you're going fast enough to want to hear it.\n" +
                    "This feature requires connection to the iRadar app to function.";
        } else if (info.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_LAUNCH.name())||info.equals(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name())) {
            message = "When Auto Launch is ON the iRadar app will automatically launch into the foreground on your phone when the phone connects with your compatible iRadar device.  This means as soon as you hop in the car iRadar will be ready to go.";
        }  else if (info.equals("DETECTOR_TIMER_INFO")) {
            if (DetectorData.isStrict9200Model() || DetectorData.isiRadOther()) {
                message  = "Your detector has a Screen Saver mode. When Screen Saver is turned On (factory default is 3 minutes), the screen will change to Dark from its Bright, Dim, or Dimmer setting after the time interval selected. While the screen is Dark, a small white dot will move on the screen to indicate the unit is turned On. Note: While Screen Saver is activated, any alert will turn the display back on at the last brightness setting (Bright, Dim or Dimmer). Touching any button will also turn On the display.";
            } else {
                message = "Some iRadar models have a built in display. This setting will automatically darken the screen after a period of inactivity.";
            }
        }   else if (info.equals("DETECTOR_THEME_INFO")) {
            message = "Some iRadar models have a built in display. This setting allows you to choose a color theme for the display.";
        }

        alertDailog1.setMessage(message);
        alert1.getWindow().getAttributes();
        alert1.setCancelable(true);
        // show() returns the dialog actually displayed; its built-in message view is then centered
        // and colored white.
        AlertDialog alertDialog = alertDailog1.show();
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(Color.WHITE);
    }
}
