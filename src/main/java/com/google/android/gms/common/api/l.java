/*
 * Reads and writes Scope objects as tagged Parcel fields. a writes field 1 as the version code and
 * field 2 as the scope string between b.t and b.u. z reads fields back by id, skips unknown ones
 * and then builds the Scope. createFromParcel and newArray delegate to z and am.
 */
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;

public final class l implements Parcelable.Creator {
   public Scope z(Parcel parcel) {
      int end = a.b(parcel);
      int versionCode = 0;
      String scopeUri = null;

      while(parcel.dataPosition() < end) {
         int header = parcel.readInt();

         // The low 16 bits of each header hold the field id, so a header whose low half is 2 is
         // read as the scope string.
         switch(65535 & header) {
         case 1:
            versionCode = a.e(parcel, header);
            break;
         case 2:
            scopeUri = a.k(parcel, header);
            break;
         default:
            a.b(parcel, header);
         }
      }

      // Throws if skipping or reading moved past the recorded end of the object.
      if(parcel.dataPosition() != end) {
         throw new a.a_2("Overread allowed size end=" + end, parcel);
      } else {
         return new Scope(versionCode, scopeUri);
      }
   }

   static void a(Scope scope, Parcel parcel, int flags) {
      int start = b.t(parcel, 20293);
      b.c(parcel, 1, scope.CK);
      b.a(parcel, 2, scope.aix, false);
      b.u(parcel, start);
   }

   public Scope[] am(int size) {
      return new Scope[size];
   }

   public Object createFromParcel(Parcel parcel) {
      return this.z(parcel);
   }

   public Object[] newArray(int size) {
      return this.am(size);
   }
}
