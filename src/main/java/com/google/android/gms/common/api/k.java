/*
 * Holds one volatile aje reference, which aq(-1) sets to null.
 */
package com.google.android.gms.common.api;

public final class k<L> {
	volatile L aje;
}
