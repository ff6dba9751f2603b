/*
 * Tracks one ongoing radar or laser detector alert in the shared static RadarThreat and reports it
 * to a server as a threat vector: a start position, the current position, heading, duration, band
 * and signal strength. UpdateRadarThreat builds up an alert over repeated calls and, once its
 * type, distance or heading changes enough, hands it to terminateRadarThreatReportAndSend, which
 * uploads it and resets the state. UpdateRadarThreatEscort instead sends at once through
 * sendReport when the type changes, the frequency moves, or both distance and elapsed time pass
 * their limits. Fields of RadarThreat are written only while holding its monitor, and validity and
 * falerttype are plain statics that the mapping methods also change. Device alert codes become
 * server band qualifiers through livethreatreporttype and the format methods, with 9917 as the "no
 * alert type" value.
 */
package com.dorneRa.ThreatManager;

import android.location.Location;
import android.util.Pair;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.liveAlertParameters;
import com.dorneRa.R;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.utils.Logger;

public class Threat {

    /**
     * The escort path starts a new report when the frequency differs from the last reported one by
     * more than this; the test is strict, so a difference of exactly 5 does not trigger.
     */
    public static final int RADAR_REPORT_FREQUENCY_DIFFRENCE=5;

    /**
     * Sixty seconds. In the escort path this gap counts only together with the one-mile distance
     * below; both must hold.
     */
    public static final int  RADAR_REPORT_MILLISECOND_GAP=60000;
    //1 mile
    public static final double RADAR_REPORT_MAXIMUM_DISTANCE_NEW=1609.34;
    /**
     * The accumulating path ends a threat once the distance from its start point reaches this
     * value (the test is >=).
     */
    private static final int RADAR_REPORT_MAXIMUM_DISTANCE=300;
    /**
     * checkHeading reports a turn only after the vehicle has moved at least this far from the
     * start point, and only when the heading change is strictly greater than
     * RADAR_REPORT_MAXIMUM_HEADING_DELTA.
     */
    private static final double RADAR_REPORT_MINIMUM_DISTANCE=15;
    private static final double RADAR_REPORT_MAXIMUM_HEADING_DELTA=10;

    public final static int THREAT_NONE=0;

    public final static int THREAT_POKEMON=999;


    /**
     * These reuse values 1 and 2, which also belong to THREAT_CAMERA_GATSO and
     * THREAT_CAMERA_TRUVELO, so one switch cannot hold labels from both groups.
     */
    public final static int THREAT_REAL=1;
    public final static int THREAT_LOCKOUT=2;

    public final static int THREAT_CAMERA_GATSO=1;
    public final static int THREAT_CAMERA_TRUVELO=2;
    public final static int THREAT_CAMERA_SPECS=3;
    public final static int THREAT_RISK_ZONE=4;
    public final static int THREAT_SCHOOL_ZONE=5;
    public final static int THREAT_HOSPITAL_ZONE=6;
    public final static int THREAT_FIRE_STATION=7;

    public final static int THREAT_AMBULANCE_STATION=8;
    public final static int THREAT_SERVICE_STATIONS=9;
    public final static int THREAT_WATCHMAN=10;
    public final static int THREAT_CAMERA_CURB_SPEED=11;
    public final static int THREAT_SPEED_LIMIT_HIGH_RISK=12;
    public final static int THREAT_CAMERA_PEEK=13;
    public final static int THREAT_CONGESTION_CHARGE=14;
    public final static int THREAT_CAMERA_SPEED_AND_RED_LIGHT=15;
    public final static int THREAT_CAMERA_TUNNEL=16;
    public final static int THREAT_TOLL_MOTORWAY=17;
    public final static int THREAT_DANGEROUS_CURVE=18;
    public final static int THREAT_HEADLIGHTS_REQUIRED=19;
    public final static int THREAT_HEADLIGHTS_NOT_REQUIRED_OR_ALLOWED=20;
    public final static int THREAT_LOW_BRIDGE=21;


    public final static int THREAT_CAMERA_SPEED=22;
    public final static int THREAT_HOT_SPOT=23;
    public final static int THREAT_CAMERA_RED_LIGHT=24;
    public final static int THREAT_LEVEL_CROSSING=25;
    public final static int THREAT_BEACH=26;
    public final static int THREAT_CAUTION_AREA=27;
    public final static int THREAT_SPEED_TRAP=28;
    public final static int THREAT_AIRCRAFT_START=29;
    public final static int THREAT_AIRCRAFT_END=30;

