package com.ixleza.imaging.codec.png;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

/**
 * Gamma chunk.
 */
class PngGammaChunk
{
    /**
     * Create new gamma chunk with the specified gamma.
     * @param gamma
     */
    public PngGammaChunk(double gamma)
    {
        this.gamma = gamma;
    }

    /**
     * Create PngGammaChunk from chunk descriptor and its data.
     * @param stream
     * @param chunk
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public PngGammaChunk(ImageInputStream stream, PngChunk chunk) throws IOException
    {
        if (chunk.getType() != 1732332865) // 'gAMA'
            throw new IllegalArgumentException(messages[0]);

        if (chunk.getDataSize() != 4)
            throw new IllegalArgumentException(messages[1]);

        byte[] data = chunk.readChunkData(stream);
        gamma = (ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).getInt() / 100000.0);
    }

    /** Serialize this data into <code>PngChunk</code> instance. */
    @SuppressWarnings("boxing")
    public final PngChunk toChunkDescriptor()
    {
        ByteBuffer bytes = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);
        bytes.putInt((int)(gamma * 100000.0));
        return new PngChunk(1732332865, bytes.array()); // 'gAMA'
    }

    public final double getGamma()
    {
        return gamma;
    }

    /** Restores a message stored in scrambled form. */
    private static String decode(String scrambled)
    {
        char[] chars = scrambled.toCharArray();
        int i = 0;
        do
        {
            int mask;
            switch (i % 5)
            {
            case 0:
                mask = 2;
                break;
            case 1:
                mask = 23;
                break;
            case 2:
                mask = 113;
                break;
            case 3:
                mask = 116;
                break;
            default:
                mask = 28;
                break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

    private double gamma;
    
    private static final String[] messages = new String[] {
        decode(""), 
        decode("")
    };
}
