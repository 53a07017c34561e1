package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.imageprocessing.ImageRegionCommand;
import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.internals.LineBuffer;
import com.ixleza.imaging.internals.MorphoHelpers;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <b>DocumentHitOrMissCommand</b> performs an Hit or Miss on
 * an image region. <br><br>
 *
 * This command compare the pixel-patterns in the region with
 * pixel-patterns of two masks (defined by the user). Pixels will be set
 * to '1' if the (foreground) image region matches pattern 1 and
 * the (background) image region matches pattern 0.
 **/
public class DocumentHitOrMissCommand extends ImageRegionCommand
{
    // The foreground mask
    IntegerMatrix foregroundMask;
    // The background mask
    IntegerMatrix backgroundMask;
    // Helper methods for morphological operations
    MorphoHelpers morphoHelper = new MorphoHelpers();

    private static PixelFormat[] supportedPixelFormats = new PixelFormat[] { PixelFormat.PIXEL_1BPP_INDEXED };
    private static final String[] messages;
    static
    {
        String[] tmp = new String[9];
        String message="";
        char[] chars = message.toCharArray();
        for (int i=0,len=chars.length;i<len;i++)
        {
            char c = chars[i];
            switch(i%5)
            {
                case 0: c^=5; break;
                case 1: c^=127; break;
                case 2: c^=100; break;
                case 3: c^=20; break;
                default: c^=57; break;
            }
            chars[i]=c;
        }
        tmp[8] = new String(chars).intern();
        message="";
        chars = message.toCharArray();
        for (int i=0,len=chars.length;i<len;i++)
        {
            char c = chars[i];
            switch(i%5)
            {
                case 0: c^=5; break;
                case 1: c^=127; break;
                case 2: c^=100; break;
                case 3: c^=20; break;
                default: c^=57; break;
            }
            chars[i]=c;
        }
        tmp[7] = new String(chars).intern();
        message="";
        chars = message.toCharArray();
        for (int i=0,len=chars.length;i<len;i++)
        {
            char c = chars[i];
            switch(i%5)
            {
                case 0: c^=5; break;
                case 1: c^=127; break;
                case 2: c^=100; break;
                case 3: c^=20; break;
                default: c^=57; break;
            }
            chars[i]=c;
        }
        tmp[6] = new String(chars).intern();
        message="";
        chars = message.toCharArray();
        for (int i=0,len=chars.length;i<len;i++)
        {
            char c = chars[i];
            switch(i%5)
            {
                case 0: c^=5; break;
                case 1: c^=127; break;
                case 2: c^=100; break;
                case 3: c^=20; break;
                default: c^=57; break;
            }
            chars[i]=c;
        }
        tmp[5] = new String(chars).intern();
        message="";
        chars = message.toCharArray();
        for (int i=0,len=chars.length;i<len;i++)
        {
            char c = chars[i];
            switch(i%5)
            {
                case 0: c^=5; break;
                case 1: c^=127; break;
                case 2: c^=100; break;
                case 3: c^=20; break;
                default: c^=57; break;
            }
            chars[i]=c;
        }
        tmp[4] = new String(chars).intern();
        message="";
        chars = message.toCharArray();
        for (int i=0,len=chars.length;i<len;i++)
        {
            char c = chars[i];
            switch(i%5)
            {
                case 0: c^=5; break;
                case 1: c^=127; break;
                case 2: c^=100; break;
                case 3: c^=20; break;
                default: c^=57; break;
            }
            chars[i]=c;
        }
        tmp[3] = new String(chars).intern();
        message="";
        chars = message.toCharArray();
        for (int i=0,len=chars.length;i<len;i++)
        {
            char c = chars[i];
            switch(i%5)
            {
                case 0: c^=5; break;
                case 1: c^=127; break;
                case 2: c^=100; break;
                case 3: c^=20; break;
                default: c^=57; break;
            }
            chars[i]=c;
        }
        tmp[2] = new String(chars).intern();
        message="";
        chars = message.toCharArray();
        for (int i=0,len=chars.length;i<len;i++)
        {
            char c = chars[i];
            switch(i%5)
            {
                case 0: c^=5; break;
                case 1: c^=127; break;
                case 2: c^=100; break;
                case 3: c^=20; break;
                default: c^=57; break;
            }
            chars[i]=c;
        }
        tmp[1] = new String(chars).intern();
        message="";
        chars = message.toCharArray();
        for (int i=0,len=chars.length;i<len;i++)
        {
            char c = chars[i];
            switch(i%5)
            {
                case 0: c^=5; break;
                case 1: c^=127; break;
                case 2: c^=100; break;
                case 3: c^=20; break;
                default: c^=57; break;
            }
            chars[i]=c;
        }
        tmp[0] = new String(chars).intern();
        messages=tmp;
    }

    ////////////////////////////////////////////////////////////////////////
    // Constructors

