/*
 * Builds and parses the fixed 32-slot packets exchanged with a connected detector over Bluetooth
 * or USB. Outgoing packets are assembled in one shared static int array, txBuffer, under its own
 * lock. Each starts with a '$' lead, a source slot, a 0x1B escape and a mode letter, is
 * zero-filled, ends with an XOR checksum in slot 30 and a tail byte in slot 31, and is then
 * narrowed to a new byte array. Incoming non-escort bytes are copied into rxBuffer, and
 * parseBTPacket checks framing and checksum before fanning out to settings stores, local
 * broadcasts and threat reports. Escort-type traffic is split on a start sign and handed raw to
 * mHandler.
 */
package com.dorneRa.bluetooth.protocol;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AsyncTaskCompat;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.Threat;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.model.RadarMarkedLocation;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LocalBroadcastHelper;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reached as a lazy singleton through getInstance, yet mHandler is set only by the Handler
 * constructor, which is why that field is static and shared by every instance.
 */
public class PacketProcessing {
    private static final String TAG = "PacketProcessing";
    /**
     * Created on the first getInstance call with the no-argument constructor, so it never sets
     * mHandler by itself.
     */
    private static PacketProcessing _instance;
    /**
     * Receives raw escort packets as message what=2 with arg1 set to the packet length. While it
     * is null, those packets are dropped without notice.
     */
    public static Handler mHandler;
    /**
     * Holds the latest 32-slot non-escort packet. Slots are copied from signed bytes, so values
     * 0x80 to 0xFF appear here as negative ints. It also serves as the lock that receive and
     * parseBTPacket share.
     */
    private static int[] rxBuffer = new int[32];
    /**
     * Fill target for receiveEscort, which reads up to 1024 bytes into it per call.
     */
    private static byte[] rxBufferEscort = new byte[1024];
    /**
     * Scratch space used by every construct method. Each one holds its lock, rewrites all 32 slots
     * and copies the result through int2byte before releasing it, so the returned array is not
     * touched by later packets.
     */
    private static int[] txBuffer = new int[32];
    /**
     * Resolved when the class loads and resolved again when getInstance creates the singleton. It
     * is used for string resources and the LocalBroadcastManager.
     */
    private static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    /**
     * Set to true after a get-all-settings reply is parsed and back to false after an
     * identification reply.
     */
    static boolean issettingresponse;
    /**
     * Last label picked by getThreatTypeForDetectorEscort. Codes that have no label leave the
     * previous text in place.
     */
    static String displayMessage = "NA";
    /**
     * Elapsed-realtime milliseconds of the last BT_UPDATE_BATTERY broadcast, used to allow at most
     * one broadcast every 250 ms.
     */
    private static long lastBatteryUpdateTime;
    /**
     * Kept so that repeated 'U' display replies do not start a second periodic update task while
     * one is still RUNNING.
     */
    SendScreenPeriodicUpdatesAsyncTask updateScreenPeriodicallyTask = null;
    /**
     * Created lazily by receiveNew. Because it has a single thread, queued packets are parsed one
     * at a time in the order they were submitted.
     */
    Executor executor = null;
    /**
     * Length of the last array passed to receive while an escort device is connected.
     */
    int bytes;
    /**
     * Snapshot of the stored city-mode setting taken during the identification reply. A later
     * get-all-settings reply compares its first setting against this value to decide whether to
     * announce a change.
     */
    private int oldCityDetectorSetting = 0;

    public PacketProcessing() {
        // Empty constructor
    }

    /**
     * Stores the handler in the static field, so creating a second instance replaces the target
     * for every instance.
     */
    public PacketProcessing(Handler handler) {
        mHandler = handler;
    }

    /**
     * Not synchronized. Two threads calling this for the first time at once could each create an
     * instance, and the last assignment wins.
     */
    public static PacketProcessing getInstance() {
        if (_instance == null) {
            mainApp = (CobraApplication) CobraApplication.getAppContext();
            _instance = new PacketProcessing();
        }
        return _instance;
    }

    /**
     * XORs slots 1 to 29, leaving out the '$' lead, the checksum slot itself and the tail. For
     * example, with only slots 1=0x72, 3=0x1B, 4=0x43 and 5=0x41 nonzero, the steps are
     * 0x72^0x1B=0x69, then ^0x43=0x2A, then ^0x41=0x6B. For received packets, sign extension
     * copies bit 7 into the upper bits, so the int result still equals the sign-extended byte held
     * in slot 30.
     */
    private static int calCheckSum(int[] pBuf) {
        int checksum = 0x00;
        for (int i = 1; i < 30; i++) {
            checksum ^= pBuf[i];
        }
        return checksum;
    }

    /**
     * Differs from the other builders in slot 2: it writes 0x5A, the value 90 that parseBTPacket
     * also accepts as a packet source. The update code goes into slot 7, and the rest of the
     * payload is zero.
     */
    public static byte[] constructAcknowledgementModePacket(int UPDATECODE) {
        synchronized (txBuffer) {
            //prepare the txBuffer to be transmitted
            txBuffer[0] = CommunicationProtocol.IRAD_PROTOCOL_START_CHAR;    //$
            txBuffer[1] = CommunicationProtocol.DIR_MOB_IRAD;    //r

            txBuffer[2] = 0x5A;    // Z
            Log.e(TAG, "displayLocation: " + txBuffer[2]);

            txBuffer[3] = 0x1B;    //0x1B
            txBuffer[4] = 0x41;
            txBuffer[5] = 0x50;
            txBuffer[6] = 0x00;
            txBuffer[7] = UPDATECODE;

            // The zero fill is required because txBuffer keeps whatever the previous packet wrote.
            // Without it, stale payload bytes would be sent and included in the checksum.
            for (int i = 8; i < 30; i++) {
                txBuffer[i] = 0;
            }

            // The checksum must be computed after every payload slot is written. Any slot changed
            // afterwards would make the receiver reject the packet.
            txBuffer[30] = calCheckSum(txBuffer);

            txBuffer[31] = CommunicationProtocol.IRAD_PROTOCOL_END_CHAR;

            // The narrowing keeps only the low 8 bits, so 0x8D is sent as the byte pattern 0x8D
            // even though Java shows it as -115.
            return int2byte(txBuffer);
        }
    }

    /**
     * Generic command-mode packet: mode letter 'C' (0x43) in slot 4, command code in slot 5, a
     * single parameter in slot 6, and nothing else in the payload.
     */
    public static byte[] constructCommandModePacket(int commandCode, int param) {
        Logger.i(TAG, "CL: constructCommandModePacket!!! ");
        Logger.i(TAG, "CL: constructCommandModePacket for Command : " + commandCode + " Param : " + param);
        synchronized (txBuffer) {
            //prepare the txBuffer to be transmitted
            txBuffer[0] = CommunicationProtocol.IRAD_PROTOCOL_START_CHAR;    //$
            txBuffer[1] = CommunicationProtocol.DIR_MOB_IRAD;    //r

            txBuffer[2] = 0x00;    // Mobile device
            txBuffer[3] = 0x1B;    //0x1B
            txBuffer[4] = CommunicationProtocol.DIR_MOB_IRAD_COMMAND_MODE;    //-- Command Mode Code
            txBuffer[5] = commandCode;
            txBuffer[6] = param;

            for (int i = 7; i < 30; i++) {
                txBuffer[i] = 0;
            }

            txBuffer[30] = calCheckSum(txBuffer);

            txBuffer[31] = CommunicationProtocol.IRAD_PROTOCOL_END_CHAR;

            return int2byte(txBuffer);
        }
    }

