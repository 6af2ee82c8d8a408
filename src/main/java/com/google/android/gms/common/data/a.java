/*
 * Parcelable that holds a version code, a ParcelFileDescriptor and an int, and is written through
 * b.a; a Bitmap field is kept alongside.
 */
package com.google.android.gms.common.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.nio.ByteBuffer;

public class a implements SafeParcelable {
    public static final Parcelable.Creator<a> CREATOR = new b();
    private boolean akq;
    private Bitmap akp;
    final int CK;
    ParcelFileDescriptor akn;
    final int ako;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing needs a descriptor. Without one, the bitmap's pixels are copied into a buffer
        // sized row bytes times height, and then IllegalStateException is always thrown.
        if (this.akn == null) {
            ByteBuffer buffer = ByteBuffer.allocate(this.akp.getRowBytes() * this.akp.getHeight());
            this.akp.copyPixelsToBuffer(buffer);
            buffer.array();
            throw new IllegalStateException("setTempDir() must be called before writing this object to a parcel");
        }
        b.a(this, dest, flags);
    }

    /**
     * Starts with no bitmap; akp stays null unless set elsewhere.
     */
    a(int versionCode, ParcelFileDescriptor fd, int rowIndex) {
        this.akp = null;
        this.akq = false;
        this.CK = versionCode;
        this.akn = fd;
        this.ako = rowIndex;
    }
}
