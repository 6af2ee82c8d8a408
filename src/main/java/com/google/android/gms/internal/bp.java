/*
 * Abstract generic base extending bt, and subclasses inherit the protected bq field asg.
 */
package com.google.android.gms.internal;

public abstract class bp<M extends bp<M>> extends bt {
    protected bq asg;
}
