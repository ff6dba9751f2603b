/*
 * Builds request packets for a radar detector, sends them over Bluetooth through BTManager, and
 * decodes the device's replies into RadarResponse objects. Each outgoing request frames its
 * payload as a 0xF5 start byte, then a length byte counting the type byte plus payload, then a
 * RadarRequest type byte. All of them pass through sendMessage, which writes only while a
 * connection is up. Incoming packets enter through parseMessage, which checks the frame and hands
 * it to parsePacket; parsePacket switches on the type byte, updates RadarSettingsManager or
 * DetectorData where needed, and wraps the payload. The unlock handshake gets its bytes from
 * native methods. The class also keeps state: static debug-log files switched on by the
 * constructor, a buffer of settings-information frames, and the last displayLocation arguments.
 */
package com.dorneRa.bluetooth;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.Utils;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.model.FirmwareDevice;
import com.dorneRa.model.FirmwareListItem;
import com.dorneRa.model.RadarAlert;
import com.dorneRa.model.RadarMarkedLocation;
import com.dorneRa.model.RadarModel;
import com.dorneRa.model.RadarStatus;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

// Simple class to connect the java components to the JNI/C layer
public class RadarAdapter implements RadarInterface {
    private static final String TAG = "RadarAdapter";
    private static int SAVED_UNLOCK_KEY_0 = 0x00000000;
    private static int SAVED_UNLOCK_KEY_1 = 0x00000000;

    private static final  int SMARTPHONE_KEY_0 = 0x00000000;
	private static final int SMARTPHONE_KEY_1 = 0x00000000;
	private static final int SMARTPHONE_KEY_2 = 0x00000000;
	private static final int SMARTPHONE_KEY_3 = 0x00000000;
	private static final int SMARTPHONE_KEY[] = {
		SMARTPHONE_KEY_0, SMARTPHONE_KEY_1, SMARTPHONE_KEY_2, SMARTPHONE_KEY_3
	};

	private static final int SMARTCORD_KEY_0 = 0x00000000;
	private static final int SMARTCORD_KEY_1 = 0x00000000;
	private static final int SMARTCORD_KEY_2 = 0x00000000;
	private static final int SMARTCORD_KEY_3 = 0x00000000;
	private static final int SMARTCORD_KEY[] = {
		SMARTCORD_KEY_0, SMARTCORD_KEY_1, SMARTCORD_KEY_2, SMARTCORD_KEY_3
	};

    static {
        // Runs once, when the class is first initialized, and loads the native library behind the
        // three jni methods below; if it cannot be loaded, class initialization fails with
        // UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("escort-jni");
    }

