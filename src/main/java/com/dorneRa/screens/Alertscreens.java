/*
 * Drives one alert panel, held entirely in static fields and shared by every call, for two kinds
 * of alert. initalert handles alerts that arrive as an Intent. It reads the extras, then either
 * refreshes the views already bound or rebuilds them through initializeControl and setUpAlertUI.
 * liveAlertFromMap handles the current shared threat from RadarZoneData. It picks a label and icon
 * from the threat's qualifier, builds the map variant of the panel and starts a one-second loop
 * that refreshes the distance to the threat. Both paths play a prompt at most once per alert, add
 * a row to the alert history on a rebuild, and end through finishalert, which clears the shared
 * state.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.custom.spanstring;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;
import com.dorneRa.utils.ViewAnimationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Has no instance lifecycle; callers use only the static members, so whichever caller last set
 * mapactivity and the view fields decides what the other methods touch.
 */
public class Alertscreens {

    /**
     * Saved as ALERT_TAG by savealertIntent when liveAlertFromMap shows a shared threat.
     */
    public static final int LIVE_ALERT_MAP_TAG = 4;
    private static final String TAG = "AlertScreens";
    private static final String TAG1 = "AlertHistory";
    /**
     * The view fields are bound by initializeControl and rebound inside the chosen container by
     * setUpAlertUI. resetallid nulls them again.
     */
    public static ImageView ivradaralert = null, ivsingleverify = null, ivsinglenotverify = null;
    public static TextView tvradaralertband = null, tvverify = null, tvnotverify = null, tvradaralertpos = null, tvradaralertfreq = null, tvradaralertname = null, tvradaralerttime = null, tvlivealertdistance;
    /**
     * Source of strings and drawables for every UI method. initalert, finishalert and
     * liveAlertFromMap each replace it.
     */
    public static Context mapactivity = null;
    /**
     * Stays null until liveAlertFromMap's rebuild path creates it.
     * startPollingSpeedAndDistanceToThreat needs it non-null, while
     * stopPollingSpeedAndDistanceToThreat checks for null.
     */
    public static AtomicBoolean pollingSpeedAndDistance = null;
    /**
     * runnable is posted on this handler and reposts itself here every 1000 ms.
     */
    public static Handler postSpeedAndDistanceMessageHandler = new Handler();
    /**
     * alertType 0 means no alert is active, and most methods skip their work in that case.
     * signalStrength comes from the intent, or from the threat's m_Threatfrequency on the map
     * path.
     */
    public static int alertType = 0, signalStrength;
    public static String threatname = "";
    public static int alertdirection = 0;
    public static int verificationtype;
    public static float alertFrequency;
    public static View layoutalert = null;
    static int count = 0;
    /**
     * History store that receives one row per rebuilt alert. finishalert calls its resetid.
     */
    static AlertHistoryDb db = new AlertHistoryDb();
    /**
     * isconfigurechanged is set by onconfigurationchange and forces the next initalert or
     * liveAlertFromMap call to rebuild the panel instead of refreshing it.
     */
    static boolean isconfigurechanged = false, prevlockoutstatus;
    /**
     * prevthreatid holds the record id of the shared threat now shown, and 0 for live alerts.
     * insertdatatoalerthistory uses it to tell the two apart. threatID holds the id that was shown
     * before the latest liveAlertFromMap call.
     */
    static int prevthreatid = 0, prevOrientation = 0, threatID, threatQualifier1;
    /**
     * Polling loop for the map alert. Each run computes the distance from the current location to
     * the threat's start point, stores it, refreshes the distance text and reposts itself. Setting
     * the flag false ends the chain at the next run.
     */
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (pollingSpeedAndDistance.get()) {
                ThreatObject tobj = RadarZoneData.getCurrentRadarZoneThreatObject();
                if (tobj != null) {
                    Location loc = CobraLocationManager.getInstance().getCurrentLocation();
                    double meters = ThreatGrid.calculateDistance(tobj.m_ThreatVector.startLatitude, tobj.m_ThreatVector.startLongitude,
                                                                 loc.getLatitude(), loc.getLongitude());
                    // The distance is forced to 0 when the end point is unset, otherwise the
                    // distance to the start point is kept.
                    CobraLocationManager.metersToLBAThreat = (tobj.m_ThreatVector.endLatitude == 0 && tobj.m_ThreatVector.endLongitude == 0) ? 0 : meters;
                    Logger.d("Rdistance", "distance " + CobraLocationManager.metersToLBAThreat);
                }
                // Runs even when there is no current threat object, so the speed and distance text
                // keeps refreshing with the last stored distance.
                AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvlivealertdistance);
                // The repost sits inside the flag check, so one false reading of the flag stops
                // the loop for good until startPollingSpeedAndDistanceToThreat posts it again.
                postSpeedAndDistanceMessageHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Outer container whose visibility decides whether an alert counts as already on screen; it is
     * expanded with an animation when a rebuild finds it GONE.
     */
    static LinearLayout layoutexpand = null;
    /**
     * alertAge picks the colour: 0 gives yellow icons and text, any other value gives red.
     * initalert sets it to 1, the map path reads it from the threat's m_c1, and
     * insertdatatoalerthistory overwrites it for live alerts.
     */
    static int SINGLE = 0, alertAge = 0;
    static Intent alertintent = null;
    /**
     * Set once a prompt has played for the current alert and cleared by finishalert, so repeated
     * calls for the same alert stay silent.
     */
    static boolean soundPlayed = false;
    private static LinearLayout llVolumeData, llarrows, llfrequency, llvote, llverifyreport, llnotthere, llradaralertmute, llLaserAlert, llLocationAlert, llRadarAlert, llradarinfo;
    /**
     * Alert type from the last map rebuild. liveAlertFromMap finishes the alert only when the type
     * drops to 0 while this is still non-zero.
     */
    private static int prevalerttype = 0;
    public TextView txtSpeed = null;
    public CobraApplication mainApp = null;

