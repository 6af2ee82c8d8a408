/*
 * Describes an API by pairing a builder that creates a connectable client with a key for that
 * client type, plus the scopes it asks for. The shared type parameter C in the constructor forces
 * the builder and the key to name the same client type. O is the options type handed to the
 * builder.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.jg;

import java.util.ArrayList;
import java.util.Arrays;

public final class a<O extends Object> {
	
	final com.google.android.gms.common.api.a.b<?, O> aib;
	final com.google.android.gms.common.api.a.c<?> aic;
	
	public <C extends a_2> a(com.google.android.gms.common.api.a.b<C, O> clientBuilder, com.google.android.gms.common.api.a.c<C> clientKey, Scope... scopes){
		this.aib = clientBuilder;
	    this.aic = clientKey;
	    // Copies the varargs into a new mutable list, so later changes to aid do not write through
	    // to the caller's array.
	    this.aid = new ArrayList<Scope>(Arrays.asList(scopes));
	}
	
	public abstract interface b<T extends a_2,O> {
		public abstract T a(Context context, Looper looper, jg clientSettings,
				O apiOptions, com.google.android.gms.common.api.c.b connectionCallbacks, 
				com.google.android.gms.common.api.c.c_2 connectionFailedListener);
		}
	
	public static abstract interface a_2 {
		public abstract void connect();
		public abstract void disconnect();
		public abstract boolean isConnected();
		}
	
	public static final class c<C extends a_2> {}
	
	public final ArrayList<Scope> aid;
}
