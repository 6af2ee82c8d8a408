/*
 * Empty interface that types a pending result by its result type R.
 */
package com.google.android.gms.common.api;

public abstract interface d<R extends f> {
}
