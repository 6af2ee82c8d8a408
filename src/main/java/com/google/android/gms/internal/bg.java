/*
 * Converts nw objects to and from Android's safe-parcel format. cR reads the tagged fields of an
 * incoming parcel into the nw constructor, and a writes the same ids back out: id 1 holds the int
 * CK, and ids 2 to 4 hold the strings aoZ, mTag and apa. Both methods must keep these ids in step.
 * createFromParcel and newArray are the Parcelable.Creator entry points and only delegate.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class bg implements Parcelable.Creator {
    public final nw cR(Parcel parcel) {
        String field4 = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        String tag = null;
        String field2 = null;
        // Fields may arrive in any order and any may be missing, so a missing field keeps its
        // initial null or 0.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & readInt) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    field2 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 3:
                    tag = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 4:
                    field4 = SafeParcelReader.createString(parcel, readInt);
                    break;
                default:
                    // Ids this reader does not know are skipped by their own length, so a parcel
                    // that carries extra fields still parses.
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // The read must land exactly on end for the object to be built. If it stops past end, a
        // field's length overran the object, and ParseException is thrown with end in its message.
        if (parcel.dataPosition() == end) {
            return new nw(versionCode, field2, tag, field4);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder("Overread allowed size end=").append(end).toString(), parcel);
    }

    static void a(nw item, Parcel parcel, int flags) {
        // The value t returns is handed to u only after all four fields are written, so every
        // field write must stay between these two calls.
        int headerStart = SafeParcelWriter.t(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, item.CK);
        // With the final argument false, a null string is left out entirely, and cR then keeps its
        // default null for id 2.
        SafeParcelWriter.writeString(parcel, 2, item.aoZ, false);
        SafeParcelWriter.writeString(parcel, 3, item.mTag, false);
        SafeParcelWriter.writeString(parcel, 4, item.apa, false);
        SafeParcelWriter.u(parcel, headerStart);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return cR(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return eN(size);
    }

    public final nw[] eN(int size) {
        return new nw[size];
    }
}
