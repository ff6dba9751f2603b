package com.dorneRa.Helper;

import java.util.Arrays;

/**
 * Byte array helpers for detector messages.
 */
public class Utils {

    /**
     * A copy of data from index from to its end; empty when from is past the end.
     */
    public static byte[] copyByte(byte[] data, int from) {
        if (from >= data.length) {
            return new byte[0];
        }
        return Arrays.copyOfRange(data, from, data.length);
    }
}
