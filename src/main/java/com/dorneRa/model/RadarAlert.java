/*
 * Decodes a radar alert message of four or five bytes into a band, a lock flag, a frequency,
 * signal strengths and direction, or a laser type. The raw bytes are kept for toString. Position
 * is added later through setLocation, and bandString maps the decoded band to a display label.
 */
package com.dorneRa.model;

import android.location.Location;

import com.dorneRa.utils.Logger;

public class RadarAlert
{
    public static final byte X_BAND = 0;
    public static final byte Ku_BAND = 1;
    public static final byte K_BAND = 2;
    public static final byte SWS = 3;
    public static final byte Ka_BAND = 4;
    public static final byte POP = 5;
    public static final byte LASER = 6;
    public static final byte STRELKA = 7;
    public static final byte MULTA_CD = 8;
    public static final byte MULTA_CT = 9;
    public static final byte GATSO = 10;
    public static final byte VG2 = 11;
    public static final byte ROBOT = 12;

    /**
     * Selects bits 2–4 of the third byte. After a shift of 2 this gives a band from 0 to 7.
     */
    public static final byte BAND_MASK = 0x1C; // 0b0001 1100
    /**
     * This is ORed into the decoded band rather than applied to a byte. When bit 6 of the third
     * byte is set, it lifts the band into the range 8–15.
     */
    public static final byte BAND_MSB_MASK = 0x08; // 0b0000 1000
    public static final byte LOCKED_MASK = 0x20; // 0b0010 0000
    public static final byte LASER_TYPE_MASK = 0x07; // 0b0000 0111
    public static final byte HIGH_FREQUENCY_BYTE_MASK = 3; // 0b0000 0011
    public static final byte SIGNAL_STRENGTH_MASK = 0x1F; // 0b0001 1111

	public static final byte MSB_MASK_AVAILABLE = 0x40; //0b0100 0000

    public static final byte SIGNAL_DIRECTION_REAR_MASK = 0x20; // 0b0010 0000
    public static final byte SIGNAL_DIRECTION_FRONT_MASK = 0x60; // 0b0110 0000

    public static final byte LASER_TYPE_STANDARD = 0;
    public static final byte LASER_TYPE_REAR_SHIFTER = 1;
    public static final byte LASER_TYPE_FRONT_SHIFTER = 2;
    public static final byte LASER_TYPE_SHIFTING = 4;

    private static final String TAG = "RadarAlert";

    public Location location;
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative one. It stays in place
     * until setLocation receives a non-null Location.
     */
    public double longitude = Double.MIN_VALUE;
    public double latitude = Double.MIN_VALUE;
    public String streetName;
    public String roadRank;
    public long time;

    public int frequency;
    /**
     * 7 is kept when the band is laser, SWS or unlisted, and also by the four-byte constructor,
     * which never decodes a direction.
     */
    public int signalDirection = 0x07;
    public byte band;
    public byte laserType;
    public boolean lockedout;
    public byte signalStrength;
    public byte signalStrengthRear;

    public boolean reported;

    private final byte[] message;
    public RadarAlert(byte b1, byte b2, byte b3, byte b4, byte b5, long time)
    {

        message = new byte[] { b1, b2, b3, b4, b5 };
        this.time = time;

        // Example: b3 = 0x50 gives (0x50 & 0x1C) >> 2 = 4. Bit 6 is set, so the next step gives 4
        // | 8 = 12, which is ROBOT.
        band = (byte) ((b3 & BAND_MASK) >> 2);
		Logger.d("RadarBand", "Before add logic" + band + " " + b3);
	    if ( (b3 & MSB_MASK_AVAILABLE) == MSB_MASK_AVAILABLE)
	    {	// Use a modified BAND_MASK, which are the bits from msb byte
	        band = (byte) (band | BAND_MSB_MASK);
	    }
		Logger.d(TAG, "RadarAlertBand " + band);
		
        // The lock flag is true when bit 5 of the third byte is clear. Bands 4 (Ka) and 5 (POP)
        // are then forced to false.
        lockedout = (b3 & LOCKED_MASK) == 0x00;

	    // Force Ka and pop alerts to unlock
	    if ( (band ==4) || (band == 5))
	    {
	        lockedout = false;
	    }
	    // SWS (3) and bands 13–15 match no case, so frequency, signal strength and laserType keep
	    // their defaults.
	    switch (band)
	    {
	    case K_BAND:
	    case Ku_BAND:
	    case X_BAND:
	    case Ka_BAND:
	    case POP:
	    case STRELKA:
	    case MULTA_CD:
	    case MULTA_CT:
	    case GATSO:
	    case VG2:
	    case ROBOT:
	    {
	        // Builds a 16-bit value from the low 7 bits of b1, the low 7 bits of b2 and the low 2
	        // bits of b3. Example: b1 = 0x1A, b2 = 0x2F and b3 low bits = 1 give 26 + 47·128 +
	        // 16384 = 22426.
	        frequency = (b1 & 0x7F) | ((b2 & 0x7F) << 7) | ((b3 & HIGH_FREQUENCY_BYTE_MASK) << 14);
	        signalStrength = (byte) (b4 & SIGNAL_STRENGTH_MASK);
	        signalStrengthRear = (byte) (b5 & SIGNAL_STRENGTH_MASK);

	        // set the signal direction
	        signalDirection = ( (b5 & SIGNAL_DIRECTION_REAR_MASK) >> 5) << 2;
	        signalDirection += (b4 & SIGNAL_DIRECTION_FRONT_MASK) >> 5;
	        break;
	    }
	    case LASER:
	    {
	        // The low 3 bits of b1 are compared against the LASER_TYPE_* values 0, 1, 2 and 4.
	        laserType = (byte) (b1 & LASER_TYPE_MASK);
	        break;
	    }
	    }
		Logger.d("RadarAlert Signal Strength", "Signal" + signalStrength);
    }

