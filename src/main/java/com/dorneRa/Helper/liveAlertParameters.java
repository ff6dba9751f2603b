package com.dorneRa.Helper;

/**
 * The server's answer to the last live threat report: the threat ID it was given (0 while
 * unknown), its type, qualifiers and position, and whether the report failed.
 */
public class liveAlertParameters {
    public static int threatID = 0;
    public static int threat_type = 0;
    public static int threat_Q1 = 0;
    public static int threat_Q2 = 0;
    public static double threatLat = 0;
    public static double threatLng = 0;
    public static boolean error = false;

    public liveAlertParameters() {
    }

    /**
     * Forgets the last report.
     */
    public static void resetparams() {
        threatID = 0;
        threat_type = 0;
        threat_Q1 = 0;
        threat_Q2 = 0;
        threatLat = 0;
        threatLng = 0;
        error = false;
    }
}
