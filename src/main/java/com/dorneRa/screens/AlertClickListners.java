/*
 * Handles taps on the alert screen's vote, not-there and mute buttons, turning each tap into a
 * threat report sent through TLTServerHelper, an alert-history update, button redraws and device
 * commands. Each listener reads its inputs from the tag object attached to the tapped view and
 * branches on the view id, so one listener serves both the single and the dual layouts. When
 * liveAlertParameters does not yet hold a matching threat id, a live or laser report is parked in
 * the static fields prevthreattype, livepolicespotted and livelockedout, and onThreatIdFound later
 * sends it through reportlivealert. The live listener writes curLoc, alertFrequency,
 * signalstrength and platform, and reportlivealert reads them, so that listener must run before
 * any parked report is sent.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.liveAlertParameters;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.Threat;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.utils.Logger;

public class AlertClickListners {
    /**
     * Location read on each live tap; reportlivealert takes its coordinates and bearing from here,
     * so it stays null until the live listener has run once.
     */
    public static Location curLoc;
    /**
     * Codes passed to LiveAlertHelper.toastAlertAction together with the matching toast string.
     */
    protected static final int TOAST_IMAGE_LOCKED = 1;
    protected static final int TOAST_IMAGE_UNLOCKED = 2;
    protected static final int TOAST_IMAGE_MUTED = 3;
    /**
     * Alert type copied from the live tags on each tap and handed to lockoutClick.
     */
    public static int type;
    /**
     * This value, alertFrequency and platform are copied from the live tags on each tap and go
     * into every report that reportlivealert sends.
     */
    public static int signalstrength;
    public static float alertFrequency;
    public static String platform;
    /**
     * Set from the first value of Threat.livethreatreporttype() on each live tap and -1 before
     * that; a live report goes out only when liveAlertParameters.threat_Q1 equals it.
     */
    public static int q1 = -1;
    /**
     * Pending-vote flags, always set as a pair with at most one true; reportlivealert clears both
     * so a parked vote is sent only once.
     */
    public static boolean livepolicespotted;
    public static boolean livelockedout;
    /**
     * 66 for a parked Live vote or 69 for a parked Laser vote, compared with
     * liveAlertParameters.threat_type in onThreatIdFound.
     */
    public static int prevthreattype;
    private static String TAG = "LIVEALERTREPORT";

    /**
     * Listener for alerts tagged with GpsButtonTags. The tag carries the alert's coordinates,
     * thread id, context and both vote layouts, so the handler needs no other view lookups.
     */
    public static View.OnClickListener buttonClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ButtonTags.GpsButtonTags buttontags = (ButtonTags.GpsButtonTags) v.getTag();
                double startlat = buttontags.latitude();
                double startlng = buttontags.longitude();
                int threadid = buttontags.threadid();
                Context m_context = buttontags.mcontext();
                LinearLayout m_llverifyreport = buttontags.verifyReportLayout();
                LinearLayout m_llnotthere = buttontags.notThereLayout();

                // The current location supplies the bearing for both reports and the coordinates
                // for the 0x50 report.
                Location mcurLoc = CobraLocationManager.getInstance().getCurrentLocation();
                switch (v.getId()) {
                    case R.id.llnotthere:
                    case R.id.lldualnotthere:
                    // Tags 0x40, 0x3e7, 0x45, 0x42, 0x43 and 0x44 report at the coordinates stored
                    // on the button with type 0x41; any other tag reports at the current location
                    // with type 0x50. For example, tag 0x42 sends startlat and startlng as both
                    // start and end. The argument after threadid is 0 here and 1 in the verify
                    // branch.
                    if (buttontags.tag() == 0x40 || buttontags.tag() == 0x3e7 || buttontags.tag() == 0x45 || buttontags.tag() == 0x42 || buttontags.tag() == 0x43 || buttontags.tag() == 0x44)
                    TLTServerHelper.getInstance().ThreatVectorReport(startlat, startlng, startlat, startlng, 0x41, threadid, 0, 0, ((int) mcurLoc.getBearing()), 1, 2, 0, 0, "Android");
                    else
                    TLTServerHelper.getInstance().ThreatVectorReport(mcurLoc.getLatitude(), mcurLoc.getLongitude(), mcurLoc.getLatitude(), mcurLoc.getLongitude(), 0x50, threadid, 0, 0, ((int) mcurLoc.getBearing()), 1, 2, 0, 0, "Android");
                    // The chosen button gets the locked-out background and stops taking taps,
                    // while the other button is restored and made clickable so the vote can still
                    // be switched.
                    changeDrawable(m_llnotthere, m_context.getDrawable(R.drawable.lockedout), m_llverifyreport, m_context.getDrawable(R.drawable.votebutton));
                    AlertHelper.setVerifyreport(false);
                    AlertHelper.setNotverifyreport(true);
                    // Only the single-layout id cancels the current thread and collapses the card;
                    // the dual variant leaves it open.
                    if (v.getId() == R.id.llnotthere) {
                        AlertHelper.setCancelThreadId(AlertHelper.getCurrentThreadId());
                        AlertHelper.collapseonnotthere();
                    }
                    break;
                    case R.id.llverifyreport:
                    case R.id.lldualverifyreport:
                    // Records the vote in alert history for the row from AlertHistoryDb.get_id()
                    // before the report goes to the server.
                    new AlertHistoryDb().updatealerthistoryifvoted(AlertHistoryDb.get_id(), 2);
                    if (buttontags.tag() == 0x40 || buttontags.tag() == 0x3e7 || buttontags.tag() == 0x45 || buttontags.tag() == 0x42 || buttontags.tag() == 0x43 || buttontags.tag() == 0x44)
                    TLTServerHelper.getInstance().ThreatVectorReport(startlat, startlng, startlat, startlng, 0x41, threadid, 1, 0, (int) mcurLoc.getBearing(), 1, 2, 0, 0, "Android");
                    else
                    TLTServerHelper.getInstance().ThreatVectorReport(mcurLoc.getLatitude(), mcurLoc.getLongitude(), mcurLoc.getLatitude(), mcurLoc.getLongitude(), 0x50, threadid, 1, 0, ((int) mcurLoc.getBearing()), 1, 2, 0, 0, "Android");
                    // Mirror of the not-there redraw, so exactly one of the two buttons is locked
                    // at a time.
                    changeDrawable(m_llverifyreport, m_context.getDrawable(R.drawable.lockedout), m_llnotthere, m_context.getDrawable(R.drawable.votebutton));
                    AlertHelper.setVerifyreport(true);
                    AlertHelper.setNotverifyreport(false);
                    break;
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Listener for live alert cards. The tag string chooses the path: "Live", "Laser", or anything
     * else, which is treated as a radar-zone alert. It also refreshes the static state that
     * reportlivealert reads.
     */
    public static View.OnClickListener livebuttonClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // threatData.first becomes q1 and is the thread id in the immediate Live not-there
                // report.
                Pair<Integer, Integer> threatData = Threat.livethreatreporttype();
                curLoc = CobraLocationManager.getInstance().getCurrentLocation();
                ButtonTags.LiveAlertButtontags buttontags = (ButtonTags.LiveAlertButtontags) v.getTag();

                alertFrequency = buttontags.getAlertFrequency();
                LinearLayout ll_not_there = buttontags.getLlnotthere();
                LinearLayout ll_radaralertmute = buttontags.getLlradaralertmute();
                LinearLayout ll_verifyreport = buttontags.getLlverifyreport();
                TextView tv_notverify = buttontags.getTvnotverify();
                type = buttontags.getAlerttype();
                signalstrength = buttontags.getSignalstrength();
                platform = buttontags.getPlatform();

                Context m_context = buttontags.getMapactivity();
                q1 = threatData.first;
                AlertHistoryDb db = new AlertHistoryDb();

                switch (v.getId()) {

                    case R.id.llnotthere:
                    case R.id.llduallivenotthere:

                    // When the not-there label shows the alert_verify_negative string, the button
                    // acts as a negative vote and reports at once. Otherwise it acts as a lockout
                    // or mute control.
                    if (tv_notverify.getText().toString().equals(m_context.getString(R.string.alert_verify_negative))) {

                        changeDrawable(ll_not_there, m_context.getDrawable(R.drawable.lockedout), ll_verifyreport, m_context.getDrawable(R.drawable.votebutton));

                        if (buttontags.getTag().equals("Live")) {
                            // Live sends type 0x43 with threatData.first, Laser sends 0x45 with id
                            // 0, and any other tag sends 0x41 with the current radar zone's record
                            // id.
                            TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 0x43, threatData.first, 0, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, "Android");
                        } else if (buttontags.getTag().equals("Laser")) {
                            TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 0x45, 0, 0, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, "Android");
                        } else {

                            int threatID = RadarZoneData.getCurrentRadarZoneThreatObject().m_RecordID;
                            TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 0x41, threatID, 0, 0, ((int) curLoc.getBearing()), 1, 2, alertFrequency, signalstrength, "Android");

                            // Only the radar-zone path stops the bounce and, for the single
                            // layout, cancels the current thread.
                            AlertHelper.stopbounce();
                            if (v.getId() == R.id.llnotthere) {
                                AlertHelper.setCancelThreadId(AlertHelper.getCurrentThreadId());
                            }

                        }
                    } else {
                        double startlat = curLoc.getLatitude();
                        double startlng = curLoc.getLongitude();
                        double endlat = curLoc.getLatitude();
                        double endlng = curLoc.getLongitude();

                        // The vote flags are set before the threat-id check, so they hold even
                        // when the report is parked.
                        AlertHelper.setLiveverifyreport(false);
                        AlertHelper.setLivenotverifyreport(true);

                        if (buttontags.getTag().equals("Live")) {
                            // Reports at once only when the stored threat id is non-zero, its type
                            // is 66 and its Q1 matches q1. For example, threatID 0 parks the vote
                            // with livelockedout set, and onThreatIdFound later sends it with
                            // state 2.
                            if ((liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == 66) && (liveAlertParameters.threat_Q1 == q1)) {
                                reportlivealert(liveAlertParameters.threatID, 2);
                            } else {
                                Logger.d(TAG, "ThreatId NOT FOUND ");
                                prevthreattype = 66;
                                livepolicespotted = false;
                                livelockedout = true;
                            }

                            if (v.getId() == R.id.llnotthere)
                                AlertHelper.setIsCloseThreat(true);
                        } else if (buttontags.getTag().equals("Laser")) {
                            // Same check as the Live case, but with type 69.
                            if ((liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == 69) && (liveAlertParameters.threat_Q1 == q1)) {
                                reportlivealert(liveAlertParameters.threatID, 2);
                            } else {
                                Logger.d(TAG, "ThreatId NOT FOUND ");

                                prevthreattype = 69;
                                livepolicespotted = false;
                                livelockedout = true;
                            }

                            if (v.getId() == R.id.llnotthere)
                                AlertHelper.setIsCloseThreat(true);
                        }

                        // Map alerts show the mute button as muted and disable both buttons
                        // without sending a lockout request; the other tags toggle the lockout
                        // through lockoutClick.
                        if (buttontags.getTag().equals("Map")) {
                            setmute(ll_radaralertmute, m_context);
                            changeDrawable(ll_not_there, m_context.getDrawable(R.drawable.lockedout));
                            ll_radaralertmute.setClickable(false);
                            ll_not_there.setClickable(false);
                        } else {

                            if (v.getId() == R.id.llnotthere)
                                AlertHelper.setIsCloseThreat(true);
                            lockoutClick(m_context, ll_radaralertmute, ll_not_there, type);
                        }
                    }

                    // Collapses the card after any not-there path, but only for the single layout.
                    if (v.getId() == R.id.llnotthere)
                        AlertHelper.collapseonnotthere();

                    break;
                    case R.id.lldualradaralertmute:
                    case R.id.llradaralertmute:
                    // The flag is set even when mute returns early because the alert is already
                    // minimized.
                    AlertHelper.setMutebutton(true);
                    mute(ll_radaralertmute, m_context);
                    break;
                    case R.id.llverifyreport:
                    case R.id.lldualliveverifyreport:
                    // Each of the three verify paths first records the vote in alert history, then
                    // reports it or parks it.
                    if (buttontags.getTag().equals("Live")) {

                        db.updatealerthistoryifvoted(AlertHistoryDb.get_id(), 2);

                        // A match sends state 1; otherwise livepolicespotted is parked for
                        // onThreatIdFound.
                        if ((liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == 66) && (liveAlertParameters.threat_Q1 == q1)) {
                            reportlivealert(liveAlertParameters.threatID, 1);
                        } else {
                            Logger.d(TAG, "ThreatId NOT FOUND ");
                            prevthreattype = 66;
                            livepolicespotted = true;
                            livelockedout = false;
                        }

                    } else if (buttontags.getTag().equals("Laser")) {


                        db.updatealerthistoryifvoted(AlertHistoryDb.get_id(), 2);

                        if ((liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == 69) && (liveAlertParameters.threat_Q1 == q1)) {
                            reportlivealert(liveAlertParameters.threatID, 1);
                        } else {
                            Logger.d(TAG, "ThreatId NOT FOUND ");
                            prevthreattype = 69;
                            livepolicespotted = true;
                            livelockedout = false;
                        }

                    } else {

                        db.updatealerthistoryifvoted(AlertHistoryDb.get_id(), 2);

                        // Radar-zone votes send the zone's full vector, with separate start and
                        // end points, together with the platform value from the tags. The type is
                        // chosen by the same set of codes as in buttonClickListner.
                        double startlat = (RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLatitude);
                        double startlng = (RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.startLongitude);
                        double endlat = (RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.endLatitude);
                        double endlng = (RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.endLongitude);
                        int threadid = (RadarZoneData.getCurrentRadarZoneThreatObject().m_RecordID);
                        int threattype = (RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatType);
                        if (threattype == 0x40 || threattype == 0x3e7 || threattype == 0x45 || threattype == 0x42 || threattype == 0x43 || threattype == 0x44)
                            TLTServerHelper.getInstance().ThreatVectorReport(startlat, startlng, endlat, endlng, 0x41, threadid, 1, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, platform);
                        else
                            TLTServerHelper.getInstance().ThreatVectorReport(startlat, startlng, endlat, endlng, 0x50, threadid, 1, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, platform);
                    }

                    // Runs after every verify path, including parked ones, so the buttons show the
                    // vote even before the server report is sent.
                    AlertHelper.setLiveverifyreport(true);
                    AlertHelper.setLivenotverifyreport(false);
                    changeDrawable(ll_verifyreport, m_context.getDrawable(R.drawable.lockedout), ll_not_there, m_context.getDrawable(R.drawable.votebutton));
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Toggles the lockout of the last active radar alert. When its alertType is 0, no toast or
     * request is sent, but the lockedout flag still flips and the UI is still refreshed.
     */
    private static void lockoutClick(Context context, LinearLayout llradaralertmute, final LinearLayout ll_not_there, final int alertType) {

        try {

                if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0) {

                    if (!AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout) {

                        Logger.d("Lockoutcheck", "lockButtonPress  sendLockoutRequest");
                        LiveAlertHelper.toastAlertAction(TOAST_IMAGE_LOCKED, context.getResources().getString(R.string.toast_locked), context);
                        // The lockout request needs a connected device, a non-zero alert type and
                        // the UartService flag; without them only the toast and the local flag
                        // change.
                        if (BTData.isDeviceConnected() && AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0 && UartService.isIsEscortflag()) {
                            RadarService.mRadarService.sendLockoutRequest(false);
                        }

                    } else {
                        // Unlocking clears both live vote flags, so the earlier negative vote is
                        // no longer shown as chosen.
                        AlertHelper.setLiveverifyreport(false);
                        AlertHelper.setLivenotverifyreport(false);
                        Logger.d("Lockoutcheck", "lockButtonPress  sendUnlockRequest");
                        LiveAlertHelper.toastAlertAction(TOAST_IMAGE_UNLOCKED, context.getResources().getString(R.string.toast_unlocked), context);
                        if (UartService.isIsEscortflag()) {
                            RadarService.mRadarService.sendUnlockRequest(false);
                        }

                    }
                }
                // The flag flips whether or not a request was sent, so it tracks the user's choice
                // rather than the device's reply.
                AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout = !AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout;
                LiveAlertHelper.lockoutUiUpdate(llradaralertmute, ll_not_there, context, alertType);
            }
        catch (Exception e)
        {
        }
    }

    /**
     * Mutes the current alert once: an alert already marked minimized returns at once, so repeated
     * taps send one command.
     */
    public static void mute(LinearLayout llradaralertmute, Context m_context) {
        try {
            Logger.d("Toast", "TOAST_IMAGE_MUTED");
            if (AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized) {
                return;
            }
            setmute(llradaralertmute, m_context);
            AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized = true;
            LiveAlertHelper.toastAlertAction(TOAST_IMAGE_MUTED, m_context.getResources().getString(R.string.toast_muted), m_context);


            // With the UartService flag set, the mute goes through RadarService; otherwise a
            // command-mode packet built from 'M' and 0x00 is written through BTManager.
            if (UartService.isIsEscortflag()) {
                RadarService.mRadarService.mute(true);
            } else {
                byte[] tcommand = PacketProcessing.constructCommandModePacket((byte) 'M', (byte) 0x00);
                BTManager.getInstance().write(tcommand);
            }

        } catch (Exception e) {
        }
    }


    /**
     * Like mute, but it takes the mute layout stored in AlertHelper and always sends the command
     * through RadarService.
     */
    public static void muteDetector(Context m_context) {
        try {
            Logger.d("Toast", "TOAST_IMAGE_MUTED");
            if (AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized) {
                return;
            }
            setmute(AlertHelper.getLlradaralertmute(), m_context);
            AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized = true;
            LiveAlertHelper.toastAlertAction(TOAST_IMAGE_MUTED, m_context.getResources().getString(R.string.toast_muted), m_context);

            RadarService.mRadarService.mute(true);
        } catch (Exception e) {
        }

    }

    /**
     * Shows a vote choice: the first view gets its drawable and stops taking taps, and the second
     * gets its drawable and becomes clickable.
     */
    static void changeDrawable(View oldlay, Drawable drawable, View enabledlay, Drawable enableddrawable) {
        try {
            oldlay.setBackground(drawable);
            oldlay.setClickable(false);
            enabledlay.setBackground(enableddrawable);
            enabledlay.setClickable(true);
        } catch (Exception e) {

        }
    }

    /**
     * Changes only the background; clickability is left as it was.
     */
    static void changeDrawable(View oldlay, Drawable drawable) {
        oldlay.setBackground(drawable);
    }

    /**
     * Switches the mute button's text, icon and inner background to their muted versions; the
     * device state is not touched.
     */
    static void setmute(LinearLayout ll_radaralert, Context m_context) {
        try {
            ImageView stateimage = ll_radaralert.findViewById(R.id.ivmute);
            TextView muteText = ll_radaralert.findViewById(R.id.tvmute);
            muteText.setText(m_context.getString(R.string.alert_muted));
            stateimage.setImageDrawable(m_context.getDrawable(R.drawable.ic_muted));
            LinearLayout llradaralertinner = ll_radaralert.findViewById(R.id.llradaralertmuteinner);
            changeDrawable(llradaralertinner, m_context.getDrawable(R.drawable.mutecornergray));
        } catch (Exception e) {

        }
    }

    /**
     * Inverse of setmute, restoring the unmuted text, icon and background.
     */
    static void resetmute(LinearLayout ll_radaralert, Context m_context) {
        try {
            ImageView stateimage = ll_radaralert.findViewById(R.id.ivmute);
            TextView muteText = ll_radaralert.findViewById(R.id.tvmute);
            muteText.setText(m_context.getString(R.string.alert_mute));
            stateimage.setImageDrawable(m_context.getDrawable(R.drawable.ic_mute));
            LinearLayout llradaralertinner = ll_radaralert.findViewById(R.id.llradaralertmuteinner);
            changeDrawable(llradaralertinner, m_context.getDrawable(R.drawable.mutecorner));
        } catch (Exception e) {

        }
    }

    /**
     * Sends a parked vote once a threat id arrives, using the same id, type and Q1 checks as the
     * listeners. livepolicespotted sends state 1 and livelockedout sends state 2; with neither
     * set, nothing is sent.
     */
    public static void onThreatIdFound() {
        try {
            Logger.d(TAG, "ThreatId Found");
            if ((liveAlertParameters.threatID != 0 && liveAlertParameters.threat_type == prevthreattype) && (liveAlertParameters.threat_Q1 == q1)) {
                if (livepolicespotted) {
                    reportlivealert(liveAlertParameters.threatID, 1);
                } else if (livelockedout) {
                    reportlivealert(liveAlertParameters.threatID, 2);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports at curLoc as both start and end, with type 0x41, the given threat id and state, and
     * the frequency, signal and platform from the last live tap. Clearing both flags afterwards
     * stops onThreatIdFound from sending the same vote again.
     */
    public static void reportlivealert(int mthreatid, int mthreatstate) {
        Logger.d(TAG, "ThreatId UPDATED");

        TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 0x41, mthreatid, mthreatstate, 0, (int) curLoc.getBearing(), 1, 2, alertFrequency, signalstrength, platform);
        livepolicespotted = false;
        livelockedout = false;
    }


}
