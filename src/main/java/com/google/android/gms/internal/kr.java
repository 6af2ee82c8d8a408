/*
 * Base for objects that describe their fields through a map of kr.a descriptors and print
 * themselves as JSON-like text. toString() walks gC(), skips the fields ad() rejects, and reads
 * each value by name or through a getter. It then applies the descriptor's optional converter and
 * formats the value by type code. kr.a is a parcelable field descriptor, and b is the converter
 * interface it holds.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class kr
{
  /**
   * Without a converter the value is returned unchanged. For example, a ko mapping 2→"b" turns 2
   * into "b".
   */
  protected static <O, I> I a(a<I, O> field, Object value)
  {
    if (field.anW != null)
      return field.anW.convertBack((O)value);
    return (I)value;
  }

  @Override
  public String toString()
  {
    HashMap<String, a<?, ?>> fieldMappings = gC();
    StringBuilder builder = new StringBuilder(100);
    Iterator<String> iterator = fieldMappings.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      a field = fieldMappings.get(key);
      if (field.gF() == 11)
      {
        if (field.gG())
        {
          field.gH();
          throw new UnsupportedOperationException("Concrete type arrays not supported");
        }
        field.gH();
        throw new UnsupportedOperationException("Concrete types not supported");
      }
      // Fields rejected by ad() are left out entirely, with no key and no null.
      if (!ad(field.gH()))
        continue;
      Object value = a(field, a(field));
      // The first printed field opens the brace and later ones add a comma. This is why the
      // closing step checks length.
      if (builder.length() == 0)
        builder.append("{");
      else
        builder.append(",");
      builder.append("\"").append(key).append("\":");
      if (value == null)
      {
        builder.append("null");
        continue;
      }
      // Output types 8 and 9 are byte arrays, printed quoted through aj.c and aj.d, and 10 is a
      // map passed to ao.a. Any other type is formatted by its input type, as a list when gE() is
      // true.
      switch (field.gF())
      {
      default:
        if (field.gE())
          a(builder, field, (ArrayList)value);
        else
          a(builder, field, value);
        break;
      case 8:
        builder.append("\"").append(aj.c((byte[])value)).append("\"");
        break;
      case 9:
        builder.append("\"").append(aj.d((byte[])value)).append("\"");
        break;
      case 10:
        ao.a(builder, (HashMap)value);
      }
    }
    if (builder.length() > 0)
      builder.append("}");
    else
      builder.append("{}");
    return builder.toString();
  }

  // concrete-type fields are read through their getter, all others by name
  private Object a(a field)
  {
    String name = field.gH();
    if (field.gJ() != null)
    {
      w.a(ac(field.gH()) == null, "Concrete field shouldn't be value object: %s", field.gH());
      field.gG();
      try
      {
        String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return getClass().getMethod(getter).invoke(this);
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }
    return ac(field.gH());
  }

  private static void a(StringBuilder builder, a field, Object value)
  {
    if (field.gD() == 11)
    {
      builder.append(((kr)field.gJ().cast(value)).toString());
    }
    else if (field.gD() == 7)
    {
      builder.append("\"");
      builder.append(an.af((String)value));
      builder.append("\"");
    }
    else
    {
      builder.append(value);
    }
  }

  private static void a(StringBuilder builder, a field, ArrayList<Object> values)
  {
    builder.append("[");
    int size = values.size();
    for (int i = 0; i < size; i++)
    {
      if (i > 0)
        builder.append(",");
      Object value = values.get(i);
      if (value != null)
        a(builder, field, value);
    }
    builder.append("]");
  }

  /**
   * Returns the stored value for a field name.
   */
  protected abstract Object ac(String fieldName);

  /**
   * Whether the named field should be printed.
   */
  protected abstract boolean ad(String fieldName);

  /**
   * Field descriptors keyed by output field name.
   */
  public abstract HashMap<String, a<?, ?>> gC();

  public static abstract interface b<I, O>
  {
    public abstract I convertBack(O value);
  }

  /**
   * Parcelable description of one field: its input and output type codes, array flags, output
   * name, field id, optional concrete type and optional converter.
   */
  public static class a<I, O> implements SafeParcelable
  {
    public static final ad CREATOR = new ad();
    protected final int anN;
    protected final boolean anO;
    protected final int anP;
    protected final boolean anQ;
    protected final String anR;
    protected final int anS;
    protected final Class<? extends kr> anT;
    protected final String anU;
    final int CK;
    /**
     * Set by kv when the descriptor is registered there, and needed by gL().
     */
    kv anV;
    b<I, O> anW;

    /**
     * Any non-null concrete type name sets anT to ky.class. A wrapper with no converter inside
     * throws IllegalStateException.
     */
    a(int versionCode, int typeIn, boolean typeInArray, int typeOut, boolean typeOutArray, String outputFieldName, int safeParcelFieldId, String concreteTypeName, km converterWrapper)
    {
      ko converter = null;
      this.CK = versionCode;
      this.anN = typeIn;
      this.anO = typeInArray;
      this.anP = typeOut;
      this.anQ = typeOutArray;
      this.anR = outputFieldName;
      this.anS = safeParcelFieldId;
      if (concreteTypeName == null)
      {
        this.anT = null;
        this.anU = null;
      }
      else
      {
        this.anT = ky.class;
        this.anU = concreteTypeName;
      }
      if (converterWrapper != null)
      {
        if (converterWrapper.anH == null)
          throw new IllegalStateException("There was no converter wrapped in this ConverterWrapper.");
        converter = converterWrapper.anH;
      }
      this.anW = (b<I, O>)converter;
    }

    @Override
    public String toString()
    {
      StringBuilder builder = new StringBuilder();
      builder.append("Field\n");
      builder.append("            versionCode=").append(this.CK).append('\n');
      builder.append("                 typeIn=").append(this.anN).append('\n');
      builder.append("            typeInArray=").append(this.anO).append('\n');
      builder.append("                typeOut=").append(this.anP).append('\n');
      builder.append("           typeOutArray=").append(this.anQ).append('\n');
      builder.append("        outputFieldName=").append(this.anR).append('\n');
      builder.append("      safeParcelFieldId=").append(this.anS).append('\n');
      builder.append("       concreteTypeName=").append(gK()).append('\n');
      if (this.anT != null)
      {
        builder.append("     concreteType.class=").append(this.anT.getCanonicalName()).append('\n');
      }
      StringBuilder converterLine = builder.append("          converterName=");
      String converterName = "null";
      if (this.anW != null)
        converterName = this.anW.getClass().getCanonicalName();
      converterLine.append(converterName).append('\n');
      return builder.toString();
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    public final int gD()
    {
      return this.anN;
    }

    public final boolean gE()
    {
      return this.anO;
    }

    public final int gF()
    {
      return this.anP;
    }

    public final boolean gG()
    {
      return this.anQ;
    }

    public final String gH()
    {
      return this.anR;
    }

    public final int gI() {
      return this.anS;
    }

    public final Class<? extends kr> gJ()
    {
      return this.anT;
    }

    final String gK()
    {
      return this.anU == null ? null : this.anU;
    }

    /**
     * Looks up the field map of the concrete type name in the kv set on anV.
     */
    public final HashMap<String, a<?, ?>> gL()
    {
      w.ab((Object)this.anU);
      w.ab(this.anV);
      return this.anV.ae(this.anU);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
      ad.a(this, parcel, flags);
    }
  }
}
