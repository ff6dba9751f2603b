/*
 * Keeps the current and the last active radar zone as static ThreatObject state behind a lazily
 * created singleton. changeRadarZone swaps in a new zone, keeps the old one as last active when
 * its type is nonzero, and then broadcasts RADAR_ZONE_CHANGED locally. removeRadarZone instead
 * copies type, qualifier and time into the object's previous fields and zeroes the type. The
 * non-none getters read these in a fixed fallback order, so callers still see the latest real zone
 * after it is cleared.
 */
package com.dorneRa.ThreatManager;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Date;

public class RadarZoneData {

    private static RadarZoneData _instance = null;

    private static ThreatObject threatObject = new ThreatObject();
    private static ThreatObject lastActiveThreatObject = new ThreatObject();


    private RadarZoneData() {
    }

    public static RadarZoneData getInstance() {
        // All state is static, so the instance only serves as the receiver for changeRadarZone and
        // removeRadarZone.
        if (_instance == null) {
            _instance = new RadarZoneData();
        }
        return _instance;
    }

    public static int getCurrentRadarZoneType() {
        return threatObject.m_ThreatType;
    }

    public static ThreatObject getCurrentRadarZone() {
        return threatObject;
    }

    /**
     * Fallback order is the current type if nonzero, then the previous type saved by
     * removeRadarZone, then the last active object's type, and otherwise the previous type, which
     * is zero. Example: after removeRadarZone on a type 5 zone, the current type is 0 and the
     * previous type is 5, so 5 is returned.
     */
    public static int getCurrentNonNoneRadarZoneType() {
        int value = 0;
        if (threatObject.m_ThreatType == 0) {
            if (threatObject.m_PreviousThreatType == 0) {
                if (lastActiveThreatObject != null && lastActiveThreatObject.m_ThreatType != 0) {
                    value = lastActiveThreatObject.m_ThreatType;
                } else {
                    value = threatObject.m_PreviousThreatType;
                }
            } else {
                value = threatObject.m_PreviousThreatType;
            }
        } else {
            value = threatObject.m_ThreatType;
        }

        return value;
    }

    /**
     * Follows the same branch conditions as getCurrentNonNoneRadarZoneType, so the qualifier comes
     * from the source that getter would choose.
     */
    public static int getCurrentNonNoneQualifier1() {
        int value = 0;
        if (threatObject.m_ThreatType == 0) {
            if (threatObject.m_PreviousThreatType == 0) {
                if (lastActiveThreatObject != null && lastActiveThreatObject.m_ThreatType != 0) {
                    value = lastActiveThreatObject.m_ThreatQualifier1;
                } else {
                    value = threatObject.m_PreviousThreatQualifier1;
                }
            } else {
                value = threatObject.m_PreviousThreatQualifier1;
            }
        } else {
            value = threatObject.m_ThreatQualifier1;
        }

        return value;
    }

    public static long getCurrentNonNoneAge() {
        long value = 0;
        if (threatObject.m_ThreatType == 0) {
            if (threatObject.m_PreviousThreatType == 0) {
                if (lastActiveThreatObject != null && lastActiveThreatObject.m_ThreatType != 0) {
                    value = lastActiveThreatObject.m_DateTime;
                } else {
                    value = threatObject.m_PreviousDateTime;
                }
            } else {
                value = threatObject.m_PreviousDateTime;
            }
        } else {
            value = threatObject.m_DateTime;
        }
        // A value of zero means no timestamp was found, and 0 is returned. Otherwise the elapsed
        // milliseconds become whole minutes, so a time 150000 ms old gives 2.
        if (value > 0) {
            Date now = new Date();
            return (now.getTime() - value) / 60000;// returning minutes
        }
        return 0;
    }

    public static ThreatObject getCurrentRadarZoneThreatObject() {
        synchronized (threatObject) {
            return threatObject;
        }
    }

    public static ThreatObject getLastActiveRadarZoneThreatObject() {
        synchronized (threatObject) {
            return lastActiveThreatObject;
        }
    }

    public void changeRadarZone(ThreatObject data) {
        synchronized (RadarZoneData.class) {
            if (threatObject.m_ThreatType != 0) {
                lastActiveThreatObject = threatObject;
            } else {
                // Reached only when the outgoing zone has type zero; a nonzero outgoing zone is
                // kept as last active instead.
                AlertDisplayScreenSelector.resetLBAAlertParameters();
            }
            threatObject = data;
            Logger.d("SharedAlert", "type " + threatObject.m_ThreatType);
        }
        //send notification that the radar zone has changed.
        Intent refreshServerDataRequestIntent = new Intent(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name());
        // The broadcast goes out after the lock is released, on every call, even when the new zone
        // matches the old one.
        LocalBroadcastManager br = LocalBroadcastManager.getInstance(CobraApplication.getAppContext());
        br.sendBroadcast(refreshServerDataRequestIntent);
    }

    public void removeRadarZone() {
        if (threatObject.m_ThreatType != 0) {
            threatObject.m_PreviousThreatType = threatObject.m_ThreatType;
            threatObject.m_PreviousThreatQualifier1 = threatObject.m_ThreatQualifier1;
            threatObject.m_PreviousDateTime = threatObject.m_DateTime;
        }
        threatObject.m_ThreatType = 0;
    }
}
