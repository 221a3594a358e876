package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the tagged Parcel layout of the status and sign-in objects. Each field starts with an int
 * header: the field id in the low 16 bits, the size in the high 16 bits, or 0xFFFF there and the
 * size in the next int. An object starts with a header of id 0x4F45 whose size runs to its end.
 */
public class ParcelHelper {

    public static final int OBJECT_HEADER = 0x4F45;

    public static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : (header >>> 16);
    }

    /** Reads the object header and returns the position where the object's fields end. */
    public static int readHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if ((header & 0xFFFF) != OBJECT_HEADER)
            throw new IllegalArgumentException("Expected object header. Got 0x" + Integer.toHexString(header));
        if (size < 0 || start + size > parcel.dataSize())
            throw new IllegalArgumentException("Size read is invalid start=" + start + " end=" + (start + size));
        return start + size;
    }

    public static int readInt(Parcel parcel, int header) {
        if (readSize(parcel, header) != 4)
            throw new IllegalArgumentException("Expected an int field of size 4");
        return parcel.readInt();
    }

    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) return null;
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) return null;
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void checkEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end)
            throw new IllegalArgumentException("Overread allowed size end=" + end);
    }
}
