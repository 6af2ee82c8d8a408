/*
 * Detects an image format from at most the first 12 bytes of a stream that the caller supplies,
 * and stores the result in format. The caller sets in, and may reuse scratchBuffer, before calling
 * parseHeader. The stream is moved forward but is neither reset nor closed.
 */
package com.syvitia.app.common.storage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tells the image format from the first bytes of a stream. Formats: 0 unknown, 1 GIF, 2 PNG,
 * 3 JPEG, 4 WebP.
 */
final class ImageHeaderParser {
    static final int UNKNOWN = 0;
    static final int GIF = 1;
    static final int PNG = 2;
    static final int JPEG = 3;
    static final int WEBP = 4;

    InputStream in;
    /** The header bytes read by parseHeader; allocated there when null. */
    byte[] scratchBuffer;
    int format = UNKNOWN;

    /** Reads the header from in and sets format; false when it is no known image. */
    boolean parseHeader() throws IOException {
        // A supplied buffer of 12 or more bytes is reused; a shorter one is replaced.
        if (scratchBuffer == null || scratchBuffer.length < 12) {
            scratchBuffer = new byte[12];
        }
        byte[] b = scratchBuffer;
        int read = 0;
        int n;
        // read may return fewer bytes than asked for, so the loop continues until it has 12 bytes,
        // reaches the end of the stream or gets a zero-length read.
        while (read < 12 && (n = in.read(b, read, 12 - read)) > 0) {
            read += n;
        }
        // format is reset first, so a parser reused on another stream does not keep the old
        // format.
        format = UNKNOWN;
        if (read >= 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            format = GIF;
        } else if (read >= 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            format = PNG;
        } else if (read >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            format = JPEG;
        } else if (read >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            format = WEBP;
        }
        return format != UNKNOWN;
    }
}
