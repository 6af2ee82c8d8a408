package magick;

/**
 * Stand-in for JMagick's MagickException (JMagick needs ImageMagick's native library): thrown when
 * an image cannot be read, built or written.
 */
public class MagickException extends Exception {
    public MagickException(String message) {
        super(message);
    }

    public MagickException(String message, Throwable cause) {
        super(message, cause);
    }
}