    /**
     * Reset textviews
     */
    public static void resetallid() {
        // Drops only the view references; layoutexpand, layoutalert, mapactivity and the alert
        // values are kept. initializeControl must run again before any UI method can use the
        // views.
        tvradaralertband = null;
        tvverify = null;
        tvnotverify = null;
        tvradaralertpos = null;
        tvradaralertfreq = null;
        tvradaralertname = null;
        tvradaralerttime = null;
        tvlivealertdistance = null;
        ivradaralert = null;
        ivsingleverify = null;
        ivsinglenotverify = null;
        llradaralertmute = null;
        llarrows = null;
        llVolumeData = null;
        llverifyreport = null;
        llradarinfo = null;
        llfrequency = null;
        llRadarAlert = null;
        llLaserAlert = null;
        llLocationAlert = null;
        llnotthere = null;
        llvote = null;

    }

    /**
     * Update Ui
     */
    static void setbanddirection(Drawable drawable, String alerttype) {
        // Shows the band icon, the arrow strip and the position text, then lets LiveAlertHelper
        // draw the direction from alertdirection. Any exception, such as from unbound views, is
        // swallowed.
        try {
            ivradaralert.setVisibility(View.VISIBLE);
            llarrows.setVisibility(View.VISIBLE);
            tvradaralertpos.setVisibility(View.VISIBLE);
            LiveAlertHelper.setbanddirection(drawable, mapactivity, llarrows, ivradaralert, tvradaralertpos, alertdirection, alerttype);
        } catch (Exception e) {
        }

    }

    /**
     * Looks up the display info for alertType, copies its name and qualifier into the shared
     * fields and may play a prompt. With isupdated true it only redraws the direction. Otherwise
     * it builds the whole panel as the "Laser" or "Live" variant.
     */
    private static void setAlertType(boolean isupdated) {
        ButtonTags.LiveAlertInfo info = (ButtonTags.LiveAlertInfo) LiveAlertHelper.getLiveAlertInfo(Alertscreens.alertType, mapactivity);
        String alerttype = (String) info.getAlerttype();
        Alertscreens.threatname = alerttype;
        int threatsoundType = (int) info.getThreatsoundtype();
        int threatQualifier1 = (int) info.getThreatqualifier1();
        Alertscreens.threatQualifier1 = threatQualifier1;
        long prevsoundtime = LiveAlertHelper.getPrevsoundtime();
        if(!soundPlayed) {
            // Because of the inner check, a prompt plays only when no prompt has played yet,
            // isupdated is false, and either LiveAlertHelper.seconds have passed since the last
            // prompt or both the sound type and the qualifier differ from the last ones. For
            // example, the same sound type with a new qualifier stays silent until the interval
            // has passed.
            if (isupdated || (System.currentTimeMillis() - prevsoundtime > LiveAlertHelper.seconds) || !(threatsoundType == LiveAlertHelper.getThreatsoundtype() || threatQualifier1 == LiveAlertHelper.getThreatqualifier1())) {
                if(!isupdated) {
                    // The time, qualifier and sound type are saved so the next alert is compared
                    // against this prompt.
                    CobraLocationManager.PlayLBAAlertPrompt(threatsoundType, threatQualifier1, 0);
                    LiveAlertHelper.setPrevsoundtime(System.currentTimeMillis());
                    LiveAlertHelper.setThreatqualifier1(threatQualifier1);
                    LiveAlertHelper.setThreatsoundtype(threatsoundType);
                    soundPlayed = true;
                }
            }
        }
        Drawable drawable = (Drawable) info.getDrawable();
        String tvverify = (String) info.getTvverify();
        String tvnoverify = (String) info.getTvnotverify();
        if (isupdated) {
            setbanddirection(drawable, alerttype);
        } else {
            // A case-insensitive match with the laser label chooses the laser layout; every other
            // type uses the live radar layout.
            if (alerttype.equalsIgnoreCase(mapactivity.getString(R.string.laser_alert))) {
                setUpAlertUI(alerttype, Alertscreens.alertFrequency, drawable, tvverify, tvnoverify, "Laser");
            } else {
                setUpAlertUI(alerttype, Alertscreens.alertFrequency, drawable, tvverify, tvnoverify, "Live");
            }
            setbanddirection(drawable, alerttype);
        }
    }

