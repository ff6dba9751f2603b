/*
 * Holds one marked alert location and converts it between a packed byte record and degrees. The
 * byte constructors read a payload whose bytes each carry seven bits, in this order: type (8
 * bits), a database flag, latitude and longitude (24-bit signed each), heading, speed, age and a
 * delete flag. getRadarLocationForThreeBytes rebuilds each coordinate from three 8-bit slices. The
 * two coordinate constructors instead build a location from a camera code, given degrees and the
 * current GPS fix, enabling it per the marker settings. toRadarBytes packs the same layout back
 * into 13 bytes, putting a freshness level in place of the age for scout or radar alerts.
 */
package com.dorneRa.model;

import android.content.Context;
import android.location.Location;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.screens.FilterAlertSettings;
import com.dorneRa.settings.RadarMarkerEnable;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Date;

public class RadarMarkedLocation {

    public static final byte TYPE_CAMERA = 0;
    public static final byte TYPE_SPEED_TRAP = 1;
    public static final byte TYPE_SPEED_CAMERA = 2;
    public static final byte TYPE_REDLIGHT_CAMERA = 3;
    public static final byte TYPE_OTHER = 4;
    public static final byte TYPE_AVERAGE_SPEED_CAMERA_START = 5;
    public static final byte TYPE_AVERAGE_SPEED_CAMERA_END = 6;
    public static final byte TYPE_AIR_PATROL_START = 9;
    public static final byte TYPE_AIR_PATROL = 10;
    public static final byte TYPE_AIR_PATROL_END = 11;
    /**
     * Live codes have bit 7 set, which the packed layout carries in bit 0 of the second payload
     * byte; as Java bytes they run from -128 to -121.
     */
    public static final byte TYPE_X_LIVE = -128;
    public static final byte TYPE_KU_LIVE = -127;
    public static final byte TYPE_K_LIVE = -126;
    public static final byte TYPE_KA_LIVE = -125;
    public static final byte TYPE_POP_LIVE = -124;
    public static final byte TYPE_LASER_LIVE = -123;
    public static final byte PLOCE_SPOTTED = -122;
    public static final byte MOBILE_CAMERA_SPOTTED = -121;


    public static final  double RADAR_COORDINATE_RESOLUTION = 2.8498397664;
    /**
     * Read from bit 1 of the second payload byte and written back as 0x02 there.
     */
    public boolean isDatabaseType;
    public boolean toDelete;
    /**
     * Set only by the coordinate constructors, and true only when the type's marker setting bit is
     * selected; it stays false otherwise.
     */
    public boolean isEnabled;

    /**
     * Arrival time given to the byte constructors; the coordinate constructors leave it 0.
     */
    public long time;

    public byte type;
    /**
     * Decoded as a 17-bit count; the coordinate constructors fill it with a day count since 1950.
     */
    public int age;
    public byte speed;
    /**
     * Bearing halved so 0–360 degrees fits in 8 bits; values over 127 read as negative bytes but
     * keep their bits when packed.
     */
    public byte heading;

    /**
     * Coordinates are 24-bit signed fixed-point values in units of 256/10,000,000 degree, so 40.0
     * degrees is stored as 1562500.
     */
    private int latitude;
    private int longitude;
    /**
     * When either flag is set, toRadarBytes writes a freshness level from timeStamp in place of
     * age.
     */
    public boolean scoutAlert;
    public boolean radarAlert;
    /**
     * Set by the three-argument constructor; toRadarBytes compares it with the current time in
     * whole seconds.
     */
    public long timeStamp;

