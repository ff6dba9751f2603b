/*
 * Stand-in for the detector's unlock library (native "escort-jni", not available): a Robolectric
 * shadow of RadarAdapter's three native methods, computing the unlock exchange with UnlockCodec.
 * Register it for every run with shadows=com.dorneRa.stubs.ShadowRadarAdapter in
 * robolectric.properties.
 */
package com.dorneRa.stubs;

import com.dorneRa.bluetooth.RadarAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RadarAdapter.class)
public class ShadowRadarAdapter {
    // last challenge sent to the detector, checked against its unlock response
    private static byte[] lastChallenge = null;

    /**
     * New challenge for the unlock request packet (0xF5, 11, 0xA1, 10 bytes).
     */
    @Implementation
    protected byte[] jnibluetoothProtocolUnlockRequest(long leastSigBits, long mostSigBits,
            boolean isBle) {
        byte[] challenge = UnlockCodec.challenge(leastSigBits, mostSigBits);
        synchronized (ShadowRadarAdapter.class) {
            lastChallenge = challenge.clone();
        }
        return challenge;
    }

    /**
     * Answer to the detector's unlock request; resIn is its packet, the challenge being its last
     * ten bytes.
     */
    @Implementation
    protected byte[] jnibluetoothProtocolUnlockResponse(byte[] resIn, boolean isBle) {
        if (resIn == null || resIn.length < UnlockCodec.LENGTH) {
            return new byte[UnlockCodec.LENGTH];
        }
        return UnlockCodec.answer(resIn, resIn.length - UnlockCodec.LENGTH);
    }

    /**
     * True when the detector's unlock response packet ends with the answer to the last challenge.
     */
    @Implementation
    protected boolean jniparseUnlockResponse(byte[] msg, boolean isBle) {
        if (msg == null || msg.length < UnlockCodec.LENGTH) {
            return false;
        }
        synchronized (ShadowRadarAdapter.class) {
            return UnlockCodec.isAnswer(lastChallenge, msg, msg.length - UnlockCodec.LENGTH);
        }
    }
}
