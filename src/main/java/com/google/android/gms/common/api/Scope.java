/*
 * Wraps a non-empty scope URI so that equality, hashing and string form all come from that URI
 * alone. The version code CK is kept only for parceling. Writing to a parcel is passed to a static
 * method of l.
 */
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public final class Scope implements SafeParcelable {
  public static final Parcelable.Creator<Scope> CREATOR = new l();
  final int CK;
  public final String aix;

  Scope(int versionCode, String scopeUri) {
    // TextUtils.isEmpty rejects both null and "", so aix is never null and equals and hashCode can
    // use it without a check.
    if (TextUtils.isEmpty(scopeUri)) {
      throw new IllegalArgumentException(String.valueOf("scopeUri must not be null or empty"));
    }
    this.CK = versionCode;
    this.aix = scopeUri;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
		return true;
	}
    if (!(obj instanceof Scope)) {
		return false;
	}
    // CK is ignored, so two scopes with the same URI but different version codes compare equal,
    // matching hashCode.
    return aix.equals(((Scope) obj).aix);
  }

  @Override
  public final int hashCode() {
    return aix.hashCode();
  }

  @Override
  public final String toString() {
    return aix;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    com.google.android.gms.common.api.l.a(this, out, flags);
  }
}
