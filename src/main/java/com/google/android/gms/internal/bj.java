/*
 * Builds oc objects from safe-parcel data and writes them back. cU fills seven constructor
 * arguments. The version code comes from id 1000, strings from ids 1, 3, 5 and 6, a LatLng from id
 * 2 and a list from id 4. a writes mName, arC, arD, arE, arF and arG under those same ids, plus CK
 * under 1000. Adding or renumbering a field therefore needs a matching change in both methods.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class bj implements Parcelable.Creator {
    public final oc cU(Parcel parcel) {
        String field6 = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        String field5 = null;
        ArrayList arrayList = null;
        String field3 = null;
        LatLng latLng = null;
        String name = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & readInt) {
                case 1:
                    name = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 2:
                    // LatLng.CREATOR decodes the nested location under id 2, and latLng stays null
                    // when that id is missing.
                    latLng = SafeParcelReader.createParcelable(parcel, readInt, LatLng.CREATOR);
                    break;
                case 3:
                    field3 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 4:
                    // createTypedList builds an ArrayList for id 4, decoding each element with
                    // oa.CREATOR. When id 4 is absent, the list stays null rather than empty.
                    arrayList = SafeParcelReader.createTypedList(parcel, readInt, oa.CREATOR);
                    break;
                case 5:
                    field5 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 6:
                    field6 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, readInt);
                    break;
                default:
                    // Skipping by length keeps parsing aligned even when the parcel carries ids
                    // beyond 6 or 1000.
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        if (parcel.dataPosition() == end) {
            // The arguments follow the constructor's order, not the id order: versionCode first,
            // then the values of ids 1 through 6.
            return new oc(versionCode, name, latLng, field3, arrayList, field5, field6);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder("Overread allowed size end=").append(end).toString(), parcel);
    }

    static void a(oc item, Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.t(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 1, item.mName, false);
        SafeParcelWriter.writeInt(parcel, 1000, item.CK);
        // flags is forwarded so that the nested arC is written with the parent's Parcelable flags.
        SafeParcelWriter.writeParcelable(parcel, 2, item.arC, flags, false);
        SafeParcelWriter.writeString(parcel, 3, item.arD, false);
        // With false as the last argument, a null arE is not written, and cU then reads it back as
        // a null list.
        SafeParcelWriter.writeTypedList(parcel, 4, item.arE, false);
        SafeParcelWriter.writeString(parcel, 5, item.arF, false);
        SafeParcelWriter.writeString(parcel, 6, item.arG, false);
        SafeParcelWriter.u(parcel, headerStart);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return cU(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return eQ(size);
    }

    public final oc[] eQ(int size) {
        return new oc[size];
    }
}
