package com.dorneRa.ThreatManager;

/**
 * The stretch of road a threat covers, from its start to its end position.
 */
public class ThreatVector {
    public double startLatitude;
    public double startLongitude;
    public double endLatitude;
    public double endLongitude;

    /**
     * Zeroes both ends; an all-zero vector means "no position".
     */
    public void invalidate() {
        startLatitude = 0;
        startLongitude = 0;
        endLatitude = 0;
        endLongitude = 0;
    }
}
