/*
 * Creator for WebImage in safeparcel form: a version code under id 1, the URI under id 2, li under
 * id 3 and lj under id 4. The reader maps ids 3 and 4 to width and height and passes them to the
 * WebImage constructor in that order, so the writer and reader must keep those ids paired.
 */
package com.google.android.gms.common.images;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class b implements Parcelable.Creator {
    static void a(WebImage webImage, Parcel parcel, int flags) {
        // The position returned by t goes to u once the fields are written, which closes the
        // object.
        int start = com.google.android.gms.common.internal.safeparcel.b.t(parcel, 20293);
        com.google.android.gms.common.internal.safeparcel.b.c(parcel, 1, webImage.CK);
        com.google.android.gms.common.internal.safeparcel.b.a(parcel, 2, webImage.akF, flags, false);
        com.google.android.gms.common.internal.safeparcel.b.c(parcel, 3, webImage.li);
        com.google.android.gms.common.internal.safeparcel.b.c(parcel, 4, webImage.lj);
        com.google.android.gms.common.internal.safeparcel.b.u(parcel, start);
    }

    public final WebImage C(Parcel parcel) {
        int end = com.google.android.gms.common.internal.safeparcel.a.b(parcel);
        Uri uri = null;
        int height = 0;
        int width = 0;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header select the field; for example, a header whose low half
            // is 4 sets height.
            switch (65535 & header) {
                case 1:
                    versionCode = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
                    break;
                case 2:
                    uri = com.google.android.gms.common.internal.safeparcel.a.a(parcel, header, Uri.CREATOR);
                    break;
                case 3:
                    width = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
                    break;
                case 4:
                    height = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
                    break;
                // Any id not in 1 to 4 is passed to a.b with its header.
                default:
                    com.google.android.gms.common.internal.safeparcel.a.b(parcel, header);
                    break;
            }
        }
        // Absent fields keep their defaults: version, width and height 0, and uri null.
        if (parcel.dataPosition() == end) {
            return new WebImage(versionCode, uri, width, height);
        }
        // Thrown when reading ends past the declared end.
        throw new com.google.android.gms.common.internal.safeparcel.a.a_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return C(parcel);
    }

    /**
     * Used by newArray to make a typed array of the requested length.
     */
    public final WebImage[] aA(int size) {
        return new WebImage[size];
    }

    @Override
    public final Object[] newArray(int size) {
        return aA(size);
    }
}
