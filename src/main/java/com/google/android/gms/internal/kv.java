/*
 * Parcelable registry that maps class names to their field descriptor maps. It is built from a
 * list of a entries, each holding b pairs of a field name and a descriptor. After building, gM()
 * points each descriptor's anV at this registry, so kr.a.gL() can resolve nested concrete types.
 * a's map constructor works the other way, flattening a map into the list form used for parceling.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class kv
  implements SafeParcelable
{
  public static final af CREATOR = new af();
  final int CK;
  private final ArrayList<a> anY;
  /**
   * Class name → (field name → descriptor).
   */
  final HashMap<String, HashMap<String, kr.a<?, ?>>> anX;
  /**
   * Package name given at construction.
   */
  final String anZ;

  // lets every field reach this holder
  private void gM()
  {
    Iterator<String> classIterator = this.anX.keySet().iterator();
    while (classIterator.hasNext())
    {
      HashMap<String, kr.a<?, ?>> fields = this.anX.get(classIterator.next());
      Iterator<String> fieldIterator = fields.keySet().iterator();
      while (fieldIterator.hasNext())
      {
        kr.a<?, ?> field = fields.get(fieldIterator.next());
        field.anV = this;
      }
    }
  }

  kv(int versionCode, ArrayList<a> entries, String packageName)
  {
    this.CK = versionCode;
    this.anY = null;
    // anX must be built before gM(), which walks it.
    this.anX = b(entries);
    this.anZ = ((String)w.ab((Object)packageName));
    gM();
  }

  private static HashMap<String, HashMap<String, kr.a<?, ?>>> b(ArrayList<a> entries)
  {
    HashMap<String, HashMap<String, kr.a<?, ?>>> map = new HashMap();
    int size = entries.size();
    for (int i = 0; i < size; i++)
    {
      a entry = entries.get(i);
      map.put(entry.className, entry.gN());
    }
    return map;
  }

  public final HashMap<String, kr.a<?, ?>> ae(String className)
  {
    return this.anX.get(className);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    Iterator<String> classIterator = this.anX.keySet().iterator();
    while (classIterator.hasNext())
    {
      String className = classIterator.next();
      builder.append(className).append(":\n");
      HashMap<String, kr.a<?, ?>> fields = this.anX.get(className);
      Iterator<String> fieldIterator = fields.keySet().iterator();
      while (fieldIterator.hasNext())
      {
        String fieldName = fieldIterator.next();
        builder.append("  ").append(fieldName).append(": ");
        builder.append(fields.get(fieldName));
      }
    }
    return builder.toString();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    af.a(this, parcel, flags);
  }

  /**
   * One class's fields in list form, as parceled.
   */
  public static class a
    implements SafeParcelable
  {
    public static final ag CREATOR = new ag();
    final int versionCode;
    final String className;
    final ArrayList<b> aoa;

    a(int versionCode, String className, ArrayList<b> fields)
    {
      this.versionCode = versionCode;
      this.className = className;
      this.aoa = fields;
    }

    a(String className, HashMap<String, kr.a<?, ?>> fields)
    {
      this.versionCode = 1;
      this.className = className;
      this.aoa = a(fields);
    }

    private static ArrayList<b> a(HashMap<String, kr.a<?, ?>> fields)
    {
      if (fields == null)
        return null;
      ArrayList<b> list = new ArrayList();
      Iterator<String> iterator = fields.keySet().iterator();
      while (iterator.hasNext())
      {
        String fieldName = iterator.next();
        kr.a<?, ?> field = fields.get(fieldName);
        b entry = new b(fieldName, field);
        list.add(entry);
      }
      return list;
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    final HashMap<String, kr.a<?, ?>> gN()
    {
      HashMap<String, kr.a<?, ?>> map = new HashMap();
      int size = this.aoa.size();
      for (int i = 0; i < size; i++)
      {
        b entry = this.aoa.get(i);
        map.put(entry.aob, entry.aoc);
      }
      return map;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
      ag.a(this, parcel, flags);
    }
  }

  /**
   * One field name paired with its descriptor, with version code 1 unless given.
   */
  public static class b
    implements SafeParcelable
  {
    public static final ae CREATOR = new ae();
    final int versionCode;
    final String aob;
    final kr.a<?, ?> aoc;

    b(int versionCode, String fieldName, kr.a<?, ?> field)
    {
      this.versionCode = versionCode;
      this.aob = fieldName;
      this.aoc = field;
    }

    b(String fieldName, kr.a<?, ?> field)
    {
      this.versionCode = 1;
      this.aob = fieldName;
      this.aoc = field;
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
      ae.a(this, parcel, flags);
    }
  }
}
