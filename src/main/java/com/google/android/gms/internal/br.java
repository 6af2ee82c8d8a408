/*
 * Keeps a list of bv entries, each a tag plus raw bytes, and defines equality and hashing over
 * them. toByteArray first adds up each entry's varint tag length and data length, then fills an
 * array of that size through qp. hashCode and the byte comparison in equals both rely on that
 * encoding.
 */
package com.google.android.gms.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class br {
    private List<bv> asl = new ArrayList<>();

    private final byte[] toByteArray() throws IOException {
        int size = 0;
        for (bv field : this.asl) {
            int tag = field.tag;
            // Number of bytes the tag takes as a varint.
            int tagSize;
            if ((tag & ~0x7f) == 0) {
                tagSize = 1;
            } else if ((tag & ~0x3fff) == 0) {
                tagSize = 2;
            } else if ((~0x1fffff & tag) == 0) {
                tagSize = 3;
            } else if ((tag & 0xf0000000) == 0) {
                tagSize = 4;
            } else {
                // Any tag with a bit set among the top four, including every negative tag, takes
                // the full 5 bytes.
                tagSize = 5;
            }
            tagSize += 0;
            size = field.aso.length + tagSize + size;
        }
        byte[] bytes = new byte[size];
        int length = bytes.length;
        qp output = new qp(bytes, 0, length);
        for (bv field : this.asl) {
            // Write the tag as a varint, seven bits at a time.
            int tag;
            // Worked example: tag 300 first emits (300 & 0x7f) | 0x80 = 172, then shifts to 2,
            // which ends the loop and is emitted as is. That gives the 2 bytes counted above.
            for (tag = field.tag; (tag & ~0x7f) != 0; tag >>>= 7) {
                output.az(tag & 0x7f | 0x80);
            }
            output.az(tag);
            byte[] data = field.aso;
            int dataLength = data.length;
            // When fewer than dataLength bytes remain between output.position and output.asf, qp.a
            // is thrown with both values.
            if (output.asf - output.position < dataLength) {
                throw new qp.a(output.position, output.asf);
            }
            System.arraycopy(data, 0, output.buffer, output.position, dataLength);
            output.position += dataLength;
        }
        return bytes;
    }

    @Override
    public final boolean equals(Object obj) {
        try {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof br)) {
                return false;
            }
            br other = (br) obj;
            // When both lists are present, equality is list equality over bv entries. The encoded
            // bytes are compared only when a list is null.
            return (this.asl == null || other.asl == null) ? Arrays.equals(toByteArray(), other.toByteArray()) : this.asl.equals(other.asl);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final int hashCode() {
        try {
            // Hashes the encoded bytes and adds 527, so entries with identical encodings hash
            // alike.
            return Arrays.hashCode(toByteArray()) + 527;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
