/*
 * Rebuilds a SignInConfiguration from a parcel of tagged fields. It reads fields up to the end
 * position that readHeader returns, keeps the consumer package name and the GoogleSignInOptions,
 * and skips every other field. newArray returns a typed SignInConfiguration array.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import app.parcel.ParcelHelper;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.readHeader(parcel);
        String consumerPackageName = null;
        GoogleSignInOptions googleSignInOptions = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of each field header pick the field: 2 is the package name and 5 the
            // options; a field absent from the parcel reaches the constructor as null.
            switch (header & 0xFFFF) {
                case 2: {
                    consumerPackageName = ParcelHelper.readString(parcel, header);
                    break;
                }
                case 5: {
                    googleSignInOptions = ParcelHelper.readParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                    break;
                }
                default: {
                    ParcelHelper.skipField(parcel, header);
                    break;
                }
            }
        }
        ParcelHelper.checkEnd(parcel, end);
        return new SignInConfiguration(consumerPackageName, googleSignInOptions);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInConfiguration[size];
    }
}
