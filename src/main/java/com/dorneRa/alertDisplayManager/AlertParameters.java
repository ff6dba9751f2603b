/*
 * Plain holders for alert data, as three non-static inner classes. Because they are inner classes,
 * each instance needs an enclosing AlertParameters object and is created as outer.new
 * LBAAlertParameters(...). The LBA and radar holders carry position, state and timing for one
 * alert and can be zeroed in place by resetAll for reuse. CombineAlertParameters pairs LBA type
 * fields with a radar type and strength and is only ever set through its constructor.
 */
package com.dorneRa.alertDisplayManager;

public class AlertParameters {


    /**
     * All fields are public and mutable, so callers may read or change them directly after
     * construction.
     */
    public class LBAAlertParameters {
        public int threatType;
        public int threatQualifier1;
        public int threatQualifier2;
        public int threatID;
        public int zone;
        public double latitude;
        public double longitude;
        public int alertState;
        public long threattime;
        public int threatage;

        public LBAAlertParameters(int threatType, int threatQualifier1, int threatQualifier2,
                                  int threatID, int zone, double latitude, double longitude, int alertState, long threattime, int threatage) {
            this.threatType = threatType;
            this.threatQualifier1 = threatQualifier1;
            this.threatQualifier2 = threatQualifier2;
            this.threatID = threatID;
            this.zone = zone;
            this.latitude = latitude;
            this.longitude = longitude;
            this.alertState = alertState;
            this.threattime = threattime;
            this.threatage = threatage;

        }


        /**
         * Package-private, so only classes in this package can reuse an instance this way; every
         * field goes back to 0 or 0.0.
         */
        void resetAll() {
            threatType = 0;
            threatQualifier1 = 0;
            threatQualifier2 = 0;
            threatID = 0;
            zone = 0;
            latitude = 0.0;
            longitude = 0.0;
            alertState = 0;
            threattime = 0;
            threatage = 0;

        }

    }


    /**
     * Holds one radar alert. Its frequency is optional and is filled only by the longer
     * constructor.
     */
    public class RadarAlertParameters {
        /**
         * Starts at 0 and stays 0 when the nine-argument constructor is used.
         */
        public float alertFrequency = 0;
        public int alertType;
        public int alertStrength;
        public int alertState;
        public boolean minimized;
        public boolean lockedout;
        public double latitude;
        public double longitude;
        public int alertdirection;

        public boolean reported;

        public RadarAlertParameters(int alertType, int alertStrength, int alertState,
                                    boolean minimized, boolean lockedout, double latitude, double longitude,
                                    int alertdirection, boolean reported) {
            this.alertType = alertType;
            this.alertStrength = alertStrength;
            this.alertState = alertState;
            this.minimized = minimized;
            this.lockedout = lockedout;
            this.latitude = latitude;
            this.longitude = longitude;
            this.alertdirection = alertdirection;
            this.reported = reported;
        }

        /**
         * Must call the nine-argument constructor first, as Java requires, and only then set
         * alertFrequency, which that constructor leaves at 0.
         */
        RadarAlertParameters(int alertType, int alertStrength, float alertFrequency,
                             int alertState, boolean minimized, boolean lockedout, double latitude,
                             double longitude, int alertdirection, boolean reported) {

            this(alertType, alertStrength, alertState, minimized, lockedout, latitude,
                    longitude, alertdirection, reported);
            this.alertFrequency = alertFrequency;

        }

        /**
         * Zeroes or clears every field except alertFrequency, which keeps its last value across a
         * reset.
         */
        void resetAll() {
            alertType = 0;
            alertStrength = 0;
            alertState = 0;
            minimized = false;
            lockedout = false;
            latitude = 0.0;
            longitude = 0.0;
            alertdirection = 0;
            reported = false;
        }
    }

    /**
     * Fields are package-private and there is no reset, so values change only through direct field
     * writes from this package.
     */
    public class CombineAlertParameters {

        int LBAAlertType;
        int LBAAlertQualifier1;
        int LBAAlertQualifier2;
        int LBAAlertTypeZone;

        int RadarAlertType;
        int RadarAlertSignalStrength;


        CombineAlertParameters(int LBAAlertType, int LBAAlertQualifier1,
                               int LBAAlertQualifier2, int LBAAlertTypeZone, int RadarAlertType,
                               int RadarAlertSignalStrength) {

            this.LBAAlertType = LBAAlertType;
            this.LBAAlertQualifier1 = LBAAlertQualifier1;
            this.LBAAlertQualifier2 = LBAAlertQualifier2;
            this.LBAAlertTypeZone = LBAAlertTypeZone;
            this.RadarAlertType = RadarAlertType;
            this.RadarAlertSignalStrength = RadarAlertSignalStrength;

        }
    }
}
