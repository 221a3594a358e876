/*
 * Reads a Status field by field from a Parcel, using ParcelHelper to find where the object ends
 * and to read or skip each field.
 */
package app.status;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.ConnectionResult;
import app.parcel.ParcelHelper;

import com.google.android.gms.common.api.Status;

/**
 * Creator of Status.
 *
 * <p/>
 * <br/>
 * This Creator reads a Status from a Parcel.
 */
public final class StatusCreator implements Parcelable.Creator {
    /**
     * Reads a Status from a Parcel
     *
     * @see Parcelable.Creator#createFromParcel(Parcel)
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end marks where this object's data stops, and the loop reads until the parcel position
        // reaches it.
        int end = ParcelHelper.readHeader(parcel);
        int versionCode = 0;
        int statusCode = 0;
        String statusMessage = null;
        PendingIntent pendingIntent = null;
        ConnectionResult connectionResult = null;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Only the low 16 bits select the field; the full header goes to ParcelHelper to read
            // the value.
            switch (0xFFFF & header) {
                case 1:
                    statusCode = ParcelHelper.readInt(parcel, header);
                    break;
                case 2:
                    statusMessage = ParcelHelper.readString(parcel, header);
                    break;
                case 3:
                    pendingIntent = ParcelHelper.readParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    connectionResult = ParcelHelper.readParcelable(parcel, header, ConnectionResult.CREATOR);
                    break;
                // Field 1000 holds the version code, apart from the status fields numbered 1 to 4.
                case 1000:
                    versionCode = ParcelHelper.readInt(parcel, header);
                    break;
                // Unknown ids are skipped, so extra fields do not stop the read.
                default:
                    ParcelHelper.skipField(parcel, header);
                    break;
            }
        }
        // Fields absent from the parcel keep their defaults: code 0 and a null message, intent and
        // connection result.
        ParcelHelper.checkEnd(parcel, end);
        return new Status(versionCode, statusCode, statusMessage, pendingIntent, connectionResult);
    }

    /** Returns an array of the given size. */
    @Override
    public final Object[] newArray(int size) {
        return new Status[size];
    }
}
