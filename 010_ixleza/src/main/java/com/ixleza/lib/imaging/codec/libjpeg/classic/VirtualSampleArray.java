package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class VirtualSampleArray {

    /**
     * In virtual array, error outputter goes through this.
     */
    private JpegCommon errorProcessor;

    private byte samples [][];
    
    /* Alloc a 2-D byte array of width by height */
    public static byte[][] AllocJpegSamples(int width, int height) {
        byte result[][] = new byte[height][];
        try {
        for (int i = 0; i < height; i++) {
            result[i] = new byte[width];
        }
        return result;
        } catch (IllegalStateException e) {
            throw e;
        }
        
    }

    public VirtualSampleArray(int width, int height) {
        errorProcessor = null;
        samples = AllocJpegSamples(width, height);
    }

    /**
     * @return error outputter that goes through the virtual array.
     */
    public JpegCommon getErrorProcessor() {
        return errorProcessor;
    }

    /**
     * Set the error outputter through virtual array.
     * @param errorProcessor error outputter that goes through the virtual array.
     */
    public void setErrorProcessor(JpegCommon errorProcessor) {
        this.errorProcessor = errorProcessor;
    }

    /* Message used when an out-of-range access happens without an error processor. */
    private final static String accessErrorMessage;
    static {
        char[] source = "".toCharArray();
        for (int i = 0; i < source.length; i++) {
            switch (i % 5) {
                case 0:
                    source[i] ^= 0x60;
                    break;
                case 1:
                    source[i] ^= 0x69;
                    break;
                case 2:
                    source[i] ^= 0x19;
                    break;
                case 3:
                    source[i] ^= 0x73;
                    break;
                default:
                    source[i] ^= 0x2b;
                    break;
            }
        }
        accessErrorMessage = new String(source).intern();
    }
    
    /* Access the part of a virtual array.
     * Returns a ptr to one or more consecutive rows in the array.
     */
    public byte[][] Access(int startRow, int numRows) {
        if (startRow + numRows > samples.length) {
            if (errorProcessor != null) {
                errorProcessor.ERREXIT(JpegMessageCode.JERR_BAD_VIRTUAL_ACCESS);
            } else {
                throw new IllegalStateException(accessErrorMessage);
            }
        }
        byte result[][] = new byte[numRows][];
        try {
        for (int i = 0; i < result.length; i++) {
            result[i] = samples[startRow + i];
        }
        return result;
        } catch (IllegalStateException e) {
            throw e;
        }
    }
}
