/*
 * Base client that binds to a remote Android service, tracks its connection state and hands the
 * typed service interface to subclasses. connect() checks availability with d.V, then registers a
 * ServiceConnection d under gu(). When d receives a binder, f() wraps it and asks the subclass to
 * send a request carrying callback c. c posts the result as an e to mHandler, and e checks it on
 * the looper thread before moving to connected. amW and amT change together under amS, and
 * failures are passed to aiG.
 */
package com.google.android.gms.internal;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public abstract class k<T extends IInterface>
  implements com.google.android.gms.common.api.a.a_2, m.b
{
  public static final String[] amZ = { "service_esmobile", "service_googleme" };
  /**
   * The service object, which is non-null only while amW is 3; it is read and written under amS.
   */
  private T amT;
  /**
   * The current ServiceConnection, set by connect() and cleared by disconnect() or by a failed
   * post-init result.
   */
  private k<T>.d amV;
  /**
   * Bound to the constructor's looper, so every result and failure posted here is handled on that
   * thread.
   */
  final Handler mHandler;
  /**
   * Whether the caller asked to connect: connect() sets it, disconnect() clears it, and gl()
   * reports it.
   */
  boolean amY = false;
  final Context mContext;
  private final Looper aiu;
  private final m aiG;
  private final String[] amX;
  /**
   * A single lock for amW and amT, so no reader ever sees a state paired with the wrong service.
   */
  private final Object amS = new Object();
  /**
   * Pending callback proxies, guarded by the list's own monitor; disconnect() clears the listener
   * of each proxy before emptying the list.
   */
  private final ArrayList<k<T>.b<?>> amU = new ArrayList();
  // 1 = disconnected, 2 = connecting, 3 = connected, 4 = service died
  private int amW = 1;

  /**
   * aiG and mHandler share the given looper, and the connection callbacks and the failure listener
   * are both registered with aiG.
   */
  protected k(Context context, Looper looper, com.google.android.gms.common.api.c.b callbacks, com.google.android.gms.common.api.c.c_2 listener, String... scopes)
  {
    this.mContext = w.ab(context);
    this.aiu = w.i(looper, "Looper must not be null");
    this.aiG = new m(context, looper, this);
    this.mHandler = new a(looper);
    this.amX = scopes;
    this.aiG.a(w.ab(callbacks));
    this.aiG.a((com.google.android.gms.common.api.c.c_2)w.ab(listener));
  }

  /**
   * The state is 3 exactly when the service is non-null. For example, a(3, null) or a(1, service)
   * throws.
   */
  private void a(int state, T service)
  {
    // only the connected state carries a service
    if ((state == 3) != (service != null))
      throw new IllegalArgumentException();
    synchronized (this.amS)
    {
      this.amW = state;
      this.amT = service;
    }
  }

  /**
   * Called from d.onServiceConnected. A DeadObjectException is treated like a lost service (what
   * 4, cause 1). Any other RemoteException is only logged, and the state stays unchanged.
   */
  protected final void f(IBinder binder)
  {
    try
    {
      s broker = s.a.h(binder);
      c callback = new c(this);
      a(broker, callback);
      return;
    }
    catch (DeadObjectException e)
    {
      Log.w("GmsClient", "service died");
      this.mHandler.sendMessage(this.mHandler.obtainMessage(4, Integer.valueOf(1)));
      return;
    }
    catch (RemoteException e)
    {
      Log.w("GmsClient", "Remote exception occurred", e);
    }
  }

  /**
   * Under amS, turns a died connection (4) back into disconnected (1) and returns true. In any
   * other state it changes nothing and returns false.
   */
  private boolean a(int expectedState, int newState, T newService)
  {
    boolean result = false;
    synchronized (this.amS)
    {
      if (this.amW == 4)
      {
        a(1, null);
        result = true;
      }
      return result;
    }
  }

  /**
   * The subclass sends its request through the broker, and the result later comes back through
   * callback.a.
   */
  protected abstract void a(s broker, c callback)
    throws RemoteException;

  /**
   * amY and state 2 are set before the availability check, so a failure leaves state 1 with the
   * status posted as what 3. A leftover amV is released before a new one is made.
   */
  @Override
  public final void connect()
  {
    this.amY = true;
    a(2, null);
    int status = com.google.android.gms.common.d.V(this.mContext);
    if (status != 0)
    {
      a(1, null);
      this.mHandler.sendMessage(this.mHandler.obtainMessage(3, Integer.valueOf(status)));
      return;
    }
    if (this.amV != null)
    {
      Log.e("GmsClient", "Calling connect() while still connected, missing disconnect() for " + gu());
      n.aa(this.mContext).b(gu(), this.amV);
    }
    this.amV = new d();
    // A false result from the registration call is reported to aiG as status 9.
    if (!n.aa(this.mContext).a(gu(), this.amV))
    {
      Log.e("GmsClient", "unable to connect to service: " + gu());
      this.mHandler.sendMessage(this.mHandler.obtainMessage(3, Integer.valueOf(9)));
    }
  }

  /**
   * The listeners are cleared first, so proxies already queued on mHandler deliver nothing. A
   * cleared e also sets the state to 1 when it runs.
   */
  @Override
  public void disconnect()
  {
    this.amY = false;
    synchronized (this.amU)
    {
      int size = this.amU.size();
      for (int i = 0; i < size; i++)
        this.amU.get(i).gz();
      this.amU.clear();
    }
    a(1, null);
    if (this.amV != null)
    {
      n.aa(this.mContext).b(gu(), this.amV);
      this.amV = null;
    }
  }

  /**
   * Builds the typed interface from the binder. If it returns null, the connection fails with
   * status 8.
   */
  protected abstract T e(IBinder binder);

  @Override
  public final boolean gl()
  {
    return this.amY;
  }

  /**
   * Key under which amV is registered and released through n.aa(mContext).
   */
  protected abstract String gu();

  /**
   * Interface descriptor the incoming binder must report, or the connection fails.
   */
  protected abstract String gv();

  protected final void gw()
  {
    if (!isConnected())
      throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
  }

  /**
   * State 4 is checked before gw(), so a lost service surfaces as a DeadObjectException rather
   * than IllegalStateException.
   */
  public final T gx()
    throws DeadObjectException
  {
    synchronized (this.amS)
    {
      if (this.amW == 4)
        throw new DeadObjectException();
      gw();
      w.a(this.amT != null, "Client is connected but service is null");
      return this.amT;
    }
  }

  @Override
  public final boolean isConnected()
  {
    synchronized (this.amS)
    {
      return this.amW == 3;
    }
  }

  public final boolean isConnecting()
  {
    synchronized (this.amS)
    {
      return this.amW == 2;
    }
  }

  /**
   * Proxy that delivers one call to a listener. gz() drops the listener, and unregister() also
   * removes the proxy from amU.
   */
  protected abstract class b<TListener>
  {
    private TListener aje;
    private boolean anb;

    protected abstract void Z(TListener listener);

    public b(TListener listener)
    {
      this.aje = listener;
      this.anb = false;
    }

    /**
     * Z runs outside the lock, so listener code never holds this monitor. Because unregister()
     * nulls the listener, a second call only logs and delivers nothing.
     */
    public final void gy()
    {
      TListener listener;
      synchronized (this)
      {
        listener = this.aje;
        if (this.anb)
          Log.w("GmsClient", "Callback proxy " + this + " being reused. This is not safe.");
      }
      if (listener != null)
        Z(listener);
      synchronized (this)
      {
        this.anb = true;
      }
      unregister();
    }

    public final void gz()
    {
      synchronized (this)
      {
        this.aje = null;
      }
    }

    public final void unregister()
    {
      gz();
      synchronized (k.this.amU)
      {
        k.this.amU.remove(this);
      }
    }
  }

  /**
   * Carries one post-init result. Its listener is Boolean.TRUE, so Z sees null only after gz() has
   * cleared it.
   */
  protected final class e extends k<T>.b<Boolean>
  {
    public final int statusCode;
    public final IBinder ane;
    public final Bundle and;

    public e(int statusCode, IBinder binder, Bundle extras)
    {
      super(Boolean.valueOf(true));
      this.statusCode = statusCode;
      this.ane = binder;
      this.and = extras;
    }

    @Override
    protected final void Z(Boolean value)
    {
      // A cleared proxy means the client disconnected meanwhile, so the state simply goes back to
      // 1.
      if (value == null)
      {
        k.this.a(1, null);
        return;
      }
      // 0 means success and 10 is fatal. Any other status releases amV and reports the status with
      // the PendingIntent found under "pendingIntent" in the extras, if any.
      switch (this.statusCode)
      {
      default:
        PendingIntent intent = null;
        if (this.and != null)
          intent = (PendingIntent)this.and.getParcelable("pendingIntent");
        if (k.this.amV != null)
        {
          n.aa(k.this.mContext).b(k.this.gu(), k.this.amV);
          k.this.amV = null;
        }
        k.this.a(1, null);
        k.this.aiG.c(new com.google.android.gms.common.a(this.statusCode, intent));
        return;
      case 10:
        // The state is reset before the throw, which then happens on the handler's thread.
        k.this.a(1, null);
        throw new IllegalStateException("A fatal developer error has occurred. Check the logs for further information.");
      case 0:
        // Success needs both a matching descriptor and a non-null service. A mismatch, a null
        // service or a RemoteException falls through to the status 8 failure below.
        try
        {
          String descriptor = this.ane.getInterfaceDescriptor();
          if (k.this.gv().equals(descriptor))
          {
            T service = k.this.e(this.ane);
            if (service != null)
            {
              k.this.a(3, service);
              m broker = k.this.aiG;
              // aiG.o(null) is called while holding aiG.ang.
              synchronized (broker.ang)
              {
                broker.o(null);
              }
              return;
            }
          }
        }
        catch (RemoteException ignored)
        {
          // handled as a failed connection below
        }
        n.aa(k.this.mContext).b(k.this.gu(), k.this.amV);
        k.this.amV = null;
        k.this.a(1, null);
        k.this.aiG.c(new com.google.android.gms.common.a(8, null));
      }
    }
  }

  /**
   * Binder-side callback. It keeps the client only until its first call, so a second call reaches
   * w.i with a null client.
   */
  public static final class c extends r.a
  {
    private k anc;

    @Override
    public final void a(int statusCode, IBinder binder, Bundle extras)
    {
      w.i("onPostInitComplete can be called only once per call to getServiceFromBroker", this.anc);
      k client = this.anc;
      // Binder calls can arrive on a binder thread, so the result is posted and then handled on
      // the client's looper.
      client.mHandler.sendMessage(client.mHandler.obtainMessage(1, client.new e(statusCode, binder, extras)));
      this.anc = null;
    }

    public c(k client)
    {
      this.anc = client;
    }
  }

  public final class d
    implements ServiceConnection
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      k.this.f(binder);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // A lost service is reported as what 4 with cause 1, the same message f() posts for a
      // DeadObjectException.
      k.this.mHandler.sendMessage(k.this.mHandler.obtainMessage(4, Integer.valueOf(1)));
    }
  }

  // what: 1 = post-init result, 2 = callback, 3 = connection failed, 4 = service lost
  final class a extends Handler
  {
    public a(Looper looper)
    {
      super(looper);
    }

    @Override
    public final void handleMessage(Message message)
    {
      if ((message.what == 1) && (!k.this.isConnecting()))
      {
        ((b)message.obj).unregister();
      }
      else if (message.what == 3)
      {
        k.this.aiG.c(new com.google.android.gms.common.a(((Integer)message.obj).intValue(), null));
      }
      else if (message.what == 4)
      {
        // The state is 4 while aiG.au runs, so gx() throws DeadObjectException then, and
        // afterwards it is reset to 1.
        k.this.a(4, null);
        k.this.aiG.au(((Integer)message.obj).intValue());
        k.this.a(4, 1, null);
      }
      else if ((message.what == 2) && (!k.this.isConnected()))
      {
        ((b)message.obj).unregister();
      }
      else if ((message.what != 2) && (message.what != 1))
      {
        Log.wtf("GmsClient", "Don't know how to handle this message.");
      }
      else
      {
        ((b)message.obj).gy();
      }
    }
  }
}
