/*
 * Turns a Parcelable into bytes and rebuilds one from such bytes through its Creator. Each call
 * takes its own pooled Parcel and recycles it in finally, even when writing or reading throws.
 */
package games.my.mrgs.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable to bytes and back.
 */
public final class MRGSParcelableUtil {
    private MRGSParcelableUtil() {}

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // Unmarshalling leaves the position at the end of the data; rewinding to 0 lets the
            // creator read from the start.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
