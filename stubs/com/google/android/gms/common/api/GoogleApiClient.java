package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Play services' GoogleApiClient (Play services' location is not rebuilt here): a
 * client of the stand-in services, which are on the device itself. connect() finishes on the
 * client's looper and then calls each ConnectionCallbacks' onConnected.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final Handler handler;
    private final List<Api> apis;
    private final Set<ConnectionCallbacks> callbacks;
    private volatile int state = DISCONNECTED;

    GoogleApiClient(Context context, Looper looper, List<Api> apis, Set<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.handler = new Handler(looper);
        this.apis = apis;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        synchronized (this) {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (state != CONNECTING) {
                        return;
                    }
                    // Connecting always succeeds here, while Play services can fail and then calls
                    // connection-failed listeners instead of onConnected.
                    state = CONNECTED;
                }
                for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public synchronized void disconnect() {
        state = DISCONNECTED;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final Set<ConnectionCallbacks> callbacks = new LinkedHashSet<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(context, context.getMainLooper(), apis, callbacks);
        }
    }
}