    /**
     * Only the low seven bits of each argument are used, and fields are cut from that stream in
     * order, so (data4 & 0x7C) >> 2 gives the five low latitude bits and (data5 & 0x07) << 5 the
     * next three.
     */
    public RadarMarkedLocation(byte data3, byte data4, byte data5, byte data6, byte data7,
                               byte data8, byte data9, byte data10, byte data11, byte data12,
                               byte data13, byte data14, byte data15, long time) {

        this.time = time;

        // Type is the seven bits of data3 plus bit 0 of data4 as bit 7; data3 = 0 with that bit
        // set gives 0x80, TYPE_X_LIVE.
        this.type = (byte) (data3 | (data4 & 0x01) << 7);
        this.isDatabaseType = ((data4 & 0x02) == 0x02);

        // Each of the three temps is one full 8-bit slice of the coordinate, lowest slice first,
        // spanning two payload bytes.
        int latestTemp = ((data4 & 0x7C) >> 2 | (data5 & 0x07) << 5 );
        latestTemp &= 0xFFFF;
        Logger.i("Latitude 0 ",Integer.toBinaryString(latestTemp));

        int latestTemp2 = ((data5 & 0x78) >> 3 | (data6 & 0x0F) << 4 );
        latestTemp2 &= 0xFFFF;
        Logger.i("Latitude 0 ",Integer.toBinaryString(latestTemp2));

        int latestTemp3 = ((data6 & 0x70) >> 4 | (data7 & 0x1F) << 3 );
        latestTemp3 &= 0xFFFF;
        Logger.i("Latitude 0 ",Integer.toBinaryString(latestTemp3));

        this.latitude = getRadarLocationForThreeBytes(latestTemp, latestTemp2, latestTemp3);

        // Longitude starts right after latitude bit 23: two bits from data7, then data8, data9,
        // data10 and bit 0 of data11.
        int lng_temp = ((data7 & 0x60) >> 5 | (data8 & 0x3F) << 2);
        lng_temp &= 0xFFFF;
        Logger.i("Latitude 0 ",Integer.toBinaryString(lng_temp));

        int lng_temp2 = data8 & 0x40;
        lng_temp2 = (lng_temp2) >> 6 | ((data9 & 0x7F) << 1);
        lng_temp2 &= 0xFFFF;
        Logger.i("Latitude 0 ",Integer.toBinaryString(lng_temp2));

        int lng_temp3 = (data11 & 0x01 );
        lng_temp3 = lng_temp3 << 7 | data10;
        lng_temp3 &= 0xFFFF;
        Logger.i("Latitude 0 ",Integer.toBinaryString(lng_temp3));

        this.longitude = getRadarLocationForThreeBytes(lng_temp, lng_temp2, lng_temp3);
        //--------------------------------------------For Heading--------------------------------------------------
        int dataa8 = (data11 & 0x7E);
        dataa8 = dataa8 >> 1;
        // Bits 1–6 of data11 and bits 0–1 of data12 form the heading; speed takes bits 2–6 of
        // data12 and bits 0–2 of data13.
        this.heading = (byte) (dataa8 | (data12 & 0x03) << 6);
        this.speed = (byte) ((data12 & 0x7C) >> 2 | (data13 & 0x07) << 5);
        // Age is assembled from three non-negative bit groups, so no group sign-extends over the
        // higher bits when ORed in.
        this.age = ((data13 & 0x78) >> 3 | (data14 & 0x0F) << 4)
                | ((data14 & 0x70) >> 4 | (data15 & 0x1F) << 3) << 8
                | ((data15 & 0x20) >> 5) << 16;

        // Bit 6 of the last byte is the delete flag; toRadarBytes writes it back as 0x40 in its
        // last byte.
        this.toDelete = ((data15 & 0x40) == 0x40);
    }

