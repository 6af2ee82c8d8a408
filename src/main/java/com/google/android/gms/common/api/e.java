package com.google.android.gms.common.api;

/**
 * Implemented by results that hold resources, and b.a calls release on them.
 */
public abstract interface e {
  public abstract void release();
}
