package com.dorneRa.utils;

import android.location.Location;

import com.dorneRa.model.RadarAlert;
import com.dorneRa.model.RadarAlertSTR;

import java.util.HashMap;

/**
 * Builds the lockout masks of signal tracking regions. A region's five mask bytes hold one bit for
 * each X band slot (X1-X10, 5 MHz wide from 10500 MHz), each K band slot (K1-K20, 10 MHz wide from
 * 24050 MHz), "other" and laser; the detector uses the same layout.
 */
public class LockedoutListHelper {

    /** byte index (0 = byte1) and mask of X1..X10 */
    private static final int[] X_BYTES = {0, 0, 0, 0, 0, 0, 0, 1, 1, 1};
    private static final byte[] X_MASKS = {
            RadarAlertSTR.LOCKOUTMASK_BYTE1_X1, RadarAlertSTR.LOCKOUTMASK_BYTE1_X2, RadarAlertSTR.LOCKOUTMASK_BYTE1_X3,
            RadarAlertSTR.LOCKOUTMASK_BYTE1_X4, RadarAlertSTR.LOCKOUTMASK_BYTE1_X5, RadarAlertSTR.LOCKOUTMASK_BYTE1_X6,
            RadarAlertSTR.LOCKOUTMASK_BYTE1_X7, RadarAlertSTR.LOCKOUTMASK_BYTE2_X8, RadarAlertSTR.LOCKOUTMASK_BYTE2_X9,
            RadarAlertSTR.LOCKOUTMASK_BYTE2_X10};

    /** byte index (0 = byte1) and mask of K1..K20 */
    private static final int[] K_BYTES = {1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 4, 4};
    private static final byte[] K_MASKS = {
            RadarAlertSTR.LOCKOUTMASK_BYTE2_K1, RadarAlertSTR.LOCKOUTMASK_BYTE2_K2, RadarAlertSTR.LOCKOUTMASK_BYTE2_K3,
            RadarAlertSTR.LOCKOUTMASK_BYTE2_K4, RadarAlertSTR.LOCKOUTMASK_BYTE3_K5, RadarAlertSTR.LOCKOUTMASK_BYTE3_K6,
            RadarAlertSTR.LOCKOUTMASK_BYTE3_K7, RadarAlertSTR.LOCKOUTMASK_BYTE3_K8, RadarAlertSTR.LOCKOUTMASK_BYTE3_K9,
            RadarAlertSTR.LOCKOUTMASK_BYTE3_K10, RadarAlertSTR.LOCKOUTMASK_BYTE3_K11, RadarAlertSTR.LOCKOUTMASK_BYTE4_K12,
            RadarAlertSTR.LOCKOUTMASK_BYTE4_K13, RadarAlertSTR.LOCKOUTMASK_BYTE4_K14, RadarAlertSTR.LOCKOUTMASK_BYTE4_K15,
            RadarAlertSTR.LOCKOUTMASK_BYTE4_K16, RadarAlertSTR.LOCKOUTMASK_BYTE4_K17, RadarAlertSTR.LOCKOUTMASK_BYTE4_K18,
            RadarAlertSTR.LOCKOUTMASK_BYTE5_K19, RadarAlertSTR.LOCKOUTMASK_BYTE5_K20};

    /**
     * Sets the bit of the alert's band and frequency (MHz) in the region's mask. X and K alerts
     * outside the slot ranges, and every other band, set the "other" bit; laser sets the laser bit.
     */
    public static void updateMaskWithAlert(RadarAlertSTR region, RadarAlert alert) {
        if (alert.band == RadarAlert.X_BAND && alert.frequency >= RadarAlertSTR.LockoutXBandRange1
                && alert.frequency < RadarAlertSTR.LockoutXBandRange11) {
            int slot = (alert.frequency - RadarAlertSTR.LockoutXBandRange1) / (RadarAlertSTR.LockoutXBandRange2 - RadarAlertSTR.LockoutXBandRange1);
            setBit(region, X_BYTES[slot], X_MASKS[slot]);
        } else if (alert.band == RadarAlert.K_BAND && alert.frequency >= RadarAlertSTR.LockoutKBandRange1
                && alert.frequency < RadarAlertSTR.LockoutKBandRange21) {
            int slot = (alert.frequency - RadarAlertSTR.LockoutKBandRange1) / (RadarAlertSTR.LockoutKBandRange2 - RadarAlertSTR.LockoutKBandRange1);
            setBit(region, K_BYTES[slot], K_MASKS[slot]);
        } else if (alert.band == RadarAlert.LASER) {
            region.byte5 |= RadarAlertSTR.LOCKOUTMASK_BYTE5_LASER;
        } else {
            region.byte5 |= RadarAlertSTR.LOCKOUTMASK_BYTE5_OTHER;
        }
    }

    private static void setBit(RadarAlertSTR region, int byteIndex, byte mask) {
        switch (byteIndex) {
            case 0:
                region.byte1 |= mask;
                break;
            case 1:
                region.byte2 |= mask;
                break;
            case 2:
                region.byte3 |= mask;
                break;
            case 3:
                region.byte4 |= mask;
                break;
            default:
                region.byte5 |= mask;
                break;
        }
    }

    /**
     * The tracked region nearest to region within COMBINE_RECORD_DISTANCE, or null when none is
     * that close.
     */
    public static RadarAlertSTR findNearestNeighborSTR(RadarAlertSTR region, HashMap<String, RadarAlertSTR> regions) {
        RadarAlertSTR nearest = null;
        float nearestDistance = RadarAlertSTR.COMBINE_RECORD_DISTANCE;
        float[] results = new float[3];
        for (RadarAlertSTR candidate : regions.values()) {
            Location.distanceBetween(region.latitude, region.longitude, candidate.latitude, candidate.longitude, results);
            if (results[0] <= nearestDistance) {
                nearestDistance = results[0];
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Adds the mask bits of from to into; into keeps its position.
     */
    public static void mergeRegionSTR(RadarAlertSTR into, RadarAlertSTR from) {
        into.byte1 |= from.byte1;
        into.byte2 |= from.byte2;
        into.byte3 |= from.byte3;
        into.byte4 |= from.byte4;
        into.byte5 |= from.byte5;
    }
}
