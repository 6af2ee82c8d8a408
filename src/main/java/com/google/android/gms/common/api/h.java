package com.google.android.gms.common.api;

/**
 * Empty interface typed by result R, held in b.a.aii and cleared on cancel.
 */
public abstract interface h<R extends f> {
}
