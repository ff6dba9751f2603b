/*
 * Tracks the current radar alert and the current LBA alert in two shared static parameter objects,
 * and picks which alert screen update to broadcast. The receiver gets alert, cancel and finish
 * messages through LocalBroadcastManager and updates each alert's state (inactive, canceled or
 * active). It then broadcasts ALERT_UPDATE for radar alone, GPS_ALERT_UPDATE for LBA alone, or
 * DUAL_ALERT_UPDATE when both are active. A Handler-driven timer ends the radar display once no
 * RADAR_ALERT has come for two seconds. initAlertScreenSelector must run before any message is
 * handled, and unregisterAlertScreenSelector stops delivery.
 */
package com.dorneRa.alertDisplayManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lazily created singleton; its alert state lives in static fields, so every instance and the
 * static accessors see the same two alert objects.
 */
public class AlertDisplayScreenSelector {

    private static final String TAG = "AlertDisplayScreenSelector";
    /**
     * Set on the first getInstance call and never cleared, so the Handler and receiver created
     * with it last for the life of the process.
     */
    private static AlertDisplayScreenSelector _instance;
    /**
     * Shared radar alert record, created through an AlertParameters instance because
     * RadarAlertParameters is an inner class; the receiver changes its fields in place, and
     * setLastActiveRadarAlert replaces the object as a whole.
     */
    private static AlertParameters.RadarAlertParameters lastActiveRadarAlert = new AlertParameters().new RadarAlertParameters(0, 0, 0, false, false, 0, 0, 0, false);
    /**
     * Shared LBA alert record, built the same way; the receiver writes each incoming LBA message's
     * extras into it before broadcasting an update.
     */
    private static AlertParameters.LBAAlertParameters lastActiveLBAAlert = new AlertParameters().new LBAAlertParameters(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * Values held in alertState: an INACTIVE or CANCELED alert does not count as shown, and a
     * cancel moves only an ACTIVE alert to CANCELED.
     */
    private static final int ALERT_STATE_INACTIVE = 0;
    private static final int ALERT_STATE_CANCELED = 1;
    private static final int ALERT_STATE_ACTIVE = 2;

    /**
     * Attributes for Detecting alerts disappear
     */
    private Long mLastRadarAlertTime;
    /**
     * Quiet time in milliseconds after the last RADAR_ALERT before the radar display is ended.
     */
    private static final long RADAR_ALERT_TIMEOUT = 2000;
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this object, so the
     * first getInstance call must come from a thread that has a Looper, and the timer runs on that
     * thread.
     */
    Handler postRadarAlertHandler = new Handler();
    /**
     * True while the radar timeout is armed; startMonitorRadarAlert posts the runnable only on a
     * false-to-true change, and clearing the flag makes the next run end without reposting.
     */
    private AtomicBoolean checkRadarAlert = new AtomicBoolean(false);
    /**
     * Timer body: it measures the time since mLastRadarAlertTime and either ends the radar display
     * or posts itself again for the time still left.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // If the app is not in the foreground, the runnable only reschedules itself while
            // checkRadarAlert is set, so the timeout is checked again once the app is in front.
            if (((CobraApplication) CobraApplication.getAppContext()).isAppInForeground.get()){
                if(checkRadarAlert.get()){
                    // Example: alerts at 0 ms and 1500 ms; the run at 2000 ms sees difference 500,
                    // so it reposts after 1500 ms; the run at 3500 ms sees 2000 and ends the
                    // display.
                    long difference = System.currentTimeMillis() - mLastRadarAlertTime;
                    if (difference >= RADAR_ALERT_TIMEOUT) {
                        // Listeners learn that the radar display ended from this broadcast, and
                        // the direct call below clears the radar record and the timer state right
                        // away.
                        @SuppressLint("UnsafeImplicitIntentLaunch") Intent intent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        handleFinishRadarAlertDisplay();
                    } else {
                        // Posts only the time still left, so the display ends two seconds after
                        // the latest alert and not two seconds after this run.
                        postRadarAlertHandler.postDelayed(this, RADAR_ALERT_TIMEOUT - difference);
                    }
                }
            } else if (checkRadarAlert.get()) {
                // In the background no time check is made; once back in the foreground, the next
                // run compares against the last alert time and usually finishes at once.
                postRadarAlertHandler.postDelayed(this, RADAR_ALERT_TIMEOUT);
            }
        }
    };


    /**
     * Returns the shared object, not a copy, so a caller's changes go straight into the state this
     * class works on.
     */
    public static AlertParameters.RadarAlertParameters getLastActiveRadarAlert() {
        return lastActiveRadarAlert;
    }

    /**
     * Replaces the shared radar record; later receiver updates and resets act on the new object.
     */
    public static void setLastActiveRadarAlert(AlertParameters.RadarAlertParameters lastActiveRadarAlert2) {
        lastActiveRadarAlert = lastActiveRadarAlert2;
    }

    public static AlertParameters.LBAAlertParameters getLastActiveLBAAlert() {
        return lastActiveLBAAlert;
    }

    public static void setLastActiveLBAAlert(AlertParameters.LBAAlertParameters lastActiveLBAAlert2) {
        lastActiveLBAAlert = lastActiveLBAAlert2;
    }

    /**
     * Called only from handleFinishRadarAlertDisplay; it resets the shared object in place, so
     * references held elsewhere see the reset.
     */
    private static void resetRadarAlertParameters() {
        lastActiveRadarAlert.resetAll();
    }
	
	/**
	 * Public so other code can clear the LBA record; the FINISH_LBA_ALERT_DISPLAY message also
	 * calls it.
	 */
	public static void resetLBAAlertParameters() {
          Logger.d(TAG, "resetLBAAlertParameters");
          lastActiveLBAAlert.resetAll();
    }

    /**
     * Not synchronized; the first call creates the instance together with its Handler and
     * receiver.
     */
    public static AlertDisplayScreenSelector getInstance() {
        if (_instance == null) {
            _instance = new AlertDisplayScreenSelector();

        }
        return _instance;
    }
    /**
     * True when either record is ACTIVE; the two log calls only trace which one is, and do not
     * change the result.
     */
    public boolean isRadarOrLbaAlertDisplayUp() {
        if (lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE){
            Logger.d("lbastate","true");
        }
        if (lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE){
            Logger.d("lbastate","true");
        }
        return lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE || lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE;
    }


    /**
     * Looks only at the LBA record, so an active radar alert alone gives false here.
     */
    public boolean isLbaAlertDisplayUp() {
        if (lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE){
            Logger.d("lbastate","true");
        }
        return lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE;
    }

    /**
     * Returns the stored type even when the radar record is not active; 0 is the value the
     * receiver uses to skip broadcasting a radar-only update.
     */
    public int getLastRadarAlertType() {
        return lastActiveRadarAlert.alertType;
    }

    /**
     * Registers the receiver for the seven alert, cancel and finish actions; nothing is handled
     * until this runs.
     */
    public void initAlertScreenSelector() {
        @SuppressLint("UnsafeImplicitIntentLaunch") IntentFilter filter = new IntentFilter();

        filter.addAction(ConstantCodes.CobraInternalMessages.LBA_ALERT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.CANCEL_LBA_ALERT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.CANCEL_RADAR_ALERT.name());


        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).registerReceiver(mReceiver, filter);
    }

