/*
 * Describes one PNG chunk as a length, a four-byte type, its data and a CRC. A chunk is either
 * built in memory from a type and a byte array, which computes the CRC at once, or located in an
 * ImageInputStream. In the stream case it records where the data starts and reads the trailing CRC
 * without loading the data. readChunkData later loads the data on demand and caches it until
 * dropData clears it; toStream writes the chunk out and then drops the cached data.
 */
package com.ixleza.imaging.codec.png;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

class PngChunk {
    int type;

    int crc;

    /**
     * Stream offset of the length field, where the chunk begins; dataPosition is eight bytes
     * later, past the length and type ints.
     */
    long position;

    long dataPosition;

    int dataSize;
    
    // optional.  If the chunk data is meant to be persistent
    // (like palette or something) it is used, if not, this is null and
    // has to be read off disk as needed.
    private byte[] data;

    private static final String[] MESSAGES = {
        decode(""),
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
                    key = 74;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public PngChunk(int type, byte[] data) {
        this.data = data;
        this.dataSize = data.length;
        this.type = type;
        this.crc = Crc.getCrc(this.type, this.data);
    }
    
    public PngChunk(ImageInputStream iis) throws IOException {
        this.position = iis.getStreamPosition();
        this.dataSize = iis.readInt();
        if (this.dataSize < 0) {
            throw new IOException("Invalid PNG chunk length: " + this.dataSize);
        }
        this.type = iis.readInt();
        this.dataPosition = iis.getStreamPosition();
        // A negative length means the stream size is unknown, so this check is skipped. An IDAT
        // that runs past the end is cut to the bytes left and given a CRC of 0 without reading
        // further. E.g. data at 100 with length 50 in a 120-byte stream keeps 20 bytes.
        if (iis.length() >= 0 && this.dataPosition + this.dataSize > iis.length()) {
            // trim it if it hangs over the end
            if(this.type == 1229209940) { // IDAT
                this.dataSize = (int)(iis.length() - this.dataPosition);
                this.crc = 0;
                return;
            }
        }
        // For any other chunk the stream is left just after the CRC, so the next read starts at
        // the following chunk; the end chunk's CRC is not read and stays 0.
        if(this.type != 1229278788) { // IEND
            iis.seek(this.dataPosition + this.dataSize);
            this.crc = iis.readInt();
        } else {
            this.crc = 0;
        }
    }
    
    public final void toStream(ImageOutputStream imos) throws IOException {
        imos.writeInt(this.dataSize);
        imos.writeInt(this.type);
        imos.write(this.data, 0, this.dataSize);
        imos.writeInt(this.crc);
        dropData();
    }
    
    public static PngChunk fromStream(ImageInputStream iis) throws IOException {
        // Returns null once the position reaches a known stream end, which lets callers stop a
        // chunk loop; when the length is unknown it always tries to read a chunk.
        if(iis.length() >= 0 && iis.getStreamPosition() >= iis.length()) {
            return null;
        }
        return new PngChunk(iis);
    }
    
    public final int getType() { return this.type; }
    public final boolean isStandardType() { 
        return ChunkTypes.isStandardChunkType(this.type);
    }
    public final long getPosition() { return this.position; }
    public final long getDataPosition() { return this.dataPosition; }
    public final int getDataSize() { return this.dataSize; }
    public final int getCrc() { return this.crc; }
    
    // this version allows the caller to verify the crc, if they want
    public byte[] readChunkData(ImageInputStream iis, boolean reportBadCrc) throws IOException {
        if (this.data != null) {
            return this.data;
        }
        byte[] data = null;
        if (this.dataSize > 0) {
            long streamLength = iis.length();
            // Checks the declared range against a known stream length before allocating, so a
            // length past the end fails with an IOException instead of creating a large array.
            if (streamLength >= 0 && this.dataPosition + this.dataSize > streamLength) {
                throw new IOException(MESSAGES[1] + this.dataSize + MESSAGES[0] + 
                        ChunkTypes.toString(this.type));
            }
            iis.seek(this.dataPosition);

            data = new byte[this.dataSize];
            int read = iis.read(data, 0, this.dataSize);
            if (read != this.dataSize) {
                throw new IOException(MESSAGES[1] + this.dataSize + MESSAGES[0] + 
                        ChunkTypes.toString(this.type));
            }
        }
        if(reportBadCrc) {
            int crcComputed = Crc.getCrc(this.type, data);
            if(crcComputed != this.crc) {
                throw new IOException(MESSAGES[2]);
            }
        }
        this.data = data;
        return data;
    }

    // this version does not validate the crc
    public byte[] readChunkData(ImageInputStream iis) throws IOException {
        return readChunkData(iis, false);
    }
    
    public void dropData() {
    	this.data = null;
    }
}
