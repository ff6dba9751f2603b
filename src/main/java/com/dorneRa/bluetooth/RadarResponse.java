package com.dorneRa.bluetooth;

/**
 * One parsed packet from the radar detector: the command byte of the packet and what
 * RadarAdapter made of its payload (Byte, Integer, String, Boolean, RadarStatus, RadarModel,
 * RadarMarkedLocation, List of RadarAlert or null, or the raw byte[]). A code of -1 marks an
 * invalid or unknown packet, which RadarService drops.
 */
public class RadarResponse {
    public byte responseCode;
    public Object responseObject;

    public RadarResponse(byte responseCode, Object responseObject) {
        this.responseCode = responseCode;
        this.responseObject = responseObject;
    }

    public String getFriendlyName() {
        switch (responseCode) {
            case -128:
                return "MUTE_BUTTON_PRESS";
            case -127:
                return "GPS_EQUIPPED_RESPONSE";
            case -126:
                return "ALERT_RESPONSE";
            case -124:
                return "LOCK_ACKNOWLEDGE";
            case -123:
                return "DISPLAY_LENGTH_RESPONSE";
            case -121:
                return "MARKED_LOCATION";
            case -118:
                return "SETTINGS_RESPONSE";
            case -117:
                return "SETTINGS_INFORMATION_RESPONSE";
            case -116:
                return "BAND_ENABLES_RESPONSE";
            case -113:
                return "BAND_ENABLES_SUPPORTED_RESPONSE";
            case -112:
                return "FLASH_ERASE_RESPONSE";
            case -110:
                return "VERSION_RESPONSE";
            case -108:
                return "FIRMWARE_UPDATE_STATUS";
            case -107:
                return "MODEL_INFO_RESPONSE";
            case -105:
                return "MARKER_ENABLES_RESPONSE";
            case -103:
                return "STATUS_RESPONSE";
            case -101:
                return "MARKER_ENABLES_SUPPORTED_RESPONSE";
            case -100:
                return "REPORT_BUTTON_PRESS";
            case -99:
                return "MODEL_NUMBER_REQUEST";
            case -96:
                return "UPDATE_APPROVAL_REQUEST";
            case -95:
                return "BLUETOOTH_PROTOCOL_UNLOCK_REQUEST";
            case -94:
                return "BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE";
            case -93:
                return "BLUETOOTH_PROTOCOL_UNLOCK_STATUS";
            case -92:
                return "BLUETOOTH_CONNECTION_DELAY_RESPONSE";
            case -91:
                return "BLUETOOTH_SERIAL_NUMBER_RESPONSE";
            case -90:
                return "SPEED_INFORMATION_REQUEST";
            case -89:
                return "OVERSPEED_LIMIT_REQUEST";
            case -88:
                return "DISPLAY_CAPABILITIES_RESPONSE";
            case -87:
                return "ALERT_FRONT_REAR_RESPONSE";
            case -86:
                return "BAND_DIRECTION_RESPONSE";
            case -85:
                return "DISABLE_ENABLE_RADAR_RESPONSE";
            case -16:
                return "UNSUPPORTED_REQUEST";
            case -1:
                return "INVALID_RESPONSE_ERROR";
            default:
                return "UNKNOWN";
        }
    }
}
