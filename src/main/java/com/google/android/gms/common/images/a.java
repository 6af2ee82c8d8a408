/*
 * Abstract image request keyed by URI through a_2. Its two delivery overloads, one for a loaded
 * bitmap and one for a failure, both end in the abstract a(Drawable, boolean, boolean, boolean).
 * The subclass b holds its listener through a WeakReference, and equality is decided by that
 * listener together with the key.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.internal.g;
import com.google.android.gms.internal.u;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public abstract class a {
    a_2 akG;

    static final class a_2 {
        public final Uri uri;

        public a_2(Uri uri) {
            this.uri = uri;
        }

        @Override
        public final boolean equals(Object other) {
            // Equal when both are a_2 and their URIs match under u.equal; hashCode likewise
            // depends only on the URI.
            return (other instanceof a_2) ? this == other ? true : u.equal(((a_2) other).uri, this.uri) : false;
        }

        @Override
        public final int hashCode() {
            return Arrays.hashCode(new Object[]{this.uri});
        }
    }

    public static final class b extends a {
        /**
         * Starts with a null referent, so until it is replaced this request equals no other b.
         */
        WeakReference<ImageManager.a> akK = new WeakReference<ImageManager.a>(null);

        @Override
        public final boolean equals(Object other) {
            boolean equal;
            if (!(other instanceof b)) {
                equal = false;
            } else if (this == other) {
                equal = true;
            } else {
                b otherRequest = (b) other;
                ImageManager.a listener = (ImageManager.a) this.akK.get();
                ImageManager.a otherListener = (ImageManager.a) otherRequest.akK.get();
                // Two different b instances match only while both listeners are still alive; once
                // either is collected they compare unequal, even with the same key.
                equal = otherListener != null && listener != null && u.equal(otherListener, listener) && u.equal(otherRequest.akG, this.akG);
            }
            return equal;
        }

        @Override
        public final int hashCode() {
            // Uses only akG, so equal requests, which must share akG, get the same hash.
            return Arrays.hashCode(new Object[]{this.akG});
        }

        @Override
        protected final void a(Drawable drawable, boolean isOriginalSize, boolean isLoading, boolean hasDrawable) {
            this.akK.get();
        }
    }

    final void a(Context context, g options, boolean flag) {
        // A failure is delivered as a null drawable with hasDrawable false.
        a(null, false, false, false);
    }

    final void a(Context context, Bitmap bitmap, boolean flag) {
        // Checked before the BitmapDrawable is built from the context's resources.
        if (bitmap == null) {
            throw new IllegalArgumentException("null reference");
        }
        // A success is delivered as a drawable with hasDrawable true.
        a(new BitmapDrawable(context.getResources(), bitmap), false, false, true);
    }

    protected abstract void a(Drawable drawable, boolean isOriginalSize, boolean isLoading, boolean hasDrawable);
}
