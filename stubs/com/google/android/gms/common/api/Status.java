// Stand-in for Play services' Status (a sign-in service is not rebuilt here): the members that
// app.status touches, holding what it is given.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.os.Parcelable;

public final class Status {

    private final int versionCode;
    private final int statusCode;
    private final String statusMessage;
    private final PendingIntent pendingIntent;
    private final Parcelable connectionResult;

    public Status(int versionCode, int statusCode, String statusMessage, PendingIntent pendingIntent, Parcelable connectionResult) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.pendingIntent = pendingIntent;
        this.connectionResult = connectionResult;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public PendingIntent getResolution() {
        return pendingIntent;
    }

    public Parcelable getConnectionResult() {
        return connectionResult;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
