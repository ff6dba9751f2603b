/*
 * Holds fixed thresholds for zone-based alerting: numbered zone levels for radar and location
 * alerts, a ring multiplier, and, for each of three speed bands, green, orange and red distances
 * and heading deltas. The class only declares constants and does no computing with them.
 */
package com.dorneRa.GPS;

public class LocationConstants {

    // Index of zone priority for active radar alerts
    static final int ACTIVE_RADAR_ZONE_PRIORITY_NO_ZONE = 0;
    /**
     * Values rise with zone severity, so a larger number is a higher-priority zone and 0 means no
     * zone.
     */
    static final int ACTIVE_RADAR_ZONE_PRIORITY_BLUE_THREAT_LEVEL = 1;
    static final int ACTIVE_RADAR_ZONE_PRIORITY_ORANGE_THREAT_LEVEL = 2;
    static final int ACTIVE_RADAR_ZONE_PRIORITY_RED_THREAT_LEVEL = 3;

    // Index of zone priority for active location alerts
    public static final int LOCATIONALERT_ZONE_OUTOFRANGE = 0;
    public static final int LOCATIONALERT_ZONE_GREEN = 1;
    public static final int LOCATIONALERT_ZONE_ORANGE = 2;
    public static final int LOCATIONALERT_ZONE_RED = 3;

    // Multiplier for proximity ring distance
    static final double PROXIMITY_RING_MUL = 10;

    /**
     * In each speed band the green distance is the largest and the red the smallest, so green is
     * the outermost ring. The _NEW variants sit alongside the older values rather than replacing
     * them.
     */
    public static final double LOCATIONALERT_MODIFIER_SPEEDLOW_GREENDISTANCE = 200;
    public static final double LOCATIONALERT_MODIFIER_SPEEDLOW_ORANGEDISTANCE = 100;
    public static final double LOCATIONALERT_MODIFIER_SPEEDLOW_REDDISTANCE = 50;
    public static final double LOCATIONALERT_MODIFIER_SPEEDLOW_REDDISTANCE_NEW = 304.8;
    /**
     * Heading deltas per zone. In every band green has the tightest angle and red the widest.
     */
    static final int LOCATIONALERT_HEADING_DELTA_GREEN_LOWSPEED = 30;
    static final int LOCATIONALERT_HEADING_DELTA_ORANGE_LOWSPEED = 61;
    static final int LOCATIONALERT_HEADING_DELTA_RED_LOWSPEED = 90;

    public static final double LOCATIONALERT_MODIFIER_SPEEDMEDIUM_GREENDISTANCE = 500;
    public static final double LOCATIONALERT_MODIFIER_SPEEDMEDIUM_ORANGEDISTANCE = 200;
    public static final double LOCATIONALERT_MODIFIER_SPEEDMEDIUM_ORANGEDISTANCE_NEW = 609.6;
    public static final double LOCATIONALERT_MODIFIER_SPEEDMEDIUM_REDDISTANCE = 100;
    static final int LOCATIONALERT_HEADING_DELTA_GREEN_MEDIUMSPEED = 17;
    static final int LOCATIONALERT_HEADING_DELTA_ORANGE_MEDIUMSPEED = 32;
    static final int LOCATIONALERT_HEADING_DELTA_RED_MEDIUMSPEED = 64;

    public static final double LOCATIONALERT_MODIFIER_SPEEDHIGH_GREENDISTANCE = 1500;
    public static final double LOCATIONALERT_MODIFIER_SPEEDHIGH_ORANGEDISTANCE = 400;
    public static final double LOCATIONALERT_MODIFIER_SPEEDHIGH_REDDISTANCE = 150;
    public static final double LOCATIONALERT_MODIFIER_SPEEDHIGH_GREENDISTANCE_NEW = 1524;
    /**
     * These are the two speed thresholds named for the medium and high bands, and the high one is
     * the larger.
     */
    public static final double LOCATIONALERT_MODIFIER_SPEEDMEDIUM = 11.18;
    public static final double LOCATIONALERT_MODIFIER_SPEEDHIGH = 22.35;
    static final int LOCATIONALERT_HEADING_DELTA_GREEN_HIGHSPEED = 13;
    static final int LOCATIONALERT_HEADING_DELTA_ORANGE_HIGHSPEED = 23;
    static final int LOCATIONALERT_HEADING_DELTA_RED_HIGHSPEED = 66;
}
