/*
 * Declares the client-facing connection contract: look up a client by key, submit a call object,
 * add or remove connection and failure listeners, and connect or disconnect. Builder a collects
 * the context, looper, API-to-options map, scopes, an int field that starts at -1, and the
 * listeners. It defaults the looper to the context's main looper and records the package name for
 * the settings that gi builds.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.internal.jg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract interface c {
	public abstract <C extends com.google.android.gms.common.api.a.a_2> C a(
			com.google.android.gms.common.api.a.c<C> clientKey);

	public abstract <A extends com.google.android.gms.common.api.a.a_2, T extends com.google.android.gms.common.api.b.c<? extends f, A>> T a(
			T t);
	
	public abstract Looper getLooper();
	
	public abstract void a(b connectionCallbacks);
	
	public abstract void b(b connectionCallbacks);
	
	public abstract void a(c_2 connectionFailedListener);
	
	public abstract void b(c_2 connectionFailedListener);
	
	public abstract boolean isConnected();
	
	public abstract boolean isConnecting();
	
	public abstract void connect();
	
	public abstract void disconnect();
	
	public static final class a {
		public final Context mContext;
		public Looper aiu;
		public final Map<com.google.android.gms.common.api.a<?>, Object> ais = new HashMap<com.google.android.gms.common.api.a<?>, Object>();
		private String air;
		public final Set<String> aiq = new HashSet<String>();
		public int ait = -1;
		public final Set<b> aiv = new HashSet<b>();
		public final Set<c_2> aiw = new HashSet<c_2>();

		public a(Context context) {
			this.mContext = context;
			// Callers on other threads can replace aiu afterwards, since the field is public and
			// not final.
			aiu = mContext.getMainLooper();
			this.air = mContext.getPackageName();
		}

		public final jg gi() {
			// Only the scope set and the package name reach jg. The other arguments are fixed null
			// or 0, so the looper, API map and listeners are not part of these settings.
			return new jg(null, this.aiq, 0, null, this.air);
		}
	}
	
	static interface b {
		public abstract void ap(int cause);
		public abstract void n(Bundle bundle);
	}
	
	static interface c_2 extends com.google.android.gms.common.c.a {
	}
}
