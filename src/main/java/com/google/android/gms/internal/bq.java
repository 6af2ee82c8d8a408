/*
 * Holds a 13-slot int array and a 13-slot br array, an int set to 0 and a boolean set to false.
 * equals accepts any bq and hashCode always returns 17, so the two stay consistent.
 */
package com.google.android.gms.internal;

final class bq {
    private static final br ash = new br();
    private boolean asi;
    private int[] asj;
    private int mQ;
    private br[] ask;

    public bq() {
        this(10);
    }

    private bq(int capacity) {
        this.asi = false;
        int arrayCapacity = 13;
        this.asj = new int[arrayCapacity];
        this.ask = new br[arrayCapacity];
        this.mQ = 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this && !(obj instanceof bq)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 17;
    }
}
