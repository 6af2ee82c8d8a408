/*
 * Converts ns objects to and from Parcels. Ids 1 and 2 hold ints, and id 3 holds a nested nu
 * written with the caller's flags and read with nu.CREATOR. Id 1000 holds the version code.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;

public final class be
  implements Parcelable.Creator
{
  static void a(ns entryRequest, Parcel parcel, int flags)
  {
    int start = b.t(parcel, 20293);
    b.c(parcel, 1, entryRequest.aoL);
    b.c(parcel, 1000, entryRequest.CK);
    b.c(parcel, 2, entryRequest.aoR);
    b.a(parcel, 3, entryRequest.aoS, flags, false);
    b.u(parcel, start);
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return cP(parcel);
  }

  public final ns[] eL(int size)
  {
    return new ns[size];
  }

  @Override
  public final Object[] newArray(int size)
  {
    return eL(size);
  }

  public final ns cP(Parcel parcel)
  {
    int mode = 0;
    int end = a.b(parcel);
    // Id 2 defaults to -1 while id 1 defaults to 0, so a Parcel lacking id 2 yields -1 rather than
    // zero.
    int type = -1;
    // Without id 3, ns is built with a null nested entry.
    nu entryInfo = null;
    int versionCode = 0;
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      switch (0xFFFF & header)
      {
      case 1:
        mode = a.e(parcel, header);
        break;
      case 2:
        type = a.e(parcel, header);
        break;
      case 3:
        entryInfo = a.a(parcel, header, nu.CREATOR);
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
    // Constructor order is version, id 1, id 2, id 3, not the write order 1, 1000, 2, 3.
    return new ns(versionCode, mode, type, entryInfo);
  }
}
