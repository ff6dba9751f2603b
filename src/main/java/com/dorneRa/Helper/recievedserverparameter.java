package com.dorneRa.Helper;

/**
 * A threat ID the server returned for a report, with the report's type, qualifier and position,
 * kept in AlertHistoryDb.m_TLTServerCmdQueue to be matched with queued votes.
 */
public class recievedserverparameter {
    public int threatID;
    public int threat_Q1;
    public int threat_type;
    public double threatLat;
    public double threatLng;
    public boolean issent;

    public recievedserverparameter(int threatID, int threat_Q1, int threat_type, double threatLat, double threatLng, boolean issent) {
        this.threatID = threatID;
        this.threat_Q1 = threat_Q1;
        this.threat_type = threat_type;
        this.threatLat = threatLat;
        this.threatLng = threatLng;
        this.issent = issent;
    }
}
