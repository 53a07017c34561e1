package com.ixleza.imaging.codec.png;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

class Chunk {

    /**
     * CRC value for the data
     */
    
    int crc;

    private byte[] data;
    int dataSize;

    /**
     * Technical field. Chunk type ID
     */
    
    int type;
    long position;
    long dataPosition;

    private static final String[] MESSAGES = {
            decode(""), decode(""), decode("")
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
                    mask = 90;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 37;
                    break;
                default:
                    mask = 85;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        } while(i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Create chunk descriptor from ID and data.
     * <p/>
     * @param type
     * @param data
     */
    public Chunk(int type, byte[] data) {
        this.data = data;
        this.dataSize = data.length;
        this.type = type;
        this.crc = Crc.getCrc(this.type, this.data);
    }

    /**
     * Constructors a chunk descriptor from the input stream.
     * <p/>
     * @param input
     */
    public Chunk(ImageInputStream input) throws IOException {
        position = input.getStreamPosition();
        dataSize = input.readInt();      // Length
        type = input.readInt();
        dataPosition = input.getStreamPosition();

        if(dataSize < 0) {
            throw new IOException(MESSAGES[2] + dataSize
                    + MESSAGES[0] + ChunkTypes.toString(type));
        }

        long streamLength = input.length();
        if(streamLength >= 0 && dataPosition + dataSize > streamLength
                && type == 1229209940) {    // IDAT
            // The stream is truncated: keep only the data that is left
            dataSize = (int)(input.length() - dataPosition);
            crc = 0;
            return;
        }
        if(type != 1229278788) {            // IEND
            input.seek(dataPosition + dataSize);
            crc = input.readInt();
        } else {
            crc = 0;
        }
    }

    /**
     * Writes <code>Chunk</code> into the output stream
     * <p/>
     * @param output
     */
    public final void toStream(ImageOutputStream output) throws IOException {
        output.writeInt(dataSize);
        output.writeInt(type);
        output.write(data, 0, dataSize);
        output.writeInt(crc);
        dropData();
    }

    /**
     * Returns <code>Chunk</code> descriptor for the next Chunk in the stream.
     * If the end of stream is reached, it return <code>null</code> for the
     * last chunk.
     * <p/>
     * @param input input stream to read the chunk from
     * <p/>
     * @return chunk descriptor. <code>null</code> if the end of stream
     *         encountered
     * <p/>
     * @throws IOException transferred from underline senior API
     */
    public static Chunk fromStream(ImageInputStream input)
            throws IOException {
        return (input.length() >= 0 && input.getStreamPosition() >= input.length())
                ? null : new Chunk(input);
    }

    /**
     * @return the type
     */
    public final int getType() {
        return type;
    }

    /**
     * @return <code>true</code> is the chunk type is standard enumerated type
     */
    public final boolean isStandardType() {
        return ChunkTypes.isStandardChunkType(type);
    }

    /**
     * @return the position
     */
    public final long getPosition() {
        return position;
    }

    /**
     * @return the dataPosition
     * <p/>
     * Gets seek position for the data part of the chunk
     */
    public final long getDataPosition() {
        return dataPosition;
    }

    /**
     * Returns size of the chunk data
     * <p/>
     * @return size of the chunk data
     */
    public final int getDataSize() {
        return dataSize;
    }

    /**
     * @return the CRC stored for the chunk
     */
    public final int getCrc() {
        return crc;
    }

    /**
     * Returns returns data of the chunk
     * <p/>
     * @return bytes decoded from the chunk data part
     */
    public byte[] readChunkData(ImageInputStream decoder, boolean verifyCrc)
            throws IOException {
        if(data != null) {
            return data;
        }
        byte[] data = null;
        if(dataSize < 0) {
            throw new IOException(MESSAGES[2] + dataSize
                    + MESSAGES[0] + ChunkTypes.toString(type));
        }
        if(dataSize > 0) {
            long streamLength = decoder.length();
            if(streamLength >= 0 && dataPosition + dataSize > streamLength) {
                throw new IOException(MESSAGES[2] + dataSize
                        + MESSAGES[0] + ChunkTypes.toString(type));
            }
            decoder.seek(dataPosition);
            data = new byte[dataSize];
            if(decoder.read(data, 0, dataSize) != dataSize) {
                throw new IOException(MESSAGES[2] + dataSize
                        + MESSAGES[0] + ChunkTypes.toString(type));
            }
        }
        if(verifyCrc && Crc.getCrc(type, data) != crc) {
            throw new IOException(MESSAGES[1]);
        }
        this.data = data;   // OK to update here
        return data;
    }

    /**
     * Returns data of the chunk
     * <p/>
     * @param  decoder stream to decode the chunk from
     * <p/>
     * @return binary data the chunk
     */
    public byte[] readChunkData(ImageInputStream decoder)
            throws IOException {
        return readChunkData(decoder, false);
    }

    /**
     * Releases the internal copy of data memory.
     */
    public void dropData() {
        this.data = null;
    }
}
