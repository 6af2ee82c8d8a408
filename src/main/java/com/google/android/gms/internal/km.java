/*
 * Parcelable holder that lets a field descriptor carry a ko converter. The factory a accepts only
 * ko instances.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public class km
  implements SafeParcelable
{
  public static final aa CREATOR = new aa();
  final int CK;
  final ko anH;

  km(int versionCode, ko converter)
  {
    this.CK = versionCode;
    this.anH = converter;
  }

  /**
   * Version code is fixed at 1.
   */
  private km(ko converter)
  {
    this.CK = 1;
    this.anH = converter;
  }

  public static km a(kr.b<?, ?> converter)
  {
    if ((converter instanceof ko))
      return new km((ko)converter);
    // Any converter type other than ko is rejected, including null.
    throw new IllegalArgumentException("Unsupported safe parcelable field converter class.");
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    aa.a(this, parcel, flags);
  }
}
