package magick;

import android.graphics.Color;

/**
 * Stand-in for JMagick's PixelPacket (JMagick needs ImageMagick's native library): one colour, as
 * Android's ARGB int.
 */
public class PixelPacket {
    final int argb;

    PixelPacket(int argb) {
        this.argb = argb;
    }

    /** A colour by name: "transparent" or any name or #hex that android.graphics.Color knows. */
    public static PixelPacket queryColorDatabase(String name) throws MagickException {
        if ("transparent".equalsIgnoreCase(name) || "none".equalsIgnoreCase(name)) {
            return new PixelPacket(Color.TRANSPARENT);
        }
        try {
            // parseColor puts alpha first (#AARRGGBB); ImageMagick reads eight hex digits as
            // #RRGGBBAA.
            return new PixelPacket(Color.parseColor(name));
        } catch (IllegalArgumentException e) {
            throw new MagickException("Unknown colour " + name, e);
        }
    }
}
