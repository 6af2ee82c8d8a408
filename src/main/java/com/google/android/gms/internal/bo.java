/*
 * Converts ov objects to and from safe-parcel form using eight field ids. Id 1 is the version
 * code, 2 is packageName, 3 and 4 are ints, 5, 6 and 8 are strings and 7 is a boolean. du reads
 * the ids in any order into local defaults and builds ov. a writes versionCode, packageName, arZ,
 * asa, asb, asc, asd and ase under the same ids.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class bo implements Parcelable.Creator {
    public final ov du(Parcel parcel) {
        String field8 = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int field4 = 0;
        int field3 = 0;
        String field6 = null;
        String field5 = null;
        // A parcel without id 7 yields true here, unlike every other field, which defaults to 0 or
        // null.
        boolean field7 = true;
        String packageName = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & readInt) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    packageName = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 3:
                    field3 = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 5:
                    field5 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 6:
                    field6 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 7:
                    field7 = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                case 8:
                    field8 = SafeParcelReader.createString(parcel, readInt);
                    break;
                default:
                    // Unknown ids are skipped by length, so the eight known fields are still read
                    // correctly.
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // The object is built only if the loop ended exactly on end. Going past it means a field
        // overran the object.
        if (parcel.dataPosition() == end) {
            // The constructor takes the values in id order, 1 to 8.
            return new ov(versionCode, packageName, field3, field4, field5, field6, field7, field8);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder("Overread allowed size end=").append(end).toString(), parcel);
    }

    static void a(ov item, Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.t(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, item.versionCode);
        // A null packageName, or a null string under ids 5, 6 or 8, is omitted because of the
        // false argument, and du then keeps null for it.
        SafeParcelWriter.writeString(parcel, 2, item.packageName, false);
        SafeParcelWriter.writeInt(parcel, 3, item.arZ);
        SafeParcelWriter.writeInt(parcel, 4, item.asa);
        SafeParcelWriter.writeString(parcel, 5, item.asb, false);
        SafeParcelWriter.writeString(parcel, 6, item.asc, false);
        // writeBoolean has no null case, so id 7 is always written, and its value always replaces
        // the true default on reading.
        SafeParcelWriter.writeBoolean(parcel, 7, item.asd);
        SafeParcelWriter.writeString(parcel, 8, item.ase, false);
        SafeParcelWriter.u(parcel, headerStart);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return du(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return fr(size);
    }

    public final ov[] fr(int size) {
        return new ov[size];
    }
}
