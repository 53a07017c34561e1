/*
 * Gamma-corrects one decoded PNG scanline at a time using lookup tables built once in the
 * constructor. Correction is enabled only for non-paletted images of depth 8 or 16. An 8-bit row
 * maps each color byte through a 256-entry table. A 16-bit row maps each big-endian sample through
 * a 256×256 table indexed by low byte, then high byte. Alpha samples are copied unchanged. When no
 * table exists, the input row itself is returned. Otherwise processRow(byte[]) writes into one
 * reused buffer, so each result is overwritten by the next call.
 */
package com.ixleza.imaging.codec.png;

class RowGammaCorrector {

    boolean enabled;
    
    byte[] lut8;

    int[][] lut16;

    ColorType colorType;

    int bitDepth;

    byte[] rowBuffer;

    private static final String[] MESSAGES = {
            decode(""), decode(""), decode(""), decode("")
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
                    mask = 80;
                    break;
                case 1:
                    mask = 6;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 68;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        } while(i < chars.length);
        return new String(chars).intern();
    }

    public RowGammaCorrector(
            double pngGamma, double displayGamma, int bitDepth,
            ColorType colorType) {
        this.colorType = colorType;
        this.bitDepth = bitDepth;
        
        // Paletted rows hold palette indices, not intensities, so they are skipped. Depths such as
        // 1, 2 or 4 leave both tables null, and their rows pass through unchanged.
        enabled = colorType != ColorType.PALETTED
                && (bitDepth == 8 || bitDepth == 16);

        if(enabled) {
            if(bitDepth == 8) {
                lut8 = buildLut8(pngGamma, displayGamma);
            } else if(bitDepth == 16) {
                lut16 = buildLut16(pngGamma, displayGamma);
            } else {
                throw new IllegalArgumentException(MESSAGES[2]);
            }
        }
    }

    private static byte[] buildLut8(double pngGamma, double displayGamma) {
        byte[] lut = new byte[256];

        // A file gamma at or below 0.000001 counts as absent and gives exponent 1, the identity
        // curve. For example, 0.45455 with a display gamma of 2.2 gives about 1.0.
        double powFactor = pngGamma > 0.000001 
                ? 1 / (pngGamma * displayGamma) : 1.0;

        for(int i = 0; i < lut.length; i++) {
            // Adding 0.5 before the cast rounds to the nearest value. With exponent 0.5, input 64
            // gives 127.75 + 0.5, which is stored as 128.
            lut[i] = (byte)(255.0 * Math.pow(i / 255.0, powFactor) + 0.5);
        }

        return lut;
    }

    private static int[][] buildLut16(double pngGamma, double displayGamma) {
        int[][] lut = new int[256][256];
        
        // With a display gamma of exactly 1.0 no table is returned, so processRow passes 16-bit
        // rows through unchanged.
        if(displayGamma == 1.0) {
            return null;
        }

        double powFactor = pngGamma > 0.000001 
                ? 1 / (pngGamma * displayGamma) : 1.0;
        // The exponent is inverted because the loop works backwards: for each 8-bit output level
        // i, it finds the highest 16-bit input that maps to it. With an inverted exponent of 2, i
        // = 127 gives (127.5/256)^2 × 65536 ≈ 16256.
        powFactor = 1.0 / powFactor;

        int previousLimit = 0;
        for(int i = 0; i < 256; i++) {
            double j = Math.pow((i + 0.5) / 256.0, powFactor);
            int limit = (int)(j * 65536.0);

            for(int index = previousLimit; index <= limit; index++) {
                // The [low][high] indexing matches the lookup in applyLut16. The output i|(i<<8)
                // repeats the level in both bytes, so 127 becomes 0x7F7F.
                lut[index & 0xFF][index >> 8]
                        = i | (i << 8);
            }

            // Each range starts just past the previous limit, so ranges never overlap. A level
            // whose limit is below previousLimit receives no inputs.
            previousLimit = limit + 1;
        }
        
        // Inputs above the last limit get the maximum value, 0xFFFF.
        for(int index = previousLimit; index < 65536; index++) {
            lut[index & 0xFF][index >> 8] = 0xFFFF;
        }

        return lut;
    }

    public byte[] processRow(byte[] row) {
        // The buffer is sized from the first row and then fixed. A row of a different length is
        // rejected rather than triggering a resize.
        if(rowBuffer == null) {
            rowBuffer = new byte[row.length];
        } else if(rowBuffer.length != row.length) {
            throw new IllegalArgumentException(MESSAGES[0]);
        }
        return processRow(row, rowBuffer);
    }

    /**
     * The choice depends on bitDepth alone: 8 uses lut8, and every other depth falls to lut16,
     * which is null unless the depth is 16. result must be at least as long as row.
     */
    public byte[] processRow(byte[] row, byte[] result) {
        if(bitDepth == 8) {
            if(lut8 == null) {
                return row;
            } else {
                applyLut8(row, result);
                return result;
            }
        } else {
            if(lut16 == null) {
                return row;
            } else {
                applyLut16(row, result);
                return result;
            }
        }
    }

    private void applyLut8(byte[] source, byte[] destination) {
        switch(colorType) {
            case GRAY:
            case RGB:
                for(int i = 0; i < source.length; i++) {
                    int v = source[i] & 0xFF;
                    destination[i] = lut8[v];
                }
                break;
            case GRAY_ALPHA: {
                // Rows must have an even length here, because byte i + 1, the alpha, is read for
                // every even i.
                for(int i = 0; i < source.length; i += 2) {
                    int v = source[i] & 0xFF;
                    destination[i] = lut8[v];
                    destination[i + 1] = source[i + 1];
                }
                break;
            }
            case ARGB:
                for(int i = 0; i < source.length; i++) {
                    // The byte at offset 3 of each 4-byte pixel is treated as alpha and copied,
                    // for example bytes 3, 7 and 11.
                    if((i & 0x3) == 3) {
                        destination[i] = source[i];
                    } else {
                        int v = source[i] & 0xFF;
                        destination[i] = lut8[v];
                    }
                }
                break;
            default:
                throw new IllegalArgumentException(MESSAGES[1]);
        }
    }

    private void applyLut16(byte[] source, byte[] destination) {
        switch(colorType) {
            case GRAY:
            case RGB: {
                // Sample i spans bytes 2i and 2i+1. With an odd row length, the trailing byte is
                // never written.
                for(int i = 0; i < source.length / 2; i++) {
                    int hi = source[2 * i + 0] & 0xFF;
                    int lo = source[2 * i + 1] & 0xFF;
                    writeSample16(destination, i, lut16[lo][hi]);
                }
                break;
            }
            case GRAY_ALPHA: {
                for(int i = 0; i < source.length / 2; i += 2) {
                    int hi = source[2 * i + 0] & 0xFF;
                    int lo = source[2 * i + 1] & 0xFF;
                    writeSample16(destination, i, lut16[lo][hi]);
                    writeSample16(destination, i + 1, readSample16(source, i + 1));
                }
                break;
            }
            case ARGB: {
                for(int i = 0; i < source.length / 2; i++) {
                    if((i & 0x3) == 3) {
                        writeSample16(destination, i, readSample16(source, i));
                    } else {
                        int hi = source[2 * i + 0] & 0xFF;
                        int lo = source[2 * i + 1] & 0xFF;
                        writeSample16(destination, i, lut16[lo][hi]);
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException(MESSAGES[3]);
        }
    }

    private int readSample16(byte[] buffer, int index) {
        // Bytes 0x12 and 0x34 combine to 0x1234.
        return ((buffer[2 * index] & 0xFF) << 8) | (buffer[2 * index + 1] & 0xFF);
    }

    private void writeSample16(byte[] buffer, int index, int value) {
        buffer[2 * index] = (byte)((value >> 8) & 0xFF);
        buffer[2 * index + 1] = (byte)(value & 0xFF);
    }
}
