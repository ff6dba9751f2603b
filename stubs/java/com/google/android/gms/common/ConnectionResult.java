/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): the outcome
 * of a connection to Play services.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
