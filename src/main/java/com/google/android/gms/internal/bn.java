/*
 * Converts or objects to and from safe-parcel form: the version code under id 1, a long under id
 * 2, a string under id 3, a byte array under id 4 and a Bundle under id 5. dt decodes these into
 * the or constructor, and a encodes versionCode, arT, tag, arU and arY under the same ids. Here
 * the version code sits under id 1 rather than 1000, so the ids cannot be copied from the other
 * creators.
 */
package com.google.android.gms.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class bn implements Parcelable.Creator {
    public final or dt(Parcel parcel) {
        String tag = null;
        Bundle bundle = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        // This stays 0 when id 2 is missing from the parcel.
        long field2 = 0;
        byte[] bytes = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & readInt) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    field2 = SafeParcelReader.readLong(parcel, readInt);
                    break;
                case 3:
                    tag = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 4:
                    // createByteArray reads the byte array stored under id 4, and bytes stays null
                    // when that id is absent.
                    bytes = SafeParcelReader.createByteArray(parcel, readInt);
                    break;
                case 5:
                    // Reads the Bundle stored under id 5. If the id is absent, bundle stays null.
                    bundle = SafeParcelReader.createBundle(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Only a read that ends exactly at end yields an object. Going past it raises
        // ParseException.
        if (parcel.dataPosition() == end) {
            // The arguments follow the constructor's order, which here matches id order 1 to 5.
            return new or(versionCode, field2, tag, bytes, bundle);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder("Overread allowed size end=").append(end).toString(), parcel);
    }

    static void a(or item, Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.t(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, item.versionCode);
        SafeParcelWriter.writeLong(parcel, 2, item.arT);
        SafeParcelWriter.writeString(parcel, 3, item.tag, false);
        // Because of the false argument, a null arU or arY is not written at all, and dt then
        // keeps null for it.
        SafeParcelWriter.writeByteArray(parcel, 4, item.arU, false);
        SafeParcelWriter.writeBundle(parcel, 5, item.arY, false);
        SafeParcelWriter.u(parcel, headerStart);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return dt(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return fq(size);
    }

    public final or[] fq(int size) {
        return new or[size];
    }
}
