package com.dorneRa.ThreatManager;

/*
This class is used to get all alert parameters like frequency,position and time.
*/
public class RadarThreatParameters {
    public static final int INVALID_RADARALERTY_TYPE = 9917;
    public double startLatitude = 0;
    public double startLongitude = 0;
    public int duration = 0;
    public long lastthreatReportedtime = 0;
    public float lastFrequency = (float) 0;
    public int lastAlertSignalStrenth = 1;
    public double radarHeadingAtStartOfThreat = 0;
    /**
     * Both alert types start at the sentinel value, so "no alert yet" is distinct from real type
     * 0.
     */
    public int lastAlertType = INVALID_RADARALERTY_TYPE;
    public int lastAlertTypeTOClear =INVALID_RADARALERTY_TYPE;

    /**
     * Starts true, so nothing is treated as pending before the first threat.
     */
    public boolean radarReportSent = true;
    public boolean isStartReportSent = false;
}