    public final static int THREAT_AVG_SPEED_ZONE_START=31;
    public final static int THREAT_AVG_SPEED_ZONE_END=32;

    public final static int THREAT_MANUAL=64;
    public final static int THREAT_UPDATE=65;

    /**
     * THREAT_RADAR is the starting value of validity, and THREAT_LASER is what the mapping methods
     * switch it to for laser-type alert codes; whichever is current is sent as the report's
     * validity.
     */
    public final static int THREAT_RADAR=66;
    public final static int THREAT_RADAR_FALSING=67;
    public final static int THREAT_RADAR_CONFIRMED=68;

    public final static int THREAT_LASER=69;
    public final static int THREAT_RADAR_VG2=70;
    public final static int THREAT_RADAR_POP=71;
    public final static int THREAT_RADAR_SAFETY_ROAD_HAZARD=72;
    public final static int THREAT_RADAR_SAFETY_EMERGENCY_VEHICLE=73;
    public final static int THREAT_RADAR_SAFETY_TRAIN_APPROACHING=74;

    public final static int THREAT_RADAR_REPORTED=75;
    public final static int THREAT_RADAR_REPORTED_FALSING=76;
    public final static int THREAT_RADAR_REPORTED_CONFIRMED=77;
    public final static int THREAT_LOW_VOLTAGE = 78;



   public final static int THREAT_AURA_UPDATE=80;
   /**
    * Both mapping methods overwrite this with a localized label as a side effect. Their default
    * branch leaves it unchanged, so after an unknown code it still holds the label of the last
    * code that was mapped.
    */
   public static String falerttype="Na";

    public final static int THREAT_QUALIFIER_NONE=0;
    /**
     * COP_SPOTTED and STATIONARY_COP share the value 1. Every report passes COP_SPOTTED and
     * MOVING_COP in fixed argument positions.
     */
    public final static int THREAT_QUALIFIER_COP_SPOTTED=1;
    public final static int THREAT_QUALIFIER_STATIONARY_COP=1;
    public final static int THREAT_QUALIFIER_MOVING_COP=2;

    /**
     * Several qualifiers share values: 3 appears twice, 1 and 2 repeat the cop values, and equal
     * values cannot be told apart once sent.
     */
    public final static int THREAT_QUALIFIER_MOBILE_SPEED_CAMERA=3;
    public final static int THREAT_QUALIFIER_CAUTION_AREA=3;
    public final static int THREAT_QUALIFIER_RED_LIGHT_CAMERA=1;
    public final static int THREAT_QUALIFIER_SPEED_CAMERA=2;
    public final static int THREAT_QUALIFIER_PHOTO_ENFORCEMENT=2;
    public final static int THREAT_QUALIFIER_TRAFFIC_JAM=4;
    public final static int THREAT_QUALIFIER_CAR_ACCIDENT=5;
    public final static int THREAT_QUALIFIER_WORK_ZONE=6;
    public final static int THREAT_QUALIFIER_ROAD_HAZARD=7;
    public final static int THREAT_QUALIFIER_ROAD_DETOURE=8;



    /**
     * These band qualifiers are the RadarType values sent to the server. GATSO (11) sits outside
     * the 0 to 10 run, and the format methods convert between these values and device alert codes.
     */
    public final static int THREAT_QUALIFIER_RADAR_X_BAND=0;
    public final static int THREAT_QUALIFIER_RADAR_K_BAND=1;
    public final static int THREAT_QUALIFIER_RADAR_KA_BAND=2;
    public final static int THREAT_QUALIFIER_RADAR_KU_BAND=3;
    public final static int THREAT_QUALIFIER_RADAR_LASER_BAND=4;
    public final static int THREAT_QUALIFIER_RADAR_POP_BAND=5;
    public final static int THREAT_QUALIFIER_RADAR_VG2_BAND=6;
    public final static int THREAT_QUALIFIER_RADAR_GATSO=11;

    public final static int THREAT_QUALIFIER_RADAR_ROBOT_BAND=7;
    public final static int THREAT_QUALIFIER_RADAR_STRELKA_BAND=8;
    public final static int THREAT_QUALIFIER_RADAR_MULTA_CD=9;
    public final static int THREAT_QUALIFIER_RADAR_MULTA_CT=10;




