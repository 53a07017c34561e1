/*
 * Holds a PNG gamma value and converts it to and from the four-byte gAMA chunk body, which is a
 * big-endian integer equal to gamma times 100000. One constructor takes the value directly. The
 * other checks a Chunk descriptor's type and size before reading its data from the stream.
 * toChunkDescriptor builds a new Chunk, whose CRC is computed from the encoded bytes.
 */
package com.ixleza.imaging.codec.png;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

class GammaChunk {

    /**
     * Gamma value; the chunk stores it multiplied by 100000 as an integer.
     */
    private double gamma;

    private static final String[] MESSAGES = {
            decode(""), decode("")
    };

    /**
     * Restores a string stored XOR-masked with a five-value key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch(i % 5) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 9;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 56;
                    break;
                default:
                    mask = 1;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        } while(i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Constructs gamma chunk from a gamma value
     * <p/>
     * @param gamma
     */
    public GammaChunk(double gamma) {
        this.gamma = gamma;
    }

    public GammaChunk(ImageInputStream input, Chunk descriptor)
            throws IOException {
        // Type and size are checked before any read, so a mismatched descriptor fails without
        // seeking the stream.
        if(descriptor.getType() != 1732332865) {      // gAMA
            throw new IllegalArgumentException(MESSAGES[0]);
        }
        if(descriptor.getDataSize() != 4) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        ByteBuffer data = ByteBuffer.wrap(
                descriptor.readChunkData(input)).order(ByteOrder.BIG_ENDIAN);
        // Dividing by a double literal keeps the fraction, so a stored 45455 gives a gamma of
        // 0.45455.
        this.gamma = data.getInt() / 100000.0;
    }

    public final Chunk toChunkDescriptor() {
        ByteBuffer result
                = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);
        // The cast truncates rather than rounds, so 0.454559 becomes 45459.9 and is stored as
        // 45455. Values outside the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
        result.putInt((int)(gamma * 100000));
        return new Chunk(1732332865, result.array());   // gAMA
    }

    /**
     * @return the gamma
     */
    public final double getGamma() {
        return gamma;
    }
}