    /**
     * Default constructor for DocumentHitOrMissCommand with no masks defined.
     */
    public DocumentHitOrMissCommand()
    {
        ImagingProduct.checkLicense();
        foregroundMask = null;
        backgroundMask = null;
    }

    /**
     * Constructor for DocumentHitOrMissCommand with a given foreground 
     * and background mask.
     * Both masks are validated by <b>MorphoHelpers.checkMask</b>.
     *
     * @param fgMask The foreground mask.
     * @param bgMask the background mask.
     */
    public DocumentHitOrMissCommand(IntegerMatrix fgMask, IntegerMatrix bgMask)
    {
        ImagingProduct.checkLicense();
        
        foregroundMask = MorphoHelpers.checkMask(fgMask, messages[1]);
        backgroundMask = MorphoHelpers.checkMask(bgMask, messages[0]);
    }

    //////////////////////////////////////////////////////////////////////////
    // Methods

    /**
     * Get the foregroundMask
     *
     * @return Foreground mask
     */
    public IntegerMatrix getForegroundMask()
    {
        return foregroundMask;
    }

    /**
     * Set the foreground-mask
     *
     * @param mask Mask to use
     */
    public void setForegroundMask(IntegerMatrix mask)
    {
        foregroundMask = MorphoHelpers.checkMask(mask, messages[8]);
    }
    
    /**
     * Get the backgroundMask
     *
     * @return background-mask to use
     */
    public IntegerMatrix getBackgroundMask()
    {
        return backgroundMask;
    }

    /**
     * Set the background-mask
     *
     * @param mask The new mask
     */
    public void setBackgroundMask(IntegerMatrix mask)
    {
        backgroundMask = MorphoHelpers.checkMask(mask, messages[2]);
    }

    /**
     * Get the pixelformats supported by this command. The pixelformat of the 
     * input image should match
     * one of these pixelformats.
     */
    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedPixelFormats;
    }

    /**
     * Verify that the correct properties have been set.
     * To perform a Hit or Miss Command, two masks
     * have to be specified, the foreground and background masks. These 
     * masks should have the same sizes, and no dimension of 0.
     *
     * This method raises an IllegalArgumentException if either of the masks is
     * missing or empty, or if the masks are of different sizes.
     */
    @Override
    protected void verifyProperties(AtalaImage input)
    {
        if (foregroundMask == null || backgroundMask == null)
            throw new IllegalArgumentException(messages[4]);

        if (foregroundMask.getColumns() == 0 || backgroundMask.getColumns() == 0)
            throw new IllegalArgumentException(messages[3]);

        if (foregroundMask.getRows() == 0 || backgroundMask.getRows() == 0)
            throw new IllegalArgumentException(messages[5]);

        if (foregroundMask.getColumns() != backgroundMask.getColumns())
            throw new IllegalArgumentException(messages[7]);

        if (foregroundMask.getRows() != backgroundMask.getRows())
            throw new IllegalArgumentException(messages[6]);
    }

    ////////////////////////////////////////////////////////////////////////
    // ImageRegionCommand override

    @Override
    protected AtalaImage performActualCommand(AtalaImage input,
            AtalaImage original, Rectangle regionOfInterest,
            AtomicReference<ImageResults> imageResults)
    {
        // Make the sourcematrix for the foreground, using the provided mask
        int maskNx = foregroundMask.getColumns();
        int maskNy = foregroundMask.getRows();

        MorphoHelpers.MatrixRec sourceFM =
            morphoHelper.new MatrixRec(foregroundMask, maskNx, maskNy, maskNx / 2, maskNy / 2);

        // Make the sourcematrix for the background, using the provided mask
        maskNx = backgroundMask.getColumns();
        maskNy = backgroundMask.getRows();

        MorphoHelpers.MatrixRec sourceBM =
            morphoHelper.new MatrixRec(backgroundMask, maskNx, maskNy, maskNx / 2, maskNy / 2);

        PixelAccessor srcAcc = null;
        PixelAccessor dstAcc = null;

        try
        {
            srcAcc = input.getPixelMemory().acquirePixelAccessor();
            dstAcc = original.getPixelMemory().acquirePixelAccessor();

            int x1 = (int)regionOfInterest.getMinX();
            int y1 = (int)regionOfInterest.getMinY();
            int x2 = (int)regionOfInterest.getWidth();
            int y2 = (int)regionOfInterest.getHeight();

            // Initialize the line data read from the source image,
            // holding one more line than the mask height
            LineBuffer aData =
                new LineBuffer(srcAcc, x1, y1, 1, 1, sourceFM.ny + 1);

            // Now we're gonna call the hit or miss algorithm of the helper class
            MorphoHelpers.hitOrMiss(
                sourceFM, sourceBM, aData,
                dstAcc, x2, y2,
                getProgress(),
                this);
        } finally {
            if (srcAcc != null)
                srcAcc.dispose();
            if (dstAcc != null)
                dstAcc.dispose();
        }
        return null;        
    }
}
