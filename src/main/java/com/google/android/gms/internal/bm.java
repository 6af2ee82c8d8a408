/*
 * Converts oh objects to and from safe-parcel form: four strings under ids 1 to 4 (arM, arQ, arR
 * and arS) and the int versionCode under id 1000. cW loops over the tagged fields until it reaches
 * the object's end offset, then builds oh from what it found. a writes the same ids in its own
 * order, which the reader does not depend on.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class bm implements Parcelable.Creator {
    public final oh cW(Parcel parcel) {
        String field4 = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        String field3 = null;
        String field2 = null;
        // All four strings default to null, so an id that is missing from the parcel and a null
        // value that was omitted on writing read back the same.
        String field1 = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & readInt) {
                case 1:
                    field1 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 2:
                    field2 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 3:
                    field3 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 4:
                    field4 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, readInt);
                    break;
                default:
                    // An unrecognised id is skipped using the size in its header, leaving the
                    // known fields unaffected.
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Stopping exactly at end shows that every field stayed inside this object's bounds.
        if (parcel.dataPosition() == end) {
            return new oh(versionCode, field1, field2, field3, field4);
        }
        // The message carries end so the overrun can be located.
        throw new SafeParcelReader.ParseException(new StringBuilder("Overread allowed size end=").append(end).toString(), parcel);
    }

    static void a(oh item, Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.t(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 1, item.arM, false);
        // The version code is written second, under id 1000, and cW handles it whenever it
        // arrives.
        SafeParcelWriter.writeInt(parcel, 1000, item.versionCode);
        SafeParcelWriter.writeString(parcel, 2, item.arQ, false);
        SafeParcelWriter.writeString(parcel, 3, item.arR, false);
        SafeParcelWriter.writeString(parcel, 4, item.arS, false);
        SafeParcelWriter.u(parcel, headerStart);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return cW(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return eS(size);
    }

    public final oh[] eS(int size) {
        return new oh[size];
    }
}
