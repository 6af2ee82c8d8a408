/*
 * Location client connection that builds ay, aq and e helpers from its alw and unregisters
 * listeners on disconnect. The public constructor passes a null extra tag to the private one,
 * which forwards only the base tag to the superclass. disconnect locks aow, the object au locks
 * while registering. As a result, a registration made through au cannot run in the middle of this
 * cleanup.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

public final class az extends as
{
  final ay aow;
  private final aq aox;
  private final e aoy;

  public az(Context context, Looper looper, String name, com.google.android.gms.common.api.c.b connectionCallbacks, com.google.android.gms.common.api.c.c_2 connectionFailedListener, String baseTag, String providerTag)
  {
    this(context, looper, name, connectionCallbacks, connectionFailedListener, baseTag, providerTag, null);
  }

  private az(Context context, Looper looper, String name, com.google.android.gms.common.api.c.b connectionCallbacks, com.google.android.gms.common.api.c.c_2 connectionFailedListener, String baseTag, String providerTag, String extraTag)
  {
    super(context, looper, connectionCallbacks, connectionFailedListener, baseTag);
    this.aow = new ay(context, this.alw);
    this.aox = new aq(context, providerTag, null, this.alw);
    this.aoy = new e(context, this.alw);
  }

  @Override
  public final void disconnect()
  {
    synchronized (this.aow)
    {
      // Cleanup runs only while connected; super.disconnect still runs in both cases.
      if (isConnected())
      {
        try
        {
          ay delegate = this.aow;
          try
          {
            // Unregister every listener still held before disconnecting.
            synchronized (delegate.aot)
            {
              for (ay.b holder : delegate.aot.values())
              {
                if (holder != null)
                  delegate.alw.gx().a(holder);
              }
              // The map is cleared only after every holder has gone through gx().a, so if one call
              // throws, the entries stay in the map.
              delegate.aot.clear();
            }
          }
          catch (RemoteException remoteException)
          {
            throw new IllegalStateException(remoteException);
          }
        }
        catch (Exception exception)
        {
          // Any cleanup failure, including the RemoteException rewrapped above, is only logged, so
          // super.disconnect is still reached.
          Log.e("LocationClientImpl", "Client disconnected before listeners could be cleaned up", exception);
        }
      }
      super.disconnect();
    }
  }
}
