/*
 * Splits a detector status byte into flags: bit 0 (0x01) means communicating and bit 1 (0x02)
 * means powered, and the raw byte is also kept.
 */
package com.dorneRa.model;

public class RadarStatus {
    public static byte DETECTOR_COMMUNICATING = 0x01;
    public static byte DETECTOR_POWERED = 0x02;

    public byte status;
    public boolean detectorCommunicating;
    public boolean detectorPowered;

    public RadarStatus(byte status) {
        this.status = status;
        this.detectorPowered = (status & DETECTOR_POWERED) == DETECTOR_POWERED;
        this.detectorCommunicating = (status & DETECTOR_COMMUNICATING) == DETECTOR_COMMUNICATING;
    }
}
