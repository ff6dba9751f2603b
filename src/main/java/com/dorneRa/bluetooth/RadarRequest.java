package com.dorneRa.bluetooth;

/**
 * Command bytes of the packets sent to the radar detector (0xF5, length, command, payload). A
 * request and the detector's reply to it share one command byte, so RadarAdapter.parsePacket
 * switches on the same values as signed bytes (for example STATUS_REQUEST 0x99 answers as -103).
 * No value is 0xF5, the packet start sign, or 0xF0, the detector's "unsupported request" reply.
 */
public enum RadarRequest {
    MUTE(0x80),
    GPS_EQUIPPED_REQUEST(0x81),
    LIVE_ALERT(0x82),
    LOCK_REQUEST(0x83),
    DISPLAY_LENGTH(0x85),
    UNLOCK_REQUEST(0x86),
    MARKED_LOCATION(0x87),
    DISPLAY_LOCATION(0x88),
    DISPLAY_MESSAGE(0x89),
    SETTINGS_REQUEST(0x8A),
    SETTINGS_INFORMATION(0x8B),
    BAND_ENABLES_REQUEST(0x8C),
    SETTING_CHANGE(0x8D),
    BAND_ENABLES_SET(0x8E),
    BAND_ENABLES_SUPPORTED(0x8F),
    FLASH_ERASE(0x90),
    FLASH_UTILIZATION(0x91),
    VERSION_REQUEST(0x92),
    SHIFT_STATUS_REQUEST(0x93),
    MODEL_INFO_REQUEST(0x95),
    MARKER_ENABLES_SET(0x96),
    MARKER_ENABLES_REQUEST(0x97),
    MARKER_ENABLES_DEFAULTS(0x98),
    STATUS_REQUEST(0x99),
    BAND_ENABLES_DEFAULT(0x9A),
    MARKER_ENABLES_SUPPORTED(0x9B),
    MODEL_NUMBER_REQUEST(0x9D),
    MODEL_NUMBER_RESPONSE(0x9E),
    UPDATE_APPROVAL_RESPONSE(0x9F),
    BLUETOOTH_PROTOCOL_UNLOCK_REQUEST(0xA1),
    BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE(0xA2),
    BLUETOOTH_PROTOCOL_UNLOCK_STATUS(0xA3),
    BLUETOOTH_CONNECTION_DELAY_REQUEST(0xA4),
    BLUETOOTH_SERIAL_NUMBER_REQUEST(0xA5),
    SPEED_LIMIT_UPDATE(0xA6),
    OVERSPEED_LIMIT_DATA(0xA7),
    DISPLAY_CAPABILITIES(0xA8),
    DISABLE_ENABLE_RADAR(0xAB),
    SHIFTER_CONTROL(0xAC),
    DISPLAY_CLEAR_LOCATION(0xAD),
    LOCKOUT_LIST(0xAE),
    PLAY_TONE(0xAF),
    BRIGHTNESS(0xB0),
    SETTINGS_DEFAULTS(0xB1),
    BLUETOOTH_CONNECTION_DELAY_SET(0xB2),
    ACTUAL_SPEED_UPDATE(0xB3),
    POWER_DETECTOR_ON_OFF(0xB4);

    private final byte mValue;

    RadarRequest(int value) {
        mValue = (byte) value;
    }

    public byte value() {
        return mValue;
    }
}
