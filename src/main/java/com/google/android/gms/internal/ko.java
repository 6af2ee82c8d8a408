/*
 * Two-way map between string names and int values, built from parcelable pairs a. convertBack
 * turns an int back into its name.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ko
  implements SafeParcelable, kr.b
{
  public static final ab CREATOR = new ab();
  final int CK;
  /**
   * Name to value.
   */
  final HashMap<String, Integer> anI;
  /**
   * Value to name, the direction convertBack reads.
   */
  private final HashMap<Integer, String> anJ;
  private final ArrayList<a> anK;

  /**
   * Later entries overwrite earlier ones. For example, ("x",1) then ("y",1) leaves 1→"y" in anJ,
   * while anI keeps both x→1 and y→1.
   */
  private void a(ArrayList<a> entries)
  {
    Iterator<a> iterator = entries.iterator();
    while (iterator.hasNext())
    {
      a entry = iterator.next();
      String name = entry.anL;
      int value = entry.anM;
      this.anI.put(name, Integer.valueOf(value));
      this.anJ.put(Integer.valueOf(value), name);
    }
  }

  @Override
  public final Object convertBack(Object value)
  {
    String name = this.anJ.get((Integer)value);
    if ((name == null) && (this.anI.containsKey("gms_unknown")))
      name = "gms_unknown";
    return name;
  }

  public ko()
  {
    this.CK = 1;
    this.anI = new HashMap();
    this.anJ = new HashMap();
    this.anK = null;
  }

  /**
   * entries must be non-null, because it is iterated at once.
   */
  ko(int versionCode, ArrayList<a> entries)
  {
    this.CK = versionCode;
    this.anI = new HashMap();
    this.anJ = new HashMap();
    this.anK = null;
    a(entries);
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    ab.a(this, parcel, flags);
  }

  /**
   * One name/value pair, with version code 1 unless given.
   */
  public static final class a
    implements SafeParcelable
  {
    public static final ac CREATOR = new ac();
    final int versionCode;
    final String anL;
    final int anM;

    a(int versionCode, String name, int value)
    {
      this.versionCode = versionCode;
      this.anL = name;
      this.anM = value;
    }

    a(String name, int value)
    {
      this.versionCode = 1;
      this.anL = name;
      this.anM = value;
    }

    @Override
    public final int describeContents()
    {
      return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
      ac.a(this, parcel, flags);
    }
  }
}