    /**
     * After this the shared records stop changing through broadcasts, but a pending timer run can
     * still end the radar display.
     */
    public void unregisterAlertScreenSelector() {
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Actions are matched without regard to case, one branch per action; each alert branch writes
     * the incoming extras into the shared records before it sends its update.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("UnsafeImplicitIntentLaunch")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // **** AlertType LBA_ALERT ****
            if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.LBA_ALERT.name())) {
                // Radar already active: the LBA alert joins it, so all LBA fields are stored and
                // one combined update carries both alerts, even if the LBA record was CANCELED.
                if (lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE) {
                    Intent updateAlertIntent;

                    // Each alert intent needs extras, since getExtras() is dereferenced with no
                    // check; missing keys read as 0 or 0.0.
                    lastActiveLBAAlert.threatType = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());

                    lastActiveLBAAlert.threatQualifier1 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
                    lastActiveLBAAlert.threatQualifier2 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
                    lastActiveLBAAlert.zone = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());
                    lastActiveLBAAlert.threatID = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_ID.name());
                    lastActiveLBAAlert.latitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LATITUDE.name());
                    lastActiveLBAAlert.longitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LONGITUDE.name());
                    lastActiveLBAAlert.threattime = intent.getExtras().getLong(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name());
                    lastActiveLBAAlert.threatage = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name());
                    Log.d("signalstrengthdual", "SignalstrengthDual 1" + lastActiveRadarAlert.lockedout);
                    // A locked-out flag in the LBA message marks the radar record as minimized;
                    // the flag is never set back to false here.
                    if (intent.getExtras().getBoolean(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name())) {
                        lastActiveRadarAlert.minimized = true;
                    }

                    // The combined update carries all LBA fields and the stored radar type,
                    // strength and direction, taken from the radar record and not from this
                    // intent.
                    updateAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.DUAL_ALERT_UPDATE.name());

                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lastActiveLBAAlert.threatQualifier1);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lastActiveLBAAlert.threatQualifier2);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), lastActiveLBAAlert.latitude);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), lastActiveLBAAlert.longitude);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), lastActiveLBAAlert.zone);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lastActiveLBAAlert.threatID);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name(), lastActiveLBAAlert.threattime);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name(), lastActiveLBAAlert.threatage);

                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), lastActiveRadarAlert.alertType);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), lastActiveRadarAlert.alertStrength);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name(), lastActiveRadarAlert.alertdirection);

                    // A frequency of 0 is not sent, so listeners find the frequency extra absent
                    // rather than 0.
                    if (lastActiveRadarAlert.alertFrequency != 0) {
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), lastActiveRadarAlert.alertFrequency);
                    }

                    LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(updateAlertIntent);

                    // Both records are set ACTIVE, which also lifts a CANCELED LBA state in this
                    // path.
                    lastActiveLBAAlert.alertState = ALERT_STATE_ACTIVE;
                    lastActiveRadarAlert.alertState = ALERT_STATE_ACTIVE;
                    Logger.d(TAG, "Radar Active LBA Current");
                } else if (lastActiveLBAAlert.alertState != ALERT_STATE_CANCELED) {
                    lastActiveLBAAlert.threatType = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
                    lastActiveLBAAlert.zone = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());
                    // Reads the same extra as the threatType assignment above, so iLBATpye always
                    // equals lastActiveLBAAlert.threatType.
                    int iLBATpye = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());

                    // these LBA types carry qualifiers and a position
                    if ((iLBATpye == 64) || (iLBATpye == 999)) {
                        lastActiveLBAAlert.threatQualifier1 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
                        lastActiveLBAAlert.threatQualifier2 = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
                        lastActiveLBAAlert.threatID = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_ID.name());
                        lastActiveLBAAlert.latitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LATITUDE.name());
                        lastActiveLBAAlert.longitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.LONGITUDE.name());
                        lastActiveLBAAlert.threattime = intent.getExtras().getLong(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name());
                        lastActiveLBAAlert.threatage = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name());

                        // This LBA-only update sends qualifiers, ID and position, but not the zone
                        // stored above.
                        Intent updateAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.GPS_ALERT_UPDATE.name());
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lastActiveLBAAlert.threatQualifier1);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lastActiveLBAAlert.threatQualifier2);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lastActiveLBAAlert.threatID);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), lastActiveLBAAlert.latitude);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), lastActiveLBAAlert.longitude);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name(), lastActiveLBAAlert.threattime);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name(), lastActiveLBAAlert.threatage);
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(updateAlertIntent);
                        Logger.d(TAG, "LBA Current");
                    }
                    else
                    {
                        // Other LBA types keep only ID, time and age here; their qualifiers and
                        // position fields keep earlier values.
                        lastActiveLBAAlert.threatID = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_ID.name());
                        lastActiveLBAAlert.threattime = intent.getExtras().getLong(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name());
                        lastActiveLBAAlert.threatage = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name());

                        // This update sends the zone but no qualifiers or position, matching the
                        // fields stored in this branch.
                        Intent updateAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.GPS_ALERT_UPDATE.name());
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), lastActiveLBAAlert.zone);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lastActiveLBAAlert.threatID);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name(), lastActiveLBAAlert.threattime);
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name(), lastActiveLBAAlert.threatage);
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(updateAlertIntent);
                        Logger.d(TAG, "LBA1 Current");
                    }

                    // Set after the broadcast on both sub-paths, so even the first LBA message of
                    // an alert sends its own update.
                    lastActiveLBAAlert.alertState = ALERT_STATE_ACTIVE;
                }
            }
            // **** LBA_ALERT END ****

            // *** AlertType RADAR_ALERT ****
            else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name())) {
                @SuppressLint("UnsafeImplicitIntentLaunch") Intent updateAlertIntent;

                // Every RADAR_ALERT restarts the quiet-time count unless
                // UartService.isIsEscortflag() is true, including messages the branches below
                // ignore because the radar record is CANCELED or the type is 0.
                if (!UartService.isIsEscortflag())
                    startMonitorRadarAlert();

                // LBA already active: the radar alert joins it and one combined update is sent,
                // even if the radar record was CANCELED.
                if (lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE) {

                    lastActiveRadarAlert.alertType = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
                    lastActiveRadarAlert.alertStrength = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
                    lastActiveRadarAlert.lockedout = intent.getExtras().getBoolean(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name());
                    Log.d("signalstrengthdual", "SignalstrengthDual 2" + lastActiveRadarAlert.lockedout);
                    if (intent.getExtras().getBoolean(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name())) {
                        lastActiveRadarAlert.minimized = true;
                    }

                    // A missing direction is stored as 0 instead of keeping the previous value.
                    if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name())) {
                        lastActiveRadarAlert.alertdirection = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name());
                    } else {
                        lastActiveRadarAlert.alertdirection = 0;
                    }
                    // The radar position comes from radar-specific keys and is stored but not put
                    // into the combined update.
                    lastActiveRadarAlert.latitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.RADAR_ALERT_LATITUDE.name());
                    lastActiveRadarAlert.longitude = intent.getExtras().getDouble(ConstantCodes.AlertParameters.RADAR_ALERT_LONGITUDE.name());

                    updateAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.DUAL_ALERT_UPDATE.name());

                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lastActiveLBAAlert.threatQualifier1);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lastActiveLBAAlert.threatQualifier2);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), lastActiveLBAAlert.latitude);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), lastActiveLBAAlert.longitude);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), lastActiveLBAAlert.zone);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lastActiveLBAAlert.threatID);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name(), lastActiveLBAAlert.threattime);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name(), lastActiveLBAAlert.threatage);

                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), lastActiveRadarAlert.alertType);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), lastActiveRadarAlert.alertStrength);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name(), lastActiveRadarAlert.alertdirection);

                    // Without a frequency extra the old frequency stays in the record but is left
                    // out of this update.
                    if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name())) {
                        lastActiveRadarAlert.alertFrequency = intent.getExtras().getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), lastActiveRadarAlert.alertFrequency);
                    }

                    LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(updateAlertIntent);

                    // Both records become ACTIVE, so later messages of either kind take the
                    // combined path until one is finished.
                    lastActiveLBAAlert.alertState = ALERT_STATE_ACTIVE;
                    lastActiveRadarAlert.alertState = ALERT_STATE_ACTIVE;
                    Logger.d(TAG, "LBA Active Radar Current");
                } else {
                    // Reached when LBA is not active; the two log lines record both states before
                    // the decision below.
                    Logger.i(TAG, "CL: lastActiveRadarAlert.alertState = " + lastActiveRadarAlert.alertState);
                    Logger.i(TAG, "CL: lastActiveLBAAlert.alertState = " + lastActiveLBAAlert.alertState);
                    int iRadarAlertType = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
                    // A CANCELED radar alert ignores further radar messages here, though the timer
                    // started above can still end it.
                    if (lastActiveRadarAlert.alertState != ALERT_STATE_CANCELED) {
                        lastActiveRadarAlert.alertType = iRadarAlertType;
                        lastActiveRadarAlert.alertStrength = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
                        lastActiveRadarAlert.lockedout = intent.getExtras().getBoolean(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name());
                        if (intent.getExtras().getBoolean(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name())) {
                            lastActiveRadarAlert.minimized = true;
                        }
                        // Type 0 sends no update and leaves the state as it was, while type,
                        // strength and lockout above have already been overwritten.
                        if(lastActiveRadarAlert.alertType != 0 ) {
                            updateAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.ALERT_UPDATE.name());
                            updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), lastActiveRadarAlert.alertType);
                            updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), lastActiveRadarAlert.alertStrength);

                            if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name())) {
                                lastActiveRadarAlert.alertFrequency = intent.getExtras().getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
                                updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), lastActiveRadarAlert.alertFrequency);
                            }

                            // Read with no hasExtra check, so a missing direction becomes 0
                            // through the Bundle default.
                            lastActiveRadarAlert.alertdirection = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name());
                            updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name(), lastActiveRadarAlert.alertdirection);

                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(updateAlertIntent);
                            Logger.d(TAG, "Radar Current");


                            // Marked ACTIVE only after the first update with a nonzero type has
                            // been broadcast.
                            lastActiveRadarAlert.alertState = ALERT_STATE_ACTIVE;
                            Logger.i(TAG, "CL: Start AlertScreen, alertType = " + lastActiveRadarAlert.alertType);
                        }
                     }
                }
            }
            // ***** RADAR_ALERT END ***

            // *** AlertType CANCEL_BOTH_LBA_AND_RADAR_ALERT ****
            else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name())) {
                // Each record is canceled only if it is ACTIVE; for LBA the location manager is
                // also told to cancel.
                if (lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE) {
                    Logger.d(TAG, "CANCEL_LBA_ALERT");
                    lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
                    CobraLocationManager.getInstance().cancelLBAAlert();
                }
                if (lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE) {
                    Logger.d(TAG, "CANCEL_RADAR_ALERT");
                    lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
                }
            }
            // **** CANCEL_LBA_ALERT ****
            else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.CANCEL_LBA_ALERT.name())) {
                // An inactive or already CANCELED LBA alert makes this a no-op, so the location
                // manager is not called again.
                if (lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE) {
                    Logger.d(TAG, "CANCEL_LBA_ALERT");
                    lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
                    CobraLocationManager.getInstance().cancelLBAAlert();
                }
            }
            // **** CANCEL_RADAR_ALERT ****
            else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.CANCEL_RADAR_ALERT.name())) {
                // Only an ACTIVE radar alert is canceled; the timer keeps running and still ends
                // the display later.
                if (lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE) {
                    lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
                    Logger.d(TAG, "CANCEL_RADAR_ALERT");
                }
            }
            // **** FINISH_LBA_ALERT_DISPLAY ****
            else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name())) {
                Logger.d(TAG, "FINISH_LBA_ALERT_DISPLAY");
                // The LBA record is reset first, so the update below carries radar fields only.
                resetLBAAlertParameters();
                // If a radar alert with a nonzero type is still active, a radar-only update
                // switches the display back from the combined view.
                if ((lastActiveRadarAlert.alertState == ALERT_STATE_ACTIVE) && (lastActiveRadarAlert.alertType != 0)) {

                    Intent updateAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.ALERT_UPDATE.name());
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), lastActiveRadarAlert.alertType);
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), lastActiveRadarAlert.alertStrength);

                    // Frequency and direction are read from the finish message; if they are
                    // missing, the old frequency stays unsent and direction becomes 0.
                    if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name())) {
                        lastActiveRadarAlert.alertFrequency = intent.getExtras().getFloat(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name());
                        updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), lastActiveRadarAlert.alertFrequency);
                    }
                    if (intent.hasExtra(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name())) {
                        lastActiveRadarAlert.alertdirection = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name());
                    } else {
                        lastActiveRadarAlert.alertdirection = 0;
                    }
                    updateAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name(), lastActiveRadarAlert.alertdirection);
                    LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(updateAlertIntent);
                }
            }
            // *** FINISH_RADAR_ALERT_DISPLAY Start ***
            else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name())) {
                // Same cleanup the timer runs on timeout; it also stops the timer.
                handleFinishRadarAlertDisplay();
                Logger.d(TAG, "FINISH_RADAR_ALERT_DISPLAY");
            }
            // *** FINISH_RADAR_ALERT_DISPLAY END ***
        }
    };


    /**
     * Always refreshes the last-alert time; the runnable is posted only when monitoring was off,
     * so a stream of alerts keeps a single timer.
     */
    private void startMonitorRadarAlert() {
        mLastRadarAlertTime = System.currentTimeMillis();
        if (!checkRadarAlert.get()) {
            checkRadarAlert.set(true);
            postRadarAlertHandler.postDelayed(runnable, RADAR_ALERT_TIMEOUT);
        }
    }

    /**
     * Only clears the flag; an already posted run still fires, sees the flag false, and does
     * nothing.
     */
    private void stopMonitorRadarAlert() {
        checkRadarAlert.set(false);
    }

    /**
     * Resets the radar record and stops monitoring, then, if LBA is still active, sends an
     * LBA-only update so the display falls back to the LBA alert.
     */
    private void handleFinishRadarAlertDisplay(){
        resetRadarAlertParameters();
        stopMonitorRadarAlert();
        // Without an active LBA alert, nothing is broadcast here beyond what the caller sends.
        if (lastActiveLBAAlert.alertState == ALERT_STATE_ACTIVE) {
            CobraApplication.getAppContext();
            Intent guiPdateAlertIntent;
            // Types 64 and 999 are sent with qualifiers, ID and position, as on the LBA-alone path
            // of the receiver; both branches build the same extras.
            if (lastActiveLBAAlert.threatType == 64) {
                guiPdateAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.GPS_ALERT_UPDATE.name());
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lastActiveLBAAlert.threatQualifier1);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lastActiveLBAAlert.threatQualifier2);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lastActiveLBAAlert.threatID);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), lastActiveLBAAlert.latitude);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), lastActiveLBAAlert.longitude);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name(), lastActiveLBAAlert.threattime);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name(), lastActiveLBAAlert.threatage);
                Logger.e(TAG, "LocalBroadcastManager FinishRadarAlert=======" + " if1");
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(guiPdateAlertIntent);
            } else if (lastActiveLBAAlert.threatType == 999) {
                guiPdateAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.GPS_ALERT_UPDATE.name());
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lastActiveLBAAlert.threatQualifier1);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lastActiveLBAAlert.threatQualifier2);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lastActiveLBAAlert.threatID);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), lastActiveLBAAlert.latitude);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), lastActiveLBAAlert.longitude);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name(), lastActiveLBAAlert.threattime);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name(), lastActiveLBAAlert.threatage);

                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(guiPdateAlertIntent);
                if (Logger.isDebug()) Logger.e(TAG, "LocalBroadcastManager FinishRadarAlert=======" + " if2");
            } else {
                // Other LBA types are sent with zone, ID, time and age, matching the receiver's
                // second LBA-alone branch.
                guiPdateAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.GPS_ALERT_UPDATE.name());
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lastActiveLBAAlert.threatType);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), lastActiveLBAAlert.zone);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lastActiveLBAAlert.threatID);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name(), lastActiveLBAAlert.threattime);
                guiPdateAlertIntent.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name(), lastActiveLBAAlert.threatage);
                Logger.e(TAG, "LocalBroadcastManager FinishRadarAlert=======" + " if3");
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(guiPdateAlertIntent);
            }
        }
    }
}