    /**
     * Turns on the static file logging if a log folder exists under the public Documents
     * directory. Because DEBUG_MODE is static, the folder is looked up only until one instance
     * finds it; later instances skip the lookup.
     */
    public RadarAdapter() {
        // DEBUG_MODE may already be true from an earlier instance, and then the log files are
        // already chosen.
        if (!DEBUG_MODE) {
            File myDir = Environment
                    .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS);
            File myNewDir = new File(myDir, "EscortLogs");
            // Logging is opt-in: the files are used only when this folder already exists, and
            // nothing here creates it.
            if (myNewDir.exists()) {
                mLogFile = new File(myNewDir, "CedarRadarMessageLog.csv");
                mLocationLogFile = new File(myNewDir, "LocationLog.csv");
                // Set as soon as the folder exists, even if the CSV files themselves do not, so
                // WriteMessageLog will then try to open mLogFile.
                DEBUG_MODE = true;
                // The device header line is written only to a log file that already exists, so a
                // fresh folder gets no header.
                if (mLogFile.exists()) {
                    RadarAdapter
                            .WriteMessageLog(
                                    null,
                                    "Brand: " + Build.BRAND + ",Product: " + Build.PRODUCT + ",Model: "
                                            + Build.MODEL + "" + Build.VERSION.RELEASE
                                                    + ",App: 3.1.84");
                }

                // The location log gets its header under the same rule, independent of the message
                // log.
                if (mLocationLogFile.exists()) {
                    RadarAdapter.WriteLocationLog(
                            "Brand: " + Build.BRAND + ",Product: " + Build.PRODUCT + ",Model: "
                                    + Build.MODEL + "" + Build.VERSION.RELEASE + ",App: 3.1.84");
                }
            }
        }

    }

    /**
     * Turns a request type number into its enum name for log labels. Callers pass a signed byte
     * such as message[2], and RadarRequest.value() is compared after the same sign extension, so a
     * byte like (byte) 0xF5 still matches. The first matching branch wins.
     */
    public static String getFriendlyRequestName(int nRequest) {
        if (nRequest == RadarRequest.LOCK_REQUEST.value()) {
            return "LOCK_REQUEST";
        } else if (nRequest == RadarRequest.UNLOCK_REQUEST.value()) {
            return "UNLOCK_REQUEST";
        } else if (nRequest == RadarRequest.SETTINGS_INFORMATION.value()) {
            return "SETTINGS_INFORMATION";
        } else if (nRequest == RadarRequest.SETTING_CHANGE.value()) {
            return "SETTING_CHANGE";
        } else if (nRequest == RadarRequest.SETTINGS_REQUEST.value()) {
            return "SETTINGS_REQUEST";
        } else if (nRequest == RadarRequest.SETTINGS_REQUEST.value()) {
            return "SETTINGS_REQUEST";
        } else if (nRequest == RadarRequest.BAND_ENABLES_REQUEST.value()) {
            return "BAND_ENABLES_REQUEST";
        } else if (nRequest == RadarRequest.FLASH_UTILIZATION.value()) {
            return "FLASH_UTILIZATION";
        } else if (nRequest == RadarRequest.FLASH_ERASE.value()) {
            return "FLASH_ERASE";
        } else if (nRequest == RadarRequest.VERSION_REQUEST.value()) {
            return "VERSION_REQUEST";
        } else if (nRequest == RadarRequest.SHIFT_STATUS_REQUEST.value()) {
            return "SHIFT_STATUS_REQUEST";
        } else if (nRequest == RadarRequest.SHIFTER_CONTROL.value()) {
            return "SHIFTER_CONTROL";
        } else if (nRequest == RadarRequest.BAND_ENABLES_SUPPORTED.value()) {
            return "BAND_ENABLES_SUPPORTED";
        } else if (nRequest == RadarRequest.BAND_ENABLES_DEFAULT.value()) {
            return "BAND_ENABLES_DEFAULT";
        } else if (nRequest == RadarRequest.BRIGHTNESS.value()) {
            return "BRIGHTNESS";
        } else if (nRequest == RadarRequest.SETTINGS_DEFAULTS.value()) {
            return "SETTINGS_DEFAULTS";
        } else if (nRequest == RadarRequest.MARKED_LOCATION.value()) {
            return "MARKED_LOCATION";
        } else if (nRequest == RadarRequest.MODEL_INFO_REQUEST.value()) {
            return "MODEL_INFO_REQUEST";
        } else if (nRequest == RadarRequest.MARKER_ENABLES_REQUEST.value()) {
            return "MARKER_ENABLES_REQUEST";
        } else if (nRequest == RadarRequest.MARKER_ENABLES_SET.value()) {
            return "MARKER_ENABLES_SET";
        } else if (nRequest == RadarRequest.STATUS_REQUEST.value()) {
            return "";
        } else if (nRequest == RadarRequest.MARKER_ENABLES_SUPPORTED.value()) {
            return "MARKER_ENABLES_SUPPORTED";
        } else if (nRequest == RadarRequest.MARKER_ENABLES_DEFAULTS.value()) {
            return "MARKER_ENABLES_DEFAULTS";
        } else if (nRequest == RadarRequest.GPS_EQUIPPED_REQUEST.value()) {
            return "GPS_EQUIPPED_REQUEST";
        } else if (nRequest == RadarRequest.LOCKOUT_LIST.value()) {
            return "LOCKOUT_LIST";
        } else if (nRequest == RadarRequest.DISPLAY_LENGTH.value()) {
            return "DISPLAY_LENGTH";
        } else if (nRequest == RadarRequest.DISPLAY_MESSAGE.value()) {
            return "DISPLAY_MESSAGE";
        } else if (nRequest == RadarRequest.PLAY_TONE.value()) {
            return "PLAY_TONE";
        } else if (nRequest == RadarRequest.DISPLAY_CAPABILITIES.value()) {
            return "DISPLAY_CAPABILITIES";
        } else if (nRequest == RadarRequest.MODEL_NUMBER_RESPONSE.value()) {
            return "MODEL_NUMBER_RESPONSE";
        } else if (nRequest == RadarRequest.DISPLAY_LOCATION.value()) {
            return "DISPLAY_LOCATION";
        } else if (nRequest == RadarRequest.MUTE.value()) {
            return "MUTE";
        } else if (nRequest == RadarRequest.DISPLAY_CLEAR_LOCATION.value()) {
            return "DISPLAY_CLEAR_LOCATION";
        } else if (nRequest == RadarRequest.POWER_DETECTOR_ON_OFF.value()) {
            return "POWER_DETECTOR_ON_OFF";
        } else if (nRequest == RadarRequest.MODEL_NUMBER_REQUEST.value()) {
            return "MODEL_NUMBER_REQUEST";
        } else if (nRequest == RadarRequest.UPDATE_APPROVAL_RESPONSE.value()) {
            return "UPDATE_APPROVAL_RESPONSE";
        } else if (nRequest == RadarRequest.LIVE_ALERT.value()) {
            return "LIVE_ALERT";
        } else if (nRequest == RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_REQUEST.value()) {
            return "BLUETOOTH_PROTOCOL_UNLOCK_REQUEST";
        } else if (nRequest == RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE.value()) {
            return "BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE";
        } else if (nRequest == RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_STATUS.value()) {
            return "BLUETOOTH_PROTOCOL_UNLOCK_STATUS";
        } else if (nRequest == RadarRequest.BLUETOOTH_CONNECTION_DELAY_REQUEST.value()) {
            return "BLUETOOTH_CONNECTION_DELAY_REQUEST";
        } else if (nRequest == RadarRequest.BLUETOOTH_CONNECTION_DELAY_SET.value()) {
            return "BLUETOOTH_CONNECTION_DELAY_SET";
        } else if (nRequest == RadarRequest.BLUETOOTH_SERIAL_NUMBER_REQUEST.value()) {
            return "BLUETOOTH_SERIAL_NUMBER_REQUEST";
        }else if (nRequest == RadarRequest.SPEED_LIMIT_UPDATE.value()) {
            return "SPEED_LIMIT_UPDATE";
        }else if (nRequest == RadarRequest.ACTUAL_SPEED_UPDATE.value()) {
            return "ACTUAL_SPEED_UPDATE";
        }else if (nRequest == RadarRequest.OVERSPEED_LIMIT_DATA.value()) {
            return "OVERSPEED_LIMIT_DATA";
        }else if (nRequest == RadarRequest.DISABLE_ENABLE_RADAR.value()) {
            return "DISABLE_ENABLE_RADAR";
        }
        // Any number that matches none of the branches falls through to this fixed marker text.
        return "UNKOWN";
    }
    
    /**
     * Shared by every instance. It gates WriteMessageLog and the extra alert logs in parsePacket,
     * and is set only by the constructor.
     */
    private static boolean DEBUG_MODE = false;
    /**
     * 1048576 bytes is 1 MiB. Once the message log is larger than this, the next write starts the
     * file over instead of appending.
     */
    private static final long MAX_LOG_FILE_SIZE = 1048576;
    /**
     * 4194304 bytes is 4 MiB, the same rollover limit for the location log.
     */
    private static final long MAX_LOCATION_LOG_FILE_SIZE = 4194304;
    /**
     * Stays null until the constructor finds the log folder; both log files are static and shared
     * by all instances.
     */
    private static File mLogFile = null;
    private static File mLocationLogFile = null;
    RadarResponse rget;

    // Appends a timestamped entry to the radar message log; only active once the
    // EscortLogs folder has been found by the constructor
    public static void WriteMessageLog(byte[] message, String label) {

        // Returns at once unless the constructor found the log folder, so the file below is never
        // touched while mLogFile is null.
        if (!DEBUG_MODE) {
            return;
        }
        try {
            String data = "";
            Calendar cal = Calendar.getInstance();
            // A packet shorter than 3 bytes has no type byte to name, so only the time and label
            // are formatted.
            if (message == null || message.length < 3) {
                data = String.format("", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                        cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND), label);
            } else {
                // Bytes 0 to 2 (start, length, type) are formatted separately; only the payload
                // from index 3 goes through bytesToHex. For example, {0xF5, 0x02, t, 0x10} gives a
                // packet of {0x10}, which becomes "0x10,".
                byte[] packet = new byte[message.length - 3];
                System.arraycopy(message, 3, packet, 0, packet.length);
                // The label is extended with a name for the type byte message[2], taken from
                // RadarResponse for one kind of label and from getFriendlyRequestName for the
                // other.
                if (label.contains("")) {
                    label = label + ":" + new RadarResponse(message[2], null).getFriendlyName();
                } else if (label.contains("")) {
                    label = label + ":" + getFriendlyRequestName(message[2]);
                }
                data = String.format("", cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
                        cal.get(Calendar.MILLISECOND), label, message[0], message[1], message[2],
                        RadarAdapter.bytesToHex(packet));
            }
            // The size is checked before writing. Opening without append truncates the file, so
            // one entry can still push it past the limit, and the next write then starts it over.
            FileOutputStream fileOutputStream = (mLogFile.length() > MAX_LOG_FILE_SIZE)
                ? new FileOutputStream(mLogFile)
                : new FileOutputStream(mLogFile, true);
            OutputStreamWriter ov = new OutputStreamWriter(fileOutputStream);
            ov.append(data);
            ov.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            Logger.d("File Packets","data "+data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one timestamped line to the location log. It does not check DEBUG_MODE; if no
     * location log file was set, the resulting exception is caught and printed, like any other I/O
     * failure here.
     */
    public static void WriteLocationLog(String message) {
        try {
            String data = "";
            Calendar cal = Calendar.getInstance();
            data = String.format("", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND), message);
            // Same rollover rule as the message log, but with the 4 MiB limit.
            FileOutputStream fileOutputStream = (mLocationLogFile.length() > MAX_LOCATION_LOG_FILE_SIZE)
                    ? new FileOutputStream(mLocationLogFile)
                    : new FileOutputStream(mLocationLogFile, true);
            OutputStreamWriter ov = new OutputStreamWriter(fileOutputStream);
            ov.append(data);
            ov.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            Logger.d("File Packets","data "+data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lookup table from a 4-bit value (0 to 15) to its upper-case hex digit.
     */
    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Renders each byte as five characters, "0x", two hex digits and a comma, and keeps the
     * trailing comma. For example, {(byte) 0xF5, 1} gives "0xF5,0x01,", and an empty array gives
     * "". A null array throws before the try is reached.
     */
    public static String bytesToHex(byte[] bytes) {
        // Five characters per byte, so the buffer is filled exactly and the string needs no
        // trimming.
        char[] hexChars = new char[bytes.length * 5];
        int j = 0;
        try {

            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i];
                hexChars[j * 5] = '0';
                hexChars[j * 5 + 1] = 'x';
                // Masking with 0xFF first stops sign extension: for byte -1, v is -1, and (v &
                // 0xFF) >>> 4 is 15, so the high digit is 'F' rather than an index out of range.
                hexChars[j * 5 + 2] = hexArray[(v & 0xFF) >>> 4];
                hexChars[j * 5 + 3] = hexArray[v & 0x0F];
                hexChars[j * 5 + 4] = ',';
                j++;
            }
        } catch (Exception e) {
        }
        // The try holds nothing that can fail for a non-null array, so the whole buffer is always
        // returned.
        return new String(hexChars);
    }

    /**
     * The last arguments that displayLocation accepted, used to drop an identical repeat call. The
     * field names don't match the parameters they store, for example m_prev_distance holds
     * frequency.
     */
    private byte m_prev_type = 0;
    private int m_prev_distance = 0;
    private int m_prev_age = 0;
    private int m_prev_heading = 0;
    private boolean m_prev_database = false;

    @Override
    public void init() {
        // The array is empty, and sendMessage writes only non-empty arrays, so this call produces
        // at most the send log line.
        byte[] message = {};
        sendMessage(message, "Init");
    }

    @Override
    public void lockRequest() {
        // The smallest frame: length byte 1 counts only the type byte that follows it.
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.LOCK_REQUEST.value()
        };
        sendMessage(message, "lockRequest");
    }

    @Override
    public void unlockRequest() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.UNLOCK_REQUEST.value()
        };
        sendMessage(message, "unlockRequest");
    }

    /**
     * Holds the 4-byte settings-information frames not yet sent, or null when none are waiting. It
     * is shared by settingsInformation and flushSettingsInformation.
     */
    private byte m_MergedSettingsInfoMessage[] = null;

    // Settings information messages are accumulated and sent together by the call that brings
    // them to 16 bytes; flushSettingsInformation sends fewer
    @Override
    public void settingsInformation(byte setting) {
        // Each call adds one frame {0xF5, 2, type, setting}. The buffer is rebuilt by copying into
        // an array that is 4 bytes longer, so a batch costs a few small copies.
        if (m_MergedSettingsInfoMessage == null) {
            // first time through - create first message
            m_MergedSettingsInfoMessage = new byte[] {
                    (byte) 0xf5, 2, RadarRequest.SETTINGS_INFORMATION.value(), setting
            };
        } else {
            // append this setting to m_MergedSettings
            // first create new temp holding message byte array
            byte[] tempMessage = new byte[] {
                    (byte) 0xf5, 2, RadarRequest.SETTINGS_INFORMATION.value(), setting
            };
            // allocate new message array large enough to hold both existing and temp
            byte[] fullMessage = new byte[m_MergedSettingsInfoMessage.length + tempMessage.length];
            // copy existing array into large merge array
            System.arraycopy(m_MergedSettingsInfoMessage, 0, fullMessage, 0,
                    m_MergedSettingsInfoMessage.length);
            // copy temp array into large merge array
            System.arraycopy(tempMessage, 0, fullMessage,
                    m_MergedSettingsInfoMessage.length, tempMessage.length);
            // allocate new blank array for m_MergedSettingsInfoMessage
            m_MergedSettingsInfoMessage = new byte[fullMessage.length];
            // copy merged array to newly sized blank array
            System.arraycopy(fullMessage, 0, m_MergedSettingsInfoMessage, 0, fullMessage.length);
        }
        // Four frames are 16 bytes, so every fourth call since the last flush sends them all in
        // one write. For example, calls 1 to 3 only buffer 4, 8 and 12 bytes, and call 4 sends 16
        // bytes and clears the buffer.
        if (m_MergedSettingsInfoMessage.length >= 16) {
            flushSettingsInformation();
        }
    }

    // Sends the accumulated settings information messages, if any
    public void flushSettingsInformation() {
        // Callers must call this after their last settingsInformation, or up to three frames stay
        // buffered. The buffer is cleared even if sendMessage dropped the write because there was
        // no connection.
        if (m_MergedSettingsInfoMessage != null) {
            // send the accumulated messages
            this.sendMessage(m_MergedSettingsInfoMessage, "settingsInformation");
            // reset the accumulator for the next call
            m_MergedSettingsInfoMessage = null;
        }
    }

    @Override
    public void settingChange(byte setting, byte value) {
        // Length 3 counts the type byte, the setting id and the new value.
        byte[] message = {
                (byte) 0xf5, 3, RadarRequest.SETTING_CHANGE.value(), setting, value
        };
        sendMessage(message, "settingChange");
    }

    @Override
    public void settingsRequest() {
        // Length 2 counts the type byte and a single zero payload byte.
        byte[] message = {
                (byte) 0xf5, 2, RadarRequest.SETTINGS_REQUEST.value(), 0
        };
        sendMessage(message, "settingsRequest");
    }

    @Override
    public void bandEnablesSet(byte regularEnableLow,
            byte regularEnableHigh, byte regularLaserEnable,
            byte commEnableLow, byte commEnableHigh, byte commLaserEnable) {
        // Six enable bytes follow the type byte, three regular and three comm, hence length 7. The
        // order here is the order on the wire.
        byte[] message = {
                (byte) 0xf5, 7, RadarRequest.BAND_ENABLES_SET.value(), regularEnableLow,
                regularEnableHigh, regularLaserEnable, commEnableLow, commEnableHigh,
                commLaserEnable
        };
        sendMessage(message, "bandEnablesSet");
    }

    @Override
    public void bandEnablesRequest() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.BAND_ENABLES_REQUEST.value()
        };
        sendMessage(message, "bandEnablesRequest");
    }

    @Override
    public void bandEnablesSupported() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.BAND_ENABLES_SUPPORTED.value()
        };
        sendMessage(message, "bandEnablesSupported");
    }

    @Override
    public void markedLocation(byte namechars1, byte namechars2, byte namechars3, byte namechars4,
            byte namechars5,
            byte namechars6, byte namechars7, byte namechars8, byte latitude1, byte latitude2,
            byte longitude1, byte longitude2, byte address) {

        // Length 14 counts the type byte and 13 payload bytes: eight name bytes, two latitude
        // bytes, two longitude bytes and one address byte, sent in that order.
        byte[] message = {
                (byte) 0xf5, 14, RadarRequest.MARKED_LOCATION.value(),
                namechars1, namechars2, namechars3, namechars4,
                namechars5, namechars6, namechars7, namechars8,
                latitude1,
                latitude2,
                longitude1,
                longitude2,
                address
        };

        Logger.d("SEND MESSAGE", "markedLocation sent : "+ Arrays.toString(message));
        this.sendMessage(message, "markedLocation");
    }

    @Override
    public void modelInfoRequest() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.MODEL_INFO_REQUEST.value()
        };
        sendMessage(message, "modelInfoRequest");
    }

    @Override
    public void markerEnablesRequest() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.MARKER_ENABLES_REQUEST.value()
        };
        sendMessage(message, "markerEnablesRequest");
    }

    @Override
    public void markerEnablesSet(byte markerType, byte markerEnable) {
        byte[] message = {
                (byte) 0xf5, 3, RadarRequest.MARKER_ENABLES_SET.value(), markerType, markerEnable
        };
        sendMessage(message, "markerEnablesSet");
    }

    @Override
    public void statusRequest() {

        Logger.d("InitialProtocol", "statusRequest()");
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.STATUS_REQUEST.value()
        };
        sendMessage(message, "statusRequest");
    }

    @Override
    public void markerEnablesSupported() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.MARKER_ENABLES_SUPPORTED.value()
        };
        sendMessage(message, "markerEnablesSupported");
    }

    @Override
    public void markerEnablesDefaults() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.MARKER_ENABLES_DEFAULTS.value()
        };
        sendMessage(message, "markerEnablesDefaults");
    }

    @Override
    public void gpsEquippedRequest() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.GPS_EQUIPPED_REQUEST.value()
        };
        sendMessage(message, "gpsEquippedRequest");
    }

    @Override
    public void lockoutList(byte firstHigh, byte firstLow, byte secondHigh, byte secondLow,
            byte eighth) {
        // Length 6 counts the type byte and the five arguments, sent in parameter order.
        byte[] message = {
                (byte) 0xf5, 6, RadarRequest.LOCKOUT_LIST.value(), firstHigh, firstLow,
                secondHigh, secondLow, eighth
        };
        sendMessage(message, "lockoutList");
    }

    @Override
    public void displayLocation(byte threatType, int frequency, int signal,
            int blockage, boolean database) {
        // A call whose five arguments all equal the previous accepted call sends nothing. The
        // cache is updated before sendMessage, so if that send is dropped because there is no
        // connection, a later identical call is still suppressed.
        if (m_prev_type == threatType && m_prev_distance == frequency && m_prev_age == signal
                && m_prev_heading == blockage && m_prev_database == database) {
            Logger.d("displaylocationduplicate", "distance  "+ frequency);

            return;
        } else {

            // Remembers this call's arguments; the next call is compared against them.
            m_prev_type = threatType;
            m_prev_distance = frequency;
            m_prev_age = signal;
            m_prev_heading = blockage;
            m_prev_database = database;

        }

        Logger.d("displayLocation RA", "displayLocation RAthreattype "+ threatType+ " distance  " + frequency);
        // distance is not scaled; both distance bytes are sent as zero
        int scaledDistance = 0x00;
        // With scaledDistance fixed at 0, both expressions give 0: 0 * 1.0 / 255 truncates to 0,
        // and 0 % 255 is 0.
        byte upperDistanceInFeet = (byte) (scaledDistance * 1.0 / 0xFF);
        byte lowerDistanceInFeet = (byte) (scaledDistance % 0xFF);
        // Keeps only the low 8 bits of blockage. The signal value is narrowed the same way by its
        // byte cast, so 300 is sent as 44.
        int heading = blockage & 0xff;
        // Length 6 counts the type byte and five payload bytes, with the low distance byte sent
        // before the high one. threatType and frequency only affect duplicate detection and the
        // log, not these bytes.
        byte[] message = {
                (byte) 0xf5, 6, RadarRequest.DISPLAY_LOCATION.value(),
                (byte) 0X4E,
                lowerDistanceInFeet, upperDistanceInFeet,
                (byte) signal, (byte) heading
        };
        sendMessage(message, "displayLocation");
    }

    @Override
    public void versionRequest() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.VERSION_REQUEST.value()
        };
        sendMessage(message, "versionRequest");
    }

    @Override
    public void displayCapabilities() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.DISPLAY_CAPABILITIES.value()
        };
        sendMessage(message, "displayCapabilities");
    }

    @Override
    public void displayClearLocation() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.DISPLAY_CLEAR_LOCATION.value()
        };
        sendMessage(message, "displayClearLocation");
    }

    @Override
    public void displayLength() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.DISPLAY_LENGTH.value()
        };
        sendMessage(message, "displayLength");
    }

    @Override
    public void displayMessage(String message, byte alertIndex) {
        // sendMessage skips empty arrays, so a null or empty text leads to no write at all.
        if (message == null || message.equals("")) {
            // nothing to display: pass an empty packet
            this.sendMessage(new byte[] {

            }, "displayMessage");
            return;
        }
        // craft packet to send message to display message area on radar
        int arrayLength = message.length() + 4;
        // Four header bytes (start, length, type and a fixed sub-code) are followed by one byte
        // per character. For example, "HI" gives a 6-byte array whose length byte is 4.
        byte[] radarMessage = new byte[arrayLength];
        radarMessage[0] = (byte) 0xf5;
        // Counts the type byte, the sub-code byte and the text. The cast keeps only the low 8
        // bits, so a text longer than 253 characters wraps this value.
        radarMessage[1] = (byte) (message.length() + 2);
        radarMessage[2] = RadarRequest.DISPLAY_MESSAGE.value();
        radarMessage[3] = (byte) 9;

        for (int character = 0; character < message.length(); character++) {
            // Each UTF-16 char is cut to its low 8 bits, so only characters below U+0100 arrive
            // unchanged.
            radarMessage[character + 4] = (byte) message.charAt(character);
        }

        this.sendMessage(radarMessage, "displayMessage");
    }

    @Override
    public void playTone(byte tone) {
        byte[] message = {
                (byte) 0xf5, 2, RadarRequest.PLAY_TONE.value(), tone
        };
        sendMessage(message, "playTone");
    }

    @Override
    public void modelNumberResponseAcknowledge() {
        // Payload byte 0 marks a plain acknowledge; modelNumberResponseWithNumber sends the same
        // type with byte 1 and three more bytes.
        byte[] message = {
                (byte) 0xf5, 2, RadarRequest.MODEL_NUMBER_RESPONSE.value(), 0
        };
        this.sendMessage(message, "modelNumberResponseAcknowledge");
    }

    @Override
    public void modelNumberResponseWithNumber(byte modelType,
            byte modelYearHigh, byte modelYearLow) {
        // Length 5 counts the type byte, the subtype 1, the model type and the two year bytes.
        byte[] message = {
                (byte) 0xf5, 5, RadarRequest.MODEL_NUMBER_RESPONSE.value(), 1, modelType,
                modelYearHigh, modelYearLow
        };
        this.sendMessage(message, "modelNumberResponseWithNumber");
    }

    @Override
    public void mute(boolean isEnabled) {
        Log.d("marlow", String.format("mute: %b", isEnabled));
        byte[] message = {
                (byte) 0xf5, 2, RadarRequest.MUTE.value(), isEnabled ? (byte) 0x01 : (byte) 0x00
        };
        this.sendMessage(message, "mute");
    }

    @Override
    public void updateApprovalAcknowledge() {
        // The three update-approval methods share one type and differ only in this last byte: 0
        // for acknowledge, 1 for accept, 2 for decline.
        byte[] message = {
                (byte) 0xf5, 2, RadarRequest.UPDATE_APPROVAL_RESPONSE.value(), 0
        };
        this.sendMessage(message, "updateApprovalAcknowledge");
    }

    @Override
    public void updateApprovalAccept() {
        byte[] message = {
                (byte) 0xf5, 2, RadarRequest.UPDATE_APPROVAL_RESPONSE.value(), 1
        };
        this.sendMessage(message, "updateApprovalAccept");
    }

    @Override
    public void updateApprovalDecline() {
        byte[] message = {
                (byte) 0xf5, 2, RadarRequest.UPDATE_APPROVAL_RESPONSE.value(), 2
        };
        this.sendMessage(message, "updateApprovalDecline");
    }

    @Override
    public void bluetoothConnectionDelayRequest() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.BLUETOOTH_CONNECTION_DELAY_REQUEST.value()
        };
        this.sendMessage(message, "bluetoothConnectionDelayRequest");
    }

    @Override
    public void bluetoothConnectionDelaySet(final int connectionDelay) {
    	Logger.d("","bluetoothConnectionDelaySet" );
        // Only the low 8 bits of connectionDelay are sent, followed by a fixed zero byte; length 3
        // counts the type byte and those two bytes.
        byte[] message = {
                (byte) 0xf5, 3, RadarRequest.BLUETOOTH_CONNECTION_DELAY_SET.value(),
                (byte)connectionDelay, 0
        };
        this.sendMessage(message, "bluetoothConnectionDelaySet");
    }

    @Override
    public void bluetoothSerialNumberRequest() {
        byte[] message = {
                (byte) 0xf5, 1, RadarRequest.BLUETOOTH_SERIAL_NUMBER_REQUEST.value()
        };
        this.sendMessage(message, "bluetoothSerialNumberRequest");
    }
    
    

	/**
	 * Native code that produces the unlock request bytes from the two halves of a UUID and the BLE
	 * flag. The caller reads its first ten bytes.
	 */
	public native byte[] jnibluetoothProtocolUnlockRequest(final long leastSigBits,
			final long mostSigBits, final boolean isBle);

    @Override
    public void bluetoothProtocolUnlockRequest() {
		// A new random UUID is made for every request, so repeated calls send different challenge
		// bytes.
		UUID uuid = UUID.randomUUID();
		byte[] b = jnibluetoothProtocolUnlockRequest(uuid.getLeastSignificantBits(),
				uuid.getMostSignificantBits(),
                BTManager.isBLE(BTData.getBtDevice()));
        // Needs at least ten bytes from the native call, or indexing throws
        // ArrayIndexOutOfBoundsException; length 11 counts the type byte and those ten bytes.
        byte[] message = {
                (byte) 0xf5, 11, RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_REQUEST.value(), b[0], b[1],
                b[2], b[3], b[4], b[5],b[6], b[7], b[8], b[9]
        };
        this.sendMessage(message, "bluetoothProtocolUnlockRequest");
    }

    /**
     * Sends the caller's array as it is, with no framing added, so the caller must supply a
     * complete frame.
     */
    public void SendInitData(byte data[]){
        byte[] message = data;
        this.sendMessage(message, "SendInitData");
    }

    @Override
    public void bluetoothProtocolUnlockStatus(byte unlockStatus) {
    	Logger.d("InitialProtocol", "bluetoothProtocolUnlockStatus()");
        byte[] message = {
                (byte) 0xf5, 2, RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_STATUS.value(), unlockStatus
        };
        this.sendMessage(message, "bluetoothProtocolUnlockStatus");
    }

	/**
	 * Native code that turns the device's unlock request bytes into this side's response bytes,
	 * given the BLE flag.
	 */
	public native byte[] jnibluetoothProtocolUnlockResponse(final byte[] resIn,
            final boolean isBle);

    @Override
    public void bluetoothProtocolUnlockResponse(byte[] b) {
    	// The received packet goes to native code; as with the request, the first ten bytes of its
    	// result become the payload.
    	byte[] bluetoothUnlockResponse = jnibluetoothProtocolUnlockResponse(b, BTManager.isBLE(BTData.getBtDevice()));
    	Logger.d("InitialProtocol", "bluetoothProtocolUnlockResponse");
    	byte[] message = {
                (byte) 0xf5, 11, RadarRequest.BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE.value(),
						bluetoothUnlockResponse[0],
						bluetoothUnlockResponse[1],
						bluetoothUnlockResponse[2],
						bluetoothUnlockResponse[3],
						bluetoothUnlockResponse[4],
						bluetoothUnlockResponse[5],
						bluetoothUnlockResponse[6],
						bluetoothUnlockResponse[7],
						bluetoothUnlockResponse[8],
						bluetoothUnlockResponse[9]
        };
        this.sendMessage(message, "bluetoothProtocolUnlockResponse");
    }

	/**
	 * Native check of the device's unlock response packet. Its boolean result is the payload of
	 * the -94 reply in parsePacket.
	 */
	public native boolean jniparseUnlockResponse(final byte[] msg,
                                                        final boolean isBle);

    public boolean parseUnlockResponse(byte[] message) {
        return jniparseUnlockResponse(message, BTManager.isBLE(BTData.getBtDevice()));
    }

    /**
     * Single exit for every outgoing frame. It writes only when BTManager reports state 3 and
     * UartService's flag is set; otherwise the frame is silently dropped and the caller is not
     * told.
     */
    private void sendMessage(final byte[] message, final String description) {
        // only send while connected to an Escort device
        if (BTManager.getState() != 3
                || !UartService.isIsEscortflag()) {
            return;
        }
        // Logging a frame must never stop the send, so any failure while formatting it is ignored.
        try {
            Logger.d("SEND MESSAGE", description + " : " + bytesToHex(message));
        } catch (Exception e) {

        }
        // Empty arrays, as from init and an empty displayMessage, are never written.
        if (message.length > 0 && BTManager.getState() != 0) {
            BTManager.getInstance().writeEscort(message);
        }
    }

    /**
     * Checks the frame header, then decodes. A reply of type -1 carries an error text, so callers
     * never get null.
     */
    public RadarResponse parseMessage(byte[] message) {
        Logger.d("HandleMessage#:", ""+bytesToHex(message));

        // -11 is (byte) 0xF5, the same start byte used for outgoing frames. Fewer than 3 bytes
        // means there is no type byte to switch on.
        if (message == null || message.length < 3
                || -11 != message[0]) {
            Log.e("INVALID_RESPONSE_ERROR", "1");
            return new RadarResponse((byte) -1,
                    "INVALID_RESPONSE_ERROR");
        }
        // The length byte counts the bytes after itself, so the full frame is that count plus the
        // 2 header bytes. For example, {0xF5, 2, t, x} expects 2 + 2 = 4 bytes. A length byte of
        // 0x80 or more is negative, so it lands in the last branch.
        int expectedResponseLength = message[1] + 2;
        if (expectedResponseLength == message.length) {
            return this.parsePacket(message);
        } else if (expectedResponseLength > message.length) {
            Log.e("INVALID_RESPONSE_ERROR", "2");

            return new RadarResponse((byte) -1,
                    "INVALID_RESPONSE_ERROR");
        } else {
            // A buffer longer than declared is still parsed as a whole, so extra trailing bytes
            // reach parsePacket. Cases that check an exact length may then reject it.
            return this.parsePacket(message);
        }
    }

    /**
     * Dispatches on the type byte. Most cases check the packet length first and return type -1
     * with "INVALID_RESPONSE_ERROR" if it is wrong; on success the reply keeps the packet's type
     * and a payload that is a value, an object or an empty string.
     */
    private RadarResponse parsePacket(byte[] message) {
        // Case labels are signed byte values; for example, -126 is the byte 0x82.
        byte responseType = message[2];
        if (responseType != -126) {
            Logger.d("parsePacket", "parsePacket "+ responseType);
        }
        // Cases that call RadarSettingsManager change shared settings state before returning, so
        // the caller gets only an empty marker and reads the values from the manager.
        switch (responseType) {
            case -126:
                if (DEBUG_MODE) {
                    Logger.i(TAG, "RadarResponse.ALERT_RESPONSE");
                }
                // May be null, empty or hold one alert; see parsePacketAlert.
                List<RadarAlert> rl = this.parsePacketAlert(message);
                return new RadarResponse((byte) -126, rl);
            case -85: {
                // Exactly one payload byte. The settings manager gets the whole packet, and the
                // reply carries message[3].
                if (message.length != 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                RadarSettingsManager.getInstance().updateEnableDisableRadar(message);
                return new RadarResponse((byte) -85,
                        message[3]);
            }
            case -86:
                if (DEBUG_MODE) {
                    Logger.i(TAG, "RadarResponse.ALERT_RESPONSE");
                }
                // No length check here; the settings manager receives the packet whatever its
                // size.
                RadarSettingsManager.getInstance().updateBandDirection(message);
                return new RadarResponse((byte) -86,"");
            case -87:
                if (DEBUG_MODE) {
                    Logger.i(TAG, "RadarResponse.ALERT_RESPONSE");
                }
                // Same selection as type -126, but with 5-byte records and no location attached.
                List<RadarAlert> rl2 = this.parsePacketAlertFrontRear(message);

                return new RadarResponse((byte) -87, rl2);
            case -128:
                if (message.length != 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) -128, "");
            case -127:
                if (message.length != 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) -127,
                        message[3]);
            case -124:
                // Accepted only with one payload byte that is not 1; a payload of 1, like a wrong
                // length, gives the error reply.
                if (message.length == 4 && message[3] != 1) {
                    return new RadarResponse((byte) -124, "");
                }
                return new RadarResponse((byte) -1,
                        "INVALID_RESPONSE_ERROR");
            case -123:
                if (message.length != 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                // The payload byte is widened to a signed int, so a byte of 0x80 or more arrives
                // as a negative number.
                return new RadarResponse((byte) -123, (int) message[3]);
            case -121:
                if (message.length != 16) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                // Needs exactly 16 bytes, the frame that markedLocation builds on the way out. The
                // receive time is attached in milliseconds.
                return new RadarResponse((byte) -121,
                        new RadarMarkedLocation(message, System.currentTimeMillis()));
            case -103:
                if (message.length < 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                // Only message[3] is used; any later bytes are ignored.
                RadarStatus status = new RadarStatus(
                        message[3]);
                return new RadarResponse((byte) -103, status);
            case -110:
                // Requires at least 10 bytes but reports only message[3].
                if (message.length < 10) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) -110,
                        message[3]);
            case -107:
                // model information: manufacturer id followed by the model text
                if (message.length < 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                // Types 0, 1 and 2 map to fixed brand texts, and any other value to "Unknown".
                byte modelType = message[3];
                String modelName;
                if (modelType == 0) {
                    modelName = "ESCORT";
                } else if (modelType == 1) {
                    modelName = "Beltronics";
                } else if (modelType == 2) {
                    modelName = "Cincinnati Microwave";
                } else {
                    modelName = "Unknown";
                }
                // The model text is built from Utils.copyByte(message, 4) with the platform
                // default charset.
                String modelYear = new String(Utils.copyByte(
                        message, 4));
                RadarModel model = new RadarModel(modelType, modelName,
                        modelYear);
                return new RadarResponse((byte) -107, model);
            case -108:
                if (message.length != 5) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) -108, "");
            case -112:
                if (message.length != 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) -112,
                        message[3]);
            case -118:
                Logger.d("SettingResponse", "SETTINGS_RESPONSE()" );
                if (message.length < 5) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                // The full packet goes to the settings manager, and the reply is only a marker
                // that the settings changed.
                RadarSettingsManager settingsManager = RadarSettingsManager.getInstance();
                Logger.eS("SETTINGS_RESPONSE ren :- ", "Call");
                settingsManager.updateSettings(message);
                return new RadarResponse((byte) -118, "");
            case -117:
                // message[3] says which setting changed, and each known id goes to its own update
                // method. The reply carries the id back as a byte, so the caller knows which
                // setting to re-read.
                if (message.length < 5) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                // Change the setting in settingsManager and return with an
                // "Updated" marker.
                byte settingTypeUpdated = message[3];
                if (settingTypeUpdated == 1) {
                    RadarSettingsManager.getInstance().updateSensitivity(message);
                    return new RadarResponse((byte) -117,
                            (byte) 1);
                } else if (settingTypeUpdated == 2) {
                    RadarSettingsManager.getInstance().updateBrightness(message);
                    return new RadarResponse((byte) -117,
                            (byte) 2);
                } else if (settingTypeUpdated == 4) {
                    RadarSettingsManager.getInstance().updatePilot(message);
                    return new RadarResponse((byte) -117,
                            (byte) 4);
                } else if (settingTypeUpdated == 6) {
                    RadarSettingsManager.getInstance().updateMeterMode(message);
                    return new RadarResponse((byte) -117,
                            (byte) 6);
                } else if (settingTypeUpdated == 27) {
                    RadarSettingsManager.getInstance().updateArrowMode(message);
                    return new RadarResponse((byte) -117,
                            (byte) 27);
                } else if (settingTypeUpdated == 7) {
                    RadarSettingsManager.getInstance().updateAutoMute(message);
                    return new RadarResponse((byte) -117,
                            (byte) 7);
                } else if (settingTypeUpdated == 21) {
                    RadarSettingsManager.getInstance().updateLanguage(message);
                    return new RadarResponse((byte) -117,
                            (byte) 21);
                } else if (settingTypeUpdated == 22) {
                    RadarSettingsManager.getInstance().updateColor(message);
                    return new RadarResponse((byte) -117,
                            (byte) 22);
                } else if (settingTypeUpdated == 26) {
                    RadarSettingsManager.getInstance().updateUserMode(message);
                    return new RadarResponse((byte) -117,
                            (byte) 26);
                } else if (settingTypeUpdated == 13) {
                    RadarSettingsManager.getInstance().updateAutoPower(message);
                    return new RadarResponse((byte) -117,
                            (byte) 13);
                } else if (settingTypeUpdated == 23) {
                    RadarSettingsManager.getInstance().updateVehicleSpeed(message);
                    return new RadarResponse((byte) -117,
                            (byte) 23);
                } else if (settingTypeUpdated == 8) {
                    RadarSettingsManager.getInstance().updateAudioTones(message);
                    return new RadarResponse((byte) -117,
                            (byte) 8);
                } else if (settingTypeUpdated == 14) {
                    RadarSettingsManager.getInstance().updateUnits(message);
                    return new RadarResponse((byte) -117,
                            (byte) 14);
                } else if (settingTypeUpdated == 19) {
                    RadarSettingsManager.getInstance().updateCruiseAlert(message);
                    return new RadarResponse((byte) -117,
                            (byte) 19);
                } else if (settingTypeUpdated == 20) {
                    RadarSettingsManager.getInstance().updateOverSpeedAlert(message);
                    return new RadarResponse((byte) -117,
                            (byte) 20);
                } else if (settingTypeUpdated == 9) {
                    RadarSettingsManager.getInstance().updateZr3Alert(message);
                    return new RadarResponse((byte) -117,
                            (byte) 9);
                } else if (settingTypeUpdated == 28) {
                    RadarSettingsManager.getInstance().updateAlertSpeedLimit(message);
                    return new RadarResponse((byte) -117,
                            (byte) 28);
                } else if (settingTypeUpdated == 10) {
                    RadarSettingsManager.getInstance().updateVoiceEnumeration(message);
                    return new RadarResponse((byte) -117,
                            (byte) 10);
                } else if (settingTypeUpdated == 12) {
                    RadarSettingsManager.getInstance().updateAutoVolume(message);
                    return new RadarResponse((byte) -117,
                            (byte) 12);
                } else if (settingTypeUpdated == 3) {
                    RadarSettingsManager.getInstance().updateDarkMode(message);
                    return new RadarResponse((byte) -117,
                            (byte) 3);
                } else if (settingTypeUpdated == 5) {
                    RadarSettingsManager.getInstance().updatePowerOnSequence(message);
                    return new RadarResponse((byte) -117,
                            (byte) 5);
                } else if (settingTypeUpdated == 29) {
                    RadarSettingsManager.getInstance().updatebluetoothenable(message);
                    return new RadarResponse((byte) -117,
                            (byte) 29);
                } else if (settingTypeUpdated == 30) {
                    RadarSettingsManager.getInstance().updatewifiunable(message);
                    return new RadarResponse((byte) -117,
                            (byte) 30);
                } else if (settingTypeUpdated == 31) {
                    RadarSettingsManager.getInstance().updateautoupdate(message);
                    return new RadarResponse((byte) -117,
                            (byte) 31);
                } else if (settingTypeUpdated == 32) {
                    RadarSettingsManager.getInstance().updateScanningBar(message);
                    return new RadarResponse((byte) -117,
                            (byte) 32);
                } else if (settingTypeUpdated == 33) {
                    RadarSettingsManager.getInstance().updateFrequency(message);
                    return new RadarResponse((byte) -117,
                            (byte) 33);
                } else if (settingTypeUpdated == 34) {
                    RadarSettingsManager.getInstance().updateAlertRing(message);
                    return new RadarResponse((byte) -117,
                            (byte) 34);
                } else if (settingTypeUpdated == 35) {
                    RadarSettingsManager.getInstance().updateInterFaceMode(message);
                    return new RadarResponse((byte) -117,
                            (byte) 35);
                } else if (settingTypeUpdated == 36) {
                    RadarSettingsManager.getInstance().updateDetail(message);
                    return new RadarResponse((byte) -117,
                            (byte) 36);
                } else if (settingTypeUpdated == 37) {
                    RadarSettingsManager.getInstance().updateScreenSaver(message);
                    return new RadarResponse((byte) -117,
                            (byte) 37);
                } else if (settingTypeUpdated == 38) {
                    RadarSettingsManager.getInstance().updatesmartpower(message);
                    return new RadarResponse((byte) -117,
                            (byte) 38);
                } else if (settingTypeUpdated == 39) {
                    RadarSettingsManager.getInstance().updatevehiclevoltage(message);
                    return new RadarResponse((byte) -117,
                            (byte) 39);
                } else if (settingTypeUpdated == 40) {
                    RadarSettingsManager.getInstance().updatelowvoltage(message);
                    return new RadarResponse((byte) -117,
                            (byte) 40);
                } else if (settingTypeUpdated == 41) {
                    RadarSettingsManager.getInstance().updatequitedrive(message);
                    return new RadarResponse((byte) -117,
                            (byte) 41);
                } else if (settingTypeUpdated == 42) {
                    RadarSettingsManager.getInstance().updateKnotchfilter(message);
                    return new RadarResponse((byte) -117,
                            (byte) 42);
                } else
                {
                    // Ids 15 and 16 are accepted and echoed without updating the settings manager.
                    if (settingTypeUpdated == 15) {
                        return new RadarResponse((byte) -117,
                                (byte) 15);

                    } else if (settingTypeUpdated == 16) {
                        return new RadarResponse((byte) -117,
                                (byte) 16);

                    } else // unknown setting
                    {
                        // Any id not listed above is reported as an invalid response, not ignored.
                        return new RadarResponse((byte) -1,
                                "INVALID_RESPONSE_ERROR");
                    }
                }

            case -116:
                // At least 8 bytes, which covers the type byte and the six enable bytes of the
                // bandEnablesSet layout.
                if (message.length < 8) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                RadarSettingsManager.getInstance().updateBandEnables(message);
                return new RadarResponse((byte) -116, "");
            case -105:
                if (message.length != 5) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                RadarSettingsManager.getInstance().updateMarkerEnables(message);
                return new RadarResponse((byte) -105, "");
            case -101:
                if (message.length != 5) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                RadarSettingsManager.getInstance().updateMarkerEnablesSupported(
                        message);
                return new RadarResponse(
                        (byte) -101, "");
            case -113:
                if (message.length < 8) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                RadarSettingsManager.getInstance().updateBandEnablesSupported(
                        message);
                return new RadarResponse(
                        (byte) -113, "");
            case -16:
                if (message.length != 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) -16,
                        message[3]);
            case -100:
                if (message.length != 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse((byte) -100, "");
            case -99:
                // Accepted at any length; only the type is reported.
                return new RadarResponse((byte) -99, "");
            case -96: {
                if (message.length != 6) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                // the packet is returned only when it matches a known firmware device
                String deviceId = String.format("", (char) message[3], (char) message[4]);
                // Each FirmwareDevice entry is checked in order, and the first match ends the
                // search. Entries with a null serial_number_id are skipped, so they never match.
                for (FirmwareListItem item : FirmwareDevice.values()) {
                    if (item.serial_number_id == null || !item.serial_number_id.equals(deviceId)) {
                        continue;
                    }
                    // A variant byte of 0 matches any entry with the right id. Any other value, as
                    // a signed decimal string such as "-5", must appear in that entry's fcc_ids.
                    byte variant = message[5];
                    if (variant != 0 && (item.fcc_ids == null || !item.fcc_ids.contains(String.valueOf(variant)))) {
                        continue;
                    }
                    // On a match the raw packet is the payload. Otherwise the reply has the same
                    // type with a null payload, and callers must handle both.
                    return new RadarResponse((byte) -96, message);
                }
                return new RadarResponse((byte) -96, null);
            }
            case -95:
				// Exactly 13 bytes: the type byte and ten payload bytes, matching the unlock
				// frames this class sends, plus the header.
				if (message.length != 13) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                Log.w("UNLOCK", "Unlock Request received:");
                return new RadarResponse(
                        (byte) -95, "");
            case -94:
				if (message.length != 13) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                // The native check decides the boolean payload; the reply itself is type -94
                // whether it passes or fails.
                boolean resu = parseUnlockResponse(message);
                Log.w("UNLOCK", "Unlock Response received:");
                return new RadarResponse(
                        (byte) -94, resu);
            case -93:
                if (message.length != 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                Log.w("UNLOCK", "Unlock Status received:");
                return new RadarResponse(
                        (byte) -93,
                        message[3]);
            case -92:
                if (message.length != 5) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                // The delay byte is sign-extended, so values above 127 reach the settings manager
                // as negative ints.
                RadarSettingsManager.getInstance().updateBluetoothConnectionDelay((int) message[3]);
                return new RadarResponse(
                        (byte) -92, "");
            case -91: {
                if (message.length != 11) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                // The serial number text comes from Utils.copyByte(message, 3) with the platform
                // default charset, and is kept in DetectorData before being returned.
                String serialNumber = new String(Utils.copyByte(message,
                        3));
                DetectorData.setSerialNumber(serialNumber);
                return new RadarResponse(
                        (byte) -91,
                        serialNumber);
            }
            case -90:
                if (message.length != 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse(
                        (byte) -90,
                        message[3]);
            case -89:
                return new RadarResponse(
                        (byte) -89, "");
            case -88:
                if (message.length != 4) {
                    return new RadarResponse((byte) -1,
                            "INVALID_RESPONSE_ERROR");
                }
                return new RadarResponse(
                        (byte) -88,
                        message[3]);
            // Type bytes with no case get a separate error text, so callers can tell an unknown
            // type from a malformed known one.
            default:
                return new RadarResponse((byte) -1,
                        "NOT_IMPLEMENTED_RESPONSE_ERROR");
        }// end switch
    }// end parsePacket()

    /**
     * Reads 4-byte alert records that start at index 3 and returns at most one alert. The result
     * is null when there are no records or every record is band 3, or a list that is empty or
     * holds the first record with band 6 or a positive frequency.
     */
    private List<RadarAlert> parsePacketAlert(byte[] message) {
        try
        {
            Logger.d("parsePacketAlert", "parsePacketAlert : "+ bytesToHex(message));

        }catch (Exception e)
        {

        }
        // Stays null until a record other than band 3 is seen, so null and an empty list mean
        // different things to callers.
        List<RadarAlert> alertList = null;
        // Starts one below the current time and goes up by one per record, so records in one
        // packet get distinct, ordered keys.
        long key = System.currentTimeMillis() - 1L;
        // Get current location at time of alert
        Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();

        // A length byte of 1 counts only the type byte, so there are no records.
        if (message[1] == 1) {
            return alertList;
        }

        // For example, a length byte of 9 gives (9 - 1) / 4 = 2 records, at bytes 3 to 6 and 7 to
        // 10. A negative length byte gives no loop passes.
        int numberOfAlerts = (message[1] - 1) / 4;
        for (int index = 0; index < numberOfAlerts * 4; index += 4) {
            // Stops instead of reading past the end when the buffer is shorter than the length
            // byte promises.
            if (3 + index + 4 > message.length) {
                break;
            }// end if
            RadarAlert ra = new RadarAlert(message[3 + index],
                    message[3 + index + 1], message[3 + index + 2],
                    message[3 + index + 3], key);
            // The key goes up even for records skipped below, so skipped records still use up a
            // key.
            key++;
            ra.streetName = "";
            ra.roadRank = "";
            // One location fix is read before the loop and shared by every record in the packet.
            ra.setLocation(currentLocation);

            // band 3 alerts are skipped
            if (ra.band == 3) {
                continue;
            }

            // Created at the first record that is not band 3, even if that record fails the test
            // below, so the method can return an empty list.
            if (alertList == null) {
                alertList = new ArrayList<>();
            }
            // The first record with band 6 or a positive frequency is kept and the loop ends, so
            // later records are never read.
            if (ra.band == 6 || ra.frequency > 0) {
                alertList.add(ra);
                break;
            }

        }// end for

        return alertList;
    }

    /**
     * Same selection rules as parsePacketAlert, but each record is 5 bytes and gets null street,
     * road and location.
     */
    private List<RadarAlert> parsePacketAlertFrontRear(byte[] message) {
        try
        {
            Logger.d("parsePacketAlertFrontRear", "parsePacketAlertFrontRear : "+ bytesToHex(message));

        }catch (Exception e)
        {

        }

        List<RadarAlert> alertList = null;
        long key = System.currentTimeMillis() - 1L;
        CobraLocationManager.getInstance();

        if (message[1] == 1) {
            return alertList;
        }

        // For example, a length byte of 11 gives (11 - 1) / 5 = 2 records, at bytes 3 to 7 and 8
        // to 12.
        int numberOfAlerts = (message[1] - 1) / 5;
        for (int index = 0; index < numberOfAlerts * 5; index += 5) {
            if (3 + index + 5 > message.length) {
                break;
            }// end if
            RadarAlert ra = new RadarAlert(message[3 + index],
                    message[3 + index + 1], message[3 + index + 2],
                    message[3 + index + 3], message[3 + index + 4],
                    key);
            key++;
            ra.streetName = null;
            ra.roadRank = null;
            // No location fix is attached to these alerts.
            ra.setLocation(null);

            // band 3 alerts are skipped
            if (ra.band == 3) {
                continue;
            }

            if (alertList == null) {
                alertList = new ArrayList<>();
            }
            if (ra.band == 6 || ra.frequency > 0) {
                alertList.add(ra);
                break;
            }

        }// end for

        return alertList;
    }// end parsePacketAlertFrontRear()

    @Override
    public void sendSpeedLimitUpdate(byte[] speedLimitArray) {
        Logger.d("", "sendSpeedLimitUpdate" + speedLimitArray);
        // Only the first two bytes of speedLimitArray are sent; a shorter array throws
        // ArrayIndexOutOfBoundsException before anything is sent.
        byte[] message = {
                (byte) 0xf5, 3, RadarRequest.SPEED_LIMIT_UPDATE.value(), speedLimitArray[0], speedLimitArray[1]
        };

        this.sendMessage(message, "sendSpeedLimitUpdate");
    }

    @Override
    public void sendCurrentSpeedData(byte[] actualSpeedData)
    {
        // Needs at least two bytes, like the speed limit frame; length 3 counts the type byte and
        // those two bytes.
        byte[] message = {
                (byte) 0xf5, 3, RadarRequest.ACTUAL_SPEED_UPDATE.value(),
                actualSpeedData[0], actualSpeedData[1]
        };

        this.sendMessage(message, "sendCurrentSpeedData");
    }

    @Override
    public void sendOverSpeedLimitUpdate(byte overSpeedLimitValue)
    {
        // One value byte after the type byte, hence length 2.
        byte[] message = {
                (byte) 0xf5, 2, RadarRequest.OVERSPEED_LIMIT_DATA.value(),
                overSpeedLimitValue
        };

        this.sendMessage(message, "sendOverSpeedLimitUpdate");
    }


    private String bytesToString(byte[] message) {
        StringBuffer reply = new StringBuffer();

        for (int i = 0; i < message.length; i++) {
            byte b = message[i];
            reply.append(String.format("", b));
        }

        return reply.toString();
    }

    @Override
    public void flashErase() {
        // Type byte only, with no payload.
        byte[] message = {
               (byte) 0xF5, 1, RadarRequest.FLASH_ERASE.value()
        };
    	this.sendMessage(message, "flashErase");
    }

    @Override
    public void radarEnableDisableSupported() {
        // With no payload this asks for the current state; radarEnableDisableChange uses the same
        // type with one data byte.
        byte[] message = {
                (byte)0xF5, 1, RadarRequest.DISABLE_ENABLE_RADAR.value()
        };
        this.sendMessage(message, "radarEnableDisableRequest");
    }

    @Override
    public void radarEnableDisableChange(byte data) {
        // The same type as the request above, told apart only by the extra data byte and the
        // length of 2.
        byte[] message = {
                (byte)0xF5, 2, RadarRequest.DISABLE_ENABLE_RADAR.value(),
                data
        };
        this.sendMessage(message, "radarEnableDisableChange");
    }

    /**
     * AsyncTask that writes the first array passed to execute on a background thread, with no
     * framing and no connection check, unlike sendMessage.
     */
    public class LongOperation extends AsyncTask<byte[], Void, String> {

        @Override
        protected String doInBackground(byte[]... params) {
            try {
                // Only params[0] is written; any further arrays are ignored, and calling execute
                // with none throws, which the catch below reports.
                BTManager.getInstance().writeEscort(params[0]);
            } catch (Exception e) {
                Log.e("LongOperation", "Interrupted", e);
                // Any exception from the write is logged and turned into this result string, which
                // onPostExecute receives and ignores.
                return "Interrupted";
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }
}
