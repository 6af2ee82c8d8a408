/*
 * Interface pairing gw with gx, which returns T and may throw DeadObjectException.
 */
package com.google.android.gms.internal;

import android.os.DeadObjectException;
import android.os.IInterface;

public abstract interface bc<T extends IInterface>
{
  public abstract void gw();

  public abstract T gx()
    throws DeadObjectException;
}
