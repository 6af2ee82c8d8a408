/*
 * Holds the pending-result plumbing. Class a is a one-shot result holder guarded by aie and a
 * latch. Class b_2 is a Handler whose message 2 fails a holder that has no result yet. Class c
 * runs a call against a client and turns a RemoteException into a failure Status. Results that
 * arrive after a cancel or a forced failure are released through the static a instead of being
 * stored.
 */
package com.google.android.gms.common.api;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.internal.q;
import com.google.android.gms.internal.w;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public final class b {
	public static abstract class a<R extends f>
	implements d<R> {
		/**
		 * The count reaches zero once a result is set, and gg reads it to tell whether a result
		 * exists.
		 */
		private final CountDownLatch aig = new CountDownLatch(1);
		private final ArrayList<Object> aih = new ArrayList<Object>();
		private volatile R aij;
		private h<R> aii;
		private volatile boolean aik;
		protected final b_2<R> aif;
		private q ain;
		private boolean ail;
		private boolean aim;
		private final Object aie = new Object();

		protected a(Looper looper) {
			this.aif = new b_2<R>(looper);
		}

		/**
		 * Callers hold aie. This method stores the result, drops ain and opens the latch, so any
		 * later b call fails the "already set" check.
		 */
		private void c(R result) {
			this.aij = result;
			this.ain = null;
			this.aig.countDown();
			result = this.aij;

			for (Object waiter : this.aih) {
			}
			this.aih.clear();
		}
		private boolean gg() {
			return this.aig.getCount() == 0L;
		}
		protected abstract R a(Status status);

		/**
		 * A late result that arrives after cancel (ail) or after a forced failure (aim) is
		 * released and dropped rather than treated as an error.
		 */
		public final void b(R result) {
			boolean bool;
			synchronized (this.aie) {
				if (this.aim || this.ail) {
					b.a(result);
					return;
				}
				// bool is true only while the latch is still open, that is, while no result has
				// been stored.
				if (!gg()) {
					bool = true;
				} else {
					bool = false;
				}
				w.a(bool, "Results have already been set");
				// bool is true only while aik is unset.
				if (this.aik) {
					bool = false;
				} else {
					bool = true;
				}
				w.a(bool, "Result has already been consumed");
				c(result);
			}

		}

		/**
		 * Does nothing once cancelled or consumed. Otherwise it releases any stored result, drops
		 * aii, marks ail and stores a(Status.aiC) as the result.
		 */
		public final void cancel() {
			synchronized (this.aie) {
				if ((this.ail) || (this.aik)) {
					return;
				}
				b.a(this.aij);
				this.aii = null;
				this.ail = true;
				c(a(Status.aiC));
			}

		}
	}
	public static final class b_2<R extends f> extends Handler {
		public b_2() {
			this(Looper.getMainLooper());
		}
		public b_2(Looper looper) {
			super(looper);
			
		}
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Pair<?, ?> pair = (Pair) msg.obj;
				Object first = pair.first;
				Object second = pair.second;
				break;
			// msg.obj carries a holder. It gets a(Status.aiB) only if nothing is set yet, and aim
			// is then set so that a later result is released instead of stored.
			case 2:
				Object target = msg.obj;
				a result = (a) target;
				// Sets a failure result unless a result is already set
				synchronized (result.aie) {
					if (!result.gg()) {
						result.b(result
								.a(Status.aiB));
						result.aim = true;
					}
				}
				break;
			default:
				Log.wtf("GoogleApi", "Don't know how to handle this message.");
			}
		}
	}

	public static abstract class c<R extends f, A extends com.google.android.gms.common.api.a.a_2>
	extends b.a<R>
	implements j.d<A> {
		private final com.google.android.gms.common.api.c aio;
		private final com.google.android.gms.common.api.a.c<A> aic;
		private j.b aip;

		@Override
		public final void b(Status status) {
			// Only a positive status code is accepted here, because this path builds failed
			// results only.
			w.b(status.ahR > 0, "Failed result must not be success");
			f result = a(status);
			b((R)result);
		}

		protected c(com.google.android.gms.common.api.a.c<A> clientKey, com.google.android.gms.common.api.c client) {
			super(client.getLooper());
			this.aic = w.ab(clientKey);
			this.aio = client;
		}

		private void a(RemoteException e) {
			// Remote errors become status code 8, carrying the exception's message and null as the
			// third argument.
			b(new Status(8, e.getLocalizedMessage(), null));
		}
		@Override
		public final void a(A client)
				throws DeadObjectException {
			try {
				b(client);
				return;
			} catch (DeadObjectException exception) {
				// A dead remote process is recorded as a failure and also rethrown to the caller.
				// Other RemoteExceptions only set the failure.
				a(exception);
				throw exception;
			} catch (RemoteException exception) {
				a(exception);
			}
		}
		@Override
		public final void a(j.b completionListener) {
			this.aip = completionListener;
		}
		public abstract void b(A client) throws RemoteException;
		@Override
		public final com.google.android.gms.common.api.a.c<A> gh() {
			return this.aic;
		}
	}

	/**
	 * Only results implementing e are released. A RuntimeException from release is logged under
	 * "GoogleApi" and swallowed, so the caller's path continues.
	 */
	static void a(f result) {
		if ((result instanceof e)) {
			try {
				((e) result).release();
			} catch (RuntimeException exception) {
				Log.w("GoogleApi",
						"Unable to release " + result, exception);
			}
		}
	}
}
