/*
 * Converts nd objects to and from Parcels as tagged fields. The static writer and cL use the same
 * ids: 1 for the uid int, 2 for the package name string and 1000 for the version code.
 * createFromParcel hands off to cL, and newArray hands off to eF.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;

public final class at
  implements Parcelable.Creator
{
  static void a(nd identity, Parcel parcel, int flags)
  {
    // The value returned by b.t is passed to b.u after the last field, so every field write must
    // sit between those two calls.
    int start = b.t(parcel, 20293);
    b.c(parcel, 1, identity.uid);
    b.c(parcel, 1000, identity.CK);
    b.a(parcel, 2, identity.packageName, false);
    b.u(parcel, start);
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return cL(parcel);
  }

  public final nd[] eF(int size)
  {
    return new nd[size];
  }

  @Override
  public final Object[] newArray(int size)
  {
    return eF(size);
  }

  public final nd cL(Parcel parcel)
  {
    int uid = 0;
    // Fields whose ids never appear in the Parcel keep the defaults set here, so a missing package
    // name decodes as null.
    int end = a.b(parcel);
    String packageName = null;
    int versionCode = 0;
    // Each header carries the field id in its low 16 bits.
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      switch (0xFFFF & header)
      {
      case 1:
        uid = a.e(parcel, header);
        break;
      case 2:
        packageName = a.k(parcel, header);
        break;
      case 1000:
        versionCode = a.e(parcel, header);
        break;
      default:
        a.b(parcel, header);
        break;
      }
    }
    // Stopping anywhere other than exactly at end throws a.a_2 with end in its message, so a
    // partly read nd is never returned.
    if (parcel.dataPosition() != end)
      throw new a.a_2("Overread allowed size end=" + end, parcel);
    return new nd(versionCode, uid, packageName);
  }
}
