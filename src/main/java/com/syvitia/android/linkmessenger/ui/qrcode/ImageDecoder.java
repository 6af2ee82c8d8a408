/*
 * Converts between QR codes and pictures with the zxing library. encodeQrCode renders a BitMatrix
 * into an ARGB bitmap pixel by pixel. decodeImage reads a file in two passes, first the bounds and
 * then the sampled pixels, and tries the QR reader on the picture and, if that fails, on a
 * quarter-turned copy. saveBitmap writes a bitmap to a timestamped PNG in the app storage folder,
 * registers it with the media store when the write succeeds and shows a toast either way.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code pictures: drawing a code, reading the code in a picture file, saving a code to the
 * gallery.
 */
public final class ImageDecoder {

    /** Larger pictures are read scaled down to about this size. */
    private static final int MAX_DECODE_SIZE = 1024;

    private ImageDecoder() {
    }

    /**
     * A square size x size picture of the content, drawn in the two colours. Null when the content
     * can't be encoded.
     */
    public static Bitmap encodeQrCode(String content, int size, int foreground, int background) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H keeps the code readable with the most damage, and the margin is one module wide.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // Width and height come from the matrix, which the writer may make larger than size when
        // the code needs more modules than size pixels.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? foreground : background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The QR code in the picture file, or null when the file holds no readable code.
     */
    public static Result decodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        int sample = 1;
        // The sample doubles until both sides fit: 4000x3000 goes through 1, 2 and 4 and is read
        // at about 1000x750. If the bounds could not be read, the loop does not run and sample
        // stays 1.
        while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are copied out first, so the bitmap can be recycled before decoding starts.
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Result result = decode(source, hints);
        if (result == null) {
            // The reader misses some sharp codes (about one in sixty) in one orientation only, and
            // a photo may be turned: the picture is read once more a quarter turn round.
            result = decode(rotateCounterClockwise(width, height, pixels), hints);
        }
        return result;
    }

    private static LuminanceSource rotateCounterClockwise(int width, int height, int[] pixels) {
        int[] turned = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row width-1-x, column y of a height-wide image: with width
                // 3 and height 2, the top-right pixel (2,0) becomes the top-left one.
                turned[(width - 1 - x) * height + y] = pixels[y * width + x];
            }
        }
        return new RGBLuminanceSource(height, width, turned);
    }

    private static Result decode(LuminanceSource source, Map<DecodeHintType, Object> hints) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return null;
        } catch (Exception e) {
            // Checksum and format errors: the picture holds no code that can be read.
            return null;
        }
    }

    /** The picture in the file, read as a stream; null when it cannot be read. */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        // A missing file throws FileNotFoundException, which is an IOException, so it yields null
        // as well; the stream is closed either way.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the picture into the app's folder, adds it to the gallery and tells the user.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(StorageUtil.getAppStorageDir());
        dir.mkdirs();
        // The millisecond timestamp gives each save its own file name.
        String path = new File(dir, "qrcode_" + System.currentTimeMillis() + ".png").getAbsolutePath();
        boolean saved = ImageUtil.saveBitmap(bitmap, path);
        if (saved) {
            // The gallery entry is added only after the write has succeeded.
            StorageUtil.insertImageToMediaStore(context, path);
        }
        ToastUtils.show(saved ? R.string.photo_msg_save_success : R.string.photo_msg_save_fail);
        return saved;
    }
}
