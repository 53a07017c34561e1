package com.ixleza.imaging.codec.png;

import java.util.zip.CRC32;

/**
 * The CRC of a PNG chunk: over the chunk type and data.
 */
final class PngCrc {
    private PngCrc() {
    }

    static int getCrc(int type, byte[] data) {
        CRC32 crc = new CRC32();
        // update(int) uses only the low 8 bits, so these four calls feed the type bytes from high
        // to low.
        crc.update(type >>> 24);
        crc.update(type >>> 16);
        crc.update(type >>> 8);
        crc.update(type);
        // Null data counts as empty.
        if (data != null)
            crc.update(data, 0, data.length);
        return (int) crc.getValue();
    }
}
