/*
 * Converts oe objects to and from safe-parcel form, using a string arB under id 1, an int arK
 * under id 2 and the version code CK under id 1000. cV collects these into the oe constructor, and
 * a writes them. createFromParcel and newArray only forward to cV and eR.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class bk implements Parcelable.Creator {
    public final oe cV(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String field1 = null;
        int versionCode = 0;
        // This stays 0 when id 2 is absent, so on reading, a missing field cannot be told apart
        // from a written 0.
        int field2 = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & readInt) {
                case 1:
                    field1 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 2:
                    field2 = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // The object is returned only if the loop consumed exactly up to end. Otherwise a
        // ParseException reports the overread.
        if (parcel.dataPosition() == end) {
            return new oe(versionCode, field1, field2);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder("Overread allowed size end=").append(end).toString(), parcel);
    }

    static void a(oe item, Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.t(parcel, 20293);
        // A null arB is left out because of the false argument, which cV reads back as a null
        // field1.
        SafeParcelWriter.writeString(parcel, 1, item.arB, false);
        SafeParcelWriter.writeInt(parcel, 1000, item.CK);
        SafeParcelWriter.writeInt(parcel, 2, item.arK);
        SafeParcelWriter.u(parcel, headerStart);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return cV(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return eR(size);
    }

    /**
     * Returns an array of the given size filled with nulls, as Parcelable.Creator needs for
     * unmarshalling arrays of oe.
     */
    public final oe[] eR(int size) {
        return new oe[size];
    }
}
