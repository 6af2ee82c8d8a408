/*
 * Converts nq objects to and from Parcels: a boolean at id 1, a list of oa items at id 2 and the
 * version code at id 1000. cO restores what the static writer emits.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;

import java.util.ArrayList;

public final class bd
  implements Parcelable.Creator
{
  static void a(nq labelSet, Parcel parcel, int flags)
  {
    int start = b.t(parcel, 20293);
    b.a(parcel, 1, labelSet.aoO);
    b.c(parcel, 1000, labelSet.CK);
    b.b(parcel, 2, labelSet.aoP, false);
    b.u(parcel, start);
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return cO(parcel);
  }

  public final nq[] eK(int size)
  {
    return new nq[size];
  }

  @Override
  public final Object[] newArray(int size)
  {
    return eK(size);
  }

  public final nq cO(Parcel parcel)
  {
    boolean enabled = false;
    int end = a.b(parcel);
    // With no id 2 in the Parcel, items stays null rather than empty, and nq receives that null.
    ArrayList items = null;
    int versionCode = 0;
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      switch (0xFFFF & header)
      {
      case 1:
        enabled = a.c(parcel, header);
        break;
      case 2:
        items = a.c(parcel, header, oa.CREATOR);
        break;
      case 1000:
        versionCode = a.e(parcel, header);
        break;
      default:
        a.b(parcel, header);
        break;
      }
    }
    // Ending anywhere but exactly at end throws a.a_2, so a malformed nq is never returned.
    if (parcel.dataPosition() != end)
      throw new a.a_2("Overread allowed size end=" + end, parcel);
    return new nq(versionCode, enabled, items);
  }
}
