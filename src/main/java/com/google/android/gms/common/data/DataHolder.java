/*
 * Holds a table of named columns whose rows are spread over one or more CursorWindow blocks, plus
 * a status code and a metadata Bundle, and sends itself across a Parcel through the creator c. The
 * constructor stores only what it is given, so gp has to run before rows can be located: it builds
 * the column-name index in aka, each window's first global row in akd, and the total row count in
 * ake. close releases every window under the instance lock, and finalize calls it as a last resort
 * after logging a leak.
 */
package com.google.android.gms.common.data;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.w;

import java.util.ArrayList;
import java.util.HashMap;

public final class DataHolder implements SafeParcelable {
    public static final c CREATOR = new c();
    /**
     * Builder with an empty column list, made from an anonymous subclass because the constructor
     * of a is private.
     */
    private static final a akg = new a(new String[0], null) {};
    final String[] ajZ;
    Bundle aka;
    final CursorWindow[] akb;
    final Bundle akc;
    /**
     * Global row index at which each window in akb begins; null until gp runs.
     */
    int[] akd;
    /**
     * Number of distinct rows across all windows, with rows that overlap between windows counted
     * once.
     */
    int ake;
    /**
     * Starts true and is only read by finalize, where it gates the leak check.
     */
    private boolean akf = true;
    /**
     * Read and written only while holding this instance's monitor.
     */
    boolean mClosed = false;
    final int ahR;
    final int CK;

    /**
     * Carries no fields or messages of its own.
     */
    public static class b extends RuntimeException {
    }

    /**
     * Builder state: columns, a list of row maps, and a map from an object to an Integer; only the
     * constructor is shown.
     */
    public static class a {
        private final String[] ajZ;
        private final ArrayList<HashMap<String, Object>> akh;
        private final String aki;
        private final HashMap<Object, Integer> akj;
        private boolean akl;
        private String akm;

        private a(String[] columns, String name) {
            this.ajZ = w.ab(columns);
            this.akh = new ArrayList<>();
            this.aki = null;
            this.akj = new HashMap<>();
            this.akl = false;
            this.akm = null;
        }
    }

    /**
     * Leaves aka, akd and ake unset; the creator c calls gp right after this.
     */
    DataHolder(int versionCode, String[] columns, CursorWindow[] windows, int statusCode, Bundle metadata) {
        this.CK = versionCode;
        this.ajZ = columns;
        this.akb = windows;
        this.ahR = statusCode;
        this.akc = metadata;
    }

    private void close() {
        synchronized (this) {
            // The flag is checked and set under the lock, so a second close, including one from
            // finalize, never closes the windows again.
            if (!this.mClosed) {
                this.mClosed = true;
                for (CursorWindow window : this.akb) {
                    window.close();
                }
            }
        }
    }

    private boolean isClosed() {
        boolean closed;
        synchronized (this) {
            closed = this.mClosed;
        }
        return closed;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            // Only reports a leak when there are windows to free and nobody has closed them.
            if (this.akf && this.akb.length > 0 && !isClosed()) {
                String description = "internal object: " + toString();
                String tag = "DataBuffer";
                // The extra 178 is just a capacity hint; StringBuilder grows if the text is
                // longer.
                Log.e(tag, new StringBuilder(String.valueOf(description).length() + 178).append("Internal data leak within a DataBuffer object detected!  Be sure to explicitly call release() on all DataBuffer extending objects when you are done with them. (").append(description).append(")").toString());
                close();
            }
        } finally {
            // In a finally block so the superclass finalizer runs even if logging or close throws.
            super.finalize();
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        c.a(this, parcel, flags);
    }

    // Maps each column name to its index and records the row offset of every window.
    public final void gp() {
        int i = 0;
        // Bundle.putInt replaces earlier keys, so with duplicate column names the last index wins.
        this.aka = new Bundle();
        for (int column = 0; column < this.ajZ.length; column++) {
            this.aka.putInt(this.ajZ[column], column);
        }
        this.akd = new int[this.akb.length];
        int rowCount = 0;
        while (i < this.akb.length) {
            this.akd[i] = rowCount;
            // Adds the window's rows minus the ones already counted. Example: window 0 starts at 0
            // with 10 rows, so rowCount becomes 10. Window 1 starts at 8 with 5 rows, so it
            // overlaps by 10 - 8 = 2 and rowCount becomes 10 + 5 - 2 = 13, with akd = {0, 10}.
            rowCount += this.akb[i].getNumRows() - (rowCount - this.akb[i].getStartPosition());
            i++;
        }
        this.ake = rowCount;
    }
}
