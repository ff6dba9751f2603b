/*
 * Drives the location-based alert panel entirely through static fields and static methods.
 * initgpsalert copies the Intent extras into those fields and then chooses a path. One path fully
 * rebuilds the panel: it binds the views, resets the vote buttons, fills the text and image,
 * records history, expands the panel and may play a prompt. The other path only refreshes the text
 * and image on views that are already bound. A self-reposting Runnable on a Handler refreshes the
 * distance once a second while the polling flag is set. finishalert and resetalertids zero
 * prevthreatid and stop polling, so the next alert is treated as new.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.custom.spanstring;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ViewAnimationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class GPSAlertScreens {
    public static String TAG = "GPSAlertScreen";
    /**
     * Both qualifiers are read from the Intent only for types 64 and 999, so for any other type
     * they keep the values of an earlier alert.
     */
    public static int GPSAlertQualifier1, GPSAlertQualifier2;
    public static double latitude, longitude;
    /**
     * Vote containers, bound from the whole layout, or from the location-alert subview when
     * orientationvalidate is 2.
     */
    static LinearLayout llvote, llverifyreport, llnotthere;

    /**
     * Drops every static view reference. initializeControl must run again before setUpAlertUI,
     * resetall or setpreviousstate touch these views, or those methods dereference null.
     */
    public static void resetallid() {

        ivsingleverify = null;
        ivsinglenotverify = null;
        tvradaralertband = null;
        tvverify = null;
        tvnotverify = null;
        tvlocationalerttime = null;
        tvlocationalertdistance = null;
        llverifyreport = null;

        ivlocationalert = null;
        ivlocationalertborder = null;
        ivlocationalerttop = null;
        tvlocationalert = null;
        txtGPSAlertSpeed = null;
        txtGpsSpeedUnit = null;
        llnotthere = null;
        llvote = null;

    }


    public static int GPSAlertTypeZone;

    /**
     * Threat id seen by the previous initgpsalert call. It is set to 0 by finishalert and
     * resetalertids, so the next alert with a nonzero id counts as new and replays the prompt.
     */
    public static int prevthreatid;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first loads this
     * class, so the distance loop and updateLba run on that thread.
     */
    public static Handler postSpeedAndDistanceMessageHandler = new Handler();
    public static Handler updateUI = new Handler();
    public static ImageView ivlocationalert = null, ivlocationalertborder = null, ivlocationalerttop = null;
    public static TextView tvlocationalert = null, txtGPSAlertSpeed = null,
            txtGpsSpeedUnit = null;
    public static TextView tvlocationalertdistance = null;
    public static Button cancelButton = null;
    public static int GPSAlertType = 0, AlertAge = 0;
    public static boolean mAlertFinished = false;
    public static int threatID;
    public static String threatname;
    public static long threattime;
    public static TextView tvradaralertband = null, tvverify = null, tvnotverify = null, tvlocationalerttime = null;
    public static Context mapactivity = null;
    /**
     * Read afresh from the static field on every tick of the runnable. Replacing it with a new
     * false instance therefore ends a running loop at its next tick.
     */
    public static AtomicBoolean pollingSpeedAndDistance;
    public static boolean isThreatUserReported = false;
    public static ImageView ivsingleverify = null, ivsinglenotverify = null;
    /**
     * Reposts itself 1000 ms after each update. The repost sits inside the try block, so an
     * exception from updateSpeedAndDistance ends the loop silently.
     */
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mapactivity != null && pollingSpeedAndDistance.get()) {
                try {
                    AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvlocationalertdistance);
                    postSpeedAndDistanceMessageHandler.postDelayed(this, 1000L);
                } catch (Exception e) {
                }
            }
        }
    };

    static AlertHistoryDb db = new AlertHistoryDb();
    static boolean soundPlayed = false;
    /**
     * Set by onconfigurationchange so that the next initgpsalert rebuilds the views even for the
     * same threat id, and cleared again inside that rebuild.
     */
    static boolean isconfigurechanged = false;
    /**
     * The value 2 makes initializeControl look up the vote views inside the location-alert subview
     * instead of the whole layout.
     */
    static int orientationvalidate = 1;

    public static void initgpsalert(Intent intent, View layout, Context activity, LinearLayout screent, int orientationvalidate) {

        mapactivity = activity;
        GPSAlertScreens.orientationvalidate = orientationvalidate;
        // Saved before the Intent is read, because getExtraInformationFromIntent overwrites
        // threatID.
        prevthreatid = threatID;
        getExtraInformationFromIntent(intent);
        AlertHelper.startalertbarsAge(AlertAge);

        if (GPSAlertType != 0) {
            // Rebuilds when the id changed, a configuration change is pending, or the panel is
            // hidden, but never when the cancelled id equals the current one. Example: previous id
            // 12, new id 15, panel visible and cancelled id not 15 gives a rebuild and a prompt.
            // The same id with the panel visible only refreshes the image and text.
            if ((prevthreatid != threatID || isconfigurechanged || screent.getVisibility() == View.GONE) && AlertHelper.getCancelThreadId() != AlertHelper.getCurrentThreadId()) {
                isconfigurechanged = false;
                Logger.d("initgpsalert", "inside");
                AlertHelper.finishhandler();
                initializeControl(layout);
                AlertHelper.validateMessageCenter(screent,layout);
                insertdatatoalerthistory();
                if (screent.getVisibility() == View.GONE) {
                    ViewAnimationUtils.expand(screent);
                }

                // The prompt plays only for a new id, not for a rebuild caused by rotation or a
                // hidden panel.
                if (prevthreatid != threatID) {
                    CobraLocationManager.PlayLBAAlertPrompt(GPSAlertType, GPSAlertQualifier1, GPSAlertQualifier2);
                }
            } else {
                if (GPSAlertType == 64 || GPSAlertType == 999) {
                    setImageUserReportedData();
                } else {
                    setImageData();
                }
            }
        }

    }

    /**
     * Writes a history row only for type 64, using the coordinates from the Intent and the bearing
     * of the current location. When called from initgpsalert, isconfigurechanged has just been
     * cleared, so false is passed as the last argument.
     */
    private static void insertdatatoalerthistory() {
        if (GPSAlertType == 64) {
            double lt = latitude;
            double ln = longitude;
            double bearing = CobraLocationManager.getInstance().getCurrentLocation().getBearing();
            String threatname = mapactivity.getResources().getString(R.string.User_Reported);
            db.insertdata(threatID, GPSAlertType, threatname, AlertAge, GPSAlertQualifier1, GPSAlertQualifier2, 0, 0, 3, lt, ln, bearing, "", isconfigurechanged);

        }
    }


    /**
     * Hides the radar and laser layouts, shows the location layout and binds every static view
     * this class later uses. It then restores the vote state, fills the alert data and starts
     * distance polling.
     */
    private static void initializeControl(View layout) {
        LinearLayout radaralertlayout = (LinearLayout) layout.findViewById(R.id.llRadarAlert);
        radaralertlayout.setVisibility(View.GONE);

        LinearLayout laseralertlayout = (LinearLayout) layout.findViewById(R.id.llLaserAlert);
        laseralertlayout.setVisibility(View.GONE);

        View locationalertlayout = layout.findViewById(R.id.lllocationalert);
        locationalertlayout.setVisibility(View.VISIBLE);

        ivlocationalert = (ImageView) locationalertlayout.findViewById(R.id.ivlocationalert);
        tvlocationalert = (TextView) locationalertlayout.findViewById(R.id.tvlocationalert);
        tvlocationalertdistance = (TextView) locationalertlayout.findViewById(R.id.tvlocationalertdistance);

            llvote = (LinearLayout) layout.findViewById(R.id.llvote);
        llverifyreport = (LinearLayout) layout.findViewById(R.id.llverifyreport);
        llnotthere = (LinearLayout) layout.findViewById(R.id.llnotthere);
        tvnotverify = layout.findViewById(R.id.tvnotverify);
        tvlocationalerttime = (TextView) locationalertlayout.findViewById(R.id.tvlocationalerttime);
        tvverify = (TextView) layout.findViewById(R.id.tvverify);
        ivlocationalerttop = (ImageView) locationalertlayout.findViewById(R.id.ivlocationalerttop);
        ivlocationalertborder = (ImageView) locationalertlayout.findViewById(R.id.ivlocationalertborder);



        // In orientation 2 the vote views are rebound from inside the location-alert subview,
        // replacing the ones found in the whole layout.
        if (orientationvalidate == 2) {
                llvote = (LinearLayout) locationalertlayout.findViewById(R.id.llvote);
            llverifyreport = (LinearLayout) locationalertlayout.findViewById(R.id.llverifyreport);
            llnotthere = (LinearLayout) locationalertlayout.findViewById(R.id.llnotthere);
            tvnotverify = locationalertlayout.findViewById(R.id.tvnotverify);
            tvverify = locationalertlayout.findViewById(R.id.tvverify);
        }

        ivsingleverify = (ImageView) layout.findViewById(R.id.ivsingleverify);
        ivsinglenotverify = (ImageView) layout.findViewById(R.id.ivsinglenotverify);

        // Both vote containers share one listener. The data for a click comes from the tag set in
        // setUpAlertUI.
        llverifyreport.setOnClickListener(AlertClickListners.buttonClickListner);
        llnotthere.setOnClickListener(AlertClickListners.buttonClickListner);
        // Defaults come first so that setpreviousstate, which runs only for a repeated id, can
        // override them with the earlier vote.
        resetall();
        if (prevthreatid == threatID) {
            setpreviousstate();
        }
        if (GPSAlertType != 64 && GPSAlertType != 999) {
            setImageData();
        } else {
            setImageUserReportedData();
        }
        // Local polling runs only while BTData reports no connected device.
        if(!BTData.isDeviceConnected())
        {
            startPollingSpeedAndDistanceToThreat();
        }

    }

    /**
     * Reapplies an earlier vote: the chosen button gets the lockedout background and the other
     * gets votebutton. If both flags are set, the second call decides the backgrounds.
     */
    static void setpreviousstate() {
        if (AlertHelper.isVerifyreport()) {
            changeDrawable(llverifyreport, mapactivity.getDrawable(R.drawable.lockedout), llnotthere, mapactivity.getDrawable(R.drawable.votebutton));
        }
        if (AlertHelper.isNotverifyreport()) {
            changeDrawable(llnotthere, mapactivity.getDrawable(R.drawable.lockedout), llverifyreport, mapactivity.getDrawable(R.drawable.votebutton));
        }


    }

    /**
     * Only view1 is made unclickable; the clickable state of view2 is left as it was.
     */
    static void changeDrawable(View view1, Drawable drawable1, View view2, Drawable drawable2) {
        view1.setBackground(drawable1);

        view1.setClickable(false);
        view2.setBackground(drawable2);
    }

    /**
     * With null extras every field keeps its previous value, including the polling flag.
     */
    private static void getExtraInformationFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {

            GPSAlertType = extras.getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
            AlertAge = extras.getInt(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name());
            if(Logger.isDebug())
            {
                Log.d("LBA_THREAT_AGE","LBA_THREAT_AGE"+AlertAge);
            }
            if (GPSAlertType != 64 && GPSAlertType != 999) {
                GPSAlertTypeZone = extras.getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());
                isThreatUserReported = false;
            } else {
                GPSAlertQualifier1 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
                GPSAlertQualifier2 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
                latitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LATITUDE.name());
                longitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LONGITUDE.name());
                // True when qualifier 1 is any value from 4 to 8 inclusive.
                isThreatUserReported = (GPSAlertQualifier1 == 5) ||
                        (GPSAlertQualifier1 == 8) ||
                        (GPSAlertQualifier1 == 6) ||
                        (GPSAlertQualifier1 == 7) ||
                        (GPSAlertQualifier1 == 4);
            }
            threatID = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_ID.name());
            threattime = intent.getExtras().getLong(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name());
            // Registers the id as current in AlertHelper, which initgpsalert compares with the
            // cancelled id.
            AlertHelper.setCurrentThreadId(threatID);
            pollingSpeedAndDistance = new AtomicBoolean(false);
        }
    }

    /**
     * Sets the flag, then posts the runnable at once; later ticks follow every second.
     */
    public static void startPollingSpeedAndDistanceToThreat() {
        pollingSpeedAndDistance.set(true);
        postSpeedAndDistanceMessageHandler.post(runnable);
    }

    /**
     * Null check needed because the flag exists only after extras have been read once.
     */
    public static void stopPollingSpeedAndDistanceToThreat() {
        Logger.i(TAG, "stopPollingSpeedAndDistanceToThreat");
        if (pollingSpeedAndDistance != null)
            pollingSpeedAndDistance.set(false);
    }

    /**
     * The pair from getGpsAlertData holds the alert text first and a drawable resource id second.
     */
    public static void setImageData() {
        ButtonTags.GpsAlertInfo gpsAlertInfo = AlertGpsHelper.getGpsAlertData(GPSAlertType, mapactivity);
        setUpAlertUI((String) gpsAlertInfo.first(), (Integer) gpsAlertInfo.second());
        AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvlocationalertdistance);
    }

    /**
     * Text is yellow for age 0 and red for any other age. The timestamp and the top image are
     * shown only for types 64 and 999, although the time text is always set. Both vote containers
     * carry the same ButtonTags object, built from the current threat id and coordinates.
     */
    static void setUpAlertUI(String alertTypeText, int ResourceId) {
        tvlocationalert.setText(alertTypeText);
        threatname = alertTypeText;
        AlertHelper.startalertbarsAge(AlertAge);
        if (AlertAge == 0) {
            tvlocationalert.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.yellow_dot));
        } else {
            tvlocationalert.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.Redalert));
        }
        ivlocationalert.setImageResource(ResourceId);

        String threatTimeSince = DateTimeHelper.timetoSince(threattime);
        int userreportvisibilty= View.GONE;
        if(GPSAlertType == 64 || GPSAlertType == 999) {
            userreportvisibilty = View.VISIBLE;
        }
        ivlocationalerttop.setVisibility(userreportvisibilty);
        tvlocationalerttime.setVisibility(userreportvisibilty);
        tvlocationalerttime.setTypeface(TypefaceManager.typeface_roboto_regular(mapactivity));
        tvlocationalerttime.setText(spanstring.setBoldSpan(threatTimeSince));
        llvote.setVisibility(View.VISIBLE);
        ButtonTags.GpsButtonTags gpsbuttontag = new ButtonTags.GpsButtonTags(GPSAlertType, llverifyreport, llnotthere, mapactivity, threatID, latitude, longitude);
        llverifyreport.setTag(gpsbuttontag);
        llnotthere.setTag(gpsbuttontag);
            tvverify.setText(R.string.alert_verify);
            tvnotverify.setText(R.string.alert_verify_negative);
    }


    public static void onconfigurationchange() {
        isconfigurechanged = true;

    }

    /**
     * Any exception skips the remaining reset steps without logging.
     */
    public static void finishalert(Context activity, LinearLayout screent) {

        try {
            Logger.d("GPSAlert", "finish");

            isconfigurechanged = false;
            mapactivity = activity;
            prevthreatid = 0;
            GPSAlertScreens.stopPollingSpeedAndDistanceToThreat();
            AlertHelper.finishalert(screent);
            AlertHelper.resetcurrentId();
            AlertHelper.resetLbaButtonstate();
            soundPlayed = false;
            db.resetid();
        } catch (Exception e) {

        }
    }

    /**
     * Posted to updateUI so the distance view is changed on that handler's thread rather than the
     * caller's.
     */
    public static void updateLba(final Intent intent) {
        updateUI.post(new Runnable() {
            @Override
            public void run() {
                AlertGpsHelper.updateDistance(intent, mapactivity, tvlocationalertdistance);
            }
        });
    }

    public static void setImageUserReportedData() {
        ButtonTags.GpsAlertInfo gpsAlertInfo = AlertGpsHelper.getUserAlertData(GPSAlertType, mapactivity, GPSAlertQualifier1, GPSAlertQualifier2, AlertAge);
        setUpAlertUI((String) gpsAlertInfo.first(), (Integer) gpsAlertInfo.second());
        AlertGpsHelper.updateSpeedAndDistance(mapactivity, tvlocationalertdistance);

    }

    /**
     * Restores the default vote icons and backgrounds and shows llnotthere. It requires the views
     * bound by initializeControl.
     */
    private static void resetall() {
        ivsingleverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_voteup));
        ivsinglenotverify.setImageDrawable(AppCompatResources.getDrawable(mapactivity, R.drawable.ic_votedown));

        llnotthere.setVisibility(View.VISIBLE);
        llnotthere.setBackground(mapactivity.getDrawable(R.drawable.votebutton));

        llverifyreport.setBackground(mapactivity.getDrawable(R.drawable.votebutton));


    }

    /**
     * A programmatic click through the shared listener; an exception, such as views not yet bound,
     * is swallowed.
     */
    public static void setrealclick() {
        try {
            llverifyreport.callOnClick();
        } catch (Exception e) {
        }
    }

    public static void setfalseclick() {
        try {

            llnotthere.callOnClick();
        } catch (Exception e) {
        }
    }

    /**
     * Resets the same state as the start of finishalert without touching the panel, the database
     * or the AlertHelper state.
     */
    public static void resetalertids() {
        isconfigurechanged = false;
        prevthreatid = 0;
        stopPollingSpeedAndDistanceToThreat();


    }
}
