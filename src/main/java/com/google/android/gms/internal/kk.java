/*
 * Parcelable record of a version code, a string and an int, with writing handed to z.a.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public class kk
  implements SafeParcelable
{
  /**
   * Static CREATOR shared by all instances.
   */
  public static final z CREATOR = new z();
  final int CK;
  public final String anF;
  public final int anG;

  public kk(int versionCode, String name, int value)
  {
    this.CK = versionCode;
    this.anF = name;
    this.anG = value;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    z.a(this, parcel, flags);
  }
}
