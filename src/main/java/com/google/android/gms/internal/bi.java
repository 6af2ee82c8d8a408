/*
 * Converts oa objects to and from safe-parcel form. a writes the string arB under id 1 and the
 * version code CK under id 1000. cT reads them back into the oa constructor, and the Creator
 * methods forward to cT and eP.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class bi implements Parcelable.Creator {
    public final oa cT(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        String field1 = null;
        // Because the switch is keyed on the id, the writer's order (id 1 first, then 1000) does
        // not have to match any reading order.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & readInt) {
                case 1:
                    field1 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, readInt);
                    break;
                default:
                    // Unknown ids are passed over by their encoded length rather than rejected.
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // If reading ended past end, a field's size was inconsistent with the object header, so no
        // oa is built.
        if (parcel.dataPosition() == end) {
            return new oa(versionCode, field1);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder("Overread allowed size end=").append(end).toString(), parcel);
    }

    static void a(oa item, Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.t(parcel, 20293);
        // A null arB is omitted because the last argument is false, and cT then leaves field1
        // null.
        SafeParcelWriter.writeString(parcel, 1, item.arB, false);
        SafeParcelWriter.writeInt(parcel, 1000, item.CK);
        SafeParcelWriter.u(parcel, headerStart);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return cT(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return eP(size);
    }

    public final oa[] eP(int size) {
        return new oa[size];
    }
}
