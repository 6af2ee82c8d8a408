/*
 * Connects a group of API clients built from the supplied map and routes tasks to them. connect()
 * starts every client and sets aiO to the number of clients. Each client's success callback (aiZ)
 * or failure listener decrements aiO under aiE. The answer that brings aiO to 0 either moves aiL
 * to 2 and flushes queued tasks, or tears down through aq and reports the recorded failure. Tasks
 * submitted through a(T) are kept in aiY and handed to the client matching their key. When a
 * client reports cause 1, ap starts a retry mode (aiM) with a package-added receiver and two
 * handler timers, and gk() undoes it.
 */
package com.google.android.gms.common.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.internal.jg;
import com.google.android.gms.internal.m;
import com.google.android.gms.internal.w;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class j implements com.google.android.gms.common.api.c {
   /**
    * Guards every mutable connection field here; being reentrant lets aq, gj and gk be called from
    * methods that already hold it.
    */
   final Lock aiE = new ReentrantLock();
   /**
    * Signalled when the client leaves the connecting state, on success in the callbacks and in aq
    * when a connect attempt is torn down.
    */
   private final Condition aiF;
   /**
    * FIFO of waiting tasks: gj removes from the head and runs each one, and aq(-1) cancels or
    * clears them all.
    */
   final Queue<j.d<?>> aiI;
   // 1 = connecting, 2 = connected, 3 = disconnecting, 4 = disconnected
   volatile int aiL = 4;
   /**
    * If true when the last client succeeds, the callbacks disconnect with cause -1 instead of
    * reporting success; connect() resets it.
    */
   private boolean aiN;
   /**
    * Milliseconds (2 minutes) before handler message 1 ends the retry mode started in ap(1).
    */
   long aiP;
   /**
    * Milliseconds before handler message 2 retries connect() while aiM is still set.
    */
   long aiQ;
   final Context mContext;
   /**
    * Hints merged from every client's success callback; connect() clears them, and they are passed
    * on as null when empty.
    */
   final Bundle aiT;
   private final Looper aiu;
   private final Map<com.google.android.gms.common.api.a.c<?>, com.google.android.gms.common.api.a.a_2> aiU;
   /**
    * Weak-keyed, so holders with no other references can be collected; aq(-1) nulls each holder's
    * aje and empties the set.
    */
   private final Set<k<?>> aiX;
   /**
    * Every task handed to a client or failed with Status(8) is kept here until aq(-1) cancels them
    * all; backed by a ConcurrentHashMap.
    */
   final Set<j.d<?>> aiY;
   private final j.b aip;
   private final com.google.android.gms.common.api.c.b aiZ;
   private final m.b aja;
   private final m aiG;
   private final List<String> aiV;
   /**
    * Number of clients that have not yet answered the current connect(); the answer that brings it
    * to 0 decides success or failure.
    */
   private int aiO;
   private final int aiH;
   int aiK;
   /**
    * Retry mode, set by ap(1) and cleared by gk(); volatile because receiver a reads it without
    * taking aiE, and while it is set submitted tasks are failed with Status(8) instead of run.
    */
   volatile boolean aiM;
   /**
    * Exposed to m through aja.gl(); set true when a connect starts and around the client
    * disconnects in aq.
    */
   boolean aiW;
   /**
    * Failure result of the current attempt; null means no client has failed yet.
    */
   com.google.android.gms.common.a aiJ;
   BroadcastReceiver aiS;
   final Handler aiR;

   public j(Context context, Looper looper, jg settings, Map<com.google.android.gms.common.api.a<?>, Object> apis, Set<com.google.android.gms.common.api.c.b> callbacks, Set<com.google.android.gms.common.api.c.c_2> failedListeners, int clientId) {
      this.aiF = this.aiE.newCondition();
      this.aiI = new LinkedList();
      this.aiN = false;
      this.aiP = 120000L;
      this.aiQ = 5000L;
      this.aiT = new Bundle();
      this.aiU = new HashMap();
      this.aiX = Collections.newSetFromMap(new WeakHashMap());
      this.aiY = Collections.newSetFromMap(new ConcurrentHashMap());
      this.aip = new j.b() {
      };
      this.aiZ = new com.google.android.gms.common.api.c.b() {
         // Success callback shared by every client, acting only while aiL is 1. Example: with 3
         // clients aiO starts at 3; after two successes and one failure it reaches 0 with aiJ set,
         // so the failure branch runs.
         public final void n(Bundle hints) {
            j.this.aiE.lock();

            try {
               if(j.this.aiL == 1) {
                  if(hints != null) {
                     j.this.aiT.putAll(hints);
                  }

                  --j.this.aiO;
                  if(j.this.aiO == 0) {
                     if(j.this.aiJ != null) {
                        j.this.aiN = false;
                        j.this.aq(3);
                        // The failure is reported through aiG.c, after ending retry mode, unless
                        // retry mode is on and d.q accepts aiJ.ahR.
                        if(!j.this.aiM || !com.google.android.gms.common.d.q(j.this.mContext, j.this.aiJ.ahR)) {
                           j.this.gk();
                           j.this.aiG.c(j.this.aiJ);
                        }

                        j.this.aiW = false;
                     } else {
                        // The state becomes 2 before the queue is flushed because gj requires
                        // isConnected() or aiM.
                        j.this.aiL = 2;
                        j.this.gk();
                        j.this.aiF.signalAll();
                        j.this.gj();
                        if(j.this.aiN) {
                           j.this.aiN = false;
                           j.this.aq(-1);
                        } else {
                           Bundle connectionHints = j.this.aiT.isEmpty()?null:j.this.aiT;
                           j.this.aiG.o(connectionHints);
                        }
                     }
                  }
               }
            } finally {
               j.this.aiE.unlock();
            }

         }

         // Cause 1 tears down and enters retry mode, and a repeat while aiM is set is ignored.
         // Cause 2 tears down and reconnects at once. Other causes do nothing.
         public final void ap(int cause) {
            j.this.aiE.lock();

            try {
               switch(cause) {
               case 1:
                  if(!j.this.aiM) {
                     // Watch for package installs, stop watching after a timeout and retry connecting after a delay
                     j.this.aiM = true;
                     j.this.aiS = new j.a(j.this);
                     IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                     filter.addDataScheme("package");
                     j.this.mContext.registerReceiver(j.this.aiS, filter);
                     // Two timers share the handler: message 1 ends the watch after aiP and
                     // message 2 retries connect() after aiQ; gk() removes both.
                     j.this.aiR.sendMessageDelayed(j.this.aiR.obtainMessage(1), j.this.aiP);
                     j.this.aiR.sendMessageDelayed(j.this.aiR.obtainMessage(2), j.this.aiQ);
                     j.this.aq(cause);
                  }
                  return;
               case 2:
                  j.this.aq(cause);
                  j.this.connect();
                  return;
               }
            } finally {
               j.this.aiE.unlock();
            }

         }
      };
      this.aja = new m.b() {
         public final boolean gl() {
            return j.this.aiW;
         }

         public final boolean isConnected() {
            return j.this.isConnected();
         }
      };
      this.mContext = context;
      this.aiG = new m(context, looper, this.aja);
      this.aiu = looper;
      this.aiR = new j.c(looper);
      this.aiH = clientId;
      // Every callback and failure listener is registered with aiG before any client is built.
      Iterator callbackIterator = callbacks.iterator();

      com.google.android.gms.common.api.c.b callback;
      while(callbackIterator.hasNext()) {
         callback = (com.google.android.gms.common.api.c.b)callbackIterator.next();
         this.aiG.a(callback);
      }

      Iterator listenerIterator = failedListeners.iterator();

      while(listenerIterator.hasNext()) {
         com.google.android.gms.common.api.c.c_2 listener = (com.google.android.gms.common.api.c.c_2)listenerIterator.next();
         this.aiG.a(listener);
      }

      Iterator apiIterator = apis.keySet().iterator();

      while(apiIterator.hasNext()) {
         com.google.android.gms.common.api.a api = (com.google.android.gms.common.api.a)apiIterator.next();
         com.google.android.gms.common.api.a.b builder = api.aib;
         Object options = apis.get(api);
         com.google.android.gms.common.api.c.b connectionCallbacks = this.aiZ;
         // Each client is stored under api.aic, shares aiZ for success and gets its own failure
         // listener.
         this.aiU.put(api.aic, builder.a(context, looper, settings, options, connectionCallbacks, new com.google.android.gms.common.api.c.c_2() {
            public final void a(com.google.android.gms.common.a result) {
               j.this.aiE.lock();

               try {
                  // No int exceeds 2147483647, so only the first failure is kept and later ones
                  // are dropped.
                  if(j.this.aiJ == null || 2147483647 < j.this.aiK) {
                     j.this.aiJ = result;
                     j.this.aiK = 2147483647;
                  }

                  // Decrements whatever aiL is; the zero case then follows the same steps as n.
                  j.this.aiO--;
                  if(j.this.aiO == 0) {
                     if(j.this.aiJ != null) {
                        j.this.aiN = false;
                        j.this.aq(3);
                        if(!j.this.aiM || !com.google.android.gms.common.d.q(j.this.mContext, j.this.aiJ.ahR)) {
                           j.this.gk();
                           j.this.aiG.c(j.this.aiJ);
                        }

                        j.this.aiW = false;
                     } else {
                        j.this.aiL = 2;
                        j.this.gk();
                        j.this.aiF.signalAll();
                        j.this.gj();
                        if(j.this.aiN) {
                           j.this.aiN = false;
                           j.this.aq(-1);
                        } else {
                           Bundle connectionHints = j.this.aiT.isEmpty()?null:j.this.aiT;
                           j.this.aiG.o(connectionHints);
                        }
                     }
                  }
               } finally {
                  j.this.aiE.unlock();
               }

            }
         }));
      }

      this.aiV = Collections.unmodifiableList(settings.alA.gt());
   }

   public final <A extends com.google.android.gms.common.api.a.a_2, T extends com.google.android.gms.common.api.b.c<? extends f, A>> T a(T call) {
      // A call is accepted only when connected or in retry mode. Queued tasks are flushed first so
      // they run before this one. A DeadObjectException from the client becomes aq(1), a teardown
      // with cause 1.
      w.a(this.isConnected() || this.aiM, "GoogleApiClient is not connected yet.");
      this.gj();

      try {
         this.a((j.d)call);
      } catch (DeadObjectException e) {
         this.aq(1);
      }

      return call;
   }

   private <A extends com.google.android.gms.common.api.a.a_2> void a(j.d<A> task) throws DeadObjectException {
      this.aiE.lock();

      try {
         boolean executable;
         // A task with no key from gh() cannot be routed to a client and is rejected by w.b.
         if(task.gh() != null) {
            executable = true;
         } else {
            executable = false;
         }

         w.b(executable, "This task can not be executed or enqueued (it\'s probably a Batch or malformed)");
         this.aiY.add(task);
         task.a(this.aip);
         // In retry mode the task is failed with Status(8) instead of being sent to a client; in
         // both cases it stays in aiY until aq(-1).
         if(this.aiM) {
            task.b(new Status(8));
         } else {
            // a(key) looks the client up in aiU, so an Api not passed to the constructor fails its
            // w.i check.
            A client = this.a(task.gh());
            task.a(client);
         }

      } finally {
         this.aiE.unlock();
      }
   }

   private void gj() {
      this.aiE.lock();

      try {
         boolean ready;
         if(this.isConnected() || this.aiM) {
            ready = true;
         } else {
            ready = false;
         }

         w.a(ready, "GoogleApiClient is not connected yet.");

         // A task whose service died is logged and dropped so the rest of the queue still runs.
         while(!this.aiI.isEmpty()) {
            try {
               this.a((j.d)this.aiI.remove());
            } catch (DeadObjectException e) {
               Log.w("GoogleApiClientImpl", "Service died while flushing queue", e);
            }
         }
      } finally {
         this.aiE.unlock();
      }

   }

   final void aq(int cause) {
      this.aiE.lock();

      try {
         // While aiL is 3 a teardown is already under way, so a reentrant call on the same thread
         // returns at once.
         if(this.aiL != 3) {
            // Cause -1 is a full disconnect: queued and pending tasks are cancelled and holders
            // are released, while other causes leave them in place.
            if(cause == -1) {
               Iterator iterator;
               if(this.isConnecting()) {
                  iterator = this.aiI.iterator();

                  while(iterator.hasNext()) {
                     j.d queuedTask = (j.d)iterator.next();
                     queuedTask.cancel();
                     iterator.remove();
                  }
               } else {
                  this.aiI.clear();
               }

               iterator = this.aiY.iterator();

               j.d pendingTask;
               while(iterator.hasNext()) {
                  pendingTask = (j.d)iterator.next();
                  pendingTask.cancel();
               }

               this.aiY.clear();
               iterator = this.aiX.iterator();

               k holder;
               while(iterator.hasNext()) {
                  holder = (k)iterator.next();
                  holder.aje = null;
               }

               this.aiX.clear();
               if(this.aiJ == null && !this.aiI.isEmpty()) {
                  this.aiN = true;
                  return;
               }
            }

            // Taken before aiL changes to 3, because isConnecting and isConnected both read aiL.
            boolean wasConnecting = this.isConnecting();
            boolean wasConnected = this.isConnected();
            this.aiL = 3;
            if(wasConnecting) {
               // Only a full disconnect discards the failure recorded during a connect attempt.
               if(cause == -1) {
                  this.aiJ = null;
               }

               this.aiF.signalAll();
            }

            // aiW is false while clients disconnect and true afterward; it goes back to false only
            // when the client had been connected.
            this.aiW = false;
            Iterator clientIterator = this.aiU.values().iterator();

            com.google.android.gms.common.api.a.a_2 client;
            while(clientIterator.hasNext()) {
               client = (com.google.android.gms.common.api.a.a_2)clientIterator.next();
               if(client.isConnected()) {
                  client.disconnect();
               }
            }

            this.aiW = true;
            this.aiL = 4;
            // Listeners receive au(cause) only when a live connection ends for a reason other than
            // an explicit disconnect.
            if(wasConnected) {
               if(cause != -1) {
                  this.aiG.au(cause);
               }

               this.aiW = false;
            }
         }

      } finally {
         this.aiE.unlock();
      }
   }

   /**
    * Removes the callbacks from aiG's ang under its monitor and logs if they are absent; when ani
    * is set they are also added to anh.
    */
   public final void b(com.google.android.gms.common.api.c.b callbacks) {
      m events = this.aiG;
      w.ab(callbacks);
      synchronized(events.ang) {
         if(!events.ang.remove(callbacks)) {
            Log.w("GmsClientEvents", "unregisterConnectionCallbacks(): listener " + callbacks + " not found");
         } else if(events.ani) {
            events.anh.add(callbacks);
         }
      }

   }

   public final void b(com.google.android.gms.common.api.c.c_2 listener) {
      m events = this.aiG;
      w.ab(listener);
      synchronized(events.anj) {
         if(!events.anj.remove(listener)) {
            Log.w("GmsClientEvents", "unregisterConnectionFailedListener(): listener " + listener + " not found");
         }
      }

   }

   public final <C extends com.google.android.gms.common.api.a.a_2> C a(com.google.android.gms.common.api.a.c<C> key) {
      com.google.android.gms.common.api.a.a_2 client = this.aiU.get(key);
      w.i(client, "Appropriate Api was not requested.");
      return (C)client;
   }

   public final void a(com.google.android.gms.common.api.c.b callbacks) {
      this.aiG.a(callbacks);
   }

   public final void a(com.google.android.gms.common.api.c.c_2 listener) {
      this.aiG.a(listener);
   }

   /**
    * Does nothing when already connected or connecting, while states 3 and 4 start a new attempt.
    * aiO is set before any client connects so that early callbacks count down correctly. With no
    * clients aiO is 0, no callback arrives and aiL stays 1.
    */
   public final void connect() {
      this.aiE.lock();

      try {
         this.aiN = false;
         if(!this.isConnected() && !this.isConnecting()) {
            this.aiW = true;
            this.aiJ = null;
            this.aiL = 1;
            this.aiT.clear();
            this.aiO = this.aiU.size();
            Iterator clientIterator = this.aiU.values().iterator();

            while(clientIterator.hasNext()) {
               com.google.android.gms.common.api.a.a_2 client = (com.google.android.gms.common.api.a.a_2)clientIterator.next();
               client.connect();
            }
         }
      } finally {
         this.aiE.unlock();
      }

   }

   public final void disconnect() {
      // Retry mode is ended first so its timers and receiver cannot reconnect after the teardown.
      this.gk();
      this.aq(-1);
   }

   public final Looper getLooper() {
      return this.aiu;
   }

   /**
    * Undoes ap(1). It returns early unless aiM is set, so the receiver is unregistered at most
    * once per retry mode.
    */
   final void gk() {
      this.aiE.lock();

      try {
         if(!this.aiM) {
            return;
         }

         this.aiM = false;
         this.aiR.removeMessages(2);
         this.aiR.removeMessages(1);
         this.mContext.unregisterReceiver(this.aiS);
      } finally {
         this.aiE.unlock();
      }

   }

   public final boolean isConnected() {
      return this.aiL == 2;
   }

   public final boolean isConnecting() {
      return this.aiL == 1;
   }

   private static final class a extends BroadcastReceiver {
      /**
       * Weak, so the registered receiver does not keep the client reachable.
       */
      private WeakReference<j> ajd;

      a(j client) {
         this.ajd = new WeakReference(client);
      }

      public final void onReceive(Context context, Intent intent) {
         String packageName = null;
         Uri data = intent.getData();
         if(data != null) {
            // For a URI such as package:com.google.android.gms, the scheme-specific part is the
            // package name.
            packageName = data.getSchemeSpecificPart();
         }

         if(packageName != null && packageName.equals("com.google.android.gms")) {
            j client = (j)this.ajd.get();
            // Reconnects only when the client is idle and still in retry mode.
            if(client != null && !client.isConnected() && !client.isConnecting() && client.aiM) {
               client.connect();
            }
         }

      }
   }

   private final class c extends Handler {
      c(Looper looper) {
         super(looper);
      }

      public final void handleMessage(Message message) {
         // Message 1 ends retry mode through gk(); message 2 reconnects only if aiM is still set,
         // checked under aiE.
         switch(message.what) {
         case 1:
            j.this.gk();
            return;
         case 2:
            j client = j.this;
            client.aiE.lock();

            try {
               if(client.aiM) {
                  client.connect();
               }
            } finally {
               client.aiE.unlock();
            }

            return;
         default:
            Log.w("GoogleApiClientImpl", "Unknown message id: " + message.what);
         }
      }
   }

   interface b {
   }

   /**
    * Task contract as used above: gh gives the client key, a(listener) is called before the task
    * is run or failed, a(client) runs it, b(status) fails it, and aq(-1) calls cancel.
    */
   interface d<A extends com.google.android.gms.common.api.a.a_2> {
      void a(j.b listener);

      com.google.android.gms.common.api.a.c<A> gh();

      void a(A client) throws DeadObjectException;

      void b(Status status);

      void cancel();
   }
}
