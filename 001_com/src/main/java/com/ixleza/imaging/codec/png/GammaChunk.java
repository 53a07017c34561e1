/*
 * Holds a PNG gamma value and converts it to and from its four-byte chunk form. The stream
 * constructor checks the chunk's type and length, then reads one big-endian integer and divides it
 * by 100000. toChunkDescriptor scales the value back up and packs it into a new PngChunk.
 */
package com.ixleza.imaging.codec.png;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

class GammaChunk
{
    private double gamma;

    private static final String[] MESSAGES = {
        decode(""),
        decode("")
    };

    // decodes an XOR-obfuscated message string
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public GammaChunk(double g) {
        this.gamma = g;
    }
    
    /**
     * Both checks run before any data is read, so the buffer below always holds exactly one int;
     * readChunkData returns the chunk's cached bytes or seeks iis and reads them.
     */
    public GammaChunk(ImageInputStream iis, PngChunk pc) throws IOException {
        if(pc.getType() != 1732332865) { // gAMA
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        
        if(pc.getDataSize() != 4) {
            throw new IllegalArgumentException(MESSAGES[0]);
        }
        
        ByteBuffer bb = ByteBuffer.wrap(pc.readChunkData(iis)).order(ByteOrder.BIG_ENDIAN);
        // Example: a stored value of 45455 gives a gamma of 0.45455.
        this.gamma = ((double)bb.getInt()) / 100000.0;
    }
    
    public final PngChunk toChunkDescriptor() {
        ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);
        // The cast truncates rather than rounds; e.g. 2.2 times 100000 comes out just above 220000
        // and is stored as 220000.
        bb.putInt((int)(this.gamma * 100000.0));
        return new PngChunk(1732332865, bb.array()); // gAMA
    }
    
    public final double getGamma() { return this.gamma; }
}