    /**
     * Holds the one alert being tracked and also serves as the lock for every method that reads or
     * changes that alert.
     */
    public static  RadarThreatParameters RadarThreat=new RadarThreatParameters();
    /**
     * Cast once when the class loads; sendReport uses it as the context for its notification.
     */
    private static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    /**
     * Sent with every report. It starts at THREAT_RADAR, changes through UpdateRadarValidity or
     * the laser branches of livethreatreporttype, and returns to THREAT_RADAR when a caller passes
     * resetValidity as true.
     */
    private static int validity=Threat.THREAT_RADAR;

    private static String TAG="LIVEALERTREPORT";


    /**
     * Returns true when the heading has turned more than 10 degrees from the heading stored at the
     * start of the threat and the vehicle is at least 15 away from the start point, so a turn made
     * near the start does not end the threat.
     */
    private static boolean checkHeading(double radarDistFromStartLocation,double radarCurrentHeading)
    {
        double headingDelta=0;
        // These two branches handle the wrap at 0/360 when exactly one heading is 350 or above.
        // For a start of 10 and a current heading of 352, the delta is 360-352+10 = 18, so a turn
        // is reported; for a start of 355 and a current heading of 5, it is 5+5 = 10, which is not
        // above the limit.
        if (radarCurrentHeading>=350 && RadarThreat.radarHeadingAtStartOfThreat>=0 && RadarThreat.radarHeadingAtStartOfThreat<350)
        {
            double delta =  360 -radarCurrentHeading;
            headingDelta = delta + RadarThreat.radarHeadingAtStartOfThreat;
        }
        else if (RadarThreat.radarHeadingAtStartOfThreat>=350 && radarCurrentHeading>=0 && radarCurrentHeading<350)
        {
            double delta =  360 -RadarThreat.radarHeadingAtStartOfThreat;
            headingDelta= delta+radarCurrentHeading;
        }
        else
            headingDelta=Math.abs(radarCurrentHeading -RadarThreat.radarHeadingAtStartOfThreat);

        if(radarDistFromStartLocation>=RADAR_REPORT_MINIMUM_DISTANCE &&
                (headingDelta >RADAR_REPORT_MAXIMUM_HEADING_DELTA))
            return true;
        return false;
    }


    /**
     * Starts a fresh, empty threat at the current position. The caller must already hold the
     * RadarThreat lock.
     */
    private static void resetAllParameters()
    {

        Logger.d("RadarThreat type", "resetAllParameters()");
        Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();

        // With no fix, the start is set to 0,0 with heading 0. The next distance check then
        // measures from that point.
        if (currentLocation != null) {
            RadarThreat.startLatitude = currentLocation.getLatitude();
            RadarThreat.startLongitude = currentLocation.getLongitude();
            RadarThreat.radarHeadingAtStartOfThreat = currentLocation.getBearing();

        } else {
            RadarThreat.startLatitude = 0;
            RadarThreat.startLongitude = 0;
            RadarThreat.radarHeadingAtStartOfThreat = 0;
        }

        // With this flag set, the next UpdateRadarThreat call records its own position, heading,
        // type and frequency as the new start.
        RadarThreat.radarReportSent =true;
        RadarThreat.duration = 0;
        // 9917 marks "no alert type"
        RadarThreat.lastAlertType = 9917;
        RadarThreat.lastAlertSignalStrenth = 0;
    }


