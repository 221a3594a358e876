/*
 * Carries a status code and a message across a Parcel: writeToParcel writes the int and then the
 * string, and CREATOR reads them back in that same order to rebuild the object.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of a Play-services connection: a code and a message, written as an int and a string.
 */
public class ConnectionResult implements Parcelable {

    public final int statusCode;
    public final String message;

    public ConnectionResult(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(message);
    }

    public static final Creator<ConnectionResult> CREATOR = new Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so readInt runs before readString, which
            // matches the write order.
            return new ConnectionResult(in.readInt(), in.readString());
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };
}