    /**
     * The four-byte form decodes only one signal strength. signalStrengthRear stays 0 and
     * signalDirection stays 7.
     */
    public RadarAlert(byte b1, byte b2, byte b3, byte b4, long time) {

        message = new byte[] { b1, b2, b3, b4 };
        this.time = time;
        band = (byte) ((b3 & BAND_MASK) >> 2);
	    if ( (b3 & MSB_MASK_AVAILABLE) == MSB_MASK_AVAILABLE)
	    {	// Use a modified BAND_MASK, which are the bits from msb byte
	        band = (byte) (band | BAND_MSB_MASK);
	    }
        Logger.d(TAG, "RadarAlertBand " + band);

        lockedout = (b3 & LOCKED_MASK) == 0x00;

        // Force Ka and pop alerts to unlock
        if ((band == 4) || (band == 5)) {
            lockedout = false;
        }
        switch (band) {
            case K_BAND:
            case Ku_BAND:
            case X_BAND:
            case Ka_BAND:
            case POP:
            case STRELKA:
            case MULTA_CD:
            case MULTA_CT:
            case GATSO:
            case VG2:
            case ROBOT: {
                frequency = (b1 & 0x7F) | ((b2 & 0x7F) << 7) | ((b3 & HIGH_FREQUENCY_BYTE_MASK) << 14);
                signalStrength = (byte) (b4 & SIGNAL_STRENGTH_MASK);
                break;
            }
            case LASER: {
                laserType = (byte) (b1 & LASER_TYPE_MASK);
                break;
            }
        }
        Logger.d("RadarAlert Signal Strength", "Signal " + signalStrength);
    }

    @Override
    public String toString()
    {
        // A fifth byte is printed only when one was given. Formatter renders a negative byte under
        // %02x as its two-digit unsigned hex value.
        return String.format("message: %02x%02x%02x%02x%s, time: %d, street: %s, roadRank: %s, band %02x, frequency %d, locked: %s, laserType: %02x, latitude: %s, longitude: %s",
                             message[0], message[1], message[2], message[3], message.length > 4 ? String.format("%02x", message[4]) : "", time, streetName, roadRank, band, frequency, lockedout, laserType,
                             latitude, longitude);
    }

    /**
     * A null Location is ignored, so any earlier position and coordinates are kept.
     */
    public void setLocation(Location location) {
        if (location == null) {
            return;
        }
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public String bandString() {
        switch (band) {
            case K_BAND:
                return "K";
            case Ku_BAND:
                return "Ku";
            case X_BAND:
                return "X";
            case Ka_BAND:
                return "Ka";
            case LASER:
                return "LASER, No Sharks";
            case POP:
                return "Pop";
            case SWS:
                return "SWS";
            case STRELKA:
                return "Strelka";
            case MULTA_CD:
                return "Multa Radar CD";
            case MULTA_CT:
                return "Multa Radar CT";
            case GATSO:
                return "Gatso";
            case VG2:
                return "VG2";
            case ROBOT:
                return "Robot";
            // Any band with no named case, which here means 13–15, gets this label.
            default:
                return "LASER, with Sharks";
        }
    }

}