    /**
     * Fills the payload by command letter: 'L' sends position, 'U' bearing, 'T' UTC date and time,
     * and 'Z' the time-zone offset and DST flag. Any other code sends a zero payload. The location
     * must be non-null for 'L' and 'U'; 'T' and 'Z' ignore it.
     */
    public static byte[] constructCommandModePacket(int commandCode, Location location) {
        Logger.i(TAG, "CL: constructCommandModePacket for DVR!!! ");
        synchronized (txBuffer) {
            //prepare the txBuffer to be transmitted
            txBuffer[0] = CommunicationProtocol.IRAD_PROTOCOL_START_CHAR;    //$
            txBuffer[1] = CommunicationProtocol.DIR_MOB_IRAD;    //r

            txBuffer[2] = 0x00;    // Mobile device
            txBuffer[3] = 0x1B;    //0x1B
            txBuffer[4] = CommunicationProtocol.DIR_MOB_IRAD_COMMAND_MODE;    //-- Command Mode Code
            txBuffer[5] = commandCode;
            txBuffer[6] = 0;    // param

            for (int i = 7; i < 30; i++) {
                txBuffer[i] = 0;
            }

            // Position is written as ASCII degrees and minutes: slots 11 to 18 hold DDMMFFFF
            // latitude, slot 19 holds N or S, slots 20 to 28 hold DDDMMFFFF longitude, and slot 29
            // holds E or W. For example, latitude 40.5 gives degrees 40 and minutes 30.0, which is
            // sent as "40300000" followed by 'N'.
            if (commandCode == 'L') {
                double latitude = location.getLatitude();
                if (latitude < 0)
                    txBuffer[19] = 'S';
                else
                    txBuffer[19] = 'N';

                // The cast truncates toward zero before the absolute value is taken, so -33.9
                // gives 33 degrees and the minutes are taken from 0.9.
                int latDeg = Math.abs((int) latitude);
                double latMinutes = (Math.abs(latitude) - latDeg) * 60;
                double longitude = location.getLongitude();
                if (longitude < 0)
                    txBuffer[29] = 'W';
                else
                    txBuffer[29] = 'E';
                int longDeg = Math.abs((int) longitude);
                double longMinutes = (Math.abs(longitude) - longDeg) * 60;

                // Adding 48, the ASCII code of '0', turns each decimal digit into its character.
                // Latitude needs only two degree digits because it never reaches 100.
                txBuffer[11] = latDeg / 10 + 48;
                txBuffer[12] = latDeg % 10 + 48;
                int latMin = (int) latMinutes;
                txBuffer[13] = latMin / 10 + 48;
                txBuffer[14] = latMin % 10 + 48;
                // fractional minutes as four digits
                int latFraction = (int) (latMinutes * 10000) - latMin * 10000;
                txBuffer[15] = latFraction / 1000 + 48;
                latFraction = latFraction % 1000;
                txBuffer[16] = latFraction / 100 + 48;
                latFraction = latFraction % 100;
                txBuffer[17] = latFraction / 10 + 48;
                txBuffer[18] = latFraction % 10 + 48;

                // Longitude can reach 180, so it uses three degree digits. For example, 122
                // degrees becomes '1', then 22 split into '2','2'.
                txBuffer[20] = longDeg / 100 + 48;
                int longDegRest = longDeg % 100;
                txBuffer[21] = longDegRest / 10 + 48;
                txBuffer[22] = longDegRest % 10 + 48;
                int longMin = (int) longMinutes;
                txBuffer[23] = longMin / 10 + 48;
                txBuffer[24] = longMin % 10 + 48;
                int longFraction = (int) (longMinutes * 10000) - longMin * 10000;
                txBuffer[25] = longFraction / 1000 + 48;
                longFraction = longFraction % 1000;
                txBuffer[26] = longFraction / 100 + 48;
                longFraction = longFraction % 100;
                txBuffer[27] = longFraction / 10 + 48;
                txBuffer[28] = longFraction % 10 + 48;
            } else if (commandCode == 'U') {
                // The float bearing is truncated to an int, reduced modulo 360 and lifted to a
                // positive value if needed, then sent as three ASCII digits in slots 15 to 17. For
                // example, 275 becomes '2','7','5'.
                int bearing = (int) location.getBearing() % 360;
                if (bearing < 0)
                    bearing = bearing + 360;
                int bearing1 = bearing / 100;
                int bearing2 = bearing % 100;
                txBuffer[15] = bearing1 + 48;
                txBuffer[16] = bearing2 / 10 + 48;
                txBuffer[17] = bearing2 % 10 + 48;
            } else if (commandCode == 'T') {
                Logger.i(TAG, "CL: CMD_SET_DATE_TIME ");
                // Formatted in UTC as yyyyMMdd_HHmmss. The substrings skip the underscore at index
                // 8, which is why hour parsing starts at index 9.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateobj = new Date();
                String currentDateandTime = dateFormat.format(dateobj);
                Logger.i(TAG, "CL: currentDateandTime =  " + currentDateandTime);
                int year = Integer.parseInt(currentDateandTime.substring(0, 4));
                // The year is split into thousands, hundreds, tens and units using successive /
                // and % operations, and each digit becomes an ASCII character in slots 11 to 14.
                txBuffer[11] = year / 1000 + 48;
                txBuffer[12] = year % 1000 / 100 + 48;
                txBuffer[13] = year % 1000 % 100 / 10 + 48;
                txBuffer[14] = year % 1000 % 100 % 10 + 48;

                int month = Integer.parseInt(currentDateandTime.substring(4, 6));
                txBuffer[15] = month / 10 + 48;
                txBuffer[16] = month % 10 + 48;

                int day = Integer.parseInt(currentDateandTime.substring(6, 8));
                txBuffer[17] = day / 10 + 48;
                txBuffer[18] = day % 10 + 48;

                int hour = Integer.parseInt(currentDateandTime.substring(9, 11));
                txBuffer[19] = hour / 10 + 48;
                txBuffer[20] = hour % 10 + 48;

                int min = Integer.parseInt(currentDateandTime.substring(11, 13));
                txBuffer[21] = min / 10 + 48;
                txBuffer[22] = min % 10 + 48;

                int sec = Integer.parseInt(currentDateandTime.substring(13));
                txBuffer[23] = sec / 10 + 48;
                txBuffer[24] = sec % 10 + 48;
            } else if (commandCode == 'Z') {
                Logger.i(TAG, "CL: CMD_SET_TIME_ZONE_DST ");
                // The raw offset leaves out daylight saving, which is reported separately in slot
                // 16. For example, an offset of +19800 s gives '+', hours "05" and minutes "30",
                // and -18000 s gives '-', "05", "00".
                TimeZone timeZone = TimeZone.getDefault();
                int utcOffset = timeZone.getRawOffset() / 1000; // divide by 1000 to convert milli seconds into seconds

                if (utcOffset < 0)
                    txBuffer[11] = '-';//negative number
                else
                    txBuffer[11] = '+';//positive number

                int hours = Math.abs(utcOffset) / 3600;
                txBuffer[12] = hours / 10 + 48;
                txBuffer[13] = hours % 10 + 48;

                int minutes = Math.abs(utcOffset) % 3600 / 60;
                txBuffer[14] = minutes / 10 + 48;
                txBuffer[15] = minutes % 10 + 48;

                // Daylight saving is checked at the moment of sending, so a packet built just
                // before a transition reports the state at that time.
                if (timeZone.inDaylightTime(new Date()))
                    txBuffer[16] = 'y';
                else
                    txBuffer[16] = 'n';

                // Side effect: the zone ID sent to the device is also recorded in
                // CobraLocationManager.
                CobraLocationManager.getInstance().setTimeZoneID(timeZone.getID());

            }

            // This checksum covers whichever branch filled the payload, so it must stay after the
            // if/else chain.
            txBuffer[30] = calCheckSum(txBuffer);

            txBuffer[31] = CommunicationProtocol.IRAD_PROTOCOL_END_CHAR;

            return int2byte(txBuffer);
        }
    }

    /**
     * Display-update packet: slot 7 holds the units letter ('m' for mph, otherwise 'k'), slots 11
     * to 13 the speed as three ASCII digits, slot 14 an 8-point direction code, and slots 15 to 17
     * the raw bearing as three ASCII digits.
     */
    public static byte[] constructUpdateDisplayCommandModePacket(int commandCode, int param) {
        Logger.i(TAG, "CL: constructUpdateDisplayCommandModePacket!!! ");

        byte[] txMessage;
        synchronized (txBuffer) {
            //prepare the txBuffer to be transmitted
            txBuffer[0] = CommunicationProtocol.IRAD_PROTOCOL_START_CHAR;    //$
            txBuffer[1] = CommunicationProtocol.DIR_MOB_IRAD;    //r
            txBuffer[2] = 0x00;    // Mobile device
            txBuffer[3] = 0x1B;    //0x1B
            txBuffer[4] = CommunicationProtocol.DIR_MOB_IRAD_COMMAND_MODE;    //-- Command Mode Code
            txBuffer[5] = commandCode;
            txBuffer[6] = param;
            for (int i = 7; i < 30; i++) {
                txBuffer[i] = 0;
            }
            if (PersistentStoreHelper.getSpeedUnits().equals(mainApp.getString(R.string.mph))) {
                txBuffer[7] = 'm';
            } else {
                txBuffer[7] = 'k';
            }

            // With no current fix, the packet carries speed "999", direction 0 and bearing "000".
            Location currLoc = CobraLocationManager.getInstance().getCurrentLocation();
            String speed = "999";
            double rawBearing = 0;
            int direction = 0;

            if (currLoc != null) {
                speed = LocationBasedUtilityMethods.getSpeedInUserSetUnits(currLoc.getSpeed());
                Logger.i(TAG, "CL: speed = " + speed);

                rawBearing = currLoc.getBearing();
                direction = LocationBasedUtilityMethods.get8CardinalPointsDirectionCodedFromDegree(rawBearing);
                Logger.i(TAG, "CL: direction = " + direction);
            }

            // Left-pads the speed string to three characters with '0': "7" becomes '0','0','7' and
            // "45" becomes '0','4','5'. An empty string sends "999" (57 is '9'). A string longer
            // than three characters matches no branch, so slots 11 to 13 keep the zeros from the
            // fill.
            if (speed.length() == 0) {
                txBuffer[11] = 57;
                txBuffer[12] = 57;
                txBuffer[13] = 57;
            } else if (speed.length() == 1) {
                byte[] speedAscii = speed.getBytes();
                txBuffer[11] = 0x30;
                txBuffer[12] = 0x30;
                txBuffer[13] = (int) speedAscii[0];
            } else if (speed.length() == 2) {
                byte[] speedAscii = speed.getBytes();
                txBuffer[11] = 0x30;
                txBuffer[12] = (int) speedAscii[0];
                txBuffer[13] = (int) speedAscii[1];
            } else if (speed.length() == 3) {
                byte[] speedAscii = speed.getBytes();
                txBuffer[11] = (int) speedAscii[0];
                txBuffer[12] = (int) speedAscii[1];
                txBuffer[13] = (int) speedAscii[2];
            }
            Logger.i(TAG, "CL: speed byte txBuffer[11] = " + txBuffer[11]);
            Logger.i(TAG, "CL: speed byte txBuffer[12] = " + txBuffer[12]);
            Logger.i(TAG, "CL: speed byte txBuffer[13] = " + txBuffer[13]);

            txBuffer[14] = direction;

            // The bearing is truncated to an int. intToAsciiBytes leaves the default "000" in
            // place when the value falls outside 0 to 999.
            int rawBearingInt = (int) rawBearing;
            byte[] rawBearingAscii = new byte[] {0x30, 0x30, 0x30};
            intToAsciiBytes(rawBearingInt, rawBearingAscii);

            txBuffer[15] = rawBearingAscii[0];
            txBuffer[16] = rawBearingAscii[1];
            txBuffer[17] = rawBearingAscii[2];

            txBuffer[30] = calCheckSum(txBuffer);

            txBuffer[31] = CommunicationProtocol.IRAD_PROTOCOL_END_CHAR;

            txMessage = int2byte(txBuffer);
        }

        // The hex dump is built from the copied txMessage outside the lock, so it shows exactly
        // the bytes returned.
        StringBuffer outBuffer = new StringBuffer();
        for (int i = 0; i < txMessage.length; i++) {
            outBuffer.append(String.format("%02x ", txMessage[i]));
        }
        Logger.i(TAG, "CL: Sending txMessage(a) = " + outBuffer);

        return txMessage;
    }

