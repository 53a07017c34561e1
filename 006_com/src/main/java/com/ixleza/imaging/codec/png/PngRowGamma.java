package com.ixleza.imaging.codec.png;

/**
 * <p>Applies gamma correction to a row's worth of pixel colors.</p>
 * <p>It is recommended for performance for reuse of the same instance of <code>PngRowGamma</code> with processing rows from
 * within the same chunk of data. This is because this class keeps internal generated look-up tables for applying
 * the desired gamma effect on the row data.</p>
 * <p>Once a PngRowGamma instance is allocated, it is associated with a given display gamma and encoded gamma value,
 * color type and bit depth. In certain cases it isn't necessary to actually perform any correction on a row, even when
 * <code>PngRowGamma</code> was declared. In this case <code>PngRowGamma.processRow()</code> returns its argument (no allocation,
 * no pixel values change). If gamma is disabled (for example when color type is PALETTE), <code>PngRowGamma</code> doesn't perform any correction.
 * See the documentation of constructor for when you can expect to have gamma enabled.
 */
class PngRowGamma
{
    /**
     * Initialize a <code>PngRowGamma</code> given the display gamma, encoded gamma, bit depteh and color type.
     * Gamma is enabled only for non-paletted images with 8 or 16 bits per sample.
     * @param displayGamma
     * @param encodedGamma
     * @param bitDepth
     * @throws IllegalArgumentException - When an invalid combination of parameters is passed.
     */
    public PngRowGamma(double displayGamma, double encodedGamma, int bitDepth, ColorType colorType)
    {
        this.colorType = colorType;
        this.bitDepth = bitDepth;
        
        gammaEnabled = 
            // Paletted images are not corrected.
            colorType != ColorType.PALETTED &&
            // Only 8 or 16 bits per sample are supported.
            (bitDepth == 8 || bitDepth == 16);
        
        // short circuit
        if (!gammaEnabled)
            return;
        
        // create our gamma lookup tables
        if (bitDepth == 8)
        {
            gamma8Table = buildGamma8Table(displayGamma, encodedGamma);
        }
        else if (bitDepth == 16)
        {
            gamma16Table = buildGamma16Table(displayGamma, encodedGamma);
        }
        else
            throw new IllegalArgumentException(messages[2]);
    }

    //region Creating and filling lookup tables code
    /**
     * Build 256x1 byte lookup 8 bit tables for the specified gamma correction parameters.
     * @param displayGamma
     * @param encodedGamma
     */
    private static byte[] buildGamma8Table(double displayGamma, double encodedGamma)
    {
        byte[] gammaTable = new byte[256];
        double expScale;
        if (displayGamma > 0.000001)
            expScale = 1.0 / (displayGamma * encodedGamma);
        else
            expScale = 1.0;

        for (int i = 0 ; i < 256; i++)
        {
            gammaTable[i] = (byte)(0.5 + 255.0 * Math.pow((double)i / 255.0, expScale));
        }
        return gammaTable;
    }

    /**
     * Build 16-bit color component gamma lookup table. Values for the table are stored as
     * int[][] indexed by the low and the high byte of a component value; values are the corrected
     * color component values.
     * Returns <code>null</code> when the encoded gamma is 1.
     * 
     * @param displayGamma
     * @param encodedGamma
     */
    private static int[][] buildGamma16Table(double displayGamma, double encodedGamma)
    {
        // [ color component low 8 bits ] [ color component high 8 bits ]
        final int LOWSIZE = 256;
        final int HISIZE = 256;
        
        int[][] gamma16Table = new int[LOWSIZE][HISIZE];
        
        double exponent;
        int maxValue;

        if (encodedGamma == 1)
        {
            // no 16 bit table is built in this case
            return null;
        }

        if (displayGamma > 0.000001)
            exponent = 1.0 / (1.0 / (displayGamma * encodedGamma));
        else
            exponent = 1.0;

        maxValue = LOWSIZE * HISIZE;
        int j = 0;
        for (int i = 0 ; i < LOWSIZE ; i++)
        {
            int k = (int)(maxValue * Math.pow((i + 0.5) / (double)LOWSIZE, exponent));
            while (j <= k) 
            {
                gamma16Table[j & 0xff][j >> 8] = ((i << 8) | (i << 0));
                
                ++j;
            }
        }
        
        while (j < maxValue) 
        {
            gamma16Table[j & 0xff][j >> 8] = 65535;
            ++j;
        }
        
        return gamma16Table;
    }
    //endregion
    
    //region Code for processing a single row
    
    /**
     * Process a row of pixel values from <code>input</code> array. Return the result in an internal buffer of this class.
     * @param input - Input pixel data. You can use this array as the output row array as processing happens sample by sample.
     * @return Either <code>input</code> (unmodified) in cases when we don't need to perform any processing or
     * the internal buffer of this class where pixel values with correction applied are stored.
     */
    public byte[] processRow(byte[] input)
    {
        // Allocate 'output' only when it will be used. Saves memory.
        if (rowBuffer == null)
            rowBuffer = new byte[input.length];
        else if (rowBuffer.length != input.length)
            throw new IllegalArgumentException(messages[0]);

        return processRow(input, rowBuffer);
    }