    /**
     * Alert screen initialization.
     *
     * @param layoutexpand
     */
    public static void initalert(Intent alertintent, View layoutalert, Context context, LinearLayout layoutexpand, int i) {
        // Entry point for detector alerts. alertAge is forced to 1, so live alerts start in the
        // red style.
        Alertscreens.mapactivity = context;
        Alertscreens.alertintent = alertintent;
        alertAge = 1;
        Alertscreens.layoutexpand = layoutexpand;
        // Taken before getExtraInformationFromIntent overwrites alertType, so the
        // refresh-or-rebuild test below can compare the old type with the new one.
        int preAlertType = Alertscreens.alertType;
        // The header icons and the time line belong to the map variant, so they are hidden for
        // live alerts while the frequency row is shown.
        View rladar = layoutalert.findViewById(R.id.ivradaralerttop);
        rladar.setVisibility(View.GONE);
        View laserradar = layoutalert.findViewById(R.id.ivlaseralerttop);
        laserradar.setVisibility(View.GONE);
        View tvtime = layoutalert.findViewById(R.id.tvradaralerttime);
        tvtime.setVisibility(View.GONE);
        View llfrequency = layoutalert.findViewById(R.id.llfrequency);
        llfrequency.setVisibility(View.VISIBLE);

        View tvradaralerttime = layoutalert.findViewById(R.id.tvradaralerttime);
        tvradaralerttime.setVisibility(View.GONE);
        // Polling is stopped after the intent is read, so a map distance loop never runs under a
        // live alert.
        getExtraInformationFromIntent(alertintent);
        stopPollingSpeedAndDistanceToThreat();
        // A locked-out alert shows the lockout bar instead of the age bars.
        if (LiveAlertHelper.getlockedout()) {
            AlertHelper.startlockoutbar();

        } else {
            AlertHelper.startalertbarsAge(alertAge);

        }

        // An intent that carries no alert type leaves the panel as it is.
        if (Alertscreens.alertType != 0) {
            // The && terms bind first, so the panel is only refreshed when the type is unchanged,
            // the panel is visible and the configuration has not changed, or whenever AlertHelper
            // reports a close threat. For example, type 3 followed by type 3 with the panel open
            // refreshes, while type 3 followed by type 5 rebuilds.
            if (Alertscreens.alertType == preAlertType && layoutexpand.getVisibility() != View.GONE && !isconfigurechanged || AlertHelper.isIsCloseThreat()) {
                Logger.d(TAG, "Update UI");
                updatefrequency();
                setSignalStrength();
                setAlertType(true);
            } else {
                // The flag is cleared before the rebuild, so later calls go back to refreshing.
                // initializeControl must bind the views before setUpAlertUI, which
                // setAlertType(false) calls, uses them.
                isconfigurechanged = false;
                AlertHelper.finishhandler();
                initializeControl(layoutalert);
                AlertHelper.validateMessageCenter(layoutexpand, layoutalert);
                if (layoutexpand.getVisibility() == View.GONE) {
                    ViewAnimationUtils.expand(layoutexpand);
                }
                setSignalStrength();
                Logger.d(TAG, "Create UI");
                setAlertType(false);

                // A history row is written only on a rebuild, so refreshes of the same alert add
                // no duplicate rows.
                insertdatatoalerthistory();
            }

        }

    }

    /**
     * Finishes the alert.
     *
     * @param layoutexpand
     */
    public static void finishalert(Context context, LinearLayout layoutexpand) {
        // Returns the shared state to "no alert": type 0, no shared threat id, no pending rebuild,
        // polling off and the prompt allowed again.
        mapactivity = context;
        alertType = 0;
        prevthreatid = 0;
        isconfigurechanged = false;
        AlertHelper.resetcurrentId();
        AlertHelper.resetLiveButtonstate();
        // A null argument falls back to the container stored by the last init call.
        AlertHelper.finishalert(layoutexpand == null ? Alertscreens.layoutexpand : layoutexpand);
        stopPollingSpeedAndDistanceToThreat();
        soundPlayed = false;
        db.resetid();
    }

    public static void resetalertids() {
        // Lighter reset that keeps the alert type and the prompt flag and only forgets the shared
        // threat id and pending rebuild.
        isconfigurechanged = false;
        prevthreatid = 0;
        stopPollingSpeedAndDistanceToThreat();
    }

