/*
 * Loads bitmaps for image URIs and hands them to waiting requests. An ImageReceiver gets a result
 * holding a file descriptor and queues a LoadBitmapFromDiskRunnable on the executor akt. That
 * runnable decodes off the main thread, closes the descriptor, posts an OnBitmapLoadedRunnable to
 * mHandler and blocks on a latch until it finishes. On the main thread the second runnable caches
 * the bitmap in aku, delivers it, or the placeholder akv on failure, to every request waiting on
 * that URI, and clears that URI's bookkeeping in akx, akw, aky and the static set aks.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.internal.g;
import com.google.android.gms.internal.y;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public final class ImageManager {
    /**
     * Lock for aks, which is static and shared by all ImageManager instances.
     */
    private static final Object akr = new Object();
    private static HashSet<Uri> aks = new HashSet<>();
    private ExecutorService akt;
    private b aku;
    private Map<com.google.android.gms.common.images.a, ImageReceiver> akw;
    private Map<Uri, ImageReceiver> akx;
    /**
     * Time of the last failed load per URI, taken from SystemClock.elapsedRealtime.
     */
    private Map<Uri, Long> aky;
    /**
     * Must run on the main looper, since OnBitmapLoadedRunnable throws when it runs anywhere else.
     */
    private Handler mHandler;
    private g akv;
    private Context mContext;

    private final class ImageReceiver extends ResultReceiver {
        private ArrayList<com.google.android.gms.common.images.a> akA;
        private Uri akz;
        ImageManager akB;

        protected ImageReceiver() {
            // With a null Handler, onReceiveResult runs on whichever thread delivers the result,
            // so it only queues work on akt.
            super(null);
        }

        @Override
        public final void onReceiveResult(int resultCode, Bundle resultData) {
            // akB must be set before a result arrives, because it supplies both the executor and
            // the outer instance.
            this.akB.akt.execute(this.akB.new LoadBitmapFromDiskRunnable(this.akz, (ParcelFileDescriptor) resultData.getParcelable("com.google.android.gms.extra.fileDescriptor")));
        }
    }

    public interface a {
    }

    private final class LoadBitmapFromDiskRunnable implements Runnable {
        private final Uri akz;
        private final ParcelFileDescriptor akC;

        public LoadBitmapFromDiskRunnable(Uri uri, ParcelFileDescriptor parcelFileDescriptor) {
            this.akz = uri;
            this.akC = parcelFileDescriptor;
        }

        @Override
        public final void run() {
            // Decoding can be slow, so it is refused on the main thread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Log.e("Asserts", "checkNotMainThread: current thread " + Thread.currentThread() + " IS the main thread " + Looper.getMainLooper().getThread() + "!");
                throw new IllegalStateException("LoadBitmapFromDiskRunnable can't be executed in the main thread");
            }
            boolean outOfMemory = false;
            Bitmap bitmap = null;
            // A null descriptor leaves bitmap null, which the loaded runnable treats as a failed
            // load.
            if (this.akC != null) {
                try {
                    // decodeFileDescriptor returns null for data it cannot decode, which also
                    // counts as a failure.
                    bitmap = BitmapFactory.decodeFileDescriptor(this.akC.getFileDescriptor());
                } catch (OutOfMemoryError e) {
                    Log.e("ImageManager", "OOM while loading bitmap for uri: " + this.akz, e);
                    outOfMemory = true;
                }
                // The descriptor is closed whether or not decoding succeeded or ran out of memory.
                try {
                    this.akC.close();
                } catch (IOException e2) {
                    Log.e("ImageManager", "closed failed", e2);
                }
            }
            CountDownLatch countDownLatch = new CountDownLatch(1);
            ImageManager.this.mHandler.post(new OnBitmapLoadedRunnable(this.akz, bitmap, outOfMemory, countDownLatch));
            try {
                // Blocks this worker until the main thread counts down, including after an
                // out-of-memory retry. If interrupted, it logs and returns, and the posted
                // runnable still runs.
                countDownLatch.await();
            } catch (InterruptedException e3) {
                Log.w("ImageManager", "Latch interrupted while posting " + this.akz);
            }
        }
    }

    private final class OnBitmapLoadedRunnable implements Runnable {
        private final Bitmap akD;
        private final Uri akz;
        private final CountDownLatch aig;
        /**
         * True when decoding ran out of memory; cleared after one retry.
         */
        private boolean akE;

        public OnBitmapLoadedRunnable(Uri uri, Bitmap bitmap, boolean last, CountDownLatch latch) {
            this.akz = uri;
            this.akD = bitmap;
            this.akE = last;
            this.aig = latch;
        }

        @Override
        public final void run() {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                Log.e("Asserts", "checkMainThread: current thread " + Thread.currentThread() + " IS NOT the main thread " + Looper.getMainLooper().getThread() + "!");
                throw new IllegalStateException("OnBitmapLoadedRunnable must be executed in the main thread");
            }
            boolean loaded = this.akD != null;
            if (ImageManager.this.aku != null) {
                if (this.akE) {
                    // Loading ran out of memory: empty the cache and retry this runnable.
                    ImageManager.this.aku.trimToSize(-1);
                    System.gc();
                    // Clearing the flag limits the retry to one; the latch is counted down only on
                    // that second run.
                    this.akE = false;
                    ImageManager.this.mHandler.post(this);
                    return;
                } else if (loaded) {
                    // Cached under a key that compares only by URI; aku sizes entries through
                    // sizeOf.
                    ImageManager.this.aku.put(new com.google.android.gms.common.images.a.a_2(this.akz), this.akD);
                }
            }
            // Removing the receiver means any later result for this URI finds no requests.
            ImageReceiver imageReceiver = ImageManager.this.akx.remove(this.akz);
            if (imageReceiver != null) {
                int size = imageReceiver.akA.size();
                for (int i = 0; i < size; i++) {
                    com.google.android.gms.common.images.a request = imageReceiver.akA.get(i);
                    if (loaded) {
                        request.a(ImageManager.this.mContext, this.akD, false);
                    } else {
                        // A failure is stamped only when the receiver had at least one request;
                        // every pass writes the same URI.
                        ImageManager.this.aky.put(this.akz, Long.valueOf(SystemClock.elapsedRealtime()));
                        request.a(ImageManager.this.mContext, ImageManager.this.akv, false);
                    }
                    // Requests of type b stay registered in akw; all others are removed once
                    // served.
                    if (!(request instanceof com.google.android.gms.common.images.a.b)) {
                        ImageManager.this.akw.remove(request);
                    }
                }
            }
            // Releases the waiting worker thread; this happens only after every request has been
            // served.
            this.aig.countDown();
            synchronized (ImageManager.akr) {
                ImageManager.aks.remove(this.akz);
            }
        }
    }

    private static final class b extends y {
        @Override
        protected final int sizeOf(Object key, Object value) {
            Bitmap bitmap = (Bitmap) value;
            // Cost in bytes. For example, 100 rows of 400 bytes counts as 40000.
            return bitmap.getHeight() * bitmap.getRowBytes();
        }
    }
}