    /**
     * The payload begins at index 3, so the array needs at least 16 elements or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public RadarMarkedLocation(byte[] bytes, long arrivalTime) {
        this(
                bytes[3],
                bytes[4],
                bytes[5],
                bytes[6],
                bytes[7],
                bytes[8],
                bytes[9],
                bytes[10],
                bytes[11],
                bytes[12],
                bytes[13],
                bytes[14],
                bytes[15],
                arrivalTime
        );
    }

    /**
     * Codes 15, 24, 27 and 28 each pick a type, enabled only if its marker setting bit is
     * selected; 1, 3 and any unlisted code keep type 0 (TYPE_CAMERA) with isEnabled false.
     */
    public RadarMarkedLocation(int cameraType, double latitude, double longitude, boolean isDelete) {


        RadarSettingsManager radarSettingsManager = RadarSettingsManager.getInstance();

        switch (cameraType) {
            case 1:
            case 3:
                isEnabled = false;
                break;
            case 15:
                type = TYPE_SPEED_CAMERA;
                if (radarSettingsManager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.SPEED_CAMERA.getByteIndex(), RadarMarkerEnable.Type.SPEED_CAMERA.getBitmask()))
                    isEnabled = true;
                break;
            case 24:
                type = TYPE_REDLIGHT_CAMERA;
                if (radarSettingsManager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.RED_LIGHT_CAMERA.getByteIndex(), RadarMarkerEnable.Type.RED_LIGHT_CAMERA.getBitmask()))
                    isEnabled = true;
                break;
            case 27:
                type = TYPE_OTHER;
                if (radarSettingsManager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.OTHER.getByteIndex(), RadarMarkerEnable.Type.OTHER.getBitmask()))
                    isEnabled = true;
                break;
            case 28:
                type = TYPE_SPEED_TRAP;
                if (radarSettingsManager.isMarkerEnableSelecteds((RadarMarkerEnable.Type.SPEED_TRAP.getByteIndex()), (RadarMarkerEnable.Type.SPEED_TRAP.getBitmask())))
                    isEnabled = true;
                break;
        }
        this.toDelete = isDelete;

        Location location = CobraLocationManager.getInstance().getCurrentLocation();
        // Without a current fix the given degrees are not stored either, so latitude, longitude,
        // heading and speed all stay 0.
        if (location != null) {
            // Degrees to fixed point, truncated toward zero: 40.0 gives 400000000 / 256 = 1562500.
            this.latitude = (int) (latitude * 10000000 / 256);
            this.longitude = (int) (longitude * 10000000 / 256);
            this.heading = (byte) (location.getBearing() / 2);
            this.speed = (byte) (location.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH);
        }

        Date date = new Date();
        // Counts 372-day years and 31-day months since 1950; getYear is years since 1900, getMonth
        // is 0-based and getDate is 1-based, so a month's first day adds 0.
        this.age = (date.getYear() + 1900 - 1950) * (31 * 12) + date.getMonth() * 31 + (date.getDate() - 1);

    }

    /**
     * Same scheme with codes 1 (speed trap), 22 (speed camera) and 24 (red light); it also records
     * timeStamp and never sets toDelete.
     */
    public RadarMarkedLocation(int cameraType, double latitude, double longitude) {

        RadarSettingsManager radarSettingsManager = RadarSettingsManager.getInstance();
        switch (cameraType) {
            case 1:
                type = TYPE_SPEED_TRAP;
                if (radarSettingsManager.isMarkerEnableSelecteds((RadarMarkerEnable.Type.SPEED_TRAP.getByteIndex()), (RadarMarkerEnable.Type.SPEED_TRAP.getBitmask())))
                    isEnabled = true;
                break;
            case 22:
                type = TYPE_SPEED_CAMERA;
                if (radarSettingsManager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.SPEED_CAMERA.getByteIndex(), RadarMarkerEnable.Type.SPEED_CAMERA.getBitmask()))
                    isEnabled = true;
                break;
            case 24:
                type = TYPE_REDLIGHT_CAMERA;
                if (radarSettingsManager.isMarkerEnableSelecteds(RadarMarkerEnable.Type.RED_LIGHT_CAMERA.getByteIndex(), RadarMarkerEnable.Type.RED_LIGHT_CAMERA.getBitmask()))
                    isEnabled = true;
                break;
        }

        Location location = CobraLocationManager.getInstance().getCurrentLocation();
        if (location != null) {
            this.latitude = (int) (latitude * 10000000 / 256);
            this.longitude = (int) (longitude * 10000000 / 256);
            this.heading = (byte) (location.getBearing() / 2);
            this.speed = (byte) (location.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH);
        }

        // The age below is derived from this same instant, so timeStamp and age agree.
        timeStamp = System.currentTimeMillis();
        if (timeStamp > 0) {
            Date date = new Date(timeStamp);
            this.age = (date.getYear() + 1900 - 1950) * (31 * 12) + date.getMonth() * 31 + (date.getDate() - 1);
        }

    }


    /**
     * Joins three 8-bit slices low-first into 24 bits and sign-extends bit 23; slices 0x00, 0x00,
     * 0xFF give 0xFF0000, which becomes -65536, about -1.678 degrees.
     */
    public int getRadarLocationForThreeBytes(int first_byte, int second_byte, int third_byte) {

        first_byte &= 0xFFFF;
        second_byte &= 0xFFFF;
        third_byte &= 0xFFFF;

        int location = (second_byte << 8) | first_byte;
        location |= (third_byte << 16) & 0xFFFFFF;
        location &= 0xFFFFFFFF;

        // sign-extend the 24-bit value
        int isNegative = (third_byte & 0x80) >> 7;
        // The signed 24-bit range of ±8388608 units spans about ±214.7 degrees, enough for any
        // coordinate.
        if (isNegative == 1) {
            location |= 0xFF000000;
        }

        // Converted to degrees only for the log line; the raw fixed-point value is returned.
        double latitude = location * 256.0 / 10000000.0;
        Logger.i("Longitude: ", String.format("%.6f", latitude));

        return location;
    }


    @Override
    public String toString() {
        // Type prints as two hex digits, so live types show as 80 to 87.
        return String.format("lat: %d, lon: %d, type %02x, age %d, isDatabaseType: %s, toDelete: %s, speed: %s, heading: %s", this.latitude, this.longitude, this.type, this.age, this.isDatabaseType, this.toDelete, this.speed, this.heading);
    }

    public double getLongitude() {
        // Undoes the fixed-point scaling: 1562500 * 256 / 10000000 = 40.0.
        return this.longitude * 256.0 / 10000000.0;
    }

    public double getLatitude() {
        return this.latitude * 256.0 / 10000000.0;
    }

    /**
     * Mirrors the decoder: data[i] holds what the constructor reads as data(i+3), seven bits per
     * byte with the top bit always clear, so type, flags, coordinates, heading and speed survive a
     * decode and re-encode.
     */
    public byte[] toRadarBytes(Context context) {
        byte[] data = new byte[13];

        data[0] = (byte) (this.type & 0x7F);
        data[1] = (byte) ((this.type & 0x80) >>> 7);
        if (this.isDatabaseType) {
            data[1] |= 0x02;
        }
        data[1] |= (byte) ((this.latitude & 0x1F) << 2);
        data[2] = (byte) ((this.latitude & 0xFE0) >>> 5);
        data[3] = (byte) ((this.latitude & 0x7F000) >> 12);
        data[4] = (byte) ((this.latitude & 0xF80000) >> 19);
        data[4] |= (byte) ((this.longitude & 0x03) << 5);
        data[5] = (byte) ((this.longitude & 0x01FC) >>> 2);
        data[6] = (byte) ((this.longitude & 0xFE00) >> 9);
        data[7] = (byte) ((this.longitude & 0x7F0000) >>> 16);
        data[8] = (byte) ((this.longitude & 0x800000) >> 23);
        data[8] |= (byte) ((this.heading & 0x3F) << 1);
        data[9] = (byte) ((this.heading & 0xC0) >>> 6);
        data[9] |= (byte) ((this.speed & 0x1F) << 2);
        data[10] = (byte) ((this.speed & 0xE0) >>> 5);

        FilterAlertSettings filterAlertSettings=new FilterAlertSettings();
        // Window in minutes from the alert filter setting, used for the freshness levels below.
        int age_time=filterAlertSettings.get_show_alerts_value(context);

        // For alerts, 0x08 and 0x10 are age bits 0 and 1: level 1 when timeStamp is between a
        // third and two thirds of the window old, level 2 up to the full window, otherwise 0. A
        // 30-minute window cuts at 600, 1200 and 1800 seconds.
        if (scoutAlert || radarAlert){

            int currentTime = (int) (System.currentTimeMillis() / 1000);
            if (timeStamp < currentTime - ((age_time / 3) * 60)) {
                if (timeStamp >= currentTime - ((age_time * 2 / 3) * 60)) {
                    data[10] |= 0x08;
                } else if (timeStamp >= currentTime - (age_time * 60)) {
                    data[10] |= 0x10;
                }
            }
        } else {
            // Only age bits 0–15 are written: four here, seven in data[11] and five in data[12].
            data[10] |= (byte) ((this.age & 0x0F) << 3);
            data[11] = (byte) ((this.age & 0x7F0) >> 4);
            data[12] = (byte) ((this.age & 0xF800) >> 11);
        }

        // The age fills only bits 0–4 of data[12], so this OR never collides with it.
        if (this.toDelete) {
            data[12] |= 0x40;
        }

        return data;
    }
}