    /**
     * Reads the information from the intent data.
     *
     * @param intent
     */
    private static void getExtraInformationFromIntent(Intent intent) {
        // Without extras, every field keeps its value from the previous alert. With extras,
        // Bundle.getInt gives 0 for a missing type key, which initalert treats as no alert.
        Bundle extraBundle = intent.getExtras();
        if (extraBundle != null) {
            Alertscreens.alertType = extraBundle.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
            signalStrength = extraBundle.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
            Log.d("signalStrength", "DIR" + signalStrength);
            Alertscreens.alertdirection = extraBundle.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name());
            // A frequency that is present is saved in AlertHelper, so a later intent without one
            // shows the last known frequency.
            if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name())) {
                alertFrequency = extraBundle.getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
                AlertHelper.setFrequency(alertFrequency);
            } else {
                alertFrequency = AlertHelper.getFrequency();
            }
            Logger.d("RadarAlert Signal Strength", "AlertScreens data " + signalStrength);
            Logger.d(TAG, "getExtraInformationFromIntent: " + alertFrequency);
        }

    }

    /**
     * Sets up the alert information
     *
     * @param AlertType
     * @param frequency
     */
    private static void setUpAlertUI(String AlertType, float frequency, Drawable drawable, String verifytext, String tvnoverify, String received) {
        // Picks the laser or radar container and rebinds several views inside it. It then sets
        // texts, text size, icon and button tags, wires the three buttons to the shared listener,
        // and restores the saved lockout and vote state. Any exception is printed and the rest of
        // the setup is skipped.
        try {
            // Both branches below show the mute button and hide the location container; they
            // differ only in whether the laser container is shown.
            View alertrLayout = (AlertType.equals(mapactivity.getString(R.string.laser_alert))) ? llLaserAlert : llRadarAlert;
            if (!AlertType.equals(mapactivity.getString(R.string.laser_alert))) {
                llradaralertmute = (LinearLayout) alertrLayout.findViewById(R.id.llradaralertmute);
                llradaralertmute.setVisibility(View.VISIBLE);
                llLocationAlert.setVisibility(View.GONE);
                llLaserAlert.setVisibility(View.GONE);
            } else {
                llradaralertmute = (LinearLayout) alertrLayout.findViewById(R.id.llradaralertmute);
                llradaralertmute.setVisibility(View.VISIBLE);
                llLocationAlert.setVisibility(View.GONE);
                llLaserAlert.setVisibility(View.VISIBLE);

            }
            tvradaralerttime = alertrLayout.findViewById(R.id.tvradaralerttime);
            tvlivealertdistance = alertrLayout.findViewById(R.id.tvlivealertdistance);
            llradarinfo = alertrLayout.findViewById(R.id.llradarinfo);

            // In landscape, the vote, report and band views are looked up again inside the chosen
            // container so later text and tag calls reach that container's copies. resetallland
            // then restores their backgrounds and mute state. In portrait, the single verify icons
            // get the live alert images instead.
            if (!Utility.isPortraitOrientation(CobraApplication.getAppContext())) {
                llvote = alertrLayout.findViewById(R.id.llvote);
                llverifyreport = alertrLayout.findViewById(R.id.llverifyreport);
                llnotthere = alertrLayout.findViewById(R.id.llnotthere);
                tvnotverify = alertrLayout.findViewById(R.id.tvnotverify);
                tvverify = alertrLayout.findViewById(R.id.tvverify);
                tvradaralertband = alertrLayout.findViewById(R.id.tvradaralertband);
                llradaralertmute = alertrLayout.findViewById(R.id.llradaralertmute);
                resetallland();

            } else {
                ivsingleverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_copspotted_live));
                ivsinglenotverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_lokedout_live));
                llLaserAlert.setVisibility(AlertType.equals(mapactivity.getString(R.string.laser_alert)) ? View.VISIBLE : View.GONE);

            }
            // For these radar types on a live alert, the "not there" button is hidden, leaving
            // only report and mute.
            if ((AlertType.equals(mapactivity.getString(R.string.ka_alert)) || AlertType.equals(mapactivity.getString(R.string.multa_ct_alert)) || AlertType.equals(mapactivity.getString(R.string.multa_cd_alert)) || AlertType.equals(mapactivity.getString(R.string.strelka_alert))|| AlertType.equals(mapactivity.getString(R.string.gatso_alert)) ) && received.equalsIgnoreCase("Live")) {
                llnotthere.setVisibility(View.GONE);
            }
            tvradaralertname = alertrLayout.findViewById(R.id.tvradaralertname);
            // received picks the layout weights: "Laser" uses the laser weights and also writes
            // the name text, "Live" uses the radar weights, and "Map" gets its weights from
            // changesharedradaralert below.
            if (received.equals("Laser")) {
                changelaseralert();
                tvradaralertname.setText(AlertType);
            }
            if (received.equals("Live")) {
                changeradaralert();
            }
            tvradaralertband.setText(AlertType);
            tvverify.setText(verifytext);
            tvnotverify.setText(tvnoverify);
            // The band label size defaults to 20sdp. The two multa types shrink it to 9sdp on the
            // map and 11sdp otherwise, and strelka and gatso use 13sdp only on the map.
            float size = CobraApplication.getAppContext().getResources().getDimension(R.dimen._20sdp);
            boolean isSingle = false;
            if (received.equals("Map")) {
                tvverify.setText(mapactivity.getResources().getString(R.string.alert_verify));
                ivsingleverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_voteup));
                ivsinglenotverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_votedown));
                changesharedradaralert();
                isSingle = true;
            } else {
                tvradaralerttime.setVisibility(View.GONE);
                tvlivealertdistance.setVisibility(View.GONE);
                llradaralertmute.setVisibility(View.VISIBLE);
            }
            if (AlertType.equals(mapactivity.getString(R.string.multa_ct_alert)) || AlertType.equals(mapactivity.getString(R.string.multa_cd_alert))) {
                if (isSingle) {
                    size = CobraApplication.getAppContext().getResources().getDimension(R.dimen._9sdp);
                } else {
                    size = CobraApplication.getAppContext().getResources().getDimension(R.dimen._11sdp);
                }
            }
            if ((AlertType.equals(mapactivity.getString(R.string.strelka_alert))|| AlertType.equals(mapactivity.getString(R.string.gatso_alert) ))  && isSingle) {
                    size = CobraApplication.getAppContext().getResources().getDimension(R.dimen._13sdp);
            }
            tvradaralertband.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            llRadarAlert.setVisibility(AlertType.equals(mapactivity.getString(R.string.laser_alert)) ? View.GONE : View.VISIBLE);
            Drawable drawableic = drawable;
            ivradaralert = alertrLayout.findViewById(R.id.ivradaralert);
            ivradaralert.setImageDrawable(drawableic);
            // One tag object is shared by the three buttons, so the common click listener can read
            // the source, frequency and sibling views from whichever button was pressed.
            ButtonTags.LiveAlertButtontags livebuttontag = new ButtonTags.LiveAlertButtontags(received, alertFrequency, llverifyreport, tvnotverify, llnotthere, llradaralertmute, mapactivity, SINGLE,signalStrength,"Android");
            llverifyreport.setTag(livebuttontag);
            llnotthere.setTag(livebuttontag);
            llradaralertmute.setTag(livebuttontag);
            llradaralertmute.setOnClickListener(AlertClickListners.livebuttonClickListner);
            llverifyreport.setOnClickListener(AlertClickListners.livebuttonClickListner);
            llnotthere.setOnClickListener(AlertClickListners.livebuttonClickListner);
            AlertHelper.setLlradaralertmute(llradaralertmute);
            updatefrequency();
            // Lockout colouring applies only to detector alerts; shared threats are coloured by
            // age in liveAlertFromMap.
            if (!received.equals("Map")) {
                lockoutUiUpdate();
                lockoutUI();
            }
            // On the map, the saved vote and mute state is restored only when the same record id
            // is shown again, so a new shared threat starts with fresh buttons.
            if (received.equals("Map") && prevthreatid != threatID) {
                return;
            }
            setpreviousstate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Colours the name grey and shows the lockout bar when locked out. Otherwise it colours by age
     * and starts the age bars. It then redraws the signal bars and, if the panel is open, the
     * direction. setAlertType(true) never plays a prompt, so this is safe to call repeatedly.
     */
    static void lockoutUI() {
        try {
            if (LiveAlertHelper.getlockedout()) {
                tvradaralertname.setTextColor(Color.GRAY);
                AlertHelper.startlockoutbar();
            } else {
                if (alertAge == 0) {
                    tvradaralertname.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.yellow_dot));
                } else {
                    tvradaralertname.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.Redalert));
                }
                AlertHelper.startalertbarsAge(alertAge);

            }
            setSignalStrength();

            if (Alertscreens.alertType != 0) {
                if (layoutexpand.getVisibility() != View.GONE) {
                    setAlertType(true);
                }
            }
        } catch (Exception e) {
        }

    }

    public static void onconfigurationchange() {
        // Only marks the state; the rebuild happens on the next initalert or liveAlertFromMap
        // call.
        isconfigurechanged = true;

    }

    /**
     * Initializes all the UIControls.
     *
     * @param layoutalert
     */
    private static void initializeControl(View layoutalert) {
        // Binds every view from the whole alert layout and hides the location and radar
        // containers, which setUpAlertUI shows again as needed. resetall then puts the defaults
        // back. It must run before setUpAlertUI, which reads these fields.
        Logger.i(TAG, "CL: initializeControl");
        llLocationAlert = layoutalert.findViewById(R.id.lllocationalert);
        llLocationAlert.setVisibility(View.GONE);
        llRadarAlert = layoutalert.findViewById(R.id.llRadarAlert);
        llRadarAlert.setVisibility(View.GONE);
        llLaserAlert = layoutalert.findViewById(R.id.llLaserAlert);
        ivradaralert = layoutalert.findViewById(R.id.ivradaralert);
        llVolumeData = layoutalert.findViewById(R.id.llVolumeData);
        llarrows = layoutalert.findViewById(R.id.llarrows);
        tvradaralertband = layoutalert.findViewById(R.id.tvradaralertband);
        tvradaralertfreq = layoutalert.findViewById(R.id.tvradaralertfreq);
        tvradaralertname = layoutalert.findViewById(R.id.tvradaralertname);
        llvote = layoutalert.findViewById(R.id.llvote);
        llverifyreport = layoutalert.findViewById(R.id.llverifyreport);
        llradarinfo = layoutalert.findViewById(R.id.llradarinfo);
        llnotthere = layoutalert.findViewById(R.id.llnotthere);
        tvnotverify = layoutalert.findViewById(R.id.tvnotverify);
        tvverify = layoutalert.findViewById(R.id.tvverify);
        tvradaralertpos = layoutalert.findViewById(R.id.tvradaralertpos);
        llfrequency = (LinearLayout) layoutalert.findViewById(R.id.llfrequency);
        // The mute button is wired later in setUpAlertUI, once its tag exists.
        llverifyreport.setOnClickListener(AlertClickListners.livebuttonClickListner);
        llnotthere.setOnClickListener(AlertClickListners.livebuttonClickListner);
        llradaralertmute = layoutalert.findViewById(R.id.llradaralertmute);
        ivsingleverify = layoutalert.findViewById(R.id.ivsingleverify);
        ivsinglenotverify = layoutalert.findViewById(R.id.ivsinglenotverify);
        tvlivealertdistance = layoutalert.findViewById(R.id.tvlivealertdistance);
        tvradaralerttime = layoutalert.findViewById(R.id.tvradaralerttime);
        resetall();
    }

    /**
     * Restores the neutral panel: radar info weight 1, no direction, frequency shown, time and
     * distance hidden, vote buttons visible with the default background, name "Radar" and mute
     * cleared.
     */
    private static void resetall() {
        LinearLayout.LayoutParams radarparams = (LinearLayout.LayoutParams) llradarinfo.getLayoutParams();
        radarparams.weight = 1;
        alertdirection = 0;
        llfrequency.setVisibility(View.VISIBLE);
        tvradaralerttime.setVisibility(View.GONE);
        tvlivealertdistance.setVisibility(View.GONE);
        llvote.setVisibility(View.VISIBLE);
        llnotthere.setVisibility(View.VISIBLE);
        tvradaralertname.setText("Radar");
        llnotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        llverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        AlertClickListners.resetmute(llradaralertmute, mapactivity);


    }

    /**
     * Landscape subset of resetall, run after setUpAlertUI rebinds the views in the chosen
     * container; errors are ignored.
     */
    private static void resetallland() {
        try {
            llvote.setVisibility(View.VISIBLE);
            llnotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
            llverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
            AlertClickListners.resetmute(llradaralertmute, mapactivity);
        } catch (Exception e) {

        }


    }


    /**
     * Shows one bar unless the escort flag is set. With the flag set, a strength on a 0 to 31
     * scale maps onto 1 to 5 bars by rounding up: 31 gives 5, 16 gives ceil(2.58) = 3, 1 gives 1
     * and 0 gives 0.
     */
    private static void setSignalStrength() {
        int total = 1;
        if (UartService.isIsEscortflag()) {
            Logger.d("RadarAlert Signal Strength", "AlertScreens setSignalStrength " + signalStrength);
            total = (int) Math.ceil(((double) signalStrength / (double) 31) * 5);
        }
        LiveAlertHelper.setVolumeUI(total, llVolumeData, mapactivity, LiveAlertHelper.getlockedout(),alertAge);
    }


    /**
     * Shows the alert for a shared threat coming from the map.
     *
     * @param cl
     * @param inflatedAlertView
     */

    public static void liveAlertFromMap(Context cl, View inflatedAlertView, LinearLayout layoutexpand, Intent alertintent) {
        // Entry point for the shared threat under the map. The whole body sits in one try that
        // swallows errors, so a missing current threat object ends the call silently.
        try {
            mapactivity = cl;
            layoutalert = inflatedAlertView;
            Alertscreens.layoutexpand = layoutexpand;
            // threatID takes the id shown before this call and preAlertType takes the old
            // alertAge. The refresh test below compares both with the new values.
            threatID = prevthreatid;
            int preAlertType = Alertscreens.alertAge;

            prevOrientation = Utility.Orientation(CobraApplication.getAppContext());
            Alertscreens.alertintent = alertintent;
            // signalStrength takes the threat's m_Threatfrequency field.
            signalStrength = RadarZoneData.getCurrentRadarZoneThreatObject().m_Threatfrequency;
            Alertscreens.alertType = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatType;
            prevthreatid = RadarZoneData.getCurrentRadarZoneThreatObject().m_RecordID;
            Alertscreens.alertAge = RadarZoneData.getCurrentRadarZoneThreatObject().m_c1;
            // Recorded as the current id so it can be compared with AlertHelper's cancel id below.
            AlertHelper.setCurrentThreadId(prevthreatid);

            String ALERTMESSAGE = "NA";
            String verify = mapactivity.getResources().getString(R.string.cop_spotted);
            String notverify = mapactivity.getResources().getString(R.string.alert_verify_negative);


            Alertscreens.threatQualifier1 = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatQualifier1;

            long datetime = RadarZoneData.getCurrentRadarZoneThreatObject().m_DateTime;
            Drawable drawable = null;
            // For an active type, the alert state "init", the intent and tag 4 are persisted
            // before the panel is drawn.
            if (alertType != 0) {
                initAndFinishAlert(cl, "init");
                savealertIntent(alertintent, LIVE_ALERT_MAP_TAG, cl);
                String age = DateTimeHelper.timetoSince(datetime);
                Logger.d("LiveAlerttime", age);
                String threatType = CobraApplication.getAppContext().getString(R.string.shared_radar);
                // The qualifier chooses the label. Every radar qualifier uses the yellow or red
                // radar icon by age and shows the radar header icon, and qualifiers 0 to 2 also
                // reveal the time line here. Qualifier 4 or type 69 switches to the laser label,
                // icon and shared-laser name.
                if (threatQualifier1 == 0) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.x_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                    layoutalert.findViewById(R.id.tvradaralerttime).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 1) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.k_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                    layoutalert.findViewById(R.id.tvradaralerttime).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 2) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.ka_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                    layoutalert.findViewById(R.id.tvradaralerttime).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 3) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.ku_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 5) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.pop_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 6) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.vg2_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 7) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.robot_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 8) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.strelka_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 9) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.multa_cd_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 10) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.multa_ct_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 11) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.gatso_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_radar_red_white);
                    layoutalert.findViewById(R.id.ivradaralerttop).setVisibility(View.VISIBLE);
                } else if (threatQualifier1 == 4 || alertType == 69) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.laser_alert);
                    threatType = CobraApplication.getAppContext().getString(R.string.shared_laser);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_laser_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_laser_red_white);
                    layoutalert.findViewById(R.id.ivlaseralerttop).setVisibility(View.VISIBLE);
                }
                // Type 69 forces the laser presentation even when an earlier branch matched a
                // radar qualifier. For example, qualifier 2 with type 69 ends as a laser alert.
                if (alertType == 69) {
                    ALERTMESSAGE = Alertscreens.mapactivity.getString(R.string.laser_alert);
                    drawable = alertAge == 0 ? AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_laser_yellow_white) : AppCompatResources.getDrawable(mapactivity, R.drawable.ic_alert_laser_red_white);
                    layoutalert.findViewById(R.id.ivlaseralerttop).setVisibility(View.VISIBLE);
                    threatType = CobraApplication.getAppContext().getString(R.string.shared_laser);
                }
                // The panel is only refreshed when the record id and age are unchanged, no
                // configuration change is pending and the panel is open, or whenever the cancel id
                // equals the current id. Otherwise it is rebuilt.
                if (threatID == prevthreatid && alertAge == preAlertType && !isconfigurechanged && layoutexpand.getVisibility() != View.GONE
                        || AlertHelper.getCancelThreadId() == AlertHelper.getCurrentThreadId()) {
                    Logger.d("liveAlertFromMap", "   update");
                    setSignalStrength();
                    changesharedradaralert();
                } else {
                    Logger.d("liveAlertFromMap", "   Inside");
                    // Rebuild order matters: bind the views, validate the message centre, then run
                    // setUpAlertUI with the "Map" variant, which needs the bound containers. The
                    // polling flag is created just before startPollingSpeedAndDistanceToThreat,
                    // which needs it.
                    isconfigurechanged = false;
                    AlertHelper.finishhandler();
                    AlertHelper.startalertbarsAge(Alertscreens.alertAge);
                    prevalerttype = alertType;
                    try {
                        initializeControl(inflatedAlertView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        AlertHelper.validateMessageCenter(layoutexpand, layoutalert);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setSignalStrength();
                    setUpAlertUI(ALERTMESSAGE, Alertscreens.signalStrength, drawable, verify, notverify, "Map");
                    // The map variant shows the band icon but hides the direction arrows and
                    // position text, since a shared threat has no bearing from the detector.
                    ivradaralert.setVisibility(View.VISIBLE);
                    llarrows.setVisibility(View.GONE);
                    tvradaralertpos.setVisibility(View.GONE);

                    tvradaralertname.setText(threatType);
                    if (layoutexpand.getVisibility() == View.GONE) {
                        ViewAnimationUtils.expand(layoutexpand);
                    }
                    pollingSpeedAndDistance = new AtomicBoolean(false);
                    changesharedradaralert();
                    startPollingSpeedAndDistanceToThreat();
                    // threatname is set before the history insert, which stores it.
                    threatname = ALERTMESSAGE;
                    insertdatatoalerthistory();
                }

                // Runs for both refresh and rebuild: restarts the age bars, writes the bold age
                // text and sets the shared name in yellow for age 0, red otherwise.
                AlertHelper.startalertbarsAge(Alertscreens.alertAge);
                tvradaralerttime.setTypeface(TypefaceManager.typeface_roboto_regular(mapactivity));
                tvradaralerttime.setText(spanstring.setBoldSpan(age));
                tvradaralertname.setText(threatType);
                if (alertAge == 0) {
                    tvradaralertname.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.yellow_dot));
                } else {
                    tvradaralertname.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.Red));
                }
            }
            // The prompt plays once per alert, and not for alert type 0; soundPlayed is cleared
            // only on finish.
            if(!soundPlayed && alertType != 0) {
                CobraLocationManager.PlayLiveFromMapAlertPrompt(alertType, threatQualifier1, 0);
                soundPlayed = true;
            }

            // A drop from a shown map alert to type 0 finishes the panel, persists the "finish"
            // state and clears the prompt flag and the stored type.
            if (alertType == 0 && prevalerttype != 0) {
                Logger.d("liveAlertFromMap", "finish");
                prevthreatid = 0;
                initAndFinishAlert(cl, "finish");
                finishalert(CobraApplication.getAppContext(), layoutexpand);
                prevalerttype = 0;
                soundPlayed = false;

            }

        } catch (Exception e) {

        }
    }

    static void initAndFinishAlert(Context cl, String message) {
        // commit writes synchronously, so the stored state is on disk before the alert UI changes.
        Utility.getAlertStatePreference(cl).edit().putString("ALERT_INITIAL", message).commit();

    }

    static void savealertIntent(Intent alertintent, int status, Context cl) {
        // Stores the intent as a URI string and the tag, each with its own synchronous commit.
        Utility.getAlertStatePreference(cl).edit().putString("ALERT_INTENT", alertintent.toUri(100)).commit();
        Utility.getAlertStatePreference(cl).edit().putInt("ALERT_TAG", status).commit();

    }

    public static void mute() {
        AlertClickListners.muteDetector(mapactivity);

    }

    /**
     * Applies lockout styling to the mute and "not there" buttons only while an alert is active;
     * errors are ignored.
     */
    public static void lockoutUiUpdate() {
        try {
            if (alertType != 0) {
                LiveAlertHelper.lockoutUiUpdate(llradaralertmute, llnotthere, mapactivity, SINGLE);
            }
        }catch (Exception e){}

    }

    /**
     * Re-applies AlertHelper's remembered choices after a rebuild. A verify report disables the
     * verify button and clears mute, while a "not verified" report disables the other button and
     * sets mute. The mute flag is checked last, so it wins over the reset in the first branch.
     */
    static void setpreviousstate() {
        if (AlertHelper.isLiveverifyreport()) {
            AlertClickListners.resetmute(llradaralertmute, mapactivity);
            changeDrawable(llverifyreport, mapactivity.getDrawable(R.drawable.lockedout), llnotthere, mapactivity.getDrawable(R.drawable.votebutton));

        }
        if (AlertHelper.isLivenotverifyreport()) {
            changeDrawable(llnotthere, mapactivity.getDrawable(R.drawable.lockedout), llverifyreport, mapactivity.getDrawable(R.drawable.votebutton));
            AlertClickListners.setmute(llradaralertmute, mapactivity);
        }
        if (AlertHelper.isMutebutton()) {
            AlertClickListners.setmute(llradaralertmute, mapactivity);
        }
    }

    /**
     * Only l1 is made non-clickable; l2 gets a new background but keeps its clickable state.
     */
    static void changeDrawable(View l1, Drawable d1, View l2, Drawable d2) {
        l1.setBackground(d1);
        l1.setClickable(false);
        l2.setBackground(d2);

    }

    /**
     * Map layout: narrow band label, wider info column (2.8 in landscape, 3.2 in portrait), time
     * and distance shown, mute and frequency hidden. Errors are ignored.
     */
    static void changesharedradaralert() {
        try {
            LinearLayout.LayoutParams tvradaralertbandparams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.6f);
            tvradaralertband.setLayoutParams(tvradaralertbandparams);
            LinearLayout.LayoutParams radarparams = (LinearLayout.LayoutParams) llradarinfo.getLayoutParams();
            if (!Utility.isPortraitOrientation(CobraApplication.getAppContext())) {
                radarparams.weight = 2.8f;
            } else {
                radarparams.weight = 3.2f;
            }
            tvradaralerttime.setVisibility(View.VISIBLE);
            tvlivealertdistance.setVisibility(View.VISIBLE);
            llradaralertmute.setVisibility(View.GONE);
            llfrequency.setVisibility(View.GONE);
        } catch (Exception e) {

        }

    }

    /**
     * Laser layout changes only the info weight, 1.8 in landscape and 2.0 in portrait.
     */
    static void changelaseralert() {
        LinearLayout.LayoutParams radarparams = (LinearLayout.LayoutParams) llradarinfo.getLayoutParams();
        if (!Utility.isPortraitOrientation(CobraApplication.getAppContext())) {
            radarparams.weight = 1.8f;
        } else {
            radarparams.weight = 2.0f;
        }

    }

    /**
     * Radar layout gives the band label weight 3.0 and the info column 1.0 in portrait or 0.8 in
     * landscape.
     */
    static void changeradaralert() {
        LinearLayout.LayoutParams radarparams = (LinearLayout.LayoutParams) llradarinfo.getLayoutParams();
        LinearLayout.LayoutParams tvradaralertbandparams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f);

        tvradaralertband.setLayoutParams(tvradaralertbandparams);
        if (Utility.isPortraitOrientation(CobraApplication.getAppContext())) {
            radarparams.weight = 1.0f;
        } else {
            radarparams.weight = 0.8f;
        }
    }


    /**
     * Start polling gps speed and distance model.
     */
    public static void startPollingSpeedAndDistanceToThreat() {
        // Needs pollingSpeedAndDistance to have been created by liveAlertFromMap. The first run
        // happens on the next loop pass and then repeats every second.
        pollingSpeedAndDistance.set(true);
        postSpeedAndDistanceMessageHandler.post(runnable);
    }

    /**
     * Mimic click operationfor calling from map
     */
    public static void setrealclick() {
        try {
            // Runs the verify button's listener as if tapped. A null view throws, and the error is
            // swallowed.
            llverifyreport.callOnClick();
        } catch (Exception e) {
        }
    }

    /**
     * Mimic click operation for calling from map.
     */
    public static void setfalseclick() {
        try {
            // Same as setrealclick, for the "not there" button.
            llnotthere.callOnClick();
        } catch (Exception e) {
        }
    }

    /**
     * Stops timer handler.
     */
    public static void stopPollingSpeedAndDistanceToThreat() {
        Logger.i(TAG, "stopPollingSpeedAndDistanceToThreat");
        // Posts already queued are not removed; the next run reads false and ends the loop.
        if (pollingSpeedAndDistance != null) {
            pollingSpeedAndDistance.set(false);
        }
    }

    /**
     * Updates the frequency.
     */
    public static void updatefrequency() {
        try {
            Logger.d("updatefrequency", "Update UI" + alertFrequency);
            // Treats the stored value as thousandths of a GHz, so 24150 is shown as "24.150 GHz".
            // String.format uses the default locale, so the decimal separator can be a comma.
            String frequency = String.format("%.3f", (alertFrequency / 1000)) + " GHz";
            tvradaralertfreq.setText(frequency);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    private static void insertdatatoalerthistory() {
        // The current location is read even for shared threats, because the bearing always comes
        // from it.
        double lat = CobraLocationManager.getInstance().getCurrentLocation().getLatitude();
        double log = CobraLocationManager.getInstance().getCurrentLocation().getLongitude();
        double bearing = CobraLocationManager.getInstance().getCurrentLocation().getBearing();
        int datatype;
        // A non-zero prevthreatid marks a shared threat: its start point is recorded with data
        // type 3. Live alerts use the current position. Laser or Ka alerts are saved with alertAge
        // 1 and type 0, and all others with alertAge 0 and type 1, which also changes the shared
        // alertAge.
        if (prevthreatid != 0) {
            lat = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLatitude;
            log = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLongitude;
            Logger.d(TAG1, "Shared Alert " + lat + log);
            datatype = 3;
        } else {
            Logger.d(TAG1, "Live Alert " + lat + log);
            if (threatname.equalsIgnoreCase(mapactivity.getString(R.string.laser_alert)) || threatname.equalsIgnoreCase(mapactivity.getString(R.string.ka_alert))) {
                alertAge = 1;
                datatype = 0;
            } else {
                alertAge = 0;
                datatype = 1;
            }
        }
        // Both callers clear isconfigurechanged before calling here, so the last argument is false
        // for these rows.
        db.insertdata(prevthreatid, alertType, threatname, alertAge, threatQualifier1, 0, alertFrequency, signalStrength, datatype, lat, log, bearing, "", isconfigurechanged);
    }


}
