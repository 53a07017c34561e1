/*
 * Reads the header of a RIFF WAVE stream as soon as the reader is constructed and exposes the
 * format fields through the WavReader getters. parseHeader checks the RIFF and WAVE tags and the
 * declared length. It then uses seekChunk to find the fmt chunk and reads that chunk's fields with
 * the little-endian readInt and readShort helpers. chunkStart, recorded after the 12-byte RIFF
 * header, is where every chunk search restarts, so getDataStream can later find the data chunk and
 * return a bounded view of its bytes. A failed parse keeps any fields already read and leaves the
 * rest at their defaults.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.midlevel.DataChunkInputStream;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class AtalaWavReader implements WavReader{
    private ImageInputStream input;
    private boolean headerParsed;
    /**
     * Stream offset just past the RIFF header; seekChunk always starts scanning here.
     */
    long chunkStart;

    /**
     * Each ID is a four-byte chunk tag in the form readInt assembles it, low byte first.
     */
    private final int RIFF_ID = 0x46464952;
    private final int WAVE_ID = 0x45564157;
    private final int FMT_ID  = 0x20746d66;
    private final int DATA_ID = 0x61746164;


    /**
     * Stays UNKNOWN if parsing fails before the fmt fields are read.
     */
    private WavCompression compression = WavCompression.UNKNOWN;
    private int channels;
    private int samplingRate;
    private int bytesPerSecond;
    private int blockAlignment;
    private short bitsPerSample;
    byte[] extraFormatBytes;
    private static final String[] strings;

    public AtalaWavReader(ImageInputStream input) {
        // Rejects null at once. Header errors, by contrast, are swallowed inside parseHeader, so
        // construction still succeeds on a malformed stream.
        if (input == null)
            throw new IllegalArgumentException();
        
        this.input = input;
        parseHeader();
    }

    private void parseHeader() {
        try {
            if (headerParsed)
                return;
            // Set before reading so that a repeated call returns early. The catch clears it again,
            // so a failed parse is retried when getDataStream calls this method.
            headerParsed = true;

            int chunkID = readInt();
            if (chunkID != RIFF_ID) {
                throw new IOException(strings[7]);
            }

            int fileLength = readInt();
            // The RIFF size field excludes the 8 bytes of the ID and the size itself, so a 44-byte
            // stream must declare 36. A stream that reports length -1 (unknown) always fails this
            // check.
            if (fileLength != input.length() - 8) {
                throw new IOException(strings[6] + (input.length() - 8) + strings[3] +fileLength);
            }

            int riffType = readInt();
            if (riffType != WAVE_ID) {
                throw new IOException(strings[2]);
            }

            chunkStart = input.getStreamPosition();
            if (!seekChunk(FMT_ID)) {
                throw new IOException(strings[4]);
            }

            int chunkSize = readInt();
            // The six fixed fields read next take 16 bytes: 2 + 2 + 4 + 4 + 2 + 2.
            if (chunkSize < 16) {
                throw new IOException(strings[5]);
            }

            setCompression(toCompression(readShort()));
            setChannels((int) readShort());
            setSamplingRate(readInt());
            setBytesPerSecond(readInt());
            setBlockAlignment(readShort());
            setBitsPerSample(readShort());

            //check for extra bytes
            short extraFormatBytesCount = readShort();
            // Extra bytes are copied only when the count read is positive and equals chunkSize -
            // 16; otherwise extraFormatBytes stays null.
            if (extraFormatBytesCount > 0 && extraFormatBytesCount == chunkSize - 16) {
                setExtraFormatBytes(new byte[extraFormatBytesCount]);
                input.read(getExtraFormatBytes(), 0, extraFormatBytesCount);
            }
        } catch (IOException e) {
            // header was not parsed
            headerParsed = false;
        }
    }

    @Override
    public ImageInputStream getDataStream() {
        try {
            // re-entrant and harmless
            parseHeader();
            // A match leaves the position just after the data tag, so the next int is the chunk's
            // byte size and the returned stream starts right after it. Any IOException yields null
            // instead of a stream.
            seekChunk(DATA_ID);
            int dataSize = readInt();
            return new DataChunkInputStream(input, input.getStreamPosition(), dataSize);
        } catch (IOException e) {
            return null;
        }
    }

    private WavCompression toCompression(short compressionCode) {
        switch (compressionCode) {
            case 0x01:
                return WavCompression.PCM;
            case 0x02:
                return WavCompression.ADPCM;
            case 0x06:
                return WavCompression.ALAW;
            case 0x07:
                return WavCompression.MULAW;
            case 0x11:
                return WavCompression.IMAADPCM;
            case 0x14:
                return WavCompression.ITUG723;
            case 0x31:
                return WavCompression.GSM610;
            case 0x40:
                return WavCompression.ITUG721;
            case 0x50:
                return WavCompression.MPEG;
            // compressionCode is signed, so a 0xFFFF tag arrives as -1, and the label needs the
            // same cast to match.
            case (short) 0xFFFF:
                return WavCompression.EXPERIMENTAL;
            default:
                return WavCompression.UNKNOWN;
        }
    }

    private boolean seekChunk(int chunkID) {
        try {
            input.seek(chunkStart);
            // Compares each chunk tag, and on a miss reads the size and jumps over the chunk body.
            // For example, a tag and a size of 26 at offset 12 move the position to 12 + 8 + 26 =
            // 46. Running off the end makes readInt throw, which ends the search with false. On
            // success the position sits just after the matching tag.
            while (readInt() != chunkID) {
                int chunkSize = readInt();
                input.seek(input.getStreamPosition() + chunkSize);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private int readInt() throws IOException {
        byte[] buffer = new byte[4];
        // A short read, including end of stream where read returns -1, is turned into an
        // IOException, so callers never see a partial value.
        if (input.read(buffer, 0, buffer.length) != buffer.length) {
            throw new IOException(strings[0]);
        }

        int val = 0;
        // Builds the value from the last byte back, which makes it little-endian: bytes 10 00 00
        // 00 give 16.
        for (int i = buffer.length - 1; i >= 0; i--) {
            val <<= 8;
            val |= (buffer[i] & 0xFF);
        }
        return val;
    }

    private short readShort() throws IOException {
        byte[] buffer = new byte[2];
        if(input.read(buffer, 0, buffer.length) != buffer.length) {
            throw new IOException(strings[1]);
        }

        int val = 0;
        for (int i = buffer.length - 1; i >= 0; i--) {
            val <<= 8;
            val |= (buffer[i] & 0xFF);
        }
        // The cast keeps only 16 bits, so bytes FF FF return -1.
        return (short) val;
    }

    @Override
    public WavCompression getCompression() {
        return compression;
    }

    private void setCompression(WavCompression compression) {
        this.compression = compression;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    private void setChannels(int channels) {
        this.channels = channels;
    }

    @Override
    public int getSamplingRate() {
        return samplingRate;
    }

    private void setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    @Override
    public int getBytesPerSecond() {
        return bytesPerSecond;
    }

    private void setBytesPerSecond(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    @Override
    public int getBlockAlignment() {
        return blockAlignment;
    }

    private void setBlockAlignment(int blockAlignment) {
        this.blockAlignment = blockAlignment;
    }

    @Override
    public short getBitsPerSample() {
        return bitsPerSample;
    }

    private void setBitsPerSample(short bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    @Override
    public byte[] getExtraFormatBytes() {
        return extraFormatBytes;
    }

    private void setExtraFormatBytes(byte[] extraFormatBytes) {
        this.extraFormatBytes = extraFormatBytes;
    }

    // decodes the XOR-obfuscated string table
    static {
        String[] decoded = new String[8];
        int i = 0;
        String[] encoded = new String[]{"", "", "", "", "", "", "", ""};
        char[] s;
        int j;
        int n = -1;
        do {
            String value = encoded[++n];
            s = value.toCharArray();
            j = s.length;
            boolean multiChar = j > 1;
            // XORs each char with one of five keys picked by its index modulo 5, so the keys
            // repeat every five chars.
            for (int k = 0; (!multiChar?(k - 1 < 0):(k - j < 0)); k ++) {
                s[k] ^= ((k % 5 == 4) ? 112 : (k % 5 == 3) ? 65 : (k % 5 == 2) ? 75 : (k % 5 == 1) ? 124 : 45);
            }
            value = new String(s);
            value = value.intern();
            decoded[i++] = value;
        } while (n < encoded.length - 1);
        strings = decoded;
    }
}
