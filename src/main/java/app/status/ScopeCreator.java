/*
 * Rebuilds a Scope from a Parcel written in the field-header format that ParcelHelper reads.
 * readHeader gives the end position, and the low 16 bits of each field header select the field: 1
 * is the version code, 2 the scope URI, and anything else is skipped. Fields that are missing stay
 * 0 or null, and checkEnd runs before the Scope is built.
 */
package app.status;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelHelper;

import com.google.android.gms.common.api.Scope;

public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.readHeader(parcel);
        String scopeUri = null;

        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (0xffff & header) {
                case 1:
                    versionCode = ParcelHelper.readInt(parcel, header);
                    break;
                case 2:
                    scopeUri = ParcelHelper.readString(parcel, header);
                    break;
                default:
                    ParcelHelper.skipField(parcel, header);
                    break;
            }
        }
        ParcelHelper.checkEnd(parcel, end);
        return new Scope(versionCode, scopeUri);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Scope[size];
    }
}
