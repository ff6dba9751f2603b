/*
 * Records threat alerts in a local alert-history table and links them to server threat reports.
 * Instances serve as plain records: the instance insertdata fills one from detector, location and
 * user data, then passes it through repeat checks into the static insertdata, which saves it and
 * keeps the new row id. Static fields hold the state these calls share: the last saved type,
 * qualifier, frequency and id used for the repeat checks, the pending record and flag that
 * insert() reads once server results are in liveAlertParameters, and two queues that sendqueueCall
 * pairs up before sending vote reports. The other methods update, delete or purge rows by passing
 * a mode code to one helper method.
 */
package com.dorneRa.Helper;

import android.database.Cursor;
import android.util.Pair;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.Threat;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.adapter.AlertHistoryAdapter;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.model.AlertHistoryModel;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class AlertHistoryDb {

    /**
     * Row of a pending police-spotted report. Its primaryId is updated once the server returns a
     * matching threat type, and then the field is cleared.
     */
    public static AlertHistoryModel updatesh = null;
    public static long _id;
    /**
     * Mode codes for updatealerthistoryifvoted: 3 writes a server threat id into an existing row,
     * and 4 writes the full server result set from liveAlertParameters.
     */
    static int UPDATEID = 3;
    static int AlertHistoryRecordUPDATEID = 4;
    private static String TAG = "AlertHistory";
    /**
     * Threat type expected back from the server for the pending police-spotted report. It is reset
     * to 0 once that report is confirmed.
     */
    public static int reportedtype = 0;
    public static int q1 = 0;
    public double bearing = 0;
    public String threat_name;
    public int threatCategory;
    public String date_time;
    public String streetname;
    public int threat_qualifier1;
    public int threat_qualifier2;
    public double threatLat;
    public double threatLng;
    public int threat_type;
    public int threatid;
    public float frequency;
    public int signalStrength;
    public String username;
    public int signals;
    public int verificationtype;
    public String gmapthumbnail;
    public int verificationsubtype;
    public String modelname;
    public String serialnumber;
    public String ThreatLevelDecayTime;
    /**
     * Instance-level mode codes 0, 1 and 2 for the same helper: update the verification, delete
     * one row, or purge old rows.
     */
    int UPDATE = 0;
    int DELETE = 1;
    int DELETESEVENDAYS = 2;
    /**
     * Locally queued vote commands and server results. sendqueueCall pairs entries from the two
     * queues by type, qualifier and position.
     */
    public static LinkedList<alertHistoryCmd> m_TLTCmdQueue = new LinkedList<>();
    public static LinkedList<recievedserverparameter> m_TLTServerCmdQueue = new LinkedList<>();
    /**
     * Pending record and its flag. insert() saves the record only while the flag is set, and the
     * static insertdata clears both.
     */
    static AlertHistoryDb insertah;
    static boolean insert = false;
    /**
     * The last saved alert's values. inserttodb and the verification-type-3 path compare against
     * them to skip repeated inserts.
     */
    public static float lastfrequency;
    public static String lastinsertedAlertName;
    public static int lastthreattype;
    public static int lastinsertedThreatId;
    public static int lastthreatq1;

    public static long get_id() {
        return _id;
    }

    public static void set_id(final long _id) {
        AlertHistoryDb._id = _id;
    }

    /**
     * Call this after the server answers. With a pending record, it maps the record's type to the
     * server's type family and saves it, with the returned threat id on success or without it on
     * error, but only when that family equals liveAlertParameters.threat_type. With no pending
     * record, it finishes a live police-spotted report instead. Any exception is printed and
     * swallowed.
     */
    public static void insert() {
        try {
            if (insert) {
                int newthreattype = livethreatreporttypeAlertHistory(insertah.threat_type);
                // A threat id of 0 means the server gave no id, so the record is only saved
                // through the error branch.
                if (liveAlertParameters.threatID != 0 &&
                        (liveAlertParameters.threat_type == newthreattype) &&
                        !liveAlertParameters.error) {
                    lastfrequency = insertah.frequency;
                    lastinsertedAlertName = insertah.threat_name;
                    lastthreattype = insertah.threat_type;
                    insertah.threatid = liveAlertParameters.threatID;
                    insertdata(insertah);
                } else if ((liveAlertParameters.error) &&
                        (liveAlertParameters.threat_type == newthreattype)) {
                    insertdata(insertah);
                }

            } else {
                // The report is confirmed only when the server type matches the type that was
                // reported. After that, the pending row, expected type, qualifier and adapter flag
                // are all reset, so the report is confirmed once.
                if (AlertHistoryAdapter.livepolicespotted) {
                    if (!liveAlertParameters.error && (liveAlertParameters.threat_type == reportedtype)) {
                        updatealerthistory(updatesh.primaryId, updatesh.verificationtype, liveAlertParameters.threatID);
                        updatesh = null;
                        reportedtype = 0;
                        q1 = 0;
                        AlertHistoryAdapter.livepolicespotted = false;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves the record through the store helper and makes the returned row id the current id. It
     * then drops the pending record, so a later insert() with no new record saves nothing.
     */
    public static void insertdata(AlertHistoryDb alertHistoryList) {
        long _id = ThreatStoreDBOpenHelper.getInstance().Addalerthistorydata(alertHistoryList);
        set_id(_id);
        insert = false;
        insertah = null;
        Logger.d(TAG, "insert DB " + _id + alertHistoryList.threatLat + " " + alertHistoryList.threatLng);
    }

    public static void updatealerthistory(long alerthistoryid, int verificationtype, int threatid) {
        long _id = ThreatStoreDBOpenHelper.getInstance().updatealerthistoryifvoted(alerthistoryid, verificationtype, UPDATEID, threatid, 0, 0, 0, 0);
        Logger.d(TAG, "Update DB " + _id);
    }

    // Maps the last radar alert type to a report threat type and qualifier
    public static Pair<Integer, Integer> livethreatreporttype(int alertType) {
        int threattype = 66;
        int Q1 = 0;

        // Switches on the last radar alert type held in Threat.RadarThreat and returns a (report
        // type, qualifier) pair. For example, 'K' (75) gives (66, 1), 'B' (66) gives (69, 1), and
        // any code not listed keeps the default (66, 0).
        switch (Threat.RadarThreat.lastAlertType) {
            case 65: //A
                threattype = 66;
                Q1 = 2;
                break;
            case 88: //X
                threattype = 66;
                Q1 = 0;
                break;
            case 66: //B
            case 71: //G
                threattype = 69;
                Q1 = 1;
                break;
            case 85: //U
                threattype = 66;
                Q1 = 3;
                break;
            case 76: //L
            case 74: //J
            case 73: //I
                threattype = 69;
                Q1 = 1;
                break;
            case 81: //Q
                threattype = 69;
                Q1 = 1;
                break;
            case 80: //P
                threattype = 66;
                Q1 = 5;
                break;
            case 75: //K
                threattype = 66;
                Q1 = 1;
                break;
            case 114: //r
                threattype = 66;
                Q1 = 7;
                break;
            case -120:
                threattype = 66;
                Q1 = 8;
                break;
            case -119:
                threattype = 66;
                Q1 = 9;
                break;
            case -118:
                threattype = 66;
                Q1 = 10;
                break;
            case -117:
                threattype = 66;
                Q1 = 11;
                break;
            case 86: //V
                threattype = 66;
                Q1 = 6;
                break;
        }
        return new Pair<>(threattype, Q1);
    }

    /**
     * Writes the server's threat id, type, qualifier and coordinates into the history table in
     * mode 4. It then queues the same values as an unsent server result and tries to pair it with
     * a queued vote at once.
     */
    public static void updatedatabase() {
        long _id = ThreatStoreDBOpenHelper.getInstance().updatealerthistoryifvoted(0, -1, AlertHistoryRecordUPDATEID, liveAlertParameters.threatID, liveAlertParameters.threat_type, liveAlertParameters.threat_Q1, liveAlertParameters.threatLat, liveAlertParameters.threatLng);
        m_TLTServerCmdQueue.add(new recievedserverparameter(liveAlertParameters.threatID, liveAlertParameters.threat_Q1, liveAlertParameters.threat_type, liveAlertParameters.threatLat, liveAlertParameters.threatLng, false));
        sendqueueCall();
        Logger.d(TAG, "Update DB " + _id);
    }

    /**
     * Rounds a value to at most four decimals with DecimalFormat's default half-even rounding, for
     * example 12.345678 becomes 12.3457. If formatting or parsing fails, the input is returned
     * unchanged.
     */
    public static double fourprecisionvalue(double value) {
        try {
            DecimalFormat df = new DecimalFormat("##.####");
            String decimalseparator = df.format(value);
            // Locales that use a comma as the decimal separator would make parseDouble fail, so
            // the comma is swapped for a dot first.
            if (decimalseparator.contains(",")) {
                decimalseparator = decimalseparator.replace(",", ".");
            }
            value = Double.parseDouble(decimalseparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The same coordinates are sent as both position pairs. The other fixed arguments (0, 1, 2 and
     * "Android") are passed through to the server helper unchanged.
     */
    public static void apicallalert(double Lat, double lng, int threatType, int currentServerThreatNo, int threatVisible, int bearing, float frequency, int signalstrength) {
        TLTServerHelper.getInstance().ThreatVectorReport(Lat, lng, Lat, lng, threatType, currentServerThreatNo,
                threatVisible, 0, bearing, 1, 2,
                frequency, signalstrength, "Android");

    }

    /**
     * Sends a vote report for each command that has an unsent server result with the same type,
     * qualifier and exact latitude and longitude. Both entries are marked sent, so later calls
     * skip them. Nothing is sent while the live threat id is 0 or no network is available, and
     * those pairs stay unsent for the next call.
     */
    public static void sendqueueCall() {
        try {
            if (m_TLTCmdQueue != null) {
                for (int i = 0; i < m_TLTCmdQueue.size(); i++) {
                    alertHistoryCmd cmd = m_TLTCmdQueue.get(i);
                    for (int t = 0; t < m_TLTServerCmdQueue.size(); t++) {
                        recievedserverparameter serverparameter = m_TLTServerCmdQueue.get(t);
                        if (cmd.threatupdatetype == serverparameter.threat_type
                                && cmd.tq1 == serverparameter.threat_Q1
                                && cmd.lat == serverparameter.threatLat
                                && cmd.lng == serverparameter.threatLng) {
                            if ((!cmd.issent && !serverparameter.issent)) {
                                if (liveAlertParameters.threatID != 0) {
                                    if (NetworkHelper.isNetworkAvailable()) {
                                        Logger.d(TAG, "sendqueueCall " + liveAlertParameters.threatID);
                                        // The report always uses type 65 and the current live
                                        // server threat id, not any id stored on the command.
                                        apicallalert(cmd.lat, cmd.lng, 65, liveAlertParameters.threatID, cmd.votingType, (int) cmd.bearing, (float) cmd.frequency, cmd.signalstrength);
                                        cmd.issent = true;
                                        serverparameter.issent = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    /**
     * Builds a history record stamped with a 12-hour clock time, the epoch milliseconds as the
     * decay time, the street name, the user name and the detector model and serial. It is stored
     * only when newAlert is false: verification types 0 and 1 go through inserttodb's repeat
     * checks, type 3 is stored once per change of threat id or type, and every other type is
     * dropped.
     */
    public void insertdata(int threatid, int threattype, String threatname, int threatCategory, int threat_qualifier1,
                           int threat_qualifier2, float frequency, int signalStrength,
                           int verificationtype, double threatlat, double threatlng,
                           double bearing, String gmapthumbnail,
                           boolean newAlert) {
        final Date currentTime = new Date(System.currentTimeMillis());
        final DateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        final String date_time = dateFormat.format(currentTime);

        AlertHistoryDb alertHistoryList = new AlertHistoryDb();
        alertHistoryList.threatid = threatid;
        alertHistoryList.threat_type = threattype;
        alertHistoryList.threat_name = threatname;
        alertHistoryList.threatCategory = threatCategory;
        alertHistoryList.threat_qualifier1 = threat_qualifier1;
        alertHistoryList.threat_qualifier2 = threat_qualifier2;
        alertHistoryList.frequency = frequency;
        alertHistoryList.signalStrength = signalStrength;
        alertHistoryList.streetname = CobraLocationManager.getstreetname();
        alertHistoryList.date_time = date_time;
        alertHistoryList.ThreatLevelDecayTime = String.valueOf(System.currentTimeMillis());
        alertHistoryList.username = PersistentStoreHelper.getFirstLastName();
        alertHistoryList.verificationtype = verificationtype;
        alertHistoryList.verificationsubtype = verificationtype;
        alertHistoryList.threatLat = threatlat;
        alertHistoryList.threatLng = threatlng;
        alertHistoryList.bearing = bearing;
        alertHistoryList.gmapthumbnail = gmapthumbnail;
        alertHistoryList.modelname = DetectorData.getModelNum();
        // All whitespace is removed from the serial number before it is stored.
        alertHistoryList.serialnumber = DetectorData.getSNnumber().replaceAll("\\s", "").trim();

        // For a report the server has not yet assigned an id, the type and qualifier are replaced
        // from the radar's last alert type, the coordinates are rounded to four decimals, and the
        // category is forced to 1.
        if ((verificationtype == 1) && (threatid == 0)) //reported alert without a server threat id
        {
            Pair<Integer, Integer> threattypevalue = livethreatreporttype(threat_type);
            alertHistoryList.threat_type = threattypevalue.first;
            alertHistoryList.threat_qualifier1 = threattypevalue.second;
            alertHistoryList.threatLat = fourprecisionvalue(alertHistoryList.threatLat);
            alertHistoryList.threatLng = fourprecisionvalue(alertHistoryList.threatLng);
            alertHistoryList.threatCategory = 1;
        }
        if (!newAlert) {
            if ((verificationtype == 1) || (verificationtype == 0)) {
                inserttodb(alertHistoryList);
            } else if ((verificationtype == 3)) {
                // For example, a second record with the same threat id and type as the last one
                // stored here is skipped. resetid sets the stored id to -1, so the next such
                // record is stored.
                if (lastinsertedThreatId != threatid || lastthreattype != alertHistoryList.threat_type) {
                    insertdata(alertHistoryList);
                    lastinsertedThreatId = alertHistoryList.threatid;
                    lastthreattype = alertHistoryList.threat_type;
                }
            }
        }
    }

    /**
     * Stores the record only if it differs from the last inserted alert. That means a changed type
     * or qualifier, a frequency more than 5 away from the last one, or a distance of at least
     * 1609.34 from the radar start point together with more than a minute since the last report.
     * Before saving it updates the last-inserted values. Any exception is silently ignored.
     */
    public void inserttodb(AlertHistoryDb alertHistoryList) {
        try {
            CobraLocationManager.getInstance().getCurrentLocation();
            double gpsDistanceLive = ThreatGrid.calculateDistance(Threat.RadarThreat.startLatitude, Threat.RadarThreat.startLongitude, alertHistoryList.threatLat, alertHistoryList.threatLng);
            final boolean diff = Math.abs(Threat.RadarThreat.lastthreatReportedtime - System.currentTimeMillis()) > 1 * 60 * 1000;
            // For example, a last radar frequency of 24.150 against a stored 24.148 differs by
            // 0.002, so this alone does not trigger an insert.
            final boolean books = Math.abs(Threat.RadarThreat.lastFrequency - lastfrequency) > 5;
            if ((alertHistoryList.threat_type != lastthreattype || (alertHistoryList.threat_qualifier1 != lastthreatq1)) || ((gpsDistanceLive >= 1609.34 && diff) || books)) {
                Logger.d(TAG, "Insert Live Alert History");
                lastfrequency = alertHistoryList.frequency;
                lastinsertedAlertName = alertHistoryList.threat_name;
                lastthreattype = alertHistoryList.threat_type;
                insert = true;
                lastthreatq1 = alertHistoryList.threat_qualifier1;
                insertdata(alertHistoryList);
            }
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Returns the store helper's cursor for the alert-history lookup, and the caller must close
     * it.
     */
    public Cursor dataavailable() {
        Cursor cursor = ThreatStoreDBOpenHelper.getInstance().alerthistoryidexist(null);
        return cursor;
    }

    /**
     * Mode 0 rewrites the verification type of the given row. The remaining zero arguments are the
     * server fields that this mode does not set.
     */
    public void updatealerthistoryifvoted(long alerthistoryid, int verificationtype) {
        long _id = ThreatStoreDBOpenHelper.getInstance().updatealerthistoryifvoted(alerthistoryid, verificationtype, UPDATE, 0, 0, 0, 0, 0);
        Logger.d(TAG, "Update DB " + _id);
    }

    /**
     * Mode 1 deletes the row with this primary id. The -1 verification value is passed along with
     * it.
     */
    public void deletealerthistoryifvoted(int primaryid) {
        long _id = ThreatStoreDBOpenHelper.getInstance().updatealerthistoryifvoted(primaryid, -1, DELETE, 0, 0, 0, 0, 0);
        Logger.d(TAG, "Update DB " + _id);
    }

    /**
     * Mode 2 asks the store helper to purge old history rows. No row id is needed, so 0 is passed.
     */
    public void deletesevendaysdata() {
        long _id = ThreatStoreDBOpenHelper.getInstance().updatealerthistoryifvoted(0, -1, DELETESEVENDAYS, 0, 0, 0, 0, 0);
        Logger.d(TAG, "Update DB " + _id);
    }

    /**
     * Resets the shared row id to -1 and clears the last name and threat id when an alert ends, so
     * the next alert is not treated as a repeat by id. The last type, qualifier and frequency are
     * kept.
     */
    public void resetid() {
        _id = -1;
        lastinsertedAlertName = "";
        lastinsertedThreatId = -1;
        Logger.d(TAG, "Reset id value on Alert finish ");
    }


    /**
     * Collapses a detector alert code into the server's two type families: 69 for G, E, I, J, L
     * and Q, and 66 for every other code, listed or not. For example, 74 ('J') gives 69 and 75
     * ('K') gives 66.
     */
    public static int livethreatreporttypeAlertHistory(int alerttype) {
        int threattype = 66;
        switch (alerttype) {
            case 65: //A
            case 66: //B
            case 67: //C
            case 68: //D
                threattype = 66;
                break;
            case 71: //G
            case 69: //E
            case 73: //I
            case 74: //J
            case 76: //L
            case 81: //Q
                threattype = 69;
                break;
            case 72:  //H
            case 70: //F
            case 86:  //V
            case 75: //K
            case -120:
            case -119:
            case -118:
            case -117:
            case 85: //U
            case 88: //X
            case 80: //P
            case 114: //r
            case 115: //s
                threattype = 66;
                break;
        }
        return threattype;
    }
}
