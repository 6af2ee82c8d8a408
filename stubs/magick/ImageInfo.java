package magick;

/**
 * Stand-in for JMagick's ImageInfo (JMagick needs ImageMagick's native library): names the file an
 * image is read from or written to, and the format ("magick") to write.
 */
public class ImageInfo {
    private final String fileName;
    private String magick;

    public ImageInfo(String fileName) throws MagickException {
        if (fileName == null || fileName.length() == 0) {
            throw new MagickException("No file name");
        }
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setMagick(String magick) throws MagickException {
        this.magick = magick;
    }

    public String getMagick() {
        return magick;
    }
}
