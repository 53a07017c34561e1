package com.ixleza.imaging.codec.png;

class GammaRowProcessor {
    ColorType colorType;
    int bitDepth;
    byte[] rowBuffer; // used only if nothing is passed in
    
    boolean needsTable;
    byte[] table8;
    int[][] table16;

    private static final String[] MESSAGES = {
        decode(""),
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
                    key = 29;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public GammaRowProcessor(double displayGamma, double fileGamma, int bitDepth, ColorType colorType) {
        this.colorType = colorType;
        this.bitDepth = bitDepth;

        // if we are paletted, jam this thing
        // otherwise if the depth is one of our two allowed supported cases, use the table
        needsTable = (this.colorType != ColorType.PALETTED && (this.bitDepth == 8 || this.bitDepth == 16));

        if (needsTable) {
            if(this.bitDepth == 8) {
                this.table8 = makeTable8(displayGamma, fileGamma);
            }
            else if(this.bitDepth == 16) {
                this.table16 = makeTable16(displayGamma, fileGamma);
            }
            else {
                throw new IllegalArgumentException(MESSAGES[0]);
            }
        }
    }
    
    private static byte[] makeTable8(double displayGamma, double fileGamma) {
        // make translation table 8 bit / component to 8 bit / component
        byte[] table = new byte[256];
        double exponent = 1.0;
        // guard against a zero display gamma
        if (displayGamma > 0.000001) {
            exponent = 1.0/(displayGamma*fileGamma);
        }
        for (int i=0; i<256; ++i) {
            double d = i/255.0;
            table[i] = (byte)(0.5 + 255.0*Math.pow(d, exponent));
        }
        return table;
    }
    
    private static int[][] makeTable16(double displayGamma, double fileGamma) {
        int[][] table = new int[256][256];
        // make translation table 16 bits / component to 16 bit / component
        if (fileGamma != 1.0) {
            double exponent = 1.0;
            if (displayGamma > 0.000001) {
                exponent = 1.0/(displayGamma*fileGamma);
            }
            exponent = 1.0 / exponent;  
            // the table is indexed by the low byte, then the high byte of the sample
            int bottom = 0;
            for (int i=0; i<256; ++i) {
                // highest 16 bit sample that maps to level i
                int high = (int)(65536.0*Math.pow(((double)(i+0.5)/256.0), exponent));
                for (int j=bottom; j<=high; ++j) {
                    table[j & 0xff][j >> 8] = i | (i << 8);
                }
                bottom = 1 + high;
            }
            // we have a small tail to fill in the upper part of the table
            for (int i=bottom; i<65536; ++i) {
                table[i & 0xff][i >> 8] = 65535;
            }
            return table;
        }
        // file Gamma is 1.0, so return null to signal lack of table
        return null;
    }
    
    // all sample values are unsigned, even if their original form might be signed
    // reuses an internal buffer of the row's size
    public byte[] processRow(byte[] pixels) {
    	if(this.rowBuffer == null) {
    		this.rowBuffer = new byte[pixels.length];
    	} else {
    		if (this.rowBuffer.length != pixels.length) 
    			throw new IllegalArgumentException(MESSAGES[3]);
    	}
    	return processRow(pixels, this.rowBuffer);
    }
    
    public byte[] processRow(byte[] pixels, byte[] dest) {
        // the only interesting case is 8 or 16 bits per component
        if(this.bitDepth == 8) {
            if(this.table8 == null) {
                return pixels;
            }
            applyTable8(pixels, dest);
            return dest;
        }
        if (this.table16 == null) {
            return pixels;
        }
        applyTable16(pixels, dest);
        return dest;
    }
    
    ////////////////////////////////////////////////////////////////
    // Apply gamma table to component samples that are 8 bits
    ///////////////////////////////////////////////////////////////
    private void applyTable8(byte[] pixels, byte[] result) {
        switch(colorType) {
        case RGB:
        case GREY:
            for (int i=0; i<pixels.length; ++i) {
                int c = pixels[i] & 0xff;
                result[i] = this.table8[c]; 
            }
            break;
        case GREY_WITH_ALPHA:
            for (int i=0; i<pixels.length; i+=2) {
                int c = pixels[i] & 0xff;
                result[i] = this.table8[c];
                result[i+1] = pixels[i+1];
            }
            break;
        case RGBA:
        case RGB_WITH_ALPHA:
            for (int i=0; i<pixels.length; ++i) {
                if((i & 3) != 3) {
                    // don't do alpha
                    int c = pixels[i] & 0xff;
                    result[i] = this.table8[c]; 
                }
                else {
                    result[i] = pixels[i];
                }
            }
            break;
        case PALETTED:
        default:
            throw new IllegalArgumentException(MESSAGES[1]);
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Apply gamma table to component samples that are 16 bits
    ////////////////////////////////////////////////////////////////////////////
    private void applyTable16(byte[] pixels, byte[] result) {
        switch(colorType) {
        case RGB:
        case GREY:
            for (int i=0; i<pixels.length/2; ++i) {
                int c0 = pixels[2*i + 0] & 0xff;
                int c1 = pixels[2*i + 1] & 0xff;
                writeSample(result, i, this.table16[c1][c0]);
            }
            break;
        case GREY_WITH_ALPHA:
            for (int i=0; i<pixels.length/2; i+=2) {
                int c0 = pixels[2*i + 0] & 0xff;
                int c1 = pixels[2*i + 1] & 0xff;
                writeSample(result, i, this.table16[c1][c0]);
                writeSample(result, i+1, readSample(pixels, i+1));
            }
            break;
        case RGBA:
        case RGB_WITH_ALPHA:
            for (int i=0; i<pixels.length/2; ++i) {
                if((i & 3) != 3) {
                    // don't do alpha
                    int c0 = pixels[2*i + 0] & 0xff;
                    int c1 = pixels[2*i + 1] & 0xff;
                    writeSample(result, i, this.table16[c1][c0]);
                }
                else {
                    writeSample(result, i, readSample(pixels, i));
                }
            }
            break;
        case PALETTED:
        default:
            throw new IllegalArgumentException(MESSAGES[2]);
        }
    }
    
    private int readSample(byte[] pixels, int index) {
        // 16 bits is 2 bytes, so this sample starts at index * 2, high byte first
        return ((0xff & pixels[2*index]) << 8)
            | (pixels[2*index+1] & 0xff);
    }
    
    private void writeSample(byte[] pixels, int index, int sample) {
        // big-endian: high byte first, low byte second
        byte low = (byte)(sample & 0xff);
        pixels[2*index] = (byte)((sample >> 8) & 0xff);
        pixels[2*index + 1] = low;
    }
}
