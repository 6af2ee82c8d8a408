/*
 * Implements the location interface c on top of the az client that g.b returns for an api client.
 * Reading the last location calls the client's ay delegate directly. Adding or removing a listener
 * is queued through apiClient.a as a one-shot call, whose b method casts the connection to az and
 * then reports Status.aiy. Both listener paths call gw on the delegate's alw before reaching the
 * remote interface through gx.
 */
package com.google.android.gms.internal;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

public final class au
  implements com.google.android.gms.location.c
{
  /**
   * Base for the queued calls; turning a Status into the result type returns that Status
   * unchanged, so a failed call's result is the failure status itself.
   */
  private static abstract class a extends com.google.android.gms.location.g.a
  {
    public a(com.google.android.gms.common.api.c apiClient)
    {
      super(apiClient);
    }

    @Override
    public final com.google.android.gms.common.api.f a(Status status)
    {
      return status;
    }
  }

  @Override
  public final Location a(com.google.android.gms.common.api.c apiClient)
  {
    az locationClient = com.google.android.gms.location.g.b(apiClient);
    Location location = null;
    // Any failure while reading the location yields null.
    try
    {
      location = locationClient.aow.gT();
    }
    catch (Exception ignored)
    {
    }
    return location;
  }

  @Override
  public final com.google.android.gms.common.api.d<Status> a(com.google.android.gms.common.api.c apiClient, final LocationRequest request, final com.google.android.gms.location.f listener)
  {
    return apiClient.a(new a(apiClient)
    {
      @Override
      protected final void b(com.google.android.gms.common.api.a.a_2 connection)
        throws RemoteException
      {
        az locationClient = (az)connection;
        // Holding the delegate's lock makes creating the holder and registering it remotely one
        // step relative to az.disconnect, which locks the same object while it unregisters
        // holders.
        synchronized (locationClient.aow)
        {
          ay delegate = locationClient.aow;
          delegate.alw.gw();
          ay.b holder = delegate.a(listener, null);
          delegate.alw.gx().a(request, holder);
        }
        b((com.google.android.gms.common.api.f)Status.aiy);
      }
    });
  }

  @Override
  public final com.google.android.gms.common.api.d<Status> a(com.google.android.gms.common.api.c apiClient, final com.google.android.gms.location.f listener)
  {
    return apiClient.a(new a(apiClient)
    {
      @Override
      protected final void b(com.google.android.gms.common.api.a.a_2 connection)
        throws RemoteException
      {
        az locationClient = (az)connection;
        ay delegate = locationClient.aow;
        delegate.alw.gw();
        w.i(listener, "Invalid null listener");
        synchronized (delegate.aot)
        {
          // If the listener was never registered, remove returns null, nothing is sent remotely
          // and success is still reported.
          ay.b holder = delegate.aot.remove(listener);
          if (holder != null)
          {
            holder.aov = null;
            delegate.alw.gx().a(holder);
          }
        }
        b((com.google.android.gms.common.api.f)Status.aiy);
      }
    });
  }
}