    /**
     * Five-argument alert packet: mode letter 'A' (0x41) in slot 4, then the option, strength and
     * zone in slots 5 to 7. The bearing arguments matter only for options 'C' and 'H'.
     */
    public static byte[] constructAlertModePacket(int tempoption, int tempstrength, int zone, int bearing, int bearingto) {

        byte[] txMessage;
        synchronized (txBuffer) {
            txBuffer[0] = CommunicationProtocol.IRAD_PROTOCOL_START_CHAR;    //$
            txBuffer[1] = CommunicationProtocol.DIR_MOB_IRAD;    //r
            txBuffer[2] = 0x00;    // Its from mobile
            txBuffer[3] = 0x1B;    //0x1B --esc key
            txBuffer[4] = 0x41;    //-- Alert Mode Code
            if (tempoption == 'D')
                txBuffer[5] = 'D';
            else
                txBuffer[5] = tempoption; // "Alert Options"
            txBuffer[6] = tempstrength;
            txBuffer[7] = zone;

            for (int i = 8; i < 11; i++) //bytes to be filled with zero for Alert Mode packet
            {
                txBuffer[i] = 0;
            }
            // Slot 10 becomes 53 ('5') for options C, H, D, M and T, and 0 for other options.
            // Option 'A' skips this block and keeps the 0 from the loop.
            if (tempoption != 'A')
            {
                if (tempoption == 'C' || tempoption == 'H' || tempoption == 'D' || tempoption == 'D' || tempoption == 'M'  || tempoption == 'T')
                    txBuffer[10] = 53;
                else
                {
                    txBuffer[10] = 0;  // byte to be filled with zero for Alert Mode packet
                }
            }
            // Turns the camera's absolute bearing into an angle measured clockwise from the car's
            // heading. For bearing 350 and bearingto 10, the difference -340 is negative, so 360 -
            // 340 = 20 and "020" is sent. For bearing 10 and bearingto 350, the difference 340 is
            // positive and "340" is sent.
            if (tempoption == 'C' || tempoption == 'H') {
                //Convert angle received to camera bearing based on direction of car.
                int angleToCamera = bearingto - bearing;
                boolean isCamAngleNegative = (angleToCamera < 0) ? true : false;

                Logger.i(TAG, "angleToCamera1: " + Integer.toString(bearingto));
                // Both terms of the min have the same magnitude, so this is |bearingto - bearing|.
                // The sign saved on the line above decides whether the result is mirrored as 360
                // minus that value.
                angleToCamera = Math.min(Math.abs(bearingto - bearing), Math.abs(bearing - bearingto));

                if(isCamAngleNegative) angleToCamera = 360 - angleToCamera;

                // Reduces results of 360 or more, which can arise only when the inputs lie outside
                // 0 to 359, so that the hundreds digit stays between 0 and 3.
                while (angleToCamera >= 360){
                    angleToCamera = angleToCamera - 360;
                }
                Logger.i(TAG, "angleToCamera2: " + Integer.toString(angleToCamera));
                // Splits the angle into hundreds, tens and units and stores each as an ASCII digit
                // in slots 11 to 13.
                int hundreds = angleToCamera / 100;
                txBuffer[11] = hundreds + 48;
                angleToCamera = angleToCamera - hundreds * 100;

                Logger.i(TAG, "angleToCamera3: " + Integer.toString(angleToCamera));
                int tens = angleToCamera / 10;
                txBuffer[12] = tens + 48;
                angleToCamera = angleToCamera - tens * 10;
                Logger.i(TAG, "angleToCamera4: " + Integer.toString(angleToCamera));
                txBuffer[13] = angleToCamera + 48;
            }
            else {
                txBuffer[11] = 0x00;  //byte to be filled with zero for Alert Mode packet
                txBuffer[12] = 0x00;  //byte to be filled with zero for Alert Mode packet
                txBuffer[13] = 0x00;  //byte to be filled with zero for Alert Mode packet
            }

            // Clears slots 14 to 29 before slot 15 is set. Strength 1, 2 or 3 maps to 'L', 'M' or
            // 'H'; any other strength leaves slot 15 at 0.
            for (int i = 14; i < 30; i++)  //remaining bytes to be filled with zero for Alert Mode packet
            {
                txBuffer[i] = 0;
            }


            if (tempstrength == 1) {
                txBuffer[15] = (int) 'L';
            } else if (tempstrength == 2) {
                txBuffer[15] = (int) 'M';
            } else if (tempstrength == 3) {
                txBuffer[15] = (int) 'H';
            }


            // The units flag in slot 22 ('y' for mph, otherwise 'm') is added only for option 'A'
            // and only when BTData reports a DriveHD or CB-radio device.
            if (BTData.isDriveHdOrCBRadioDevice() && tempoption == 'A') {
                if (PersistentStoreHelper.getSpeedUnits().equals(mainApp.getString(R.string.mph))) {
                    txBuffer[22] = (int) 'y';
                } else {
                    txBuffer[22] = (int) 'm';
                }
            }

            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = CommunicationProtocol.IRAD_PROTOCOL_END_CHAR;
            txMessage = int2byte(txBuffer);

        }

        StringBuffer outBuffer = new StringBuffer();
        for (int i = 0; i < txBuffer.length; i++) {
            outBuffer.append(String.format("%02x ", (int) txBuffer[i]));
        }
        Logger.i(TAG, "CL:Alert txMessage = " + outBuffer);


        return txMessage;
    }

    /**
     * Logs the message under the "Send Packets" tag and asks RadarService to clear its displayed
     * location. It does nothing else when the service is null.
     */
    public static void clearmessage(String message){
        Logger.d("Send Packets", message);
        if (RadarService.mRadarService != null)
            RadarService.mRadarService.displayClearLocation();
    }

    /**
     * Ten-argument alert packet that adds a detector threat type in slot 14, a threat level in
     * slot 15, ASCII distance digits in slots 16 to 19, a units flag in slot 22 and a 16-bit
     * frequency in slots 23 and 24. The v1, v2 and v3 values are converted through
     * getThreatTypeForDetector and threatLevelForDetector.
     */
    public static byte[] constructAlertModePacket(int tempoption, int v1, int v2, int v3, int tempstrength, int zone, int bearing, int bearingto, int distanceCM, long freq) {
        Log.e(TAG, "constructAlertModePacket: " + tempoption);

        Logger.i(TAG, "CL: constructAlertModePacket!!! ");
        // These three checks only log end-of-alert cases and do not change the packet.
        if (tempoption == 'D' && tempstrength == 0)
            Logger.i(TAG, "END OF ALERT");

        if (tempoption == 'A' && tempstrength == 0)
            Logger.i(TAG, "END OF RADAR AREA ALERT");

        if (tempoption == 'A' && tempstrength == 0 && v1 == 0)
            Logger.i(TAG, "END OF RADAR AREA ALERT");

        synchronized (txBuffer)
        {
            txBuffer[0] = CommunicationProtocol.IRAD_PROTOCOL_START_CHAR;    //$
            txBuffer[1] = CommunicationProtocol.DIR_MOB_IRAD;    //r
            txBuffer[2] = 0x00;    // Its from mobile
            txBuffer[3] = 0x1B;    //0x1B --esc key
            txBuffer[4] = 0x41;    //-- Alert Mode Code
            if(tempoption == 'D')
                txBuffer[5] = 'D';
            else
                txBuffer[5] = tempoption; // "Alert Options"
            txBuffer[6] =  tempstrength;
            txBuffer[7] =  zone;

            // Slots 8 to 10 start at zero and become ASCII "005" for options C, H, D, A, M and T.
            txBuffer[8] = 0x00;  //bytes to be filled with zero for Alert Mode packet
            txBuffer[9] = 0x00;
            txBuffer[10] = 0x00;  //byte to be filled with zero for Alert Mode packet
            for (int i = 11; i < 30; i++){
                txBuffer[i] = 0;
            }
            if(tempoption == 'C' || tempoption == 'H' || tempoption == 'D' || tempoption == 'A' || tempoption == 'M' ||tempoption == 'T' ){
                txBuffer[8] = 0x30;
                txBuffer[9] = 0x30;
                txBuffer[10] = 0x35;
            }
            if(tempoption == 'C' || tempoption == 'H') {
                //Convert angle received to camera bearing based on direction of car.
                int angleToCamera = bearingto - bearing;
                boolean isCamAngleNegative = (angleToCamera < 0) ? true : false;

                Logger.i(TAG, "angleToCamera1: " + Integer.toString(bearingto));
                angleToCamera = Math.min(Math.abs(bearingto - bearing), Math.abs(bearing - bearingto));

                if (isCamAngleNegative) angleToCamera = 360 - angleToCamera;

                while (angleToCamera >= 360) {
                    angleToCamera = angleToCamera - 360;
                }
                Logger.i(TAG, "angleToCamera2: " + Integer.toString(angleToCamera));
                int hundreds = angleToCamera / 100;
                txBuffer[11] = hundreds + 48;
                angleToCamera = angleToCamera - hundreds * 100;

                Logger.i(TAG, "angleToCamera3: " + Integer.toString(angleToCamera));
                int tens = angleToCamera / 10;
                txBuffer[12] = tens + 48;
                angleToCamera = angleToCamera - tens * 10;
                Logger.i(TAG, "angleToCamera4: " + Integer.toString(angleToCamera));
                txBuffer[13] = angleToCamera + 48;
            }
            else {
                txBuffer[11] = 0x00;  //byte to be filled with zero for Alert Mode packet
                txBuffer[12] = 0x00;  //byte to be filled with zero for Alert Mode packet
                txBuffer[13] = 0x00;  //byte to be filled with zero for Alert Mode packet
            }

            // threatLevelForDetector receives the converted threat type as its v2. For example,
            // v1='B' and v2=1 give 'K', and a frequency of 0 then gives level 'M'.
            int convertedZone = getThreatTypeForDetector(v1, v2, v3);
            txBuffer[14] = convertedZone;

            int signalLevel = threatLevelForDetector(v1, convertedZone, freq, v3);

            txBuffer[15] = signalLevel;

            // Debug for ALERT END TYPE = 0, strength = 0, zone = 0
            if(tempoption == 'A' && tempstrength == 0){
                if(convertedZone == 0){
                    Logger.i(TAG,"Zero detector threat type");
                }
            }

            // Debug for setting threat type to X
            if(convertedZone == 'X'){
                Logger.i(TAG, "X marks a problem");
            }

            // Frequency is passed in bytes 23 and 24
            if (tempoption == 'A' || tempoption == 'D') {
                txBuffer[23] = 0;
                txBuffer[24] = 0;
                if (freq > 0) {
                    int f = (int) freq;
                    txBuffer[23] = ((f & 0xFF00) >> 8);
                    txBuffer[24] = f & 0xFF;
                }
            }

            // For options D and H, the distance goes into slots 16 to 19 as thousands, hundreds,
            // tens and units, with slots 20 and 21 left at '0'. For example, 1234 gives
            // '1','2','3','4'. Slots 23 and 24 keep the frequency written above.
            if(tempoption == 'D' || tempoption == 'D' || tempoption == 'H'){// Threat Update
                txBuffer[16] = 0x30;
                txBuffer[17] = 0x30;
                txBuffer[18] = 0x30;
                txBuffer[19] = 0x30;
                txBuffer[20] = 0x30;
                txBuffer[21] = 0x30;
                if(PersistentStoreHelper.getSpeedUnits().equals(mainApp.getString(R.string.mph)))
                    txBuffer[22] = 'y';
                else
                    txBuffer[22] = 'm';

                // Distances under 30 are sent as all '0' digits, so the device shows zero rather
                // than a small value.
                if (distanceCM < 30)
                {
                    Logger.d(TAG, "distance <25 " + distanceCM);
                    txBuffer[16] = 0x30;
                    txBuffer[17] = 0x30;
                    txBuffer[18] = 0x30;
                    txBuffer[19] = 0x30;
                    txBuffer[20] = 0x30;
                    txBuffer[21] = 0x30;
                }
                else {
                    int digit5 = distanceCM;

                    int digit4 = digit5 % 1000;
                    txBuffer[16] = digit5 / 1000 + '0';

                    int digit3 = digit4 % 100;
                    txBuffer[17] = digit4 / 100 + '0';

                    int digit2 = digit3 % 10;
                    txBuffer[18] = digit3 / 10 + '0';

                    txBuffer[19] = digit2 % 10 + '0';
                }
            }
            else if (tempoption == 'C' || tempoption == 'M'){//Cam Alert
                for (int i = 16; i < 30; i++) {
                    txBuffer[i] = 0x30;
                }
                if(PersistentStoreHelper.getSpeedUnits().equals(mainApp.getString(R.string.mph)))
                    txBuffer[22] = 'y';
                else
                    txBuffer[22] = 'm';

                if (distanceCM < 30)
                {
                    Logger.d(TAG, "distance <25 " + distanceCM);
                    txBuffer[16] = 0x30;
                    txBuffer[17] = 0x30;
                    txBuffer[18] = 0x30;
                    txBuffer[19] = 0x30;
                    txBuffer[20] = 0x30;
                    txBuffer[21] = 0x30;
                }
                else {
                    int digit5 = distanceCM;

                    int digit4 = digit5 % 1000;
                    txBuffer[16] = digit5 / 1000 + '0';

                    int digit3 = digit4 % 100;
                    txBuffer[17] = digit4 / 100 + '0';

                    int digit2 = digit3 % 10;
                    txBuffer[18] = digit3 / 10 + '0';

                    txBuffer[19] = digit2 % 10 + '0';
                }
            }
            else if(tempoption == 'A'){  //Radar Alert
                txBuffer[16] = 0x30;
                txBuffer[17] = 0x30;
                txBuffer[18] = 0x30;
                txBuffer[19] = 0x30;
                txBuffer[20] = 0x30;
                txBuffer[21] = 0x30;

                if(PersistentStoreHelper.getSpeedUnits().equals(mainApp.getString(R.string.mph)))
                    txBuffer[22] = 'y';
                else
                    txBuffer[22] = 'm';

                if (distanceCM < 30) {
                    Logger.d(TAG, "distance <25 " + distanceCM);

                    txBuffer[16] = 0x30;
                    txBuffer[17] = 0x30;
                    txBuffer[18] = 0x30;
                    txBuffer[19] = 0x30;
                    txBuffer[20] = 0x30;
                    txBuffer[21] = 0x30;
                }
                else {
                    int digit5 = distanceCM;

                    int digit4 = digit5 % 1000;
                    txBuffer[16] = digit5 / 1000 + '0';

                    int digit3 = digit4 % 100;
                    txBuffer[17] = digit4 / 100 + '0';

                    int digit2 = digit3 % 10;
                    txBuffer[18] = digit3 / 10 + '0';

                    txBuffer[19] = digit2 % 10 + '0';
                }
            }
            else if(tempoption != 'Z'){
                txBuffer[14] =  0x00 ;
                txBuffer[15] =  0x00 ;
                for (int i = 16; i < 30; i++) {
                    txBuffer[i] = 0x30;
                }
            }

            // The checksum and the copy are taken here, so txMessage holds the buffer exactly as
            // it stands at this point.
            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = CommunicationProtocol.IRAD_PROTOCOL_END_CHAR;
            byte[] txMessage = int2byte(txBuffer);
            if (txBuffer[5] == 0x41 && txBuffer[6] == 0x00 && txBuffer[14] == 0x00) {
                txBuffer[16] = 0x30;
                txBuffer[17] = 0x30;
                txBuffer[18] = 0x30;
                txBuffer[19] = 0x30;
                txBuffer[20] = 0x30;
                txBuffer[21] = 0x30;
                Logger.i(TAG, "Troublesome end alert packet");
            }

            Logger.d(TAG, "txBuffer construct alert packet 0:"+txBuffer[0]+",1-"+txBuffer[1]+",2-"+txBuffer[2]+",3-"+txBuffer[3]
                    +",4-"+txBuffer[4]+",5-"+txBuffer[5]+",6-"+txBuffer[6]+",7-"+txBuffer[7]+",8-"+txBuffer[8]+",9-"+txBuffer[9]
                    +",10-"+txBuffer[10]+",11-"+txBuffer[11]+",12-"+txBuffer[12]+",13-"+txBuffer[13]+",14-"+txBuffer[14]
                    +",15-"+txBuffer[15]+",16-"+txBuffer[16]+",17-"+txBuffer[17]+",18-"+txBuffer[18]+",19-"+txBuffer[19]
                    +",20-"+txBuffer[20]+",21-"+txBuffer[21]+",22-"+txBuffer[22]+",23-"+txBuffer[23]+",24-"+txBuffer[24]
                    +",25-"+txBuffer[25]+",26-,"+txBuffer[26]+",27-"+txBuffer[27]+",28-"+txBuffer[28]+",29-"+txBuffer[29]
                    +",30-"+txBuffer[30]+",31-"+txBuffer[31]
                    +"--distance--"+distanceCM);
            Logger.d(TAG, "updateDistance :"+distanceCM);

            Log.e(TAG, "constructAlertModePacket: "+txMessage );
            return txMessage;
        }
    }



