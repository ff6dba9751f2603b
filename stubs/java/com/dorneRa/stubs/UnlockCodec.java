/*
 * Stand-in for the detector's unlock library (native "escort-jni", not available): the
 * challenge/answer function of the Bluetooth unlock exchange, shared by the app side
 * (ShadowRadarAdapter) and a stand-in detector. A challenge and its answer are 10 bytes each,
 * every byte in 0x00-0x7F, so neither can hold the 0xF5 packet start sign.
 */
package com.dorneRa.stubs;

public final class UnlockCodec {
    public static final int LENGTH = 10;

    private UnlockCodec() {
    }

    /**
     * Challenge made from the 128 bits of a random UUID: the two halves are folded into one long
     * and cut into ten 7-bit pieces, piece i starting at bit 6 * i.
     */
    public static byte[] challenge(long leastSigBits, long mostSigBits) {
        long mix = leastSigBits ^ Long.rotateLeft(mostSigBits, 29);
        byte[] challenge = new byte[LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            challenge[i] = (byte) ((mix >>> (6 * i)) & 0x7F);
        }
        return challenge;
    }

    /**
     * Answer to the challenge held in the LENGTH bytes of packet from offset:
     * answer[i] = (5 * c[i] + c[(i + 3) % 10] + 7 * i + 0x2B) & 0x7F.
     */
    public static byte[] answer(byte[] packet, int offset) {
        byte[] answer = new byte[LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            int c = packet[offset + i] & 0x7F;
            int next = packet[offset + (i + 3) % LENGTH] & 0x7F;
            answer[i] = (byte) ((5 * c + next + 7 * i + 0x2B) & 0x7F);
        }
        return answer;
    }

    /**
     * True when the LENGTH bytes of packet from offset are the answer to challenge.
     */
    public static boolean isAnswer(byte[] challenge, byte[] packet, int offset) {
        if (challenge == null || packet == null || packet.length < offset + LENGTH) {
            return false;
        }
        byte[] expected = answer(challenge, 0);
        for (int i = 0; i < LENGTH; i++) {
            if (packet[offset + i] != expected[i]) {
                return false;
            }
        }
        return true;
    }
}
