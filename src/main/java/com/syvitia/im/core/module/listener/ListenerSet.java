/*
 * Keeps a set of Subscription listeners that is created on first add; removing before any add does
 * nothing, and both add and remove lock on the set itself while changing it.
 */
package com.syvitia.im.core.module.listener;

import java.util.HashSet;
import java.util.Set;

/**
 * For classes that have multiple listeners.
 */
public class ListenerSet {
    public Set<Subscription> listeners;

    public final void addListener(final Subscription listener) {
        if (null == listeners)
            listeners = new HashSet<Subscription>();
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void removeListener(final Subscription listener) {
        if (null != listeners) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }
}
