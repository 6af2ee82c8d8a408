/*
 * Converts ny objects to and from safe-parcel form. cS gathers the tagged fields into the four
 * constructor arguments, and a writes them. The version code travels under id 1000, a nested nu
 * under id 2, a long under id 3 and an int under id 4, so both methods must agree on these ids.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class bh implements Parcelable.Creator {
    public final ny cS(Parcel parcel) {
        int versionCode = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        nu entryInfo = null;
        // If ids 3 or 4 are absent, these are the values the object gets: the long starts at
        // ny.apb and the int at 102, not at zero.
        long field3 = ny.apb;
        int field4 = 102;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & readInt) {
                case 2:
                    // createParcelable hands the bytes of id 2 to nu.CREATOR. If id 2 is absent,
                    // entryInfo stays null.
                    entryInfo = SafeParcelReader.createParcelable(parcel, readInt, nu.CREATOR);
                    break;
                case 3:
                    field3 = SafeParcelReader.readLong(parcel, readInt);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Building the object requires the read to end exactly at end. Overrunning it means a
        // field length was wrong, and the throw below reports end.
        if (parcel.dataPosition() == end) {
            return new ny(versionCode, entryInfo, field3, field4);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder("Overread allowed size end=").append(end).toString(), parcel);
    }

    static void a(ny item, Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.t(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1000, item.CK);
        // flags is passed on, so apc is written with the same Parcelable flags as its parent.
        // Because of the final false, a null apc is left out, and cS then reads it back as null.
        SafeParcelWriter.writeParcelable(parcel, 2, item.apc, flags, false);
        SafeParcelWriter.writeLong(parcel, 3, item.apd);
        SafeParcelWriter.writeInt(parcel, 4, item.jW);
        SafeParcelWriter.u(parcel, headerStart);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return cS(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return eO(size);
    }

    public final ny[] eO(int size) {
        return new ny[size];
    }
}
