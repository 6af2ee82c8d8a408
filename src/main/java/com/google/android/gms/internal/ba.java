/*
 * Converts nl objects to and from Parcels. An nl holds a LocationRequest, three booleans, a list
 * of nd entries and a tag. The writer and cM agree on ids 1 to 6 plus 1000 for the version code.
 * Any field missing from the Parcel keeps the default set in cM.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

public final class ba
  implements Parcelable.Creator
{
  static void a(nl internalRequest, Parcel parcel, int flags)
  {
    int start = b.t(parcel, 20293);
    // Only the nested LocationRequest is passed the caller's flags; the other fields are plain
    // values or lists.
    b.a(parcel, 1, internalRequest.aoA, flags, false);
    b.c(parcel, 1000, internalRequest.CK);
    b.a(parcel, 2, internalRequest.aoB);
    b.a(parcel, 3, internalRequest.aoC);
    b.a(parcel, 4, internalRequest.aoD);
    b.b(parcel, 5, internalRequest.aoE, false);
    b.a(parcel, 6, internalRequest.mTag, false);
    b.u(parcel, start);
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return cM(parcel);
  }

  public final nl[] eG(int size)
  {
    return new nl[size];
  }

  @Override
  public final Object[] newArray(int size)
  {
    return eG(size);
  }

  public final nl cM(Parcel parcel)
  {
    String tag = null;
    // Defaults differ by id: id 2 starts false while ids 3 and 4 start true, so a Parcel without
    // id 3 or 4 decodes that flag as true.
    boolean flag4 = true;
    boolean flag2 = false;
    int end = a.b(parcel);
    // Without id 5, clients is the shared nl.aoz object rather than a newly read list.
    List clients = nl.aoz;
    boolean flag3 = true;
    LocationRequest request = null;
    int versionCode = 0;
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      switch (0xFFFF & header)
      {
      case 1:
        request = a.a(parcel, header, LocationRequest.CREATOR);
        break;
      case 2:
        flag2 = a.c(parcel, header);
        break;
      case 3:
        flag3 = a.c(parcel, header);
        break;
      case 4:
        flag4 = a.c(parcel, header);
        break;
      case 5:
        clients = a.c(parcel, header, nd.CREATOR);
        break;
      case 6:
        tag = a.k(parcel, header);
        break;
      case 1000:
        versionCode = a.e(parcel, header);
        break;
      default:
        a.b(parcel, header);
        break;
      }
    }
    if (parcel.dataPosition() != end)
      throw new a.a_2("Overread allowed size end=" + end, parcel);
    // Constructor order is version, then ids 1 to 6, which differs from the write order because
    // 1000 is written second.
    return new nl(versionCode, request, flag2, flag3, flag4, clients, tag);
  }
}
