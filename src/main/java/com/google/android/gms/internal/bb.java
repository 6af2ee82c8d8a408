/*
 * Converts nn objects to and from Parcels: a string, a long, a short, two doubles, a float and
 * three ints under ids 1 to 9, with the version at 1000. cN reads the same ids back. A missing id
 * 9 becomes -1, while every other missing number decodes as zero.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;

public final class bb
  implements Parcelable.Creator
{
  static void a(nn geofence, Parcel parcel, int flags)
  {
    int start = b.t(parcel, 20293);
    b.a(parcel, 1, geofence.aoF, false);
    b.c(parcel, 1000, geofence.CK);
    b.a(parcel, 2, geofence.aoG);
    short transitions = geofence.aoH;
    // The short is written as a 4-byte int field.
    b.b(parcel, 3, 4);
    // writeInt widens the short with sign extension, so a short of -2 is stored as the int -2.
    parcel.writeInt(transitions);
    b.a(parcel, 4, geofence.aoI);
    b.a(parcel, 5, geofence.aoJ);
    b.a(parcel, 6, geofence.aoK);
    b.c(parcel, 7, geofence.aoL);
    b.c(parcel, 8, geofence.aoM);
    b.c(parcel, 9, geofence.aoN);
    b.u(parcel, start);
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return cN(parcel);
  }

  public final nn[] eJ(int size)
  {
    return new nn[size];
  }

  @Override
  public final Object[] newArray(int size)
  {
    return eJ(size);
  }

  public final nn cN(Parcel parcel)
  {
    int end = a.b(parcel);
    int versionCode = 0;
    String requestId = null;
    int loiteringDelay = 0;
    short transitions = 0;
    double latitude = 0.0D;
    double longitude = 0.0D;
    float radius = 0.0F;
    long expiration = 0L;
    int notificationResponsiveness = 0;
    // -1 marks an absent id 9; this is the only numeric default here that is not zero.
    int initialTrigger = -1;
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      switch (0xFFFF & header)
      {
      case 1:
        requestId = a.k(parcel, header);
        break;
      case 2:
        expiration = a.f(parcel, header);
        break;
      case 3:
        a.a(parcel, header, 4);
        // The cast keeps only the low 16 bits: -2 round-trips unchanged, but an int such as 65537
        // from another sender would decode as 1.
        transitions = (short)parcel.readInt();
        break;
      case 4:
        latitude = a.i(parcel, header);
        break;
      case 5:
        longitude = a.i(parcel, header);
        break;
      case 6:
        radius = a.h(parcel, header);
        break;
      case 7:
        loiteringDelay = a.e(parcel, header);
        break;
      case 8:
        notificationResponsiveness = a.e(parcel, header);
        break;
      case 9:
        initialTrigger = a.e(parcel, header);
        break;
      case 1000:
        versionCode = a.e(parcel, header);
        break;
      default:
        a.b(parcel, header);
        break;
      }
    }
    // An overread throws a.a_2 instead of returning a partly filled nn.
    if (parcel.dataPosition() != end)
      throw new a.a_2("Overread allowed size end=" + end, parcel);
    return new nn(versionCode, requestId, loiteringDelay, transitions, latitude, longitude, radius, expiration, notificationResponsiveness, initialTrigger);
  }
}
