/*
 * Runs a looper thread that takes landscape preview frames, turns their luminance upright, crops
 * them to the scan square through CameraManager and tries to decode them with one reused
 * MultiFormatReader. start() must be called before getHandler(), which blocks on a latch until
 * run() has built the handler. Every decode request gets exactly one message back to the capture
 * handler, success or failure, so the capture side can ask for the next frame after each reply.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.syvitia.android.linkmessenger.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes preview frames off the UI thread. Each R.id.decode message is one frame; the outcome
 * goes back to the capture handler as decode_succeeded (with the Result) or decode_failed.
 * R.id.quit ends the thread.
 */
final class DecodeThread extends Thread {

    private final CameraManager cameraManager;
    private final Handler captureHandler;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Counted down only in run(), once the handler exists, so getHandler called before start()
     * blocks until the thread is interrupted.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    /**
     * Without formats, QR codes are looked for.
     */
    DecodeThread(CameraManager cameraManager, Handler captureHandler, Collection<BarcodeFormat> decodeFormats,
                 String characterSet, ResultPointCallback resultPointCallback) {
        this.cameraManager = cameraManager;
        this.captureHandler = captureHandler;
        // A null collection and an empty one both fall back to QR only; a non-empty collection is
        // used as given.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    /**
     * Waits until the thread runs its looper.
     */
    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // The handler is set before the latch opens.
        }
        return handler;
    }

    @Override
    public void run() {
        // The looper has to be prepared on this thread before the Handler is created, because the
        // no-argument Handler binds to the current thread's looper.
        Looper.prepare();
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    Looper.myLooper().quit();
                }
            }
        };
        handlerReady.countDown();
        Looper.loop();
    }

    /**
     * The frame comes in landscape; it is turned upright first, as the screen shows it.
     */
    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        // Only the first width * height bytes, the luminance plane of the frame, are copied; the
        // chroma that follows is dropped.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each pixel (x, y) moves to row x, column height-1-y of a height-wide image, a
                // clockwise quarter turn: with width 4 and height 2, pixel (0,0) lands at index 1
                // and pixel (0,1) at index 0.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result rawResult = null;
        // Width and height are swapped here to describe the upright image.
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(rotated, height, width);
        if (source != null) {
            try {
                rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // No code in this frame.
            } finally {
                // Resetting in finally clears the reader's state after every frame, whether a code
                // was found or not.
                reader.reset();
            }
        }
        if (rawResult != null) {
            Message.obtain(captureHandler, R.id.decode_succeeded, rawResult).sendToTarget();
        } else {
            Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
