/*
 * Reads and writes Status objects as numbered fields between a recorded start and end. Writing
 * puts the code in field 1, the version in field 1000, the message in field 2 and the
 * PendingIntent in field 3, bracketed by calls to b.t and b.u. Reading loops over field headers
 * until the end position from a.b and matches each field id to a local variable. It throws if
 * reading stops anywhere other than that end.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class i
  implements Parcelable.Creator<Status>
{
  @Override
  public final Status createFromParcel(Parcel parcel)
  {
    PendingIntent pendingIntent = null;
    String statusMessage = null;
    // Fields missing from the parcel keep these defaults. For example, a parcel without field 2
    // yields a null message.
    int statusCode = 0;
    int version = 0;
    int end = com.google.android.gms.common.internal.safeparcel.a.b(parcel);
    // Each field starts with a header whose low 16 bits hold the field id
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      // For example, a header of 0x00080002 masks to 2 and is read as the message.
      switch (0xFFFF & header)
      {
      case 1:
        statusCode = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
        break;
      case 1000:
        version = com.google.android.gms.common.internal.safeparcel.a.e(parcel, header);
        break;
      case 2:
        statusMessage = com.google.android.gms.common.internal.safeparcel.a.k(parcel, header);
        break;
      case 3:
        pendingIntent = com.google.android.gms.common.internal.safeparcel.a.a(parcel, header, PendingIntent.CREATOR);
        break;
      default:
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, header);
      }
    }
    // An exact match is required, so a position past end is reported as an overread.
    if (parcel.dataPosition() != end) {
      throw new com.google.android.gms.common.internal.safeparcel.a.a_2("Overread allowed size end=" + end, parcel);
    }
    // Constructor arguments run version, code, message, intent, which is a different order from
    // the field ids.
    return new Status(version, statusCode, statusMessage, pendingIntent);
  }

  @Override
  public final Status[] newArray(int size)
  {
    return new Status[size];
  }
  
  /**
   * These field ids must match the cases in createFromParcel. Swapping 1 and 1000 on one side
   * alone would, for example, exchange the code and the version when read back.
   */
  static void a(Status status, Parcel parcel, int flags)
  {
    int start = com.google.android.gms.common.internal.safeparcel.b.t(parcel, 20293);
    com.google.android.gms.common.internal.safeparcel.b.c(parcel, 1, status.ahR);
    com.google.android.gms.common.internal.safeparcel.b.c(parcel, 1000, status.CK);
    com.google.android.gms.common.internal.safeparcel.b.a(parcel, 2, status.aiD, false);
    com.google.android.gms.common.internal.safeparcel.b.a(parcel, 3, status.ahQ, flags, false);
    com.google.android.gms.common.internal.safeparcel.b.u(parcel, start);
  }
}
