/*
 * Writes and reads the Parcelable a in safeparcel form: a version code under id 1, a file
 * descriptor under id 2 and an int under id 3. The reader starts each field at its default and
 * fills in whatever ids it meets.
 */
package com.google.android.gms.common.data;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

public final class b implements Parcelable.Creator {
    static void a(a holder, Parcel out, int flags) {
        // The position returned by t is passed to u once all fields are written, which closes the
        // object.
        int start = com.google.android.gms.common.internal.safeparcel.b.t(out, 20293);
        com.google.android.gms.common.internal.safeparcel.b.c(out, 1, holder.CK);
        com.google.android.gms.common.internal.safeparcel.b.a(out, 2, holder.akn, flags, false);
        com.google.android.gms.common.internal.safeparcel.b.c(out, 3, holder.ako);
        com.google.android.gms.common.internal.safeparcel.b.u(out, start);
    }

    public final a A(Parcel source) {
        int end = com.google.android.gms.common.internal.safeparcel.a.b(source);
        int rowIndex = 0;
        ParcelFileDescriptor parcelFileDescriptor = null;
        int versionCode = 0;
        while (source.dataPosition() < end) {
            int header = source.readInt();
            // The field id is the low 16 bits of the header; for example, 0x00040003 & 0xFFFF = 3
            // selects rowIndex.
            switch (65535 & header) {
                case 1:
                    versionCode = com.google.android.gms.common.internal.safeparcel.a.e(source, header);
                    break;
                case 2:
                    parcelFileDescriptor = com.google.android.gms.common.internal.safeparcel.a.a(source, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 3:
                    rowIndex = com.google.android.gms.common.internal.safeparcel.a.e(source, header);
                    break;
                // Any other id goes to a.b with its header instead of filling a field.
                default:
                    com.google.android.gms.common.internal.safeparcel.a.b(source, header);
                    break;
            }
        }
        // Fields that were absent keep their defaults, 0 or null.
        if (source.dataPosition() == end) {
            return new a(versionCode, parcelFileDescriptor, rowIndex);
        }
        // Reached when reading moved past the declared end.
        throw new com.google.android.gms.common.internal.safeparcel.a.a_2("Overread allowed size end=" + end, source);
    }

    public final a[] ar(int size) {
        return new a[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return A(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return ar(size);
    }
}
