package com.dorneRa.Helper;

/**
 * A vote from the alert history that waits in AlertHistoryDb.m_TLTCmdQueue until the server
 * returns the threat's ID; issent is set once it has been reported.
 */
public class alertHistoryCmd {
    public double lat;
    public double lng;
    public int threatupdatetype;
    public int threatid;
    public int votingType;
    public int bearing;
    public float frequency;
    public int signalstrength;
    public int tq1;
    public boolean issent;

    public alertHistoryCmd(double lat, double lng, int threatupdatetype, int threatid, int votingType, int bearing, float frequency, int signalstrength, int tq1, boolean issent) {
        this.lat = lat;
        this.lng = lng;
        this.threatupdatetype = threatupdatetype;
        this.threatid = threatid;
        this.votingType = votingType;
        this.bearing = bearing;
        this.frequency = frequency;
        this.signalstrength = signalstrength;
        this.tq1 = tq1;
        this.issent = issent;
    }
}