    /**
     * Returns nothing. It records a lockout for the alert position, then drives RadarService's
     * location display and clears it when the alert ends. A packet sequence of 1 is treated as 2.
     */
    public static void constructAlertModePacketEscort(int tempoption, int v1, int v2, int v3, int tempstrength, int zone, int bearing, int bearingto, int distanceCM, int packetsequence, double Latitude, double Longitude, int address, int traffic_cam_index )  {

        if(packetsequence==1){packetsequence=2;}
        Logger.i(TAG, "CL: constructAlertModePacket!!! ");
        // Only types -126 and -125 produce a lockout type of 'K'; every other type passes 0 to
        // lockoutalert.
        byte convertedZone = getThreatTypeForDetectorEscort(v1, v2, v3);
        byte threatTypeToLockout = getThreatTypeForLockoutDetectorEscort(convertedZone);

        // The lockout is written for every call, before the early return for zero-distance camera
        // alerts.
        ThreatStoreDBOpenHelper.getInstance().lockoutalert(String.valueOf(Latitude),String.valueOf(Longitude), threatTypeToLockout,address);
        Log.d("Valueforcheck","latitude "+String.valueOf(Latitude)+"longitude "+String.valueOf(Longitude));
        // A camera or other location alert with distance 0 clears the display and stops here, so
        // nothing is marked or shown for it.
        if ((tempoption == 'C' || tempoption == 'H' || tempoption == 'D' || tempoption == 'M' || tempoption == 6
                || tempoption == 5 || tempoption == 9 || tempoption == 11 || tempoption == 'T') && distanceCM == 0){
            clearmessage("Clear Message 2");
            return;
        }

        // Display happens only once both unlock handshakes have finished with a radar status
        // present, or when the device is an escort device that is not BLE.
        if ((RadarService.mRadarStatus!=null&&RadarService.isUnlockProtocolCompletedApplication&&RadarService.isUnlockProtocolCompletedRadarDetector)
                ||(BTData.isEscortDevice()&& !BTManager.isBLE(BTData.getBtDevice()))) {
            // Index 1 of the radar settings gates output for a "redline" model: with its
            // selectedValue at 0, that model gets neither marked locations nor location display.
            int position = RadarSettingsManager.getInstance().getSettings()[1].selectedValue;
            String value=DetectorData.getModelNum();
            // When traffic_cam_index is 2 and the GPS flag is set, an enabled RadarMarkedLocation
            // is sent to the detector as its 13 bytes from toRadarBytes.
            if ((traffic_cam_index == 2)) {
                if (!(value.equalsIgnoreCase("redline"))) {

                    if (RadarService.isGpsEquipped) {
                        RadarMarkedLocation radarMarkedLocation = new RadarMarkedLocation(tempoption, Latitude, Longitude);
                        if (radarMarkedLocation.isEnabled) {
                            byte[] data = radarMarkedLocation.toRadarBytes(CobraApplication.getAppContext());
                            RadarService.mRadarService.markedLocation(data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11], data[12]);
                        }
                    }
                }
                else{
                    if (!(position == 0)) {
                        if (RadarService.isGpsEquipped) {
                            RadarMarkedLocation radarMarkedLocation = new RadarMarkedLocation(tempoption, Latitude, Longitude);
                            if (radarMarkedLocation.isEnabled) {
                                byte[] data = radarMarkedLocation.toRadarBytes(CobraApplication.getAppContext());
                                RadarService.mRadarService.markedLocation(data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11], data[12]);
                            }
                        }
                    }
                }
            }
            Logger.i("packetforalert","ALERT type"+(int) convertedZone+"data heading"+bearingto);
            if(!(value.equalsIgnoreCase("redline"))) {
                RadarService.mRadarService.displayLocation(convertedZone, distanceCM, packetsequence, bearingto,false);
            }
            else{

                if(!(position==0)){
                    RadarService.mRadarService.displayLocation(convertedZone, distanceCM, packetsequence, bearingto,false);
                }
            }
        }

        // End-of-alert handling: a strength of 0 clears the display. When option 'A' also has v1
        // at 0, the next two blocks both run, so the clear is requested several times.
        if (tempoption == 'D' && tempstrength == 0) {
            if (Logger.isDebug()) Log.d("Clearalert", "displayclearmessage2");
            clearmessage("Clear message 3");
        }
        if (tempoption == 'A' && tempstrength == 0) {
            if (Logger.isDebug()) Log.d("Clearalert", "displayclearmessage3");
            clearmessage("Clear message 4");
            RadarService.mRadarService.displayClearLocation();
        }
        if (tempoption == 'A' && tempstrength == 0 && v1 == 0) {       // End of Threat
            if (Logger.isDebug()) Log.d("Clearalert", "displayclearmessage4");
            clearmessage("Clear message 5");
            RadarService.mRadarService.displayClearLocation();
        }
    }

    /**
     * @param item  Command code (do not confuse with the command types 'M', 'S' etc)
     * @param value represent the value for the command
     * @return the packet bytes
     */
    public static byte[] constructMenuModePacket(int item, int value) {
        Logger.i(TAG, "CL: constructMenuModePacket2!!! ");
        // Menu-mode packet: mode letter 'M' (0x4D) in slot 4, item in slot 5, value in slot 6, and
        // nothing else in the payload.
        synchronized (txBuffer) {
            //prepare the txBuffer to be transmitted
            txBuffer[0] = CommunicationProtocol.IRAD_PROTOCOL_START_CHAR;    //$
            txBuffer[1] = CommunicationProtocol.DIR_MOB_IRAD;    //r
            txBuffer[2] = 0x00;    // Its from mobile
            txBuffer[3] = 0x1B;    //0x1B --esc key
            txBuffer[4] = CommunicationProtocol.DIR_MOB_IRAD_MENU_MODE;    //-- Menu Mode Code
            txBuffer[5] = item;
            txBuffer[6] = value;
            for (int i = 7; i < 30; i++) {
                txBuffer[i] = 0;
            }
            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = CommunicationProtocol.IRAD_PROTOCOL_END_CHAR;
            return int2byte(txBuffer);
        }
    }

    /**
     * Special handling for special settings such as Voice settings
     *
     * @param item
     * @param value
     * @param b
     * @return the packet bytes
     */
    public static byte[] constructMenuModePacket(int item, int value, boolean b) {
        Logger.i(TAG, "CL: constructMenuModePacket!!! ");
        // Same layout as the two-argument menu packet, with the flag b added in slot 7 as 1 or 0.
        synchronized (txBuffer) {
            //prepare the txBuffer to be transmitted
            txBuffer[0] = CommunicationProtocol.IRAD_PROTOCOL_START_CHAR;    //$
            txBuffer[1] = CommunicationProtocol.DIR_MOB_IRAD;    //r
            txBuffer[2] = 0x00;    // Its from mobile
            txBuffer[3] = 0x1B;    //0x1B --esc key
            txBuffer[4] = CommunicationProtocol.DIR_MOB_IRAD_MENU_MODE;    //-- Menu Mode Code
            txBuffer[5] = item;  //  new command code
            txBuffer[6] = value;
            if (b) txBuffer[7] = 0x01;
            else txBuffer[7] = 0x00;
            for (int i = 8; i < 30; i++) {
                txBuffer[i] = 0;
            }
            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = CommunicationProtocol.IRAD_PROTOCOL_END_CHAR;
            return int2byte(txBuffer);
        }
    }

    /**
     * Event-mode packet: slot 1 holds 'b' (0x62) instead of the 'r' used by the other builders,
     * and slot 4 holds mode letter 'E' (0x45).
     */
    public static byte[] constructEventModePacket(int eventCode, int value) {
        Logger.i(TAG, "CL: constructEventModePacket!!! ");
        synchronized (txBuffer) {
            //prepare the txBuffer to be transmitted
            txBuffer[0] = CommunicationProtocol.IRAD_PROTOCOL_START_CHAR;    //$
            txBuffer[1] = 0x62;    //b
            txBuffer[2] = 0x00;    // Its from mobile
            txBuffer[3] = 0x1B;    //0x1B --esc key
            txBuffer[4] = 0x45;    //-- Event Mode Code
            txBuffer[5] = eventCode;
            txBuffer[6] = value;   // value
            for (int i = 7; i < 30; i++) {
                txBuffer[i] = 0;
            }
            txBuffer[30] = calCheckSum(txBuffer);
            txBuffer[31] = CommunicationProtocol.IRAD_PROTOCOL_END_CHAR;
            return int2byte(txBuffer);
        }
    }

    /**
     * Returns a new array each time, keeping only the low 8 bits of every int. That is why the
     * builders can fill txBuffer with values such as 0x8D or -119 and still get the intended byte.
     */
    private static byte[] int2byte(int[] src) {
        int srcLength = src.length;
        byte[] dst = new byte[srcLength];

        for (int i = 0; i < srcLength; i++) {
            dst[i] = (byte) src[i];
        }
        return dst;
    }

    /**
     * Maps a source code v1, a band or sub-code v2 and a sub-type v3 to the single threat letter
     * sent in alert slot 14. For example, v1='B' with v2=3 gives 'U', v1=24 gives 'L', and an
     * unknown v1 gives 0.
     */
    public static int getThreatTypeForDetector(int v1, int v2, int v3) {

        int zone = 'S';
        if (v1 == 64 || v1 == 'A' || v1 == 'P') {
            if (v2 == 1) {
                zone = 'P';
            } else if (v2 == 2) {
                if (v3 == 1) {
                    zone = 'L';
                } else if (v3 != 2 && v3 != 3) {
                    zone = 0;
                }
            } else if (v2 == 3 || v2 == 5 || v2 == 8 || v2 == 6) {
                zone = 'C';
            } else {
                zone = 0;
            }
        } else if (v1 >= 'B' && v1 <= 'D') { // RADAR DETECTION.

            // A v2 of 69 is checked before the switch and is treated the same as case 4, giving
            // 'L'.
            if (v2 == 69) {
                zone = 'L';
            } else {
                switch (v2) {
                    case 0:
                        zone = 'X';
                        break;
                    case 1://k-BAND
                        zone = 'K';
                        break;
                    case 2://ka-band
                        zone = 'A';
                        break;
                    case 3://ku-band
                        zone = 'U';
                        break;
                    case 4://laser
                        zone = 'L';
                        break;
                    case 5:
                        zone = 'P';
                        break;
                    case 6:
                        zone = 'V';
                        break;
                    case 7://NG K-BAND
                        zone = 'r';
                        break;
                    case 8://NG KA-BAND
                        zone = 's';
                        break;
                    case 9:
                        // These codes stay negative as ints. Narrowed by int2byte they become
                        // 0x89, 0x8A and 0x8B, and parseBTPacket compares received type bytes
                        // against the same -119, -118 and -117.
                        zone = -119;
                        break;
                    case 10:
                        zone = -118;
                        break;
                    case 11:
                        zone = -117;
                        break;
                    default:
                        zone = 0;
                        break;
                }
            }
        } else if (v1 == 22) {
            // keeps the default 'S'
        } else if (v1 == 24) {
            zone = 'L';
        } else if (v1 == 999) {
            zone = 0;
        } else if (v1 == 27) {
            zone = 'C';
        } else if (v1 == 28) {
            zone = 'M';
        } else {
            zone = 0;
        }
        Log.e(TAG, "getThreatTypeForDetector: " + zone);
        return zone;
    }

    /**
     * Variant of getThreatTypeForDetector that returns a byte type code and also sets
     * displayMessage as a side effect. v1 values 65 and 80 are the character codes of 'A' and 'P',
     * so the first branch covers the same sources as the non-escort mapper. Several cases, such as
     * v2=2 in the radar group, set no message and leave the previous one.
     */
    public static byte getThreatTypeForDetectorEscort(int v1, int v2, int v3) {
        byte zone = 6; // OTHER
        if (v1 == 64 || v1 == 65 || v1 == 80) {
            if (v2 == 1) {
                displayMessage="Live Cop";
                zone = -122;
            } else if (v2 == 2) {
                if (v3 == 1) {                                  // REDLIGHT
                    displayMessage="RedLight";
                    zone = 3;
                } else if (v3 == 2) {                             // SPEED CAMERA
                    displayMessage="SpeedCamera";
                    zone = 2;
                } else if (v3 == 3) {
                    displayMessage="MobileCamera";
                    zone = -121;
                } else {
                    zone = 0;
                }
            } else if (v2 == 5) {
                displayMessage="Other";
                zone = -113;
            } else if (v2 == 8) {
                displayMessage="Other";
                zone = -112;
            } else if (v2 == 6) {
                displayMessage="Other";
                zone = -111;
            } else if (v2 == 7) {
                displayMessage="Other";
                zone = -110;
            } else if (v2 == 4) {
                displayMessage="Other";
                zone = -109;
            } else if (v2 == 3) {
                displayMessage="Other";
                zone = 4;
            } else {
                zone = 0;
            }
        } else if (v1 >= 'B' && v1 <= 'D') { // RADAR DETECTION.
            if (v2 == 69) {
                zone = -123;
                displayMessage="Live Lsr";
            } else {
                switch (v2) {
                    case 0:
                        zone = -128;
                        displayMessage="Live X";
                        break;
                    case 1://k-BAND
                        zone = -126;
                        displayMessage="Live K";
                        break;
                    case 2://ka-band
                        zone = -125;
                        break;
                    case 3://ku-band
                        zone = -127;
                        displayMessage="Live Ka";
                        break;
                    case 4://laser
                        zone = -123;
                        displayMessage="Live Lsr";
                        break;
                    case 5:
                        zone = -124;
                        displayMessage="Live Cop";
                        break;
                    case 6:
                        zone = 'V';
                        displayMessage="Live Cop";
                        break;
                    case 7://NG K-BAND
                        zone = 'r';
                        break;
                    case 8://NG KA-BAND
                        zone = -120;
                        break;
                    case 9:
                        zone = -119;
                        break;
                    case 10:
                        zone = -118;
                        break;
                    case 11:
                        zone = -117;
                        break;
                    default:
                        zone = 0;
                        break;
                }
            }
        } else if (v1 == 22) {         //  SpeedCam
            // Source codes 22 through 32 map directly to type codes without looking at v2 or v3.
            zone = 2;
            displayMessage="SpeedCam";
        }
        else if (v1 == 24) {        // RedLight
            displayMessage="RedLight";
            zone = 3;
        }
        else if (v1 == 69) {        // laser
            displayMessage="Live Lsr";
            zone = -123;
        }
        else if (v1 == 999) {
            zone = 0;
        }
        else if (v1 == 27) {
            zone = 4;
        }
        else if (v1 == 28) {
            zone = 1;
        } else if (v1 == 29) {
            zone = 9;
        } else if (v1 == 30) {
            zone = 11;
        } else if (v1 == 31) {
            zone = 5;
        } else if (v1 == 32) {
            zone = 6;
        } else {
            zone = 0;
        }
        Log.e(TAG, "getThreatTypeForDetectorEscort: "+zone );
        return zone;
    }

    /**
     * Only the two types produced for radar v2 values 1 and 2 are locked out, as 'K'. Every other
     * type returns 0.
     */
    public static byte getThreatTypeForLockoutDetectorEscort (int v1){

        if(v1 == -126 ||v1== -125){
            return 'K';
        }else{
            return 0;
        }
    }

    /**
     * Picks the level letter for alert slot 15. Here v2 is the converted threat type rather than
     * the raw band, and v4 is not used.
     */
    public static int threatLevelForDetector(int v1, int v2, long frequency, int v4) {
        // Fake values for lasers.
        if(v1 == 999){
            return 'L';
        }
        // Only sources below 'B' (66) use the type table, which includes 64, 'A', 22, 24, 27 and
        // 28 but not 'P' (80). For example, v1=24 converts to type 'L', which gives 'H'.
        if(v1 < 'B'){ // For non RADAR inputs.
            if(v2 == 'C'){
                return 'M';
            }
            if(v2 == 'D'){
                return 'H';
            }
            if(v2 == 'H'){
                return 'H';
            }
            if(v2 == 'M') {
                return 'M';
            }
            if(v2 == 'Z') {
                return 'H';
            }
            // Types not listed here fall through to the frequency switch below.
            if (v2 == 'L' || v2 == 'S' || v2 == 'P' || v2 == 10|| v2 == 11 || v2 == 9 || v2 == 5 || v2 == 6) {
                return 'H';
            }
        }

        // The long is truncated to an int. 0 gives 'M', 1 gives 'H', and any real frequency value
        // gives 'N', so a radar alert at 4660 gets level 'N'.
        switch ((int)frequency) {
            case 0:
                Logger.d("threatlevel", "threatlevel77");
                return 'M';
            case 1:
                Logger.d("threatlevel", "threatlevel77");
                return 'H';
            default:
                return 'N';
        }
    }

    // Converting an integer to 3 digit byte array using ASCII representation.
    public static void intToAsciiBytes(int testInt, byte[] returnBuffer) {
        //Convert testInt to 3-digit ASCII Byte Array
        if (returnBuffer == null || returnBuffer.length < 3) return;
        // A null buffer, one shorter than 3, or a value outside 0 to 999 leaves the buffer
        // untouched. Otherwise 47 becomes '0','4','7'.
        if (testInt < 0 || testInt > 999) return;
        int hundredsDigit = testInt / 100;
        int rem = testInt - (hundredsDigit * 100);
        int tensDigit = rem / 10;
        returnBuffer[0] = (byte) (hundredsDigit + 0x30);
        returnBuffer[1] = (byte) (tensDigit + 0x30);
        returnBuffer[2] = (byte) ((rem - (tensDigit * 10)) + 0x30);

    }

    /**
     * Returns the target's angle clockwise from the car heading, halved so that 0 to 359 fits into
     * 0 to 179. For car 350 and target 10, the result is -340 + 360 = 20, halved to 10. For car 10
     * and target 350, the result is 340, halved to 170.
     */
    public static byte headingEscort(int carHeading, int tngHeading ) {
        double alertHeading =0.0;
        // In this branch, subtracting 360 from the target and adding it back on the next line
        // gives the same angle as the plain difference. Only the branch taken changes, not the
        // result.
        if (carHeading <=tngHeading) {
            //no rollover occurred
            alertHeading = (tngHeading - carHeading);
            if (Math.abs(alertHeading) > 180) {
                //rollover occurred
                tngHeading -= 360;
                alertHeading = (tngHeading - carHeading);
            }
        } else {
            //no rollover occurred
            alertHeading = (tngHeading - carHeading);
        }
        // The second addition covers differences below -360, which occur only with headings
        // outside 0 to 359.
        alertHeading = (alertHeading) < 0 ? (alertHeading + 360) : (alertHeading);
        alertHeading = (alertHeading) < 0 ? (alertHeading + 360) : (alertHeading);
        alertHeading = (alertHeading) / 2;
        // Results above 127 do not fit a signed byte, so 170 is returned as -86 with the same bit
        // pattern.
        return (byte) alertHeading;
    }

    /**
     * "escort" uses the same halved clockwise angle as headingEscort but returns an int. "cobra"
     * ignores heading and brings deviceHeading into 0 to 359 with at most one 360 step. Any other
     * string returns deviceHeading unchanged, and a null device throws from the String switch.
     */
    public static int headingCalculation(int deviceHeading, int heading, String device) {
        switch (device) {
            case "escort":
                int alertHeading;
                if (deviceHeading <= heading) {
                    //no rollover occurred
                    alertHeading = (heading - deviceHeading);
                    if (Math.abs(alertHeading) > 180) {
                        //rollover occurred
                        heading -= 360;
                        alertHeading = (heading - deviceHeading);
                    }
                } else {
                    //no rollover occurred
                    alertHeading = (heading - deviceHeading);
                }
                alertHeading = (alertHeading) < 0 ? (alertHeading + 360) : (alertHeading);
                alertHeading = (alertHeading) < 0 ? (alertHeading + 360) : (alertHeading);
                deviceHeading = alertHeading / 2;
                break;
            // A single adjustment is applied, so an input of 725 comes back as 365.
            // normalizeCompassDirection loops for wider ranges.
            case "cobra":
                if (deviceHeading >= 360) {
                    deviceHeading -= 360;
                }
                if (deviceHeading < 0) {
                    deviceHeading += 360;
                }
                break;
        }
        return deviceHeading;
    }

    /**
     * Reads three ASCII digits in tenths of a volt. For example, '1','2','6' gives 126 / 10.0 =
     * 12.6.
     */
    private double getBatteryVoltage(int[] rxBuffArray) {
        return ((rxBuffArray[11] - '0') * 100 + (rxBuffArray[12] - '0') * 10 + rxBuffArray[13] - '0') / 10.0;
    }

    /**
     * Moves parsing off the caller's thread and runs packets one after another. The array is
     * passed by reference, so the caller must not reuse it before the task runs.
     */
    public void receiveNew(final byte[] rcvdMessage) {
        Logger.d("recieved", "receiveNew()");
        // Single thread executor
        if(executor == null){
            executor = Executors.newSingleThreadExecutor();
        }
        // Each packet becomes a separate task on the same executor, so a slow parse delays every
        // later packet.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                receive(rcvdMessage);
            }
        });

    }

    /**
     * For non-escort devices, copies the bytes into rxBuffer and parses only when the 32nd byte is
     * the tail. A first byte other than '$' drops the input, and input shorter than 32 bytes is
     * copied but never parsed. For escort devices, the whole array goes to mHandler unparsed.
     */
    public void receive(byte[] rxBuff) {
        Logger.i(TAG, "CL: receiveBTPacket() !!!");
        if (!BTData.isEscortDevice()) {
            synchronized (rxBuffer) {
                StringBuffer outBuffer = new StringBuffer();


                for (int i = 0; i < rxBuff.length; i++) {
                    // The lead check looks at rxBuff[0] on every pass, so a bad lead stops the
                    // copy at once.
                    if (rxBuff[0] != '$') {
                        return;
                    }
                    rxBuffer[i] = rxBuff[i];
                    outBuffer.append(String.format("%02x ", rxBuff[i]));
                    if (i == (31)) {
                        Logger.i(TAG, "CL: rx Packet = " + outBuffer);
                        // Comparing the formatted hex strings is the same as comparing the low
                        // byte with 0x8D, which avoids the sign problem of comparing a byte with
                        // 0x8D directly.
                        if (!(String.format("%02x ", rxBuff[i]).equals(String.format("%02x ", 0x8D)))) {
                            return;
                        } else {
                            Logger.i(TAG, "CL: got tail !!!");
                            // The copied tail is the negative int -115, while parseBTPacket
                            // expects the positive 0x8D (141). Storing 0x8D here makes that
                            // framing check pass. Because the checksum skips slot 31, this rewrite
                            // does not affect it.
                            rxBuffer[i] = 0x8D;
                            parseBTPacket();
                        }
                    }
                }
            }
        }

        else {
            bytes =rxBuff.length;

            Log.d("RadarResponse",bytesToString(rxBuff));
            // Message what=2 with arg1 as the length is the same form parseBTPacketEscort uses, so
            // one handler serves both paths.
            if (mHandler != null)
                mHandler.obtainMessage(2, rxBuff.length, -1, rxBuff).sendToTarget();


        }


    }

    private String bytesToString(byte[] bytes) {
        StringBuffer outBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            outBuffer.append(String.format("%02x ", bytes[i]));

        }
        return outBuffer.toString();
    }

    //when communication over usb used for receiving data
    public void receive(int[] rxBuff) {

        // USB input replaces rxBuffer with a clone of the caller's array and does not parse it.
        // parseBTPacket must be called separately.
        synchronized (rxBuffer) {
            rxBuffer = rxBuff.clone();
        }
    }

    public void receiveEscort(InputStream rxBuffss) throws IOException {
        // The count returned by read is not kept, so bytes beyond what arrived in this call keep
        // their previous contents.
        rxBuffss.read(rxBufferEscort);
    }

    /**
     * Validates the packet held in rxBuffer, then dispatches on source slot 2 (0 or 90), mode slot
     * 4 and sub-code slot 5. Results go to DetectorData, PersistentStoreHelper, local broadcasts
     * and threat reports. Any exception is caught and logged, so a malformed packet ends parsing
     * silently.
     */
    public void parseBTPacket() {
        Logger.i(TAG, "CL: parseBTPacket() !!!");
        try {
            StringBuffer outBuffer = new StringBuffer();
            for (int i = 0; i < rxBuffer.length; i++) {
                outBuffer.append(String.format("%02x ", rxBuffer[i]));
            }
            Logger.i(TAG, "CL: Received rxBuffer = " + outBuffer);
            synchronized (rxBuffer) {
                // A packet missing the '$' lead or the positive 0x8D tail written by receive is
                // dropped without notice.
                if (rxBuffer[0] != '$' || rxBuffer[31] != 0x8D) {
                    return;
                }
                // A checksum mismatch also drops the packet silently. The sender is not notified.
                if (rxBuffer[30] != calCheckSum(rxBuffer)) {
                    return;
                }

                switch (rxBuffer[2]) {
                    case 0://mobile device
                    case 90://mobile device
                        switch (rxBuffer[4]) {
                            // Mode 82 carries replies: 73 is identification, 83 is all settings
                            // and 'M' is mute.
                            case 82:
                                switch (rxBuffer[5]) {
                                    case 73: //info
                                        Logger.d(TAG, "Identification packet");
                                        StringBuffer modelNum = new StringBuffer();
                                        int i;
                                        // The model number comes from slots 11 to 21, skipping
                                        // zero and negative bytes so that padding is left out.
                                        for (i = 11; i < 22; i++) {
                                            if (rxBuffer[i] > 0)
                                                modelNum.append((char) rxBuffer[i]);
                                        }
                                        Logger.e(TAG, "Model number is:" + modelNum.substring(0));
                                /*
                                * In case of power off/on and device switch, the model number will be same.
                                * switch to Detector Settings State in this case.
                                */
                                        if (DetectorData.getModelNum().equals(modelNum.substring(0)) && DetectorData.getSearching() == 4) {
                                            // A repeat identification from the same model while
                                            // searching is already 4 returns here. The model
                                            // overrides, the snapshot and the
                                            // BT_DEVICE_INFO_UPDATE broadcast are then not
                                            // repeated.
                                            return;
                                        }
                                        DetectorData.setModelNum(modelNum.substring(0));
                                        DetectorData.setSearching(4);
                                        StringBuffer fwNum = new StringBuffer();
                                        // The firmware string takes slots 22 to 29 as they are,
                                        // including any zero padding.
                                        for (i = 22; i <= 29; i++) {
                                            fwNum.append((char) rxBuffer[i]);
                                        }
                                        DetectorData.setFWNum(fwNum.toString());

                                        // The stored city setting is captured before the model
                                        // overrides below. The following all-settings reply
                                        // compares against it.
                                        oldCityDetectorSetting = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());

                                        // Models whose number contains "9200" get fixed VG2 and
                                        // voltage-warning values and speed-based settings. If the
                                        // earlier city setting was 67 or 72, AutoCityHW is
                                        // applied.
                                        if (modelNum.toString().contains("9200")) {
                                            CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.setSetting(0x71);
                                            CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.setSetting(0x66);
                                            CobraLocationManager.getInstance().initSpeedBasedSettingsToDetector();
                                            // Set detector to AutoCityHW if detector was previously set to auto mode.
                                            if (oldCityDetectorSetting == 67 || oldCityDetectorSetting == 72) {
                                                // Applied here, before the all-settings reply, so
                                                // the new setting is already in place when that
                                                // reply is compared against oldCityDetectorSetting.
                                                DetailedCityModeHelper.setAutoCityHW();
                                            }
                                        }

                                        // Strict iRAD models also get the fixed VG2 value, and
                                        // turn on auto sensitivity when the earlier city setting
                                        // was 67, 72 or 77.
                                        if (DetectorData.isStrictiRAD()) {
                                            CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.setSetting(0x71);
                                            // Auto mode should set Auto Sensitivity.
                                            if (oldCityDetectorSetting == 67 || oldCityDetectorSetting == 72
                                                    || oldCityDetectorSetting == 77) {
                                                DetailedCityModeHelper.setSensitivityAuto(true);
                                            }
                                        }
                                        issettingresponse = false;
                                        Intent deviceIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
                                        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(deviceIntent);
                                        break;
                                    case 83: // Get All Settings.
                                        issettingresponse = true;
                                        Logger.e(TAG, "=========GET ALL SETTINGS packet response=========");
                                        String gAllSettings = "All settings: ";
                                        //For debugging
                                        for (i = 0; i < 32; i++) {
                                            try {
                                                gAllSettings += (" rx[" + Integer.toString(i) + "]" + (char) (rxBuffer[i]) + " ");
                                            } catch (Exception e) {
                                                // ignored, debug output only
                                            }
                                        }
                                        Logger.i(TAG, gAllSettings);

                                        // Slot 7 holds a packed detail byte. Only one bit of it is
                                        // kept, and only for strict iRAD models.
                                        int iradDetailInfo = rxBuffer[7];

                                        // Get 3rd bit.
                                        String binarySequence = String.format("%8s", Integer.toBinaryString((iradDetailInfo & 0xFF))).replace(' ', '0');
                                        // Settings are read from slot 11 onward in
                                        // DetectorSettings enum order, one slot per value, so the
                                        // enum must have at most 19 values to stay before the
                                        // checksum.
                                        int numberOfRadarSettings = CommunicationProtocol.DetectorSettings.values().length;
                                        int[] iradSettings = new int[numberOfRadarSettings];
                                        for (i = 0; i < numberOfRadarSettings; i++) {
                                            iradSettings[i] = rxBuffer[i+11];

                                            // For strict iRAD models, the DETAIL_INFO entry is
                                            // replaced by index 3 of the zero-padded 8-character
                                            // binary string, which is bit 4 counting from bit 0.
                                            // For example, 0x10 gives "00010000" and a value of 1.
                                            if (DetectorData.isStrictiRAD() && CommunicationProtocol.DetectorSettings.values()[i] == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_DETAIL_INFO) {
                                                iradSettings[i] = (int) Integer.parseInt(binarySequence.charAt(3) + "");
                                            }
                                        }

                                        PersistentStoreHelper.setAllDetectorSettings(iradSettings);
                                        Logger.i(TAG, "CL: currentCityDetectorSetting = " + oldCityDetectorSetting);
                                        Logger.i(TAG, "CL: newCityDetectorSetting = " + iradSettings[0]);

                                        // The city-mode broadcast is sent with a 500 ms delay, and
                                        // only when the first setting differs from the snapshot
                                        // taken at identification.
                                        if (iradSettings[0] != oldCityDetectorSetting) {
                                            Logger.i(TAG, "Update city mode UI msg sent");
                                            Intent detectorCityModeIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_CITY_MODE_UPDATE_FROM_IRAD.name());
                                            LocalBroadcastHelper.sendDelayedLocalBroadcast(500, detectorCityModeIntent);
                                        }
                                        break;

                                    case 'M':
                                        Log.e(TAG, "parseBTPacket: "+rxBuffer[5]);
                                        Intent muteIntent = new Intent(ConstantCodes.CobraInternalMessages.MUTE_ALERT_RCVD.name());
                                        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(muteIntent);

                                        break;
                                }

                                break;
                            // Mode 67 carries detector-side commands. 'A', 'C', 'R' and 'S' send a
                            // user threat report at the current position and are skipped without a
                            // fix. Report failures are ignored.
                            case 67://from Detector Settings
                                Logger.i(TAG, "received DIR_IRAD_MOB_COMMAND_MODE");
                                switch (rxBuffer[5]) {
                                    case 'A':
                                        Location location = CobraLocationManager.getInstance().getCurrentLocation();
                                        if (location != null) {
                                            try {
                                                TLTServerHelper.getInstance().ThreatVectorReport(location.getLatitude(), location.getLongitude(),
                                                        location.getLatitude(), location.getLongitude(), 64, 3, 0, 0, (int) location.getBearing(),
                                                        1, 2, 0, 0, "Android");
                                            } catch (Exception e) {
                                                // report failures are ignored
                                            }
                                        }
                                        break;

                                    case 'C':
                                        Location location1 = CobraLocationManager.getInstance().getCurrentLocation();
                                        if (location1 != null) {
                                            try {
                                                TLTServerHelper.getInstance().ThreatVectorReport(location1.getLatitude(), location1.getLongitude(),
                                                        location1.getLatitude(), location1.getLongitude(), 64, 2, 1, 0, (int) location1.getBearing(),
                                                        1, 2, 0, 0, "Android");
                                            } catch (Exception e) {
                                                // report failures are ignored
                                            }
                                        }
                                        break;
                                    case 'R':
                                        Location location2 = CobraLocationManager.getInstance().getCurrentLocation();
                                        if (location2 != null) {
                                            try {
                                                TLTServerHelper.getInstance().ThreatVectorReport(location2.getLatitude(), location2.getLongitude(),
                                                        location2.getLatitude(), location2.getLongitude(), 64, 1, 0, 0, (int) location2.getBearing(),
                                                        1, 2, 0, 0, "Android");
                                            } catch (Exception e) {
                                                // report failures are ignored
                                            }
                                        }
                                        break;

                                    case 'S':
                                        Location location3 = CobraLocationManager.getInstance().getCurrentLocation();
                                        if (location3 != null) {
                                            try {
                                                TLTServerHelper.getInstance().ThreatVectorReport(location3.getLatitude(), location3.getLongitude(),
                                                        location3.getLatitude(), location3.getLongitude(), 64, 2, 2, 0, (int) location3.getBearing(),
                                                        1, 2, 0, 0, "Android");
                                            } catch (Exception e) {
                                                // report failures are ignored
                                            }
                                        }
                                        break;
                                    case 'U':
                                        Logger.i(TAG, "received DIR_IRAD_MOB_CMD_UPDATE_DISPLAY_INFORMATION");
                                        int displayByte = rxBuffer[6];
                                        // An 'o' marks display support and starts the periodic
                                        // screen updater unless an earlier task is still RUNNING.
                                        // Any other byte turns display capability off without
                                        // stopping a running task.
                                        if (displayByte == 'o') {
                                            Logger.i(TAG, "received has display message");
                                            Logger.i(TAG, "did not previously have display info");
                                            DetectorData.setDisplayCapability(true);
                                            if (updateScreenPeriodicallyTask != null
                                                    && updateScreenPeriodicallyTask.getStatus() == AsyncTask.Status.RUNNING) {
                                                Logger.i(TAG, "updateScreenPeriodicallyTask was already running");
                                            } else {
                                                Logger.i(TAG, "updateScreenPeriodicallyTask was null or cancelled. Restart");
                                                updateScreenPeriodicallyTask = null;
                                                updateScreenPeriodicallyTask = new SendScreenPeriodicUpdatesAsyncTask();
                                                AsyncTaskCompat.executeParallel(updateScreenPeriodicallyTask, null);
                                            }
                                        } else {
                                            Logger.i(TAG, "setDisplayCapability(false)");
                                            DetectorData.setDisplayCapability(false);
                                        }
                                        break;
                                    case 'u':
                                        Logger.i(TAG, "received UNSPECIFIED_USER_REPORT");
                                        break;
                                    case 'd':
                                        // Cancel alert requested by the detector
                                        Intent cancelAlertIntent = null;
                                        // A cancel request closes the location-based alert if one
                                        // is showing. Otherwise it cancels the radar zone alert.
                                        if(AlertDisplayScreenSelector.getInstance().isRadarOrLbaAlertDisplayUp()){
                                            cancelAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
                                            CobraLocationManager.getInstance().cancelLBAAlert();
                                        }else{
                                            cancelAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.CANCEL_RADAR_ZONE_ALERT.name());
                                        }
                                        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(cancelAlertIntent);
                                        break;
                                    // 'r' and 'f' send the same THREAT_UPDATE broadcast, with
                                    // user_vote set to true or false respectively.
                                    case 'r':
                                        Intent i = new Intent(ConstantCodes.CobraInternalMessages.THREAT_UPDATE.name());
                                        i.putExtra("user_vote", true);
                                        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(i);
                                        break;
                                    case 'f':
                                        Intent j = new Intent(ConstantCodes.CobraInternalMessages.THREAT_UPDATE.name());
                                        j.putExtra("user_vote", false);
                                        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(j);
                                        break;
                                    case 'm':
                                        break;
                                }
                                break;
                            case 65://report Alert
                                // Sub-code 'v' only stores the new volume from slot 6. Every other
                                // sub-code is treated as an alert with type in slot 5 and strength
                                // in slot 6.
                                if (rxBuffer[5] == 'v')
                                {
                                    Logger.i(TAG, "volume changed from alert:" + Integer.toString(rxBuffer[6]));
                                    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name(), rxBuffer[6]);
                                } else {
                                    /*
                                     * Voice alerts for S models (except SPX) or when phone voice mode is selected.
                                     */
                                    if ((DetectorData.getModelNum().startsWith("S") && !DetectorData.getModelNum().contains("SPX")) || (PersistentStoreHelper.getVoiceModeSetting().equals(CobraApplication.getAppContext().getString(R.string.voice_phone)))) {
                                        // Voice prompts play on the phone for models whose number
                                        // starts with "S" but does not contain "SPX", or whenever
                                        // the voice mode setting equals the voice_phone string.
                                        AlertAudioManager.playAlertInstructionAndAcknowledge(rxBuffer[5], (int) rxBuffer[6], (int) rxBuffer[7], DetectorData.getModelNum());
                                    }
                                  /*
                                  * Alert Received from Detector
                                  * - Clearing local speed limit variable
                                  */
                                    CobraLocationManager.getInstance().finishSpeedAlert();
                                    Logger.i(TAG, "start radar alert");
                                    Logger.i(TAG, "CL: radar alert type = " + rxBuffer[5]);
                                    Intent intent = new Intent(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name());
                                    intent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), rxBuffer[5]);
                                    intent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), rxBuffer[6]);
          /*
          * Check update is needed for X, K, Ka, U, Ultra bands
          */
                                    int[] frequencyBytes = new int[3];
                                    float freq = 0;
                                    // Frequency is read only for the listed band types, from slots
                                    // 8 to 10. Other types send freq 0 to
                                    // Threat.UpdateRadarThreatEscort.
                                    if (rxBuffer[5] == 'X' || rxBuffer[5] == 'K' || rxBuffer[5] == 'A' || rxBuffer[5] == 's' || rxBuffer[5] == 'U' || rxBuffer[5] == 'P' || rxBuffer[5] == 'V' || rxBuffer[5] == -119 || rxBuffer[5] == -118 || rxBuffer[5] == -117 || rxBuffer[5] == 'b') {
                                        for (int x = 0; x < 3; x++) {
                                            frequencyBytes[x] = rxBuffer[x + 8];
                                            // Slots hold sign-extended bytes, so negative values
                                            // are lifted by 256. For example, -1 becomes 255.
                                            if (frequencyBytes[x] < 0) {
                                                frequencyBytes[x] += 256; // signed to unsigned
                                            }
                                        }
                                        // Big-endian 24-bit value. For example, bytes 0x01, 0x02,
                                        // 0x03 give 65536 + 512 + 3 = 66051.
                                        long frequencyLong = frequencyBytes[0] * 0x10000 + frequencyBytes[1] * 0x100 + frequencyBytes[2];
                                        freq = frequencyLong;
                                        Logger.i(TAG, "CL: RADAR_ALERT_FREQUENCY  = " + freq);
                                        // The intent carries a frequency extra only when it is
                                        // positive, so receivers must allow for it being absent.
                                        if (frequencyLong > 0) {
                                            intent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), freq);
                                        }
                                    }
                                    Threat.UpdateRadarThreatEscort(rxBuffer[5], rxBuffer[6], freq);

                                    Logger.i(TAG, "CL: RADAR_ALERT_STRENGTH  = " + rxBuffer[5]);
                                    Logger.i(TAG, "CL: Alert Packet Sequence Number  = " + rxBuffer[28]);
                                    Logger.i(TAG, "CL: Alert Number of Packets = " + rxBuffer[29]);
                                    LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
                                }
                                break;
                            // Mode 78 ends the radar alert display. When slot 5 is '1', it also
                            // stores the battery voltage from slots 11 to 13.
                            case 78://updateDisplay

                                Logger.i(TAG, "finish radar alert");
                                Intent intent1 = new Intent(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
                                LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent1);
                                /*
                                * Update battery voltage in detector data.
                                */
                                if (rxBuffer[5] == '1') {
                                    DetectorData.setBatteryVoltage(getBatteryVoltage(rxBuffer));
                                }
                                // The battery broadcast is throttled to one per 250 ms whether or
                                // not a voltage arrived. elapsedRealtime keeps the spacing
                                // independent of wall-clock changes.
                                long now = SystemClock.elapsedRealtime();
                                if (Math.abs(now - lastBatteryUpdateTime) > 250) {
                                    lastBatteryUpdateTime = now;
                                    Intent intent3 = new Intent(ConstantCodes.CobraInternalMessages.BT_UPDATE_BATTERY.name());
                                    LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent3);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }
        catch (Exception ex) {
            Logger.d(TAG, "parseBTPacket : " + ex.getMessage());
        }
    }

    /**
     * receiving data from an escort device
     */

    public void parseBTPacketEscort(InputStream inputStream) {
        // Loops on the stream until an exception ends it. Each read is split into packages that
        // begin with the -11 start sign, and each package is sent to mHandler as message what=2
        // with its length.
        byte[] recdBuff = new byte[1024];
        try {
            // The first block read is discarded before the loop begins.
            inputStream.read(recdBuff);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        while (true) {
            try {
                try {
                    // At end of stream read returns -1, so new StringBuffer(-1) throws. The inner
                    // catch then stops Bluetooth and leaves the loop.
                    int readBytes = inputStream.read(recdBuff);
                    StringBuffer outBuffer = new StringBuffer(readBytes);
                    for (int i = 0; i < readBytes; i++)
                        outBuffer.append(String.format("%02x ", recdBuff[i]));
                    int packageIndex = 0;

                    // skip to the first package start sign
                    for (packageIndex = 0; packageIndex < readBytes; ++packageIndex) {
                        // Bytes before the first start sign in a read are skipped and never
                        // forwarded.
                        if (recdBuff[packageIndex] == -11)
                            break;
                    }
                    // Each package runs from its start sign up to the next one or the end of the
                    // read. For example, in a 10-byte read with signs at 0 and 6, the packages are
                    // 6 and 4 bytes long. A tail shorter than 3 bytes is dropped, and a package
                    // split across two reads is forwarded as two pieces.
                    while (packageIndex < readBytes && 3 <= readBytes-packageIndex ) {
                        int packageLength = getNextPackageIndex(packageIndex + 1, readBytes, recdBuff) - packageIndex;
                        byte[] data = new byte[packageLength];
                        for (int i = 0; i < packageLength; ++i)
                            data[i] = recdBuff[packageIndex + i];

                        StringBuffer outBuffer1 = new StringBuffer(packageLength);
                        for (int i = 0; i < packageLength; i++)
                            outBuffer1.append(String.format("%02x ", data[i]));

                        StringBuffer outBuffer2 = new StringBuffer(packageLength);
                        for (int i = 0; i < packageLength; i++) {
                            outBuffer2.append(String.format("%02X ", data[i]));

                        }
                        if (mHandler != null)
                            mHandler.obtainMessage(2, packageLength, -1, data).sendToTarget();
                        // Finds the same boundary used for this package's length, so each start
                        // sign is visited exactly once.
                        packageIndex= getNextPackageIndex(packageIndex + 1, readBytes, recdBuff);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //reset bluetooth
                    BTManager.stop(false);
                    // Any failure while reading or splitting stops Bluetooth through
                    // BTManager.stop(false) and ends the read loop.
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Returns the index of the next start sign at or after fromIndex, or toIndex when none is
     * found, which makes the last package run to the end of the read.
     */
    private int getNextPackageIndex(int fromIndex, int toIndex, byte[] data) {
        int index = fromIndex;
        //each packet starts with the package start sign
        while (index < toIndex) {
            if (data[index] == -11)
                break;
            ++index;
        }
        return index;
    }

    //function for converting the heading angle to appropriate VALUE TO SEND TO Escort
    public static int degreesFromHeadingEncoding(int heading) {

        // Buckets a signed heading into ASCII '1' to '9', with '5' meaning within 30 degrees
        // either side of straight ahead. For example, -50 gives 0x33 ('3') and 75 gives 0x38
        // ('8'). Exact boundaries such as -45 or 45 fall into the narrower bucket.
        if (heading<0) {

            if (heading >= -30) {

                return 0x35;       //push "5" positive straight

            } else if (heading >= -45) {

                return 0x34;       //push "4" positive 30-45 degree

            } else if (heading >= -60) {

                return 0x33;       //push "3" positive 45-60 degree

            } else if (heading >= -90) {

                return 0x32;       //push "2" positive 60-90 degree

            } else {

                return 0x31;       //push "1" positive 90 degree

            }

        } else {

            if (heading <= 30) {

                return 0x35;       //push "5" positive straight

            } else if (heading <= 45) {

                return 0x36;       //push "6" positive 30-45 degree

            } else if (heading <= 60) {

                return 0x37;       //push "7" positive 45-60 degree

            } else if (heading <= 90) {

                return 0x38;       //push "8" positive 60-90 degree

            } else {

                return 0x39;       //push "9" positive 90 degree

            }

        }

    }

    public static int normalizeCompassDirection(int direction) {
        // We need to make sure the given compass direction is in range of 0<=x<360
        while (direction >= 360) {
            // Loops rather than applying one step, so any int ends in 0 to 359. For example, 725
            // gives 5 and -30 gives 330.
            direction -= 360;
        }
        while (direction < 0) {
            direction += 360;
        }

        return direction;
    }

    public static int normalizeCompassFromForwardDirection(int direction) {
        //We need to make sure the given compass direction is in range of -180<x<=180
        while (direction > 180) {
            // Brings any angle into the range -180 (exclusive) to 180 (inclusive). For example,
            // 270 gives -90 and -180 gives 180.
            direction -= 360;
        }
        while (direction <= -180)
            direction += 360;

        return direction;
    }

    /**
     * Alternative way to run receive on an AsyncTask worker thread. Only the first array passed to
     * execute is used, and onPostExecute does nothing with the result.
     */
    public class LongOperation extends AsyncTask<byte[], Void, String> {

        @Override
        protected String doInBackground(byte[]... params) {
            try{

                Logger.d("recieved", "Long Operation Packet");
                receive(params[0]);
            }catch (Exception e){
                // Any exception from receive is logged and reported as "Interrupted" instead of
                // being rethrown.
                Log.e("LongOperation", "Interrupted", e);
                return "Interrupted";
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
