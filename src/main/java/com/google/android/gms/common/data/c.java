/*
 * Creator for DataHolder in safeparcel form: column names under id 1, the CursorWindow array under
 * 2, the status code under 3, the metadata Bundle under 4 and the version code under 1000. Reading
 * goes through the fields until the declared end, builds the holder, and calls gp so that its
 * column index and row offsets are ready before anyone uses it.
 */
package com.google.android.gms.common.data;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class c implements Parcelable.Creator {
    static void a(DataHolder dataHolder, Parcel parcel, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.b.t(parcel, 20293);
        // When the columns are null, field 1 is left out and the reader sees null.
        if (dataHolder.ajZ != null) {
            // Field 1 is opened and closed around a plain writeStringArray instead of going
            // through a typed helper.
            int columnsStart = com.google.android.gms.common.internal.safeparcel.b.t(parcel, 1);
            parcel.writeStringArray(dataHolder.ajZ);
            com.google.android.gms.common.internal.safeparcel.b.u(parcel, columnsStart);
        }
        // The version code uses id 1000, which keeps it apart from the payload ids 1 to 4.
        com.google.android.gms.common.internal.safeparcel.b.c(parcel, 1000, dataHolder.CK);
        com.google.android.gms.common.internal.safeparcel.b.a(parcel, 2, dataHolder.akb, flags, false);
        com.google.android.gms.common.internal.safeparcel.b.c(parcel, 3, dataHolder.ahR);
        com.google.android.gms.common.internal.safeparcel.b.a(parcel, 4, dataHolder.akc, false);
        com.google.android.gms.common.internal.safeparcel.b.u(parcel, start);
    }

    public final DataHolder[] aw(int size) {
        return new DataHolder[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return B(parcel);
    }

    public final DataHolder B(Parcel parcel) {
        int statusCode = 0;
        int end = com.google.android.gms.common.internal.safeparcel.a.b(parcel);
        Bundle bundle = null;
        CursorWindow[] windows = null;
        String[] columns = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Only the low 16 bits of the header pick the field, so the ids 1 to 4 and 1000 match
            // what a writes.
            switch (65535 & header) {
                case 1:
                    columns = com.google.android.gms.common.internal.safeparcel.a.p(parcel, header);
                    break;
                case 2:
                    windows = com.google.android.gms.common.internal.safeparcel.a.b(parcel, header, CursorWindow.CREATOR);
                    break;
                case 3:
                    statusCode = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
                    break;
                case 4:
                    bundle = com.google.android.gms.common.internal.safeparcel.a.m(parcel, header);
                    break;
                case 1000:
                    versionCode = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
                    break;
                // Any unknown id is handed to a.b together with its header.
                default:
                    com.google.android.gms.common.internal.safeparcel.a.b(parcel, header);
                    break;
            }
        }
        // The position has to land exactly on end; otherwise the exception below is thrown.
        if (parcel.dataPosition() == end) {
            DataHolder dataHolder = new DataHolder(versionCode, columns, windows, statusCode, bundle);
            // Needed because the constructor does not build aka, akd or ake.
            dataHolder.gp();
            return dataHolder;
        }
        throw new com.google.android.gms.common.internal.safeparcel.a.a_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return aw(size);
    }
}
