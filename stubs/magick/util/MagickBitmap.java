package magick.util;

import android.graphics.Bitmap;

import magick.MagickException;
import magick.MagickImage;

/**
 * Stand-in for JMagick's Android MagickBitmap helper (JMagick needs ImageMagick's native library):
 * turns a single-frame image into an Android Bitmap.
 */
public class MagickBitmap {
    public static Bitmap ToBitmap(MagickImage image) throws MagickException {
        return image.toBitmap();
    }
}
