package app.status;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelHelper;

import com.google.android.gms.common.api.Scope;

public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The header gives the end position of this object's data; tagged fields are read until
        // the parcel reaches it.
        int dataPosition = ParcelHelper.readHeader(parcel);
        String stringContentUri = null;

        int i = 0;
        while (parcel.dataPosition() < dataPosition) {
            int fieldId = parcel.readInt();
            // The low 16 bits of a field header are the field id. Unknown ids are skipped, so
            // fields added by a newer writer do not break reading.
            switch (0xffff & fieldId) {
                case 1:
                    i = ParcelHelper.readInt(parcel, fieldId);
                    break;
                case 2:
                    stringContentUri = ParcelHelper.readString(parcel, fieldId);
                    break;
                default:
                    ParcelHelper.skipField(parcel, fieldId);
                    break;
            }
        }
        ParcelHelper.checkEnd(parcel, dataPosition);
        return new Scope(i, stringContentUri);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Scope[size];
    }
}