    /**
     * Uploads the alert built up so far and resets the state, but only when at least one update
     * has been counted. The lock is reentrant, so UpdateRadarThreat can call this while already
     * holding it. Returns false in every case.
     */
    public static boolean terminateRadarThreatReportAndSend(boolean resetValidity) {
        synchronized (RadarThreat)
        {
            // With a duration of zero nothing is uploaded and nothing is reset, so validity also
            // stays as it is.
            if(RadarThreat.duration>0)
            {
                try {
                    // This reads lastAlertType before resetAllParameters clears it, so the report
                    // describes the alert that is ending, not the one that triggered the end.
                    Pair<Integer, Integer> PairRadarType = livethreatreporttype();
                    int RadarType = PairRadarType.first;
                    int SignalStrength = PairRadarType.second;
                    Location currentLocation=  CobraLocationManager.getInstance().getCurrentLocation();

                    // A code that maps to 9917 or a negative bearing skips the upload, but the
                    // reset below still runs.
                    if (RadarType != 9917 && currentLocation.getBearing() >= 0) {
                        double distance = ThreatGrid.calculateDistance(RadarThreat.startLatitude, RadarThreat.startLongitude, currentLocation.getLatitude(), currentLocation.getLongitude());

                        // The upload is limited to threats that span at most 450 from their start
                        // point. UpdateRadarThreat already ends them at 300, so longer spans come
                        // only from callers that let the vehicle go further first.
                        if (distance <= 450) {

                            Logger.d("chaincall", "API call");

                            TLTServerHelper.getInstance().ThreatVectorReport(
                                    RadarThreat.startLatitude,
                                    RadarThreat.startLongitude,
                                    currentLocation.getLatitude(),
                                    currentLocation.getLongitude(),
                                    Threat.validity,
                                    RadarType,
                                    SignalStrength,
                                    Threat.THREAT_QUALIFIER_COP_SPOTTED,
                                    (int) currentLocation.getBearing(),
                                    RadarThreat.duration,
                                    Threat.THREAT_QUALIFIER_MOVING_COP,
                                    RadarThreat.lastFrequency,
                                    RadarThreat.lastAlertSignalStrenth,
                                    "Android"
                            );
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure in the lookup or the upload is printed and swallowed, and the
                    // reset below still runs, so a failed threat is dropped rather than retried.
                    e.printStackTrace();
                }

                resetAllParameters();
                // UpdateRadarThreat passes false here, so a laser validity set by the mapping
                // carries over into the next threat.
                if(resetValidity) Threat.validity= Threat.THREAT_RADAR;
            }
            return false;
        }
    }

    /**
     * Sends the current RadarThreat start and the live position at once, with no duration or
     * distance limit, and adds the detector serial number. Returns false in every case.
     */
    public static boolean sendReport(boolean resetValidity) {
        synchronized (RadarThreat) {
            try {

                Logger.d(TAG, "API CALL");

                Pair<Integer, Integer> PairRadarType = livethreatreporttype();
                int RadarType = PairRadarType.first;
                int SignalStrength = PairRadarType.second;
                Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();

                if (RadarType != 9917 && currentLocation.getBearing() >= 0) {

                    // All whitespace is removed from the serial number before it is sent.
                    final String SerialNumber= DetectorData.getSNnumber().replaceAll("\\s","").trim();

                    TLTServerHelper.getInstance().ThreatVectorReport(
                            RadarThreat.startLatitude,
                            RadarThreat.startLongitude,
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude(),
                            Threat.validity,
                            RadarType,
                            SignalStrength,
                            Threat.THREAT_QUALIFIER_COP_SPOTTED,
                            (int) currentLocation.getBearing(),
                            RadarThreat.duration,
                            Threat.THREAT_QUALIFIER_MOVING_COP,
                            RadarThreat.lastFrequency,
                            RadarThreat.lastAlertSignalStrenth,
                            "Android",
                            SerialNumber
                    );

                }
                // These three steps run even when the upload was skipped for 9917 or a negative
                // bearing; only an exception earlier in the block skips them. The notification
                // title and the voice prompt both use the validity and type found above.
                RadarThreat.isStartReportSent = true;
                NotificationsManager.showNotification(mainApp, ThreatDataManager.getThreatTitle(validity,RadarType,0));
                CobraLocationManager.playVoiceForBackground(validity,RadarType,0);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This reset happens after the lock is released.
        if(resetValidity) Threat.validity= Threat.THREAT_RADAR;
        return false;
    }

    /**
     * Unlike terminateRadarThreatReportAndSend, this uploads nothing. It only logs the mapped type
     * and always resets, even when the duration is zero.
     */
    public static boolean terminateRadarThreatReportAndSendEscort(boolean resetValidity)
    {
        synchronized (RadarThreat)
        {
            Pair<Integer, Integer> PairRadarType = livethreatreporttype();
            int RadarType = PairRadarType.first;
            int SignalStrength = PairRadarType.second;
            Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            if (RadarType != 9917 && currentLocation != null && currentLocation.getBearing() >= 0) {

                Logger.d("RadarThreat type", "API CallRadartype" + RadarType + "Signalstrength" + RadarThreat.lastAlertSignalStrenth);
            }
            resetAllParameters();
        }
        if(resetValidity) Threat.validity= Threat.THREAT_RADAR;
        return false;
    }

    /**
     * Maps the shared lastAlertType to a band qualifier and a server signal strength. Unknown
     * codes return 9917, which every caller treats as "do not upload".
     */
    public static Pair<Integer, Integer> livethreatreporttype() {
        int RadarType = 1, SignalStrength;
        // The band cases below overwrite this with 0, or 1 for Ka. The laser-type cases keep the
        // formatted strength and leave RadarType at its starting value of 1.
        SignalStrength = formatAlertSignalStrengthForServer(RadarThreat.lastAlertSignalStrenth);

        switch (RadarThreat.lastAlertType) {

            case 88:
                falerttype = CobraApplication.getAppContext().getString(R.string.x_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_X_BAND;
                SignalStrength = 0;
                break;
            case 65:
                falerttype = CobraApplication.getAppContext().getString(R.string.ka_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_KA_BAND;
                SignalStrength = 1;
                break;


            case 85:
                falerttype = CobraApplication.getAppContext().getString(R.string.ku_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_KU_BAND;
                SignalStrength = 0;
                break;
            case 75:
                falerttype =CobraApplication.getAppContext().getString(R.string.k_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_K_BAND;
                SignalStrength = 0;
                break;


            case 66:
                // Laser-type codes change the shared validity instead of RadarType. Because this
                // method is called before each upload, the report carries THREAT_LASER as its
                // validity until a caller resets it.
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;

            case 86:
                falerttype = CobraApplication.getAppContext().getString(R.string.vg2_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_VG2_BAND;
                SignalStrength = 0;
                break;
            case 71:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 73:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 74:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 76:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;

            case 80:
                falerttype = CobraApplication.getAppContext().getString(R.string.pop_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_POP_BAND;
                SignalStrength = 0;
                break;

            case 81:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.stalker_alert);
                break;

            case 114:
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_ROBOT_BAND;
                SignalStrength = 0;
                break;

            case -120:
                falerttype = CobraApplication.getAppContext().getString(R.string.stalker_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_STRELKA_BAND;
                SignalStrength = 0;
                break;

            case -118:
                falerttype = CobraApplication.getAppContext().getString(R.string.multa_ct_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_MULTA_CT;
                SignalStrength = 0;
                break;

            case -119:
                falerttype = CobraApplication.getAppContext().getString(R.string.multa_cd_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_MULTA_CD;
                SignalStrength = 0;
                break;

            case -117:
                falerttype = CobraApplication.getAppContext().getString(R.string.gatso_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_GATSO;
                SignalStrength = 0;
                break;

            default:
                // Unknown codes keep the SignalStrength computed from lastAlertSignalStrenth and
                // leave falerttype untouched.
                RadarType = 9917;
                break;


        }
        return new Pair<>(RadarType, SignalStrength);

    }

        /**
         * Same mapping as livethreatreporttype, but for a given event type. The signal strength
         * still comes from the shared RadarThreat, not from the event, and the same side effect
         * on falerttype applies. Validity is restored before returning.
         */
        public static Pair<Integer, Integer> livethreatreporttypealerthistory(int AlertEventType) {
        int RadarType = 1, SignalStrength;
        SignalStrength = formatAlertSignalStrengthForServer(RadarThreat.lastAlertSignalStrenth);

        // The laser cases below write the shared validity; restoring it afterwards means a history
        // lookup never changes the validity used by live reports.
        int savedValidity = validity;

        switch (AlertEventType) {

            case 88:
                falerttype = CobraApplication.getAppContext().getString(R.string.x_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_X_BAND;
                SignalStrength = 0;
                break;
            case 65:
                falerttype = CobraApplication.getAppContext().getString(R.string.ka_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_KA_BAND;
                SignalStrength = 1;
                break;


            case 85:
                falerttype = CobraApplication.getAppContext().getString(R.string.ku_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_KU_BAND;
                SignalStrength = 0;
                break;
            case 75:
                falerttype =CobraApplication.getAppContext().getString(R.string.k_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_K_BAND;
                SignalStrength = 0;
                break;


            case 66:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;

            case 86:
                falerttype = CobraApplication.getAppContext().getString(R.string.vg2_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_VG2_BAND;
                SignalStrength = 0;
                break;
            case 71:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 73:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 74:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;
            case 76:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                break;

            case 80:
                falerttype = CobraApplication.getAppContext().getString(R.string.pop_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_POP_BAND;
                SignalStrength = 0;
                break;

            case 81:
                validity = Threat.THREAT_LASER;
                falerttype = CobraApplication.getAppContext().getString(R.string.stalker_alert);
                break;

            case 114:
                falerttype = CobraApplication.getAppContext().getString(R.string.laser_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_ROBOT_BAND;
                SignalStrength = 0;
                break;

            case -120:
                falerttype = CobraApplication.getAppContext().getString(R.string.stalker_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_STRELKA_BAND;
                SignalStrength = 0;
                break;

            case -118:
                falerttype = CobraApplication.getAppContext().getString(R.string.multa_ct_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_MULTA_CT;
                SignalStrength = 0;
                break;

            case -119:
                falerttype = CobraApplication.getAppContext().getString(R.string.multa_cd_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_MULTA_CD;
                SignalStrength = 0;
                break;

            case -117:
                falerttype = CobraApplication.getAppContext().getString(R.string.gatso_alert);
                RadarType = Threat.THREAT_QUALIFIER_RADAR_GATSO;
                SignalStrength = 0;
                break;

            default:
                RadarType = 9917;
                break;


        }
        validity = savedValidity;
        return new Pair<>(RadarType, SignalStrength);

    }


    /**
     * Builds up one alert over repeated detector updates and ends it on a type change, a distance
     * of 300 or a turn. It must be called once per update, since each call adds one to duration.
     * Returns false in every case.
     */
    public static boolean UpdateRadarThreat(int type,int signalStrength,float Frequency) {
        try {
            Location currentLocation= CobraLocationManager.getInstance().getCurrentLocation();
            float radarCurrentHeading=currentLocation.getBearing();

            double distance;

            synchronized (RadarThreat) {
                // This is the first update after a reset. It captures the start point, and because
                // lastAlertType is set to type here, the type-change test below cannot fire on
                // this call.
                if (RadarThreat.radarReportSent) {
                    RadarThreat.startLatitude = currentLocation.getLatitude();
                    RadarThreat.startLongitude = currentLocation.getLongitude();
                    RadarThreat.radarHeadingAtStartOfThreat = radarCurrentHeading;
                    RadarThreat.lastAlertType = type;
                    RadarThreat.lastAlertSignalStrenth = signalStrength;
                    RadarThreat.lastFrequency = Frequency;
                    RadarThreat.radarReportSent = false;
                }
                distance = ThreatGrid.calculateDistance(RadarThreat.startLatitude, RadarThreat.startLongitude, currentLocation.getLatitude(), currentLocation.getLongitude());
                // Example: three K updates followed by a Ka update. On the fourth call
                // lastAlertType is still K, so the K threat is uploaded with duration 3 and reset,
                // then duration becomes 1 for the new Ka alert. The 9917 test stops a type change
                // from being reported right after a reset.
                if( (RadarThreat.lastAlertType != 9917 && RadarThreat.lastAlertType != type)
                        || distance >= RADAR_REPORT_MAXIMUM_DISTANCE
                        || checkHeading(distance, radarCurrentHeading))
                {
                    // The threat changed or ended: report it to the server
                    terminateRadarThreatReportAndSend(false);
                }
                // This runs after any termination, so the update that ended one threat becomes the
                // first counted update of the next one.
                RadarThreat.duration++;
                RadarThreat.lastAlertType = type;
                RadarThreat.lastAlertSignalStrenth = signalStrength;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports as soon as something changes instead of when the alert ends. Its start point is
     * moved only when it sends, so the distance is measured from the position of the last report.
     * Returns false in every case.
     */
    public static  boolean UpdateRadarThreatEscort(int type, int signalStrength, float Frequency) {

        try {
            Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            float radarCurrentHeading = currentLocation.getBearing();

            double distance;

            synchronized (RadarThreat) {

                distance = ThreatGrid.calculateDistance(RadarThreat.startLatitude, RadarThreat.startLongitude, currentLocation.getLatitude(), currentLocation.getLongitude());

                boolean lastreportedtimedifference =false;
                boolean freqdifferencegreater =false;

                // Math.abs makes the test work whichever way the two times differ. For example, a
                // report made 70000 ms ago passes the 60000 gap.
                if(Math.abs(RadarThreat.lastthreatReportedtime - System.currentTimeMillis())>RADAR_REPORT_MILLISECOND_GAP)
                    lastreportedtimedifference=true;


                // This compares against the frequency of the last report, not the last update, so
                // slow drift adds up until it passes 5. For example, 10520 followed by 10526 gives
                // 6 and triggers a report.
                if(Math.abs(RadarThreat.lastFrequency - Frequency)>RADAR_REPORT_FREQUENCY_DIFFRENCE)
                    freqdifferencegreater=true;

                Logger.d("LiveAlertConditions"," Distance  "+distance + " Time "+ lastreportedtimedifference +" Freq " + Math.abs(RadarThreat.lastFrequency - Frequency));

                // The distance and time conditions must both hold: being two miles away only 30
                // seconds after a report sends nothing, unless the type or frequency changed.
                if ((RadarThreat.lastAlertType != type) || (((distance >= RADAR_REPORT_MAXIMUM_DISTANCE_NEW) && (lastreportedtimedifference)) || freqdifferencegreater ))
                {

                    Logger.d(TAG,"Threat REPORTED AS UNCONFIRMED ");
                    Logger.d(TAG,"last alerttype "+RadarThreat.lastAlertType+" Current alerttype "+ type);
                    Logger.d(TAG,"lengthOfThreat "+ distance);
                    Logger.d(TAG," lastfreqdifference  "+ freqdifferencegreater);
                    Logger.d(TAG," lastreporteddifference  "+lastreportedtimedifference);



                    // The new start is recorded before sendReport runs, because the report reads
                    // its start point from RadarThreat.
                    liveAlertParameters.resetparams();


                    RadarThreat.startLatitude = currentLocation.getLatitude();
                    RadarThreat.startLongitude = currentLocation.getLongitude();
                    RadarThreat.radarHeadingAtStartOfThreat = radarCurrentHeading;
                    RadarThreat.lastAlertType = type;
                    RadarThreat.lastAlertSignalStrenth = signalStrength;
                    RadarThreat.radarReportSent = false;
                    RadarThreat.lastFrequency = Frequency;
                    RadarThreat.lastthreatReportedtime=System.currentTimeMillis();


                    // The lock is reentrant, so this nested call is allowed. Passing true returns
                    // validity to THREAT_RADAR after sending.
                    sendReport(true);

                }

                // sendReport does not reset duration, so in this path it keeps counting across
                // reports until a terminate method resets it.
                RadarThreat.duration++;
                RadarThreat.lastAlertType = type;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends at most one start report per alert type. A weaker signal of the same type is ignored.
     * These first checks read the shared state under the lock.
     */
    public static void UpdateRadarThreatEscort_Old(int type, int signalStrength, float Frequency) {
        try {
            Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            float radarCurrentHeading=currentLocation.getBearing();

            synchronized (RadarThreat) {
            // A weaker update of the same type is ignored. For example, a strength of 50 followed
            // by 49 for the same type does nothing, and returning here releases the lock.
            if(signalStrength<RadarThreat.lastAlertSignalStrenth && type==RadarThreat.lastAlertType)
                return;

            // A new type clears the flag, so the new type gets its own start point and its own
            // start report.
            if(type!=RadarThreat.lastAlertType)
            {
                Logger.e("UpdateRadarThreatEscort", "UpdateRadarThreatEscort: " + RadarThreat.lastAlertType);
                Logger.e("UpdateRadarThreatEscort", "UpdateRadarThreatEscort: " + type);
                RadarThreat.isStartReportSent = false;
            }
                if(!RadarThreat.isStartReportSent)
                {
                    RadarThreat.startLatitude = currentLocation.getLatitude();
                    RadarThreat.startLongitude = currentLocation.getLongitude();
                    RadarThreat.radarHeadingAtStartOfThreat = radarCurrentHeading;
                    RadarThreat.lastAlertType = type;
                    RadarThreat.lastAlertSignalStrenth = signalStrength;
                    RadarThreat.radarReportSent = false;
                    RadarThreat.lastFrequency = Frequency;
                }
                    if(!RadarThreat.isStartReportSent)
                    {
                        // These four codes record a start point but send nothing.
                        // isStartReportSent stays false, so each later update of the same type
                        // records the start point again.
                        if(type==-120 || type==-118  ||  type==-119 || type==-117)
                        {
                            return;
                        }
                        sendReport(true);
                    }

                Logger.d("RadarThreat type", "Radartype"+type+"Signalstrength"+signalStrength);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This write is not under the RadarThreat lock, and the value is used by the next report or
     * mapping call.
     */
    public static void UpdateRadarValidity(int ThreatValidity)
    {
        validity=ThreatValidity;
    }

    /**
     * Converts the device's signal value to the server's scale: 48 gives 0, 50 to 53 give 2 to 5,
     * and any other value, 49 included, gives 1.
     */
    private static int formatAlertSignalStrengthForServer(int signalStrength) {
        switch (signalStrength) {
            case 48:
                return 0;
            case 50:
                return 2;
            case 51:
                return 3;
            case 52:
                return 4;
            case 53:
                return 5;
            default:
                return 1;
        }
    }


    /**
     * The inverse of formatAlertTypeForServer for each band qualifier. LASER_BAND gives 76, while
     * livethreatreporttype treats 76 as a laser-validity code and does not return LASER_BAND for
     * it.
     */
    public static int formatAlertTypeForDevice(int type) {
        switch (type) {
            case Threat.THREAT_QUALIFIER_RADAR_X_BAND:
                return 88;
            case Threat.THREAT_QUALIFIER_RADAR_K_BAND:
                return 75;
            case Threat.THREAT_QUALIFIER_RADAR_KA_BAND:
                return 65;
            case Threat.THREAT_QUALIFIER_RADAR_KU_BAND:
                return 85;
            case Threat.THREAT_QUALIFIER_RADAR_LASER_BAND:
                return 76;
            case Threat.THREAT_QUALIFIER_RADAR_POP_BAND:
                return 80;
            case Threat.THREAT_QUALIFIER_RADAR_VG2_BAND:
                return 86;
            case Threat.THREAT_QUALIFIER_RADAR_ROBOT_BAND:
                return 114;
            case Threat.THREAT_QUALIFIER_RADAR_STRELKA_BAND:
                // STRELKA becomes 115 here. formatAlertTypeForServer accepts both 115 and -120 for
                // this qualifier, so a round trip from 115 returns 115.
                return 115;
            case Threat.THREAT_QUALIFIER_RADAR_MULTA_CD:
                return -119;
            case Threat.THREAT_QUALIFIER_RADAR_MULTA_CT:
                return -118;
            case Threat.THREAT_QUALIFIER_RADAR_GATSO:
                return -117;
        }
        // Qualifiers with no case here give 0, and no case in formatAlertTypeForServer reads 0 as
        // a device code.
        return 0;
    }

    /**
     * Converts a device alert code to a band qualifier without touching falerttype or validity,
     * unlike the livethreatreporttype methods.
     */
    public static int formatAlertTypeForServer(int type) {
        switch (type) {
            case 75:
                return Threat.THREAT_QUALIFIER_RADAR_K_BAND;
            case 86:
                return Threat.THREAT_QUALIFIER_RADAR_VG2_BAND;

            case 85:
                return Threat.THREAT_QUALIFIER_RADAR_KU_BAND;

            case 88:
                return Threat.THREAT_QUALIFIER_RADAR_X_BAND;

            case 65:
                return Threat.THREAT_QUALIFIER_RADAR_KA_BAND;

            case 80:
                return Threat.THREAT_QUALIFIER_RADAR_POP_BAND;

            case 76:
                return Threat.THREAT_QUALIFIER_RADAR_LASER_BAND;

            case 114:
                return Threat.THREAT_QUALIFIER_RADAR_ROBOT_BAND;

            case 115:
            case -120:
                return Threat.THREAT_QUALIFIER_RADAR_STRELKA_BAND;

            case -118:
                return Threat.THREAT_QUALIFIER_RADAR_MULTA_CT;

            case -119:
                return Threat.THREAT_QUALIFIER_RADAR_MULTA_CD;

           case -117:
               return Threat.THREAT_QUALIFIER_RADAR_GATSO;

        }
        // Unknown codes give the same 9917 value that the report methods use to skip an upload.
        return 9917;
    }
}
