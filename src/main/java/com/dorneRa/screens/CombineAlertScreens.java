/*
 * Drives a combined alert panel that shows a live radar or laser alert and a location-based GPS
 * alert together, keeping all state in static fields and static methods. initalert is the entry
 * point: it reads the alert extras from an Intent, binds the views when the live alert type
 * changes, fills the live panel through setAlertType and setUpAlertUI, and fills the GPS panel
 * through setImageData or setImageUserReportedData. The type fields, prevthreatid and the view
 * references persist between calls, so a repeated alert of the same type only refreshes direction,
 * frequency and strength. finishalert and resetalertids clear the type fields and stop the
 * one-second distance polling loop, and resetallid drops every view reference.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.custom.spanstring;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ViewAnimationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Never instantiated by the code here; every member is static, so the panel state is shared by
 * whatever screen passes its views and context into initalert.
 */
public class CombineAlertScreens extends Activity {
	/**
	 * Name of the current live alert, set in setAlertType and read by insertdatatoalerthistory to
	 * pick the islive and alertfrom values.
	 */
	public static String threatname = "";
	private static final String TAG1 = "AlertHistory";
	public static int threatID;
	/**
	 * Posts the polling runnable on the thread that loaded this class, since the Handler is built
	 * with no Looper argument at class initialisation.
	 */
	public static Handler postSpeedAndDistanceMessageHandler = new Handler();
	public static double latitude;
	public static double longitude;
	/**
	 * Context from the latest initalert or finishalert call; used for string lookups, drawables
	 * and the helper calls, so it must be set before any UI method runs.
	 */
	public static Context mapactivity;
	/**
	 * Set by onconfigurationchange and passed as the last argument of every alert history insert.
	 */
	public static boolean isconfigurechanged =false;
    private static  int GPSAlertType;
    private static  int GPSAlertTypeZone;
    private static final String TAG = "CombineAlertScreen";
    static boolean prevlockoutstatus;
    private static int GPSAlertQualifier1;
    private static int GPSAlertQualifier2;
    /**
     * Replaced with a new instance on each getExtraInformationFromIntent call; the runnable reads
     * this static field on every tick, so stopping means setting whichever instance is current to
     * false.
     */
    public static AtomicBoolean pollingSpeedAndDistance;
    /**
     * Self-rescheduling loop: while the flag is true it refreshes the distance text and reposts
     * itself one second later; once the flag is false the current tick does nothing and the chain
     * ends.
     */
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(pollingSpeedAndDistance.get()){
                AlertGpsHelper.updateSpeedAndDistance(mapactivity,tvduallocationalertdistance);
                postSpeedAndDistanceMessageHandler.postDelayed(this,1000);
            }
        }
    };
    /**
     * True only for GPS types 64 or 999 whose first qualifier is 4, 5, 6, 7 or 8; every other GPS
     * type clears it.
     */
    public static boolean isThreatUserReported =false;
    public static long threattime;
    /**
     * Age of the GPS threat from the intent; 0 colours the GPS title with yellow_dot, any other
     * value with Redalert.
     */
    public static int GpsAlertAge=0;
    /**
     * Static fields outlive the activity, so clearing them drops references to the old view tree;
     * after this every UI method here would hit a null view until initializeControl binds the
     * views again.
     */
    public static void resetallid(){
        CombineAlertScreens.layoutexpand = null;
        CombineAlertScreens.llduallocationalert = null;
        CombineAlertScreens.ivdualradaralert = null;
        CombineAlertScreens.ivduallocationalert = null;

        CombineAlertScreens.ivduallocationalerttop = null;
        CombineAlertScreens.ivduallocationalertborder = null;

        CombineAlertScreens.ivduallivenotthere = null;
        CombineAlertScreens.tvdualradaralertband = null;
        CombineAlertScreens.tvdualradaralertname = null;
        CombineAlertScreens.tvdualradaralertfreq = null;
        CombineAlertScreens.tvduallivenotverify = null;
        CombineAlertScreens.tvdualliveverify = null;
        CombineAlertScreens.tvdualradaralertpos = null;

        CombineAlertScreens.tvduallocationalert = null;
        CombineAlertScreens.tvdualnotverify = null;
        CombineAlertScreens.tvduallocationalerttime = null;
        CombineAlertScreens.tvdualverify = null;
        CombineAlertScreens.tvduallocationalertdistance = null;

        CombineAlertScreens.lldualarrows = null;
        CombineAlertScreens.lldualradaralert = null;
        CombineAlertScreens.llduallaseralert = null;
        CombineAlertScreens.lldualVolumeData = null;
        CombineAlertScreens.llduallivevote = null;
        CombineAlertScreens.lldualliveverifyreport = null;
        CombineAlertScreens.lldualradarinfo = null;
        CombineAlertScreens.llduallivenotthere = null;
        CombineAlertScreens.lldualfrequency = null;
        CombineAlertScreens.lldualnotthere = null;
        CombineAlertScreens.lldualvote = null;
        CombineAlertScreens.lldualverifyreport = null;
        CombineAlertScreens.lldualradaralertmute = null;
    }
	static TextView tvdualradaralertname;
	static ImageView ivdualradaralert = null, ivduallocationalert = null, ivduallocationalerttop = null, ivduallocationalertborder = null,
			ivduallivenotthere;
	static TextView tvdualradaralertband = null, tvdualradaralertfreq = null, tvduallivenotverify = null, tvdualliveverify = null,
			tvdualradaralertpos = null;
	static TextView tvduallocationalert = null, tvdualnotverify = null, tvduallocationalerttime = null, tvdualverify = null,
			tvduallocationalertdistance = null;

	static LinearLayout llduallocationalert = null;
	static LinearLayout lldualarrows = null, lldualradaralert = null, llduallaseralert = null, lldualVolumeData = null, llduallivevote = null,
			lldualliveverifyreport = null, lldualradarinfo = null, llduallivenotthere = null, lldualfrequency = null, lldualverifyreport = null,
			lldualnotthere = null, lldualvote = null, lldualradaralertmute = null;
	/**
	 * Layout mode passed to initalert; setUpAlertUI treats 2 as landscape and rebinds the live
	 * vote controls from the chosen laser or radar sub-layout.
	 */
	static int orientationvalidate = 1;
	static LinearLayout layoutexpand = null;
	static AlertHistoryDb db = new AlertHistoryDb();

	/**
	 * Passed to the helper methods and button tags to identify this combined screen as the caller.
	 */
	static int DUAL = 1;

	/**
	 * Once true, setAlertType plays no more live alert prompts; nothing in this class sets it back
	 * to false.
	 */
	static boolean soundPlayed = false;
	/**
	 * Live alert type from the intent; 0 means no live alert, and initalert compares the old and
	 * new value to decide between a full rebuild and a refresh.
	 */
	private static int alertType = 0;
	/**
	 * Set to threatID when the live alert type changes and cleared on finish; it selects the
	 * history branch in insertdatatoalerthistory and lets setUpGPSAlertUI restore earlier vote
	 * state for the same threat.
	 */
	static int prevthreatid = 0;
	private static int signalStrength = 0, alertdirection = 0;
	private static float alertFrequency = 0;

	/**
	 * Binds every live and GPS view from the given root, wires the vote buttons to the shared
	 * click listeners, then resets both panels to their default visible, unvoted look. The
	 * location controls are looked up inside llduallocationalert, so that container must exist in
	 * the layout first.
	 */
	private static void initializeControl(View view) {
        Logger.i(TAG,"CL: initializeControl");
		llduallocationalert = view.findViewById(R.id.llduallocationalert);
		ivdualradaralert = view.findViewById(R.id.ivdualradaralert);
		lldualarrows = view.findViewById(R.id.lldualarrows);
		lldualradaralert = view.findViewById(R.id.lldualradaralert);
		llduallaseralert = view.findViewById(R.id.llduallaseralert);
		tvdualradaralertband = view.findViewById(R.id.tvdualradaralertband);
		lldualVolumeData = view.findViewById(R.id.lldualVolumeData);
		tvdualradaralertfreq = view.findViewById(R.id.tvdualradaralertfreq);
		llduallivevote = view.findViewById(R.id.llduallivevote);
		lldualliveverifyreport = view.findViewById(R.id.lldualliveverifyreport);
		lldualradarinfo = view.findViewById(R.id.lldualradarinfo);
		lldualradaralertmute = view.findViewById(R.id.lldualradaralertmute);
		llduallivenotthere = view.findViewById(R.id.llduallivenotthere);
		ivduallivenotthere = (ImageView) view.findViewById(R.id.ivduallivenotthere);
		tvduallivenotverify = view.findViewById(R.id.tvduallivenotverify);
		tvdualliveverify = view.findViewById(R.id.tvdualliveverify);
		tvdualradaralertpos = view.findViewById(R.id.tvradaralertpos);
		lldualfrequency = view.findViewById(R.id.lldualfrequency);
		lldualliveverifyreport.setOnClickListener(AlertClickListners.livebuttonClickListner);
		llduallivenotthere.setOnClickListener(AlertClickListners.livebuttonClickListner);
		lldualradaralertmute = view.findViewById(R.id.lldualradaralertmute);
		ivduallocationalert = llduallocationalert.findViewById(R.id.ivduallocationalert);
		tvduallocationalert = llduallocationalert.findViewById(R.id.tvduallocationalert);
		tvduallocationalertdistance = llduallocationalert.findViewById(R.id.tvduallocationalertdistance);
		lldualvote = view.findViewById(R.id.lldualvote);
		lldualverifyreport = view.findViewById(R.id.lldualverifyreport);
		lldualnotthere = view.findViewById(R.id.lldualnotthere);
		tvdualnotverify = view.findViewById(R.id.tvdualnotverify);
		tvduallocationalerttime = llduallocationalert.findViewById(R.id.tvduallocationalerttime);
		tvdualverify = view.findViewById(R.id.tvdualverify);
		ivduallocationalerttop = llduallocationalert.findViewById(R.id.ivduallocationalerttop);
		ivduallocationalertborder = llduallocationalert.findViewById(R.id.ivduallocationalertborder);
		lldualverifyreport.setOnClickListener(AlertClickListners.buttonClickListner);
		lldualnotthere.setOnClickListener(AlertClickListners.buttonClickListner);
		resetallGpsAlert();
		resetallliveAlerts();
	}

	/*
	 * method to set type of alert
	 */
	private static void setAlertType(boolean isbandtype) {

		// A locked-out alert shows the lockout bar; otherwise the bars start with the age argument
		// 1.
		if (LiveAlertHelper.getlockedout()) { // case beam or locked out
			AlertHelper.startlockoutbar();
		} else {
		    AlertHelper.startalertbarsAge(1);// case alert range
		}
		// All per-type data (name, sound type, qualifier, icon, vote captions) comes from one
		// lookup keyed on alertType.
		ButtonTags.LiveAlertInfo liveAlertInfo = LiveAlertHelper.getLiveAlertInfo(alertType, mapactivity);

		String alerttype = (String) liveAlertInfo.getAlerttype();
		threatname = alerttype;
		int threatSoundType = (Integer) liveAlertInfo.getThreatsoundtype(), threatlastQualifier = (Integer) liveAlertInfo.getThreatqualifier1();

		long currentTime = System.currentTimeMillis();
		long diff = LiveAlertHelper.getPrevsoundtime();

		// A prompt plays only on a full rebuild (isbandtype false) and only if soundPlayed is
		// still false. It then also needs either more than LiveAlertHelper.seconds since the
		// previous prompt, or a sound type and qualifier that both differ from the last ones
		// played. The new time, qualifier and sound type are stored so the next alert is compared
		// against this one.
		if (!soundPlayed) {
			if (!isbandtype) {
				if ((currentTime - diff > LiveAlertHelper.seconds) || (threatSoundType != LiveAlertHelper.getThreatsoundtype()
						&& threatlastQualifier != LiveAlertHelper.getThreatqualifier1())) {

					CobraLocationManager.PlayLBAAlertPrompt(threatSoundType, threatlastQualifier, 0);
					LiveAlertHelper.setPrevsoundtime(System.currentTimeMillis());
					LiveAlertHelper.setThreatqualifier1(threatlastQualifier);
					LiveAlertHelper.setThreatsoundtype(threatSoundType);
					soundPlayed = true;
				}
			}
		}

		Drawable drawable = (Drawable) liveAlertInfo.getDrawable();
		String tvverify = (String) liveAlertInfo.getTvverify();
		String tvnotverify = (String) liveAlertInfo.getTvnotverify();

		// A refresh (true) only updates the direction arrows; a rebuild sets up the whole panel,
		// choosing the "Laser" or "Live" tag by name, and then updates the arrows as well.
		if (isbandtype) {

			setbanddirection(drawable, alerttype);

		} else {

			if (alerttype.equalsIgnoreCase(mapactivity.getString(R.string.laser_alert))) {
				setUpAlertUI(alerttype, drawable, tvverify, tvnotverify, "Laser");

			} else {
				setUpAlertUI(alerttype, drawable, tvverify, tvnotverify, "Live");
			}

			setbanddirection(drawable, alerttype);

		}

	}

	/**
	 * Shows the alert icon, arrows and position text, then lets LiveAlertHelper draw them from the
	 * stored alertdirection.
	 */
	static void setbanddirection(Drawable alertimg, String alertname) {

		ivdualradaralert.setVisibility(View.VISIBLE);
		lldualarrows.setVisibility(View.VISIBLE);
		tvdualradaralertpos.setVisibility(View.VISIBLE);

		LiveAlertHelper.setbanddirection(alertimg, mapactivity, lldualarrows, ivdualradaralert, tvdualradaralertpos, alertdirection, alertname);
	}

	/*
	 * method to set UI for alert
	 */
	static void setUpAlertUI(String alertname, Drawable id, String verifiedmssg, String notverifiedmssg, String alerttype) {

		View view = null;

		Logger.d("dualalert", "UI manipulation");

		int visiblestatus = View.VISIBLE;
		int GPSAlertStatus = View.GONE;

		// Laser alerts use the laser sub-layout and hide the radar one; every other name uses the
		// radar sub-layout and hides the laser one. The two visibility values are applied together
		// further down.
		if (alertname.equals(mapactivity.getString(R.string.laser_alert))) {
			// Laser Alerts
			view = llduallaseralert;
			visiblestatus = View.GONE;
			GPSAlertStatus = View.VISIBLE;
		} else {
			// Radar Alerts
			view = lldualradaralert;
		}
		// In landscape each sub-layout has its own vote and mute controls, so the shared static
		// references are pointed at the ones inside the chosen view and their look is reset.
		if (orientationvalidate == 2) { // case landscape view
			// landscape layout ids mapped

			lldualliveverifyreport = view.findViewById(R.id.lldualliveverifyreport);
			llduallivenotthere = view.findViewById(R.id.llduallivenotthere);
			tvduallivenotverify = view.findViewById(R.id.tvduallivenotverify);
			tvdualliveverify = view.findViewById(R.id.tvdualliveverify);
			lldualradaralertmute = view.findViewById(R.id.lldualradaralertmute);
			resetallland();

		}

		// For these alert names the not-there vote button stays hidden; for all others it keeps
		// the visibility set by the reset methods.
		if (alertname.equals(mapactivity.getString(R.string.ka_alert)) || alertname.equals(mapactivity.getString(R.string.multa_ct_alert))
				|| alertname.equals(mapactivity.getString(R.string.multa_cd_alert)) || alertname.equals(mapactivity.getString(R.string.strelka_alert))
				|| alertname.equals(mapactivity.getString(R.string.gatso_alert))) {
			llduallivenotthere.setVisibility(View.GONE);
		}

		tvdualradaralertname = view.findViewById(R.id.tvdualradaralertname);

		// The band text defaults to the _20sdp dimension, shrinks to _13sdp for the two multa
		// names and to _18sdp for strelka and gatso; the size is applied in pixels because
		// getDimension returns pixels.
		float textsize = CobraApplication.getAppContext().getResources().getDimension(R.dimen._20sdp);
		if (alertname.equals(mapactivity.getString(R.string.multa_ct_alert)) || alertname.equals(mapactivity.getString(R.string.multa_cd_alert))) {

			textsize = CobraApplication.getAppContext().getResources().getDimension(R.dimen._13sdp);

		}
		if (alertname.equals(mapactivity.getString(R.string.strelka_alert)) || alertname.equals(mapactivity.getString(R.string.gatso_alert))) {
			textsize = CobraApplication.getAppContext().getResources().getDimension(R.dimen._18sdp);
		}

		tvdualradaralertband.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		tvdualradaralertband.setText(alertname);
		tvdualliveverify.setText(verifiedmssg);
		tvduallivenotverify.setText(notverifiedmssg);
		lldualradaralert.setVisibility(visiblestatus);
		llduallaseralert.setVisibility(GPSAlertStatus);

		// The mute and icon views are looked up again inside the chosen sub-layout so the
		// listener, icon and tag go on the controls that are actually shown.
		lldualradaralertmute = view.findViewById(R.id.lldualradaralertmute);
		ivdualradaralert = view.findViewById(R.id.ivdualradaralert);
		lldualliveverifyreport.setOnClickListener(AlertClickListners.livebuttonClickListner);
		llduallivenotthere.setOnClickListener(AlertClickListners.livebuttonClickListner);
		lldualradaralertmute.setOnClickListener(AlertClickListners.livebuttonClickListner);
		ivdualradaralert.setImageDrawable(id);

		updatefrequency();

		// One tag object is shared by the verify, not-there and mute buttons, so the click
		// listeners read the alert type, frequency, strength and sibling views from whichever
		// button was pressed.
		ButtonTags.LiveAlertButtontags buttontags = new ButtonTags.LiveAlertButtontags<>(alerttype, alertFrequency, lldualliveverifyreport, tvduallivenotverify,
				llduallivenotthere, lldualradaralertmute, mapactivity, DUAL, signalStrength, "Android");
		lldualliveverifyreport.setTag(buttontags);
		llduallivenotthere.setTag(buttontags);
		lldualradaralertmute.setTag(buttontags);
		AlertHelper.setLlradaralertmute(lldualradaralertmute);
		// Order matters: lockout styling and the strength bars are applied first, then
		// setpreviousstate restores earlier vote or mute choices over them. lockoutUI calls
		// setAlertType(true), which only redraws the direction, so it does not loop back here.
		lockoutUiUpdate();
		lockoutUI();
		setpreviousstate();

	}

	/**
	 * The old alertType is saved before the intent is read, so a change of live type (including
	 * from 0 after a finish or configuration change) triggers a full rebuild: views rebound, panel
	 * expanded if collapsed, prompt played and history rows written. A repeat of the same type
	 * only refreshes direction and frequency. The GPS panel is filled whenever the intent carries
	 * a non-zero GPS type.
	 */
	public static void initalert(Intent intent, View view, Context context, LinearLayout layout, int orientation) {
		mapactivity = context;
		int typeAlert = alertType;
		layoutexpand = layout;
		orientationvalidate = orientation;

		getExtraInformationFromIntent(intent);
		AlertHelper.startalertbars(false); // case out of range

		Logger.d("layoutdec", "-->DualAlerts");
		if (alertType != 0) {
			if (typeAlert != alertType) { // case type of alert changed
				// Copied before the history inserts, so insertdatatoalerthistory takes its shared
				// branch whenever the incoming threat id is non-zero.
				prevthreatid = threatID;
				AlertHelper.finishhandler();

				initializeControl(view);
				AlertHelper.validateMessageCenter(layout, view);
				if (layout.getVisibility() == View.GONE) {
					ViewAnimationUtils.expand(layout);
				}
				if (Logger.isDebug())
					Logger.d("layoutdec", "-->DualAlerts-->loop1");
				setAlertType(false);
				insertdatatoalerthistory();
				insertgpsalertdatatoalerthistory();
			} else {
				Logger.d("layoutdec", "-->DualAlerts-->loop2");
				setAlertType(true);

				updatefrequency();
			}
			setSignalStrength(); // set UI according to type of alert
		}
		if (GPSAlertType != 0) {
			if (Logger.isDebug())
				Logger.d("layoutdec", "-->DualAlerts-->loop3");
			llduallocationalert.setVisibility(View.VISIBLE);

			// GPS types 64 and 999 take the user-reported path, which uses the qualifiers, age and
			// coordinates from the intent; all other non-zero types use the plain GPS lookup.
			if (GPSAlertType != 64 && GPSAlertType != 999) {
				setImageData();
			} else {
                setImageUserReportedData();
			}
		}
	}

	/*
	 * method to set strength of signal
	 */
	private static void setSignalStrength() {
        Log.d("signalstrengthdual", "Signalstrength Dual" + signalStrength + "  " + LiveAlertHelper.getlockedout());

        // Maps strength onto five bars by rounding up: 31 gives 5, 16 gives ceil(2.58) = 3, 1
        // gives 1 and 0 gives 0.
        LiveAlertHelper.setVolumeUI((int) Math.ceil(signalStrength / 31.0 * 5.0), lldualVolumeData, mapactivity, LiveAlertHelper.getlockedout(),1);

	}

	/**
	 * Overwrites the shared alert fields from the intent extras; getInt and getLong return 0 for a
	 * missing key, so an absent alert type reads as "no alert". The intent must carry extras, or
	 * the bundle read fails.
	 */
	public static void getExtraInformationFromIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		GPSAlertType = bundle.getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
        GpsAlertAge = bundle.getInt(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name());
        Log.d("GpsAlertAge","GpsAlertAge"+GpsAlertAge);
        // Only GPS types 64 and 999 carry qualifiers and coordinates; other types carry a zone
        // value instead, and for them latitude and longitude keep their earlier values.
        if(GPSAlertType != 64 && GPSAlertType!=999) {
            GPSAlertTypeZone = bundle.getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());
            isThreatUserReported =false;
        } else {
            GPSAlertQualifier1 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
            GPSAlertQualifier2 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
            latitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LATITUDE.name());
            longitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LONGITUDE.name());
            isThreatUserReported =GPSAlertQualifier1 ==5||GPSAlertQualifier1 ==8||GPSAlertQualifier1 ==6||GPSAlertQualifier1 ==7||GPSAlertQualifier1 ==4;

        }
        threatID = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_ID.name());
        threattime = intent.getExtras().getLong(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name());
		alertType = bundle.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
		signalStrength = bundle.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
		alertdirection = bundle.getInt(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name());
        // A missing frequency extra reuses the last frequency stored in AlertHelper, so a refresh
        // without a frequency keeps the old reading instead of showing 0.
        if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name())) {
            alertFrequency = bundle.getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
            AlertHelper.setFrequency(alertFrequency);
        }else{
            alertFrequency = AlertHelper.getFrequency();
        }
		// Polling is started for non-BLE devices only; for BLE devices the flag stays false and
		// distance is refreshed only when the GPS panel is filled.
		pollingSpeedAndDistance = new AtomicBoolean(false);
		if (!BTManager.isBleDevice()) {
            startPollingSpeedAndDistanceToThreat();
        }
	}

    /**
     * Looks up the title and icon for a user-reported threat from type, both qualifiers and age,
     * fills the GPS panel, then refreshes the distance once immediately rather than waiting for
     * the polling tick.
     */
    public static void setImageUserReportedData(){
        ButtonTags.GpsAlertInfo gpsalertdata = AlertGpsHelper.getUserAlertData(GPSAlertType, mapactivity,GPSAlertQualifier1,GPSAlertQualifier2,GpsAlertAge);
        setUpGPSAlertUI((String) gpsalertdata.first(), (Integer) gpsalertdata.second());
        AlertGpsHelper.updateSpeedAndDistance(mapactivity,tvduallocationalertdistance);
    }

	/*
	 * method to set UI of GPS alert
	 */
	static void setUpGPSAlertUI(String title, int icon) {

		// Fills the GPS panel: title colour by age, icon, and a bolded time-since text built from
		// threattime.
		tvduallocationalert.setText(title);
        if(GpsAlertAge == 0){
            tvduallocationalert.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), (R.color.yellow_dot)));
        }else {
            tvduallocationalert.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), (R.color.Redalert)));
        }

        ivduallocationalert.setImageResource(icon);
        String timeText = DateTimeHelper.timetoSince(threattime);
        // 8 and 0 are the values of View.GONE and View.VISIBLE, so the time row and its top image
        // are shown only for GPS types 64 and 999.
        int val = 8;
        if(GPSAlertType == 64 || GPSAlertType == 999){
            val = 0;
        }
        ivduallocationalerttop.setVisibility(val);
        tvduallocationalerttime.setVisibility(val);
        tvduallocationalerttime.setTypeface(TypefaceManager.typeface_roboto_regular(mapactivity));
        tvduallocationalerttime.setText(spanstring.setBoldSpan(timeText));
        lldualvote.setVisibility(View.VISIBLE);

        // Both GPS vote buttons share one tag carrying the type, threat id and coordinates for the
        // click listener.
        ButtonTags.GpsButtonTags gpsButtonTags = new ButtonTags.GpsButtonTags<>(GPSAlertType, lldualverifyreport, lldualnotthere, mapactivity,threatID,latitude,longitude);
        lldualverifyreport.setTag(gpsButtonTags);
        lldualnotthere.setTag(gpsButtonTags);


        tvdualverify.setText(R.string.alert_verify);
        tvdualnotverify.setText(R.string.alert_verify_negative);
        // Previous vote styling is restored only when this GPS threat is the one recorded in
        // prevthreatid.
        if (prevthreatid == threatID) {
            setpreviousLbaState();
        }
	}

    /**
     * Shows the GPS panel and gives both vote buttons the plain votebutton background.
     */
    static void resetallGpsAlert() {
        llduallocationalert.setVisibility(View.VISIBLE);
        lldualnotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
        lldualverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));

    }
    /**
     * Sets the flag before posting so the first run of the runnable passes its check and keeps
     * rescheduling itself.
     */
    public static void  startPollingSpeedAndDistanceToThreat(){
        pollingSpeedAndDistance.set(true);
        postSpeedAndDistanceMessageHandler.post(runnable);
    }
    /**
     * Only clears the flag; the loop stops on its next tick instead of being removed from the
     * handler. The null check covers a call before any intent has been read.
     */
    public static void  stopPollingSpeedAndDistanceToThreat(){
        Logger.i(TAG,"stopPollingSpeedAndDistanceToThreat");
        if(pollingSpeedAndDistance!=null)
            pollingSpeedAndDistance.set(false);
    }

	/*
	 * method to set UI of image
	 */
	public static void setImageData() {

		// set appropriate image of alert by checking GPS alert type
		ButtonTags.GpsAlertInfo gpsalertdata = AlertGpsHelper.getGpsAlertData(GPSAlertType, mapactivity);

		setUpGPSAlertUI((String) gpsalertdata.first(), (Integer) gpsalertdata.second());

		AlertGpsHelper.updateSpeedAndDistance(mapactivity,tvduallocationalertdistance);

	}

	/**
	 * Zeroing both type fields makes the next initalert see a changed live type and rebuild the
	 * views from the new layout.
	 */
	public static void onconfigurationchange() {
		alertType = 0;
		GPSAlertType = 0;
		isconfigurechanged = true;

	}

	/*
	 * method to finish alert
	 */
	public static void finishalert(Context context, LinearLayout layoutexpand, int alerttype) {

		mapactivity = context;
		if (llduallocationalert.getVisibility() == View.VISIBLE
				&& (llduallaseralert.getVisibility() == View.VISIBLE || lldualradaralert.getVisibility() == View.VISIBLE)) {

			if (alerttype == 0) { // case GPS
				// alert
				GPSAlertType = 0;
				prevthreatid = 0;
				alertType = 0;
				llduallocationalert.setVisibility(View.GONE);
				AlertHelper.resetLbaButtonstate();
				Logger.d("DUALALERTS", "GPS_ALERT_TAG");
			} else if (alerttype == 1) { // case Live
											// Alert
				GPSAlertType = 0;
				alertType = 0;
				llduallaseralert.setVisibility(View.GONE);
				lldualradaralert.setVisibility(View.GONE);
				AlertHelper.resetLiveButtonstate();
				Logger.d("DUALALERTS", "LIVE_ALERT_TAG");

			}

		} else {
			prevthreatid = 0;
			GPSAlertType = 0;
			alertType = 0;
			Logger.d("DUALALERTS", "FINISH_TAG");
			if (layoutexpand.getVisibility() == View.VISIBLE) {
				ViewAnimationUtils.collapse(layoutexpand);
			}
            stopPollingSpeedAndDistanceToThreat();
			AlertHelper.finishalertbars();

		}
	}

	/**
	 * Clears the type and threat fields and stops polling without touching any view, so it is
	 * usable when the views may not be bound.
	 */
	public static void resetalertids() {
		prevthreatid = 0;
		GPSAlertType = 0;
		alertType = 0;
        stopPollingSpeedAndDistanceToThreat();
	}

	/**
	 * Returns the live panel to its default: direction zeroed, laser and radar sub-layouts and
	 * both vote buttons visible with plain backgrounds, and mute reset.
	 */
	static void resetallliveAlerts() {

		alertdirection = 0;
		llduallivevote.setVisibility(View.VISIBLE);
		llduallaseralert.setVisibility(View.VISIBLE);
		lldualradaralert.setVisibility(View.VISIBLE);
		llduallivenotthere.setVisibility(View.VISIBLE);
		llduallivenotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
		lldualliveverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
		AlertClickListners.resetmute(lldualradaralertmute, mapactivity);

	}

	/**
	 * Does nothing when no live alert is active; otherwise LiveAlertHelper styles the mute and
	 * not-there buttons for the lockout state.
	 */
	public static void lockoutUiUpdate() {

		if (alertType == 0) {
			return;
		}
		LiveAlertHelper.lockoutUiUpdate(lldualradaralertmute, llduallivenotthere, mapactivity, DUAL);
	}

	/**
	 * Same reset as resetallliveAlerts for the vote and mute controls alone, used after those
	 * references are rebound in landscape.
	 */
	static void resetallland() {
		llduallivevote.setVisibility(View.VISIBLE);
		llduallivenotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
		lldualliveverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));
		AlertClickListners.resetmute(lldualradaralertmute, mapactivity);

	}

	/**
	 * Marks the chosen GPS vote as locked out and unclickable and gives the other vote the plain
	 * background; if both flags are set, the not-there branch runs last and its styling ends on
	 * top.
	 */
	static void setpreviousLbaState() {

		if (AlertHelper.isVerifyreport()) {
			changeDrawable(lldualverifyreport, mapactivity.getDrawable(R.drawable.lockedout), lldualnotthere,
					mapactivity.getDrawable(R.drawable.votebutton));
		}

		if (AlertHelper.isNotverifyreport()) {
			changeDrawable(lldualnotthere, mapactivity.getDrawable(R.drawable.lockedout), lldualverifyreport,
					mapactivity.getDrawable(R.drawable.votebutton));
		}

	}

	/**
	 * Reapplies earlier live choices: a verify vote resets mute and locks the verify button, a
	 * not-there vote locks that button and sets mute, and the mute flag alone sets mute.
	 */
	static void setpreviousstate() {

		if (AlertHelper.isLiveverifyreport()) {
			AlertClickListners.resetmute(lldualradaralertmute, mapactivity);
			changeDrawable(lldualliveverifyreport, mapactivity.getDrawable(R.drawable.lockedout), llduallivenotthere,
					mapactivity.getDrawable(R.drawable.votebutton));

		}

		if (AlertHelper.isLivenotverifyreport()) {
			changeDrawable(llduallivenotthere, mapactivity.getDrawable(R.drawable.lockedout), lldualliveverifyreport,
					mapactivity.getDrawable(R.drawable.votebutton));
			AlertClickListners.setmute(lldualradaralertmute, mapactivity);
		}

		if (AlertHelper.isMutebutton()) {
			AlertClickListners.setmute(lldualradaralertmute, mapactivity);
		}
	}

	/**
	 * Grey name text for a locked-out alert, red otherwise; then the strength bars and, while a
	 * live alert is showing and the container is not collapsed, the direction arrows are redrawn.
	 */
	static void lockoutUI() {
		if (LiveAlertHelper.getlockedout()) {
			tvdualradaralertname.setTextColor(Color.GRAY);
		} else {
			tvdualradaralertname.setTextColor(Color.RED);
		}

		setSignalStrength();
		if (alertType != 0 && layoutexpand.getVisibility() != View.GONE) {
			setAlertType(true);
		}

	}

	/**
	 * Only the first view is made unclickable; the second gets its new background but keeps its
	 * current clickable state.
	 */
	static void changeDrawable(View view, Drawable viewid, View view1, Drawable viewid1) {
		view.setBackground(viewid);
		view.setClickable(false);
		view1.setBackground(viewid1);

	}

	/**
	 * Frequency is divided by 1000 and shown with three decimals, so 24150 becomes "24.150 GHz";
	 * String.format uses the default locale, which decides the decimal separator. Any exception is
	 * printed and the text left unchanged.
	 */
	public static void updatefrequency() {
		try {
			Logger.d("updatefrequency", "Update UI" + alertFrequency);
			float frequency = alertFrequency / 1000;
			String newstr = String.format("%.3f", frequency);
			newstr = newstr + " GHz";
			tvdualradaralertfreq.setText(newstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Writes one live alert row. The start position defaults to the current location, but when
     * prevthreatid is non-zero it comes from the current radar zone threat vector with alertfrom
     * 3. Otherwise laser and ka names are stored with islive 1 and alertfrom 0, and every other
     * name with islive 0 and alertfrom 1. The heading always comes from the current location.
     */
    private static void insertdatatoalerthistory() {

        double startlatitude = CobraLocationManager.getInstance().getCurrentLocation().getLatitude();
        double startlongitude = CobraLocationManager.getInstance().getCurrentLocation().getLongitude();
        double heading = CobraLocationManager.getInstance().getCurrentLocation().getBearing();
		int islive = 0;
		int alertfrom = 0;
        if (prevthreatid != 0) {
            startlatitude = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLatitude;
            startlongitude = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLongitude;
            islive = 0;
            alertfrom = 3;
            Logger.d(TAG1, "Shared Alert " + startlatitude + startlongitude);
        } else {
            Logger.d(TAG1, "Live Alert " + startlatitude + startlongitude);
            if (threatname.equalsIgnoreCase(mapactivity.getString(R.string.laser_alert)) ||
                    threatname.equalsIgnoreCase(mapactivity.getString(R.string.ka_alert))) {
                islive = 1;
                alertfrom = 0;
            } else {
                islive = 0;
                alertfrom = 1;
            }
        }
        db.insertdata(prevthreatid, alertType, threatname, islive,
                0, 0, alertFrequency, signalStrength, alertfrom,
                startlatitude, startlongitude, heading, "", isconfigurechanged);
    }


    /**
     * Writes a row only for GPS type 64, using the coordinates from the intent and the
     * User_Reported string as name; other GPS types, 999 included, write nothing here.
     */
    private static void insertgpsalertdatatoalerthistory() {

        if (GPSAlertType == 64) {
            double startlatitude = latitude;
            double startlongitude = longitude;
            double heading = CobraLocationManager.getInstance().getCurrentLocation().getBearing();
            int alertfrom = 3;
            String threat = mapactivity.getResources().getString(R.string.User_Reported);

            db.insertdata(threatID, GPSAlertType,
                    threat, GpsAlertAge, GPSAlertQualifier1, GPSAlertQualifier2,
                    0.0F, 0, alertfrom, startlatitude, startlongitude, heading, "", isconfigurechanged);
        }

    }

}
