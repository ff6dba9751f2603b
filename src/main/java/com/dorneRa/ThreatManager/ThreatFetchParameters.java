package com.dorneRa.ThreatManager;

/**
 * Holds the parameters of a threat fetch.
 */
public class ThreatFetchParameters {

    /**
     * Starts at density 0, where the area step would be a division by zero, so it must be set
     * before use.
     */
    GridCoordinate tempGridCoordinate = new GridCoordinate();
    boolean includeThreats = false;
}
