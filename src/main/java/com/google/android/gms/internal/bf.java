/*
 * Converts nu objects to and from Parcels. The fields are a list of oa items, a string, a boolean,
 * a list of oe items and a string list. They sit under ids 1, 2, 3, 4 and 6, with 1000 for the
 * version code. No id 5 is written or given a case, so an id 5 from another sender falls to the
 * default branch.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;

import java.util.ArrayList;

public final class bf
  implements Parcelable.Creator
{
  static void a(nu entryInfo, Parcel parcel, int flags)
  {
    int start = b.t(parcel, 20293);
    // The list written from aoP at id 1 is what cQ reads back into items.
    b.b(parcel, 1, entryInfo.aoP, false);
    b.c(parcel, 1000, entryInfo.CK);
    b.a(parcel, 2, entryInfo.aoT, false);
    b.a(parcel, 3, entryInfo.aoU);
    b.b(parcel, 4, entryInfo.aoV, false);
    b.a(parcel, 6, entryInfo.aoW, false);
    b.u(parcel, start);
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return cQ(parcel);
  }

  public final nu[] eM(int size)
  {
    return new nu[size];
  }

  @Override
  public final Object[] newArray(int size)
  {
    return eM(size);
  }

  public final nu cQ(Parcel parcel)
  {
    boolean flag = false;
    // Each list and the string stay null when their ids are absent; only the boolean has a
    // non-null default, false.
    ArrayList<String> strings = null;
    int end = a.b(parcel);
    ArrayList scoredLabels = null;
    String name = null;
    ArrayList items = null;
    int versionCode = 0;
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      switch (0xFFFF & header)
      {
      case 1:
        items = a.c(parcel, header, oa.CREATOR);
        break;
      case 2:
        name = a.k(parcel, header);
        break;
      case 3:
        flag = a.c(parcel, header);
        break;
      case 4:
        scoredLabels = a.c(parcel, header, oe.CREATOR);
        break;
      case 6:
        strings = a.q(parcel, header);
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
    // Arguments follow id order 1, 2, 3, 4, 6 after the version code.
    return new nu(versionCode, items, name, flag, scoredLabels, strings);
  }
}
