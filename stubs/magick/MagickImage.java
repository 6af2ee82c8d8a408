package magick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.squareup.gifencoder.DisposalMethod;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for JMagick's MagickImage (JMagick needs ImageMagick's native library). An image is a
 * sequence of frames held as Android Bitmaps, each with its delay (hundredths of a second) and GIF
 * disposal. GIF frames are read with Glide's served gifdecoder and written with Square's served
 * gifencoder; other formats are read with BitmapFactory. Scaling, rotating and compositing are
 * done with Android's Bitmap, Matrix and Canvas.
 */
public class MagickImage {

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();
    private final List<Integer> disposals = new ArrayList<Integer>();
    private int backgroundColor = android.graphics.Color.WHITE;
    private String fileName;
    private String format;

    /** Reads every frame of the file the ImageInfo names. */
    public MagickImage(ImageInfo info) throws MagickException {
        fileName = info.getFileName();
        byte[] data;
        try {
            data = readAll(new File(fileName));
        } catch (IOException e) {
            throw new MagickException("Cannot read " + fileName, e);
        }
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() == GifDecoder.STATUS_OK && header.getNumFrames() > 0) {
            StandardGifDecoder decoder = new StandardGifDecoder(new Provider());
            decoder.setData(header, data);
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                decoder.advance();
                // getNextFrame gives the whole canvas with earlier frames already drawn under this
                // one, and each frame is stored with disposal 0; JMagick keeps GIF frames as the
                // file stores them, each with its own disposal.
                Bitmap frame = decoder.getNextFrame();
                if (frame == null) {
                    break;
                }
                // The decoder reuses nothing here, but its frame is copied so later frames never
                // share pixels with it.
                addFrame(frame.copy(Bitmap.Config.ARGB_8888, true), decoder.getDelay(i) / 10, 0);
            }
            format = "gif";
        } else {
            // Formats other than GIF go to BitmapFactory alone, so a format that ImageMagick reads
            // but Android cannot decode ends in the No image exception below.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                addFrame(bitmap.copy(Bitmap.Config.ARGB_8888, true), 0, 0);
            }
        }
        if (frames.isEmpty()) {
            throw new MagickException("No image in " + fileName);
        }
    }

    /** Joins the first frame of each image into one sequence. */
    public MagickImage(MagickImage[] images) throws MagickException {
        if (images == null || images.length == 0) {
            throw new MagickException("No images");
        }
        for (MagickImage image : images) {
            addFrame(image.frames.get(0), image.delays.get(0), image.disposals.get(0));
        }
    }

    private MagickImage(Bitmap frame, int delay, int dispose, int backgroundColor) {
        addFrame(frame, delay, dispose);
        this.backgroundColor = backgroundColor;
    }

    private void addFrame(Bitmap frame, int delay, int dispose) {
        frames.add(frame);
        delays.add(delay);
        disposals.add(dispose);
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public boolean isAnimatedImage() {
        return frames.size() > 1;
    }

    /** One single-frame image per frame, in order. */
    public MagickImage[] breakFrames() {
        MagickImage[] result = new MagickImage[frames.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new MagickImage(frames.get(i), delays.get(i), disposals.get(i), backgroundColor);
        }
        return result;
    }

    /** The first frame's delay in hundredths of a second. */
    public int getDelay() {
        return delays.get(0);
    }

    public void setDelay(int delay) {
        for (int i = 0; i < delays.size(); i++) {
            delays.set(i, delay);
        }
    }

    /** GIF disposal method: 0 none, 1 keep, 2 restore to background, 3 restore to previous. */
    public void setDispose(int dispose) {
        for (int i = 0; i < disposals.size(); i++) {
            disposals.set(i, dispose);
        }
    }

    public int getWidth() {
        return frames.get(0).getWidth();
    }

    public int getHeight() {
        return frames.get(0).getHeight();
    }

    public MagickImage scaleImage(int width, int height) throws MagickException {
        if (width <= 0 || height <= 0) {
            throw new MagickException("Bad size " + width + "x" + height);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frames.get(0), width, height, true);
        return new MagickImage(scaled, delays.get(0), disposals.get(0), backgroundColor);
    }

    public void setBackgroundColor(PixelPacket color) {
        backgroundColor = color.argb;
    }

    /** Rotates clockwise by the degrees given; the larger canvas is filled with the background. */
    public MagickImage rotateImage(double degrees) throws MagickException {
        Bitmap src = frames.get(0);
        Matrix matrix = new Matrix();
        matrix.setRotate((float) degrees);
        RectF bounds = new RectF(0, 0, src.getWidth(), src.getHeight());
        matrix.mapRect(bounds);
        int w = Math.max(1, Math.round(bounds.width()));
        int h = Math.max(1, Math.round(bounds.height()));
        Bitmap rotated = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotated);
        canvas.drawColor(backgroundColor);
        matrix.postTranslate(-bounds.left, -bounds.top);
        canvas.drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return new MagickImage(rotated, delays.get(0), disposals.get(0), backgroundColor);
    }

    /** Draws the given image over this one with its top left corner at (x, y). */
    public boolean compositeImage(int compositeOp, MagickImage image, int x, int y) throws MagickException {
        Bitmap target = frames.get(0);
        if (!target.isMutable()) {
            target = target.copy(Bitmap.Config.ARGB_8888, true);
            frames.set(0, target);
        }
        new Canvas(target).drawBitmap(image.frames.get(0), x, y, new Paint(Paint.FILTER_BITMAP_FLAG));
        return true;
    }

    public void setImageFormat(String format) {
        this.format = format;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Writes all frames as an animated GIF (the only format this stand-in writes). */
    public boolean writeImage(ImageInfo info) throws MagickException {
        String magick = info.getMagick() != null ? info.getMagick() : format;
        if (magick != null && !"gif".equalsIgnoreCase(magick)) {
            throw new MagickException("Cannot write format " + magick);
        }
        String target = info.getFileName() != null ? info.getFileName() : fileName;
        int width = getWidth();
        int height = getHeight();
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                GifEncoder encoder = new GifEncoder(out, width, height, 0);
                for (int i = 0; i < frames.size(); i++) {
                    Bitmap frame = frames.get(i);
                    // A frame of another size is stretched to the first frame's size here, where
                    // ImageMagick writes each GIF frame at its own size.
                    if (frame.getWidth() != width || frame.getHeight() != height) {
                        frame = Bitmap.createScaledBitmap(frame, width, height, true);
                    }
                    int[] pixels = new int[width * height];
                    frame.getPixels(pixels, 0, width, 0, 0, width, height);
                    ImageOptions options = new ImageOptions()
                            .setDelay(delays.get(i) * 10L, TimeUnit.MILLISECONDS)
                            .setDisposalMethod(disposal(disposals.get(i)));
                    encoder.addImage(pixels, width, options);
                }
                encoder.finishEncoding();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new MagickException("Cannot write " + target, e);
        }
        return true;
    }

    private static DisposalMethod disposal(int dispose) {
        switch (dispose) {
            case 1:
                return DisposalMethod.DO_NOT_DISPOSE;
            case 2:
                return DisposalMethod.RESTORE_TO_BACKGROUND;
            case 3:
                return DisposalMethod.RESTORE_TO_PREVIOUS;
            default:
                return DisposalMethod.UNSPECIFIED;
        }
    }

    /** The first frame as a Bitmap of its own. */
    public Bitmap toBitmap() {
        return frames.get(0).copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Supplies plain new bitmaps and arrays to the GIF decoder. */
    private static final class Provider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