    /**
     * Process a row of pixel values and store the result in <code>output</code> array.
     * Preferred method of using <code>PngRowGamma</code> is to call <code>PngRowGamma.processRow(byte[] input)</code>
     * because it takes care of providing a buffer of the right size.
     * @param input - Input values of pixels. If the same buffer is passed for both <code>input</code> and <code>output</code>
     *      the pixels are processed sample by sample and input/output row data are in the same memory.
     * @param output - Output values of pixels. 
     * @return <code>input</code> when there is no gamma correction to be applied and no work is done,
     *      otherwise <code>output</code>, which then contains the pixel values with gamma correction applied.
     */
    public byte[] processRow(byte[] input, byte[] output)
    {
        // We can handle input = output

        // Do we have any gamma correction set up?
        if (bitDepth == 8)
        {
            if (gamma8Table == null)
                return input;
            applyGamma8(input, output);
            return output;
        }

        if (gamma16Table == null)
            return input;
        applyGamma16(input, output);
        return output;
    }
    
    /**
     * Actual gamma correction on a 8-bit per sample image. Alpha channel when present
     * is ignored (not corrected).
     */
    private void applyGamma8(byte[] input, byte[] output)
    {
        switch (colorType)
        {
        case GRAY:
        case RGB:
            for (int i = 0; i < input.length; i++)
            {
                int sourceIndex = input[i] & 0xFF;
                output[i] = (byte) gamma8Table[sourceIndex];
            }
            break;
        case GRAY_ALPHA:
            for (int i = 0; i < input.length; i += 2)
            {
                int sourceIndex = input[i] & 0xFF;
                output[i] = (byte) gamma8Table[sourceIndex];
                output[i + 1] = input[i + 1];
            }
            break;
        case RGBA:
            for (int i = 0; i < input.length; i++)
            {
                // Leave out every 4th byte (index: 3, 7, ...)
                if ((i & 3) != 3)
                {
                    int sourceIndex = input[i] & 0xFF;
                    output[i] = (byte)gamma8Table[sourceIndex];
                }
                else
                {
                    output[i] = input[i];
                }
            }
            break;
        default:
            throw new IllegalArgumentException(messages[1]);
        }
    }

    /**
     * Actual gamma correction on a 16-bit per sample image. Alpha channel when present
     * is ignored (not corrected).
     */
    private void applyGamma16(byte[] input, byte[] output)
    {
        // Since every sample takes 2-bytes we need to use hiSource and loSource indexes
        switch (colorType)
        {
        case GRAY:
        case RGB:
            for (int i = 0; i < input.length / 2; i++)
            {
                int hiSource = input[2 * i + 0] & 0xFF;
                int loSource = input[2 * i + 1] & 0xFF;
                writeSample16(output, i,
                    gamma16Table[loSource][hiSource]);
            }
            break;
        case GRAY_ALPHA:
            for (int i = 0; i < input.length / 2; i += 2)
            {
                int hiSource = input[2 * i + 0] & 0xFF;
                int loSource = input[2 * i + 1] & 0xFF;
                writeSample16(output, i,
                    gamma16Table[loSource][hiSource]);
                // skip alpha channel...
                writeSample16(output, i + 1, readSample16(input, i + 1));
            }
            break;
        case RGBA:
            for (int i = 0; i < input.length / 2; i++)
            {
                // Leave out every 4th sample (index: 3, 7, ...)
                if ((i & 3) != 3)
                {
                    int hiSource = input[2 * i + 0] & 0xFF;
                    int loSource = input[2 * i + 1] & 0xFF;
                    writeSample16(output, i,
                        gamma16Table[loSource][hiSource]);
                }
                else
                {
                    writeSample16(output, i, readSample16(input, i));
                }
            }
            break;
        default:
            throw new IllegalArgumentException(messages[3]);
        }
    }

    //region Big-endian sample helpers
    private int readSample16(byte[] data, int index)
    {
        int sample = (data[2 * index + 0] & 0xFF) << 8;
        sample |= data[2 * index + 1] & 0xFF;
        return sample;
    }

    private void writeSample16(byte[] data, int index, int sample)
    {
        byte hiSample = (byte)((sample >> 8) & 0xFF);
        byte loSample = (byte)(sample & 0xFF);
        data[2 * index + 0] = hiSample;
        data[2 * index + 1] = loSample;
    }        
    //endregion

    //endregion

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
                mask = 18;
                break;
            case 1:
                mask = 125;
                break;
            case 2:
                mask = 75;
                break;
            case 3:
                mask = 19;
                break;
            default:
                mask = 27;
                break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Whether this instance performs any gamma correction.
     */
    boolean gammaEnabled;
    byte[] gamma8Table;
    int[][] gamma16Table;
    ColorType colorType;
    int bitDepth;
    byte[] rowBuffer;
    private static final String[] messages = new String[] {
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""),
    };
}
