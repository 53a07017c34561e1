/*
 * Wraps either a raster image or an already-encoded byte range of a file as a PDF image XObject
 * stream. The constructors take width, height, bits per component and color space from the pixel
 * format or from the caller, check the requested compression against per-format tables, and
 * downgrade JBIG2 or JPX while their static support flags are off. When written, toStream checks
 * the color space against the document context, appends the decode filter for the chosen
 * compression, and hands off to StreamOb; dictionary entries then pass through writeCustomProperty
 * and sample data through writeStream. Indexed or profiled images carry an IndexedColorSpace or
 * IccColorSpace, which is written as a referenced object. For image-built objects, writeStream
 * encodes from the held source image, so writing has to happen before releaseImage or
 * releaseResources drops it.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.NotSupportedException;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.pdf.ImageDataStream;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.PdfArray;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

/**
 * Holds both the PDF dictionary values exposed through the annotated getters and the encoding
 * state (source image, compression, color space objects) used only while writing.
 */
@AtalaInternal
public class ImageOb extends StreamOb
{ 
               
    // required properties
    private int width;
    private int height;    
    /**
     * Usually follows the pixel format, except that an indexed image compressed with JBIG2 is
     * recorded as DEVICE_GRAY with no palette object.
     */
    private ColorSpaceType colorSpace;
    private int bitsPerComponent;    
    
    // optional properties
    private RenderingIntent renderingIntent = RenderingIntent.NONE;
    private boolean imageMask = ImageOb.defaultImageMask();
    private StreamOb mask = null;
    private boolean interpolate = ImageOb.defaultInterpolate();
    private PdfArray alternates = null;
    private ImageOb sMask = null;
    private int sMaskInData = ImageOb.defaultSMaskInData();
    private int structParent = ImageOb.defaultStructParent();
    private String id = null;
    private DictionaryOb opi = null;    
    private StreamOb metadata = null;
    private DictionaryOb oc = null;   
    
    /**
     * Set for indexed images by initColorSpace or setPalette; addCcittFilter can replace it with a
     * swapped two-entry palette.
     */
    private IndexedColorSpace colorSpaceObject = null;
    private AtalaImage sourceImage = null;
        
    private CompressionScheme compression = CompressionScheme.NONE;
    private int jpegQuality = 80;
    
    /**
     * These static flags are shared by every instance; while false, fallbackCompression downgrades
     * the scheme and getBestCompression never offers it.
     */
    private static boolean jpxSupported = false;    
    private static boolean jbig2Supported = false;
    
    /**
     * Set only for non-gray, non-indexed images whose source has a color profile; indexed images
     * keep their profile on colorSpaceObject instead.
     */
    private IccColorSpace iccProfile = null;
    private double jpeg2000CompressionFactor;
    
    private boolean useLossyJb2Compression = false;
    
    /**
     * Create an image from a 32bpp BGRA image; the alpha channel becomes a
     * FLATE compressed soft mask
     */
    public static ImageOb From32bppBgra( AtalaImage image, CompressionScheme compression )
    {
        // Only 32bpp BGRA input is accepted, because the color and alpha planes are separated
        // below.
        if( image.getPixelFormat() != PixelFormat.PIXEL_32BPP_BGRA )
            throw new IllegalArgumentException(messages[11]);
        // The color part becomes a 24bpp BGR copy, and element 3 of the channel split is taken as
        // the alpha plane.
        AtalaImage rgb = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
        AtalaImage alpha = image.splitChannels(EnumSet.of(Channels.CHANNEL_4))[3];
        ImageOb res = new ImageOb(rgb, compression);
        // The soft mask always uses FLATE, whatever scheme the caller asked for the color image.
        res.setSMask(new ImageOb(alpha, CompressionScheme.FLATE));
        return res;
    }
    
    public ImageOb( AtalaImage image )
    {
        this(image, CompressionScheme.NONE);
    }
    
    public ImageOb( AtalaImage image, CompressionScheme compression)
    {
    	if( image == null )
            throw new IllegalArgumentException(messages[6]);
        // The support check uses the requested scheme before fallbackCompression runs, so JBIG2 or
        // JPX must appear in the format's table even if they are later downgraded.
        if( !isImageSupported(image, compression) ) {
            throw new IllegalArgumentException(messages[5]);
        }
        
        this.width = image.getWidth();
        this.height = image.getHeight();
        // Both helpers throw for pixel formats they do not list, so a format that passes the
        // compression check with NONE can still be rejected here.
        this.bitsPerComponent = ImageOb.bitsPerComponentOf(image.getPixelFormat());
        this.colorSpace = ImageOb.colorSpaceFor(image.getPixelFormat());

        // With JBIG2 the bilevel data is described as plain gray, so no palette object is built.
        if (colorSpace == ColorSpaceType.INDEXED && compression == CompressionScheme.JBIG2)
            colorSpace = ColorSpaceType.DEVICE_GRAY;
        else if (colorSpace == ColorSpaceType.INDEXED)
            initColorSpace(image);
        else
        {
	        // The component count is colorDepth / 8: a 24bpp BGR image gives 3 and a 32bpp CMYK
	        // image gives 4.
	        if( image.getColorProfile() != null && !PixelFormatUtilities.isGray(image.getPixelFormat()) ) {
	            this.iccProfile = new IccColorSpace(this, image.getColorProfile(), this.colorSpace, image.getColorDepth() / 8);
	        }
        }

        // The source image is kept for writeStream, and the compression is stored before
        // fallbackCompression so the downgrade acts on the final value.
        sourceImage = image;
        this.compression = compression;
        fallbackCompression();
    }
    
    public ImageOb(ImageInputStream fileStream, long streamStart, long length, int width, int height, int bitsPerComponent, ColorSpaceType colorSpace, CompressionScheme compression)
    {
        // The stream length is cast to int, so only its low 32 bits reach StreamOb.
        super(fileStream, streamStart, (int)length);

        // An indexed space needs a palette, so callers must use the Palette overload for indexed
        // data.
        if (colorSpace == ColorSpaceType.INDEXED)
            throw new PdfException(messages[1]);
        if (!isColorSpaceSupported(colorSpace, bitsPerComponent, compression))
            throw new PdfException(messages[2]);

        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;
        this.colorSpace = colorSpace;
        this.compression = compression;
        fallbackCompression();
    }

    public ImageOb(ImageInputStream fileStream, long streamStart, long length, int width, int height, int bitsPerComponent, Palette pal, CompressionScheme compression)
    {
        super(fileStream, streamStart, (int)length);

        // colorSpace is assigned first because isColorSpaceSupported is given it for the check.
        this.colorSpace = ColorSpaceType.INDEXED;
        if (!isColorSpaceSupported(colorSpace, bitsPerComponent, compression))
            throw new PdfException(messages[13]);

        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;
        this.compression = compression;
        fallbackCompression();
        // The palette object is built last, after the compression has been checked and downgraded.
        setPalette(pal);
    }

    /**
     * Clear internal reference to source image
     * @return previous source image
     */
    public AtalaImage releaseImage()
    {
        // Ownership of the image passes back to the caller; this object keeps no reference, so a
        // later writeStream for an image-built object has no source data.
        if( sourceImage == null )
            return null;
        AtalaImage res = sourceImage;
        sourceImage = null;
        return res;
    }    

    /**
     * Verify that JBIG2 and JPEG2000 compressions are supported,
     * otherwise switch to a lesser one
     */
    private void fallbackCompression()
    {
        // Example: JBIG2 with jbig2Supported false becomes CCITT_GROUP_4, and JPX with
        // jpxSupported false becomes DCT; other schemes are left alone.
        if( compression == CompressionScheme.JBIG2 && !jbig2Supported )
            compression = CompressionScheme.CCITT_GROUP_4;
        else if( compression == CompressionScheme.JPX && !jpxSupported ) 
            compression = CompressionScheme.DCT;
    }
    
    private static int bitsPerComponentOf(PixelFormat pf)
    {
        // Returns bits per sample, not per pixel: 24bpp BGR and 32bpp CMYK both give 8 because
        // each component is 8 bits.
        switch (pf)
        {
            case PIXEL_1BPP_INDEXED:
                return 1;
            case PIXEL_4BPP_INDEXED:
                return 4;
            case PIXEL_8BPP_INDEXED:
            case PIXEL_8BPP_GRAYSCALE:
            case PIXEL_24BPP_BGR:
            case PIXEL_32BPP_CMYK:
                return 8;
            case PIXEL_16BPP_GRAYSCALE:
                return 16;
        }
        throw new IllegalArgumentException(messages[10]);
    }

    private static ColorSpaceType colorSpaceFor(PixelFormat fmt)
    {
        switch (fmt)
        {
            case PIXEL_1BPP_INDEXED:
            case PIXEL_4BPP_INDEXED:
            case PIXEL_8BPP_INDEXED:
                return ColorSpaceType.INDEXED;
            case PIXEL_16BPP_GRAYSCALE:
            case PIXEL_8BPP_GRAYSCALE:
                return ColorSpaceType.DEVICE_GRAY;
            case PIXEL_24BPP_BGR:
                return ColorSpaceType.DEVICE_RGB;
            case PIXEL_32BPP_CMYK:
                return ColorSpaceType.DEVICE_CMYK;
        }
        throw new IllegalArgumentException(messages[12]);
    }

    private void initColorSpace(AtalaImage image)
    {
        // The palette object is later written by reference in place of a plain color space name.
        this.colorSpaceObject = new IndexedColorSpace(this, image.getPalette());
        if( image.getColorProfile() != null )
        {
            // Palette entries are treated as RGB, so the profile is attached with DEVICE_RGB and 3
            // components.
            this.colorSpaceObject.setIccProfile(new IccColorSpace(this, image.getColorProfile(), ColorSpaceType.DEVICE_RGB, 3));
        }
    }

    private void setPalette(Palette palette)
    {
        this.colorSpaceObject = new IndexedColorSpace(this, palette);
    }

    /**
     * For the key held in the message table, when a palette object or ICC profile exists, writes a
     * name followed by a reference to that object and reports it handled; for any other key it
     * defers to the base writer with flag value 2 cleared.
     */
    protected boolean writeCustomProperty(String key, Object value, PropertyProxy proxy, HashMap<String, PropertyEntry> setList, DocumentWriter writer,
            DocumentContext dc) throws IOException
    {       
        // special case:
        // - write the indexed or ICC color space object as a reference
        // - the indexed color space temporarily falls back to the image's ICC profile
        // - restore the indexed color space's own ICC profile afterwards

        if( key.equals(messages[4]) && ( colorSpaceObject != null || iccProfile != null ) )
        {
            if( colorSpaceObject != null )
            {
                ObjectWriter.writeName(messages[3], writer, dc);
                IccColorSpace icc = colorSpaceObject.getIccProfile();
                // An indexed space without its own profile borrows the image-level profile just
                // for this write.
                colorSpaceObject.setIccProfile((icc != null) ? icc : iccProfile);
                ObjectWriter.writeReferencedObject(colorSpaceObject, writer, dc);
                // Restoring the previous profile, null included, leaves the palette object as it
                // was, so repeated writes give the same output.
                colorSpaceObject.setIccProfile(icc);
            }
            else
            {
                ObjectWriter.writeName(messages[3], writer, dc);
                ObjectWriter.writeReferencedObject(iccProfile, writer, dc);
            }
            return true;
        }
        else
        {
            // A copy is changed so that the caller's proxy keeps its flags; bit value 2 is cleared
            // only for this call.
            PropertyProxy local = new PropertyProxy(proxy);
            int f = local.getFlags();
            f &= ~2;
            local.setFlags(f);
            try
            {
                return super.writeProperty(key, value, local, setList, writer, dc);
            }
            finally
            {
                // Runs even when writeProperty throws, putting bit value 2 back on the copy.
                local.setFlags(local.getFlags() | 2);
            }
        }
    }
    
    @Override
    public void toStream(DocumentWriter writer, DocumentContext dc)
    {
        // check if desired colorspace supported
        // throw exception if not compatible
        ColorSpaceType dcs = (colorSpace == ColorSpaceType.INDEXED) ? ColorSpaceType.DEVICE_RGB : colorSpace;
        if (!dc.areColorSettingsAcceptable(dcs))
            throw new PdfException(messages[7] + colorSpace.nameString() + messages[9]
                    + dc.getGlobalColorspace().nameString() + messages[8]);
        
        // The filter has to be added before super.toStream writes the dictionary, so that the
        // Filter entry and the encoding used for the data agree.
        applyCompressionFilter();
        super.toStream(writer, dc);
    }
        
    private void applyCompressionFilter()
    {
        // Maps the final compression scheme to one decode filter name; NONE adds nothing, and a
        // scheme with no case here throws.
        switch (compression)
        {
            case NONE:
                break;
            case FLATE:
                addFlateFilter();
                break;
            case DCT:
                addDctFilter();
                break;
            case CCITT_GROUP_4:
                addCcittFilter();
                break;
            case LZW:
                getFilter().add(FilterName.LZW_DECODE);
                break;
            case RUN_LENGTH:
                getFilter().add(FilterName.RUN_LENGTH_DECODE);
                break;
            default:
                throw new IllegalArgumentException(messages[20] + compression);
        }
    }
    
    private void addDctFilter()
    {
        getFilter().add(FilterName.DCT_DECODE);
    }

    private void addFlateFilter()
    {
        getFilter().add(FilterName.FLATE_DECODE);
    }

    private void addCcittFilter()
    {
        // The returned array is cleared, so repeated calls leave a single parameter dictionary
        // instead of piling them up.
        PdfArray decodeParams = getOrCreateDecodeParms();
        if( decodeParams == null )
            throw new NullPointerException(messages[17]);

        DictionaryOb dict = new DictionaryOb();
        if( dict.getExtraEntries() == null )
            throw new NullPointerException(messages[19]);
        
        // The dictionary is added to the array first and then filled with -1 and the image's width
        // and height under keys from the message table.
        decodeParams.add(dict);
        dict.getExtraEntries().put("", new NumberOb(-1));
        dict.getExtraEntries().put(messages[15], new NumberOb(width));
        dict.getExtraEntries().put(messages[16], new NumberOb(height));
        
        if (sourceImage != null)
        {
            // Only 1bpp indexed source images can be written with CCITT; the file-backed
            // constructors skip this block because they have no source image.
            if (sourceImage.getPixelFormat() != PixelFormat.PIXEL_1BPP_INDEXED)
                throw new IllegalArgumentException(messages[14]);

            // only indexed 1bpp color spaces are supported for now.
            if (sourceImage.getPalette() == null)
                sourceImage.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));

            // Example: with palette [white, black], entry 1 is (0,0,0), so the palette is kept and
            // the flag entry is written; with [black, white], entry 1 is nonzero and a swapped
            // palette [white, black] is installed instead.
            Color iclr = sourceImage.getPalette().getEntry(1);
            if (iclr.getR() != 0 || iclr.getG() != 0 || iclr.getB() != 0)
            {
                Palette fix = new Palette(2);
                fix.setEntry(0, sourceImage.getPalette().getEntry(1));
                fix.setEntry(1, sourceImage.getPalette().getEntry(0));
                // setPalette builds a new palette object, dropping any profile initColorSpace
                // attached; the block below attaches one again.
                setPalette(fix);
            }
            else
            {
                dict.getExtraEntries().put(messages[18], true);
            }
            // This sets a palette and an sRGB profile on the caller's image when they are missing,
            // so the source image is changed by writing.
            if (sourceImage.getColorProfile() == null)
                sourceImage.setColorProfile(ColorProfile.fromSrgb());            
            if (sourceImage.getColorProfile() != null && this.colorSpaceObject != null)
            {
                colorSpaceObject.setIccProfile(new IccColorSpace(this, sourceImage.getColorProfile(), ColorSpaceType.DEVICE_RGB, 3));
            }
        }
        // The filter name is appended only after all checks pass, so a thrown exception leaves the
        // filter list without CCITT.
        getFilter().add(FilterName.CCITT_FAX_DECODE);
    }

    private PdfArray getOrCreateDecodeParms()
    {
        // Reuses the existing decode parameter array when there is one, otherwise creates and
        // installs a new one.
        PdfArray parms = this.getDecodeParms();
        if (parms == null)
        {
            parms = new PdfArray();
            this.setDecodeParms(parms);
        }
        parms.clear();
        return parms;
    }
    @Override  
    protected void writeStream(DocumentWriter writer, DocumentContext dc) throws IOException
    {
        // Objects built from a file range already hold encoded bytes, which StreamOb copies as
        // they are.
        if( getStream() != null )
        {
            super.writeStream(writer, dc);
            return;
        }
        ImageDataStream filter = null;
        try
        {           
            // Pixel data is read from the source image and encoded through the filter list, decode
            // parameters and codec factory.
            filter = new ImageDataStream(sourceImage);
            long len = writeStreamContents(filter, writer, dc, getFilter(), getDecodeParms(), getCodecFactory(), false);
            // store length
            if (!getFilter().isEmpty())
            {
                // The encoded length is written back only when a filter is present; the long
                // result is cast to int.
                getLength().setIValue((int)len);
            }                                                        
        }
        finally
        {
            // Closes the image data stream whether or not encoding succeeded.
            filter.close();
        }
    }

    protected CodecFactory getCodecFactory() 
    {
        // Returns the instance factory built with this object, which writeStream passes to the
        // encoder.
        return codecFactory;
    }
    
    /*
     * Compression filters accepted for each pixel format
     */
    private static CompressionScheme bilevelFilters[] = new CompressionScheme[]{
    	CompressionScheme.CCITT_GROUP_4,
    	CompressionScheme.RUN_LENGTH,
    	CompressionScheme.LZW,
    	CompressionScheme.FLATE,
        CompressionScheme.JBIG2
    };

    private static CompressionScheme defaultFilters[] = new CompressionScheme[]{
    	CompressionScheme.LZW,
    	CompressionScheme.FLATE,
        CompressionScheme.RUN_LENGTH,
        CompressionScheme.JPX
    };

    private static CompressionScheme grayscaleFilters[] = new CompressionScheme[]{
    	CompressionScheme.LZW,
    	CompressionScheme.FLATE,            	
    	CompressionScheme.DCT,
        CompressionScheme.JPX
    };

    private static CompressionScheme rgbFilters[] = new CompressionScheme[]{
    	CompressionScheme.LZW,
    	CompressionScheme.FLATE,            	
    	CompressionScheme.DCT,
        CompressionScheme.JPX
    };

    private static CompressionScheme cmykFilters[] = new CompressionScheme[]{
    	CompressionScheme.LZW,
    	CompressionScheme.FLATE,
        CompressionScheme.DCT,            	
    	CompressionScheme.RUN_LENGTH,
        CompressionScheme.JPX
    };                                

    private static CompressionScheme jpegFilters[] = new CompressionScheme[] {
    	CompressionScheme.LZW,
    	CompressionScheme.FLATE,            	
    	CompressionScheme.RUN_LENGTH
    };
    
    private static CompressionScheme palettedFilters[] = new CompressionScheme[] {
    	CompressionScheme.LZW,
    	CompressionScheme.FLATE,            	
    	CompressionScheme.RUN_LENGTH
    };
    
    private static CompressionScheme jpxOnlyFilters[] = new CompressionScheme[] {
        CompressionScheme.JPX
    };

    /**
     * Picks which static table of allowed schemes applies to a pixel format; 2bpp grayscale allows
     * only JPX, and formats not listed, such as 48bpp BGR, return null, which isFormatSupported
     * treats as unsupported.
     */
    private static CompressionScheme[] getFiltersFor(PixelFormat fmt)
    {
        switch( fmt )
        {
        case PIXEL_1BPP_INDEXED:
            return bilevelFilters;
        case PIXEL_2BPP_GRAYSCALE:
        	return jpxOnlyFilters;
        case PIXEL_16BPP_GRAYSCALE:
            return defaultFilters;
        case PIXEL_24BPP_BGR:
            return grayscaleFilters;
        case PIXEL_32BPP_CMYK:
            return rgbFilters;
        case PIXEL_8BPP_GRAYSCALE:
            return cmykFilters;
        case PIXEL_8BPP_INDEXED:
            return jpegFilters;
        case PIXEL_4BPP_INDEXED:
            return palettedFilters;
        default:
            return null;
        }
    }

    private static boolean contains(CompressionScheme[] fa, CompressionScheme f)
    {
        // Compares by identity, which works because CompressionScheme values are enum constants.
        for( CompressionScheme m : fa )
            if( m == f )
                return true;
        return false;
    }

    private static boolean isImageSupported(AtalaImage image, CompressionScheme filter)
    {
    	return isFormatSupported(image.getPixelFormat(), filter);        
    }

    private static boolean isFormatSupported(PixelFormat format, CompressionScheme compression)
    {
        // NONE is accepted for every format, even one with no table.
        if( compression == CompressionScheme.NONE )
            return true;
    	CompressionScheme[] filters = getFiltersFor(format);
    	if( filters == null )
    		return false;
        return contains(filters, compression);
    }

    private static boolean isColorSpaceSupported(ColorSpaceType colorSpace, int bitsPerComponent, CompressionScheme filter)
    {
        if (filter == CompressionScheme.NONE)
            return true;

        // Maps a color space and bit depth to a matching pixel format and reuses the format
        // tables; for example, DEVICE_GRAY at 1 bit uses the 1bpp indexed table.
        switch (colorSpace)
        {
            case DEVICE_GRAY:
                switch (bitsPerComponent)
                {
                    case 1:
                        return isFormatSupported(PixelFormat.PIXEL_1BPP_INDEXED, filter);
                    case 8:
                        return isFormatSupported(PixelFormat.PIXEL_8BPP_GRAYSCALE, filter);
                    case 16:
                        return isFormatSupported(PixelFormat.PIXEL_16BPP_GRAYSCALE, filter);
                    default:
                        return false;
                }
            case DEVICE_RGB:
                if (bitsPerComponent == 8)
                    return isFormatSupported(PixelFormat.PIXEL_24BPP_BGR, filter);
                else
                    return (bitsPerComponent == 16) ? isFormatSupported(PixelFormat.PIXEL_48BPP_BGR, filter) : false;

            case DEVICE_CMYK:
                return (bitsPerComponent == 8) ? isFormatSupported(PixelFormat.PIXEL_32BPP_CMYK, filter) : false;

            case INDEXED:
                switch (bitsPerComponent)
                {
                    case 1:
                        return isFormatSupported(PixelFormat.PIXEL_1BPP_INDEXED, filter);
                    case 4:
                        return isFormatSupported(PixelFormat.PIXEL_4BPP_INDEXED, filter);
                    case 8:
                        return isFormatSupported(PixelFormat.PIXEL_8BPP_INDEXED, filter);
                    default:
                        return false;
                }

        }
        // Any other color space is reported as unsupported for compressed data.
        return false;
    }

    public static CompressionScheme getBestCompression(AtalaImage image)
    {
        return getBestCompression(image.getPixelFormat());
    }
    
    /**
     * Return preferred compression scheme for desired pixel format
     *  
     * @param pf Pixel format
     * @return Compression scheme
     */
    public static CompressionScheme getBestCompression(PixelFormat pf)
    {
    	// Example: 1bpp indexed gives CCITT_GROUP_4 while jbig2Supported is false, and 24bpp BGR
    	// gives FLATE while jpxSupported is false.
    	switch( pf )
    	{
    		case PIXEL_1BPP_INDEXED:
	    		return jbig2Supported ? CompressionScheme.JBIG2 : CompressionScheme.CCITT_GROUP_4;
    		case PIXEL_24BPP_BGR:
    			return jpxSupported ? CompressionScheme.JPX : CompressionScheme.FLATE;
            
    		case PIXEL_8BPP_GRAYSCALE:
	    	case PIXEL_32BPP_CMYK:
    					return CompressionScheme.DCT;
	    	case PIXEL_8BPP_INDEXED:                            
    		case PIXEL_4BPP_INDEXED:
            case PIXEL_16BPP_GRAYSCALE:                      
	    		return  CompressionScheme.FLATE;
            default:
                // Formats not listed, for example 32bpp BGRA, throw rather than return a default.
                throw new NotSupportedException(messages[0]);
    	}
    }  
    
    protected void releaseResources()
    {
        // Unlike releaseImage, this disposes the image, so the caller must not use it afterwards.
        AtalaImage img = releaseImage();
        if( img != null )
            img.dispose();
    }
    
    public final boolean getUseLossyJb2Compression() {
        return useLossyJb2Compression;
    }

    public final void setUseLossyJb2Compression(boolean useLossyJb2Compression_) {
        this.useLossyJb2Compression = useLossyJb2Compression_;
    }                       
    
    /*
    * PDF properties
    */
               
    /**
    * REQUIRED
    * The type of PDF object that this dictionary describes; must be XObject
    * for an image XObject.    
    * @return {@link ObjectType#X_OBJECT }
    */
    @PdfProperty(flags = 8)
    public final ObjectType getType()
    {
        // Fixed values: an image XObject must always be of type XObject with subtype Image.
        return ObjectType.X_OBJECT;
    }

    /**
     * REQUIRED
     * The type of XObject that this dictionary describes; must be Image for
     * an image XObject.
     * @return {@link ObjectSubtype#IMAGE }  
     */
    @PdfProperty(flags = 8)
    public final ObjectSubtype getSubtype()
    {
        return ObjectSubtype.IMAGE;
    }

    /**
     * REQUIRED
     * The width of the image, in samples.
     * @return the width
     */
    @PdfProperty
    public final int getWidth()
    {
        return width;
    }

    /**
     * The setters store values without checking them against compression or color space, so a
     * caller that changes width, height or bit depth is responsible for keeping them consistent
     * with the stream data.
     */
    public final void setWidth(int width_)
    {
        this.width = width_;
    }

    /**
     * REQUIRED
     * The height of the image, in samples.
     * @return the height
     */
    @PdfProperty
    public final int getHeight()
    {
        return height;
    }

    public final void setHeight(int height_)
    {        
        this.height = height_;
    }
    
    /**
     * The color space in which image samples are specified.
     * @return the colorSpace
     */
    @PdfProperty(flags = 30)
    public final ColorSpaceType getColorSpace()
    {
        // No setter exists; the color space is fixed by the constructors, apart from the JBIG2
        // gray case.
        return colorSpace;
    }
    
    /**
     * REQUIRED except for image masks
     *
     * The number of bits used to represent each color component. Only a single
     * value can be specified; the number of bits is the same for all color
     * components.
     * @return the bitsPerComponent
     */
    @PdfProperty
    public final int getBitsPerComponent()
    {
        return bitsPerComponent;
    }

    public final void setBitsPerComponent(int bitsPerComponent_)
    {
        this.bitsPerComponent = bitsPerComponent_;
    }

    /**
     * OPTIONAL
     *
     * A name specifying the color rendering intent to be used in rendering the
     * image.
     * @return the intent
     */
    @PdfProperty(flags = 28)
    public final RenderingIntent getIntent()
    {
        return renderingIntent;
    }

    /**
     * OPTIONAL
     * A flag indicating whether the image should be treated as an image mask
     * @return  true if this stream image is an image mask
     */
    @PdfProperty(flags = 4)
    public final boolean getImageMask()
    {
        return imageMask;
    }
    
    /**
     * These default helpers supply the field initializers, so changing one changes what a new
     * object starts with.
     */
    public static boolean defaultImageMask()
    {
        return false;
    }

    /**
     * OPTIONAL
     *
     * An image XObject defining a stencil mask to be applied to this image
     * @return the stencil mask entry, or null
     */   
    @PdfProperty(flags = 5)
    public final StreamOb getMask()
    {
        return mask;
    }
    
    /**
     * OPTIONAL
     *
     * A flag indicating whether to apply common interpolation techniques to the
     * image
     *
     * @return the interpolate
     */
    @PropertyOptions
    @PdfProperty(flags = 4)
    public final boolean getInterpolate()
    {
        return interpolate;
    }

    public final void setInterpolate(boolean interpolate_)
    {
        this.interpolate = interpolate_;
    }
    
    /**
     * Returns the only allowed value for Interpolate, a one-element array holding false.
     */
    public static Object[] restrictedInterpolate()
    {
        return new Object[] { false };
    }
    
    public static boolean defaultInterpolate()
    {
        return false;
    }

    /**
     * 1.3 OPTIONAL
     *
     * Alternate versions of the image
     */
    @PropertyOptions(flags = 2)
    @PdfProperty(flags = 4, version = 1.3)
    public final PdfArray getAlternates()
    {
        // No setter is shown for this entry, which stays null unless set elsewhere.
        return alternates;
    }
            
    /**
     * 1.4 OPTIONAL
     *
     * A subsidiary image XObject defining a soft-mask image to be used as a
     * source of alpha for this image
     */
    @PdfProperty(flags = 5, version = 1.4)
    public final ImageOb getSMask()
    {
        return sMask;
    }

    public final void setSMask(ImageOb sMask_)
    {
        this.sMask = sMask_;
    }

    /**
     * 1.5 OPTIONAL
     *
     * A code specifying how soft-mask data contained in the image samples
     * is used
     */
    @PdfProperty(flags = 4, version = 1.5)
    public final int getSMaskInData()
    {
        return sMaskInData;
    }

    public final void setSMaskInData(int sMaskInData_)
    {
        this.sMaskInData = sMaskInData_;
    }
    
    public static int defaultSMaskInData()
    {
        return 0;
    }

    /**
     * 1.3 OPTIONAL
     *
     * The integer key of this dictionary's entry in the structural parent
     * tree.
     */
    @PdfProperty(flags = 4, version = 1.3)
    public final int getStructParent()
    {
        return structParent;
    }

    public final void setStructParent(int structParent_)
    {
        this.structParent = structParent_;
    }
    
    public static int defaultStructParent()
    {
        return 0;
    }

    /**
     * 1.3 OPTIONAL
     *
     * A byte string identifying the image
     */
    @PdfProperty(flags = 5, version = 1.3)
    public final String getID()
    {
        return id;
    }

    public final void setID(String id_)
    {
        this.id = id_;
    }

    /**
     * 1.2 OPTIONAL
     *
     * A dictionary containing information about a version of the
     * image taken prior to color transformations, downsampling, and JPEG
     * compression.
     */
    @PropertyOptions(flags = 2)
    @PdfProperty(flags = 4, version = 1.2)
    public final DictionaryOb getOPI()
    {
        return opi;
    }
    
    /**
     * 1.4 OPTIONAL
     *
     * A stream containing metadata for the image
     */
    @PdfProperty(flags = 4, version = 1.4)
    public final DictionaryOb getMetadata()
    {
        return metadata;
    }
    
    /**
     * 1.5 OPTIONAL
     */
    @PdfProperty(flags = 4, version = 1.5)
    public final DictionaryOb getOC()
    {
        return oc;
    }

    public final int getJpegQuality()
    {
        // Starts at 80 unless changed through the setter.
        return jpegQuality;
    }

    public final void setJpegQuality(int jpegQuality_)
    {
        this.jpegQuality = jpegQuality_;
    }

    public final double getJpeg2000CompressionFactor()
    {
        // Starts at 0.0 unless set.
        return jpeg2000CompressionFactor;
    }

    public final void setJpeg2000CompressionFactor(double jpeg2000CompressionFactor_)
    {
        this.jpeg2000CompressionFactor = jpeg2000CompressionFactor_;
    }
    
    // for internal usage
    static int widthOf(ImageOb io) { return io.width; }
    /**
     * These package-level accessors let collaborators such as IccColorSpace read the fields
     * without public getters.
     */
    static int heightOf(ImageOb io) { return io.height; }

	static IccColorSpace iccProfileOf(ImageOb io)
	{
		return io.iccProfile;
	}

	static ColorSpaceType colorSpaceOf(ImageOb io)
	{
		return io.colorSpace;
	}    	
	
	/**
	 * Built with a reference to this image object during instance initialization, and handed to
	 * the encoder through getCodecFactory.
	 */
	private ImageCodecFactory codecFactory = new ImageCodecFactory(this);
	
    /**
     * Holds the exception texts and property keys by index; the static block below passes each
     * entry through impose once at class load.
     */
    private static final String[] messages = new String[] {
        "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", ""
    };
    
    // the messages are stored encoded and decoded once when the class is loaded
    static 
    {
    	// Each entry is replaced in place, so every later lookup gets the transformed value.
    	for( int i=0; i<messages.length; i++ )
    		messages[i] = impose(messages[i]);
    }
    
    /**
     * XORs each character with a key chosen by its position modulo 5 and returns the interned
     * result; applying it twice gives back the input.
     */
    private static String impose(String es)
    {   
        char[] iss = es.toCharArray();
        for( int i=0, len=iss.length; i<len; i++ )
        {
            int key;
            switch( i % 5 )
            {
            case 0:
                key = 27;
                break;
            case 1:
                key = 77;
                break;
            case 2:
                key = 94;
                break;
            case 3:
                key = 84;
                break;
            default:
                key = 87;
            }
            // The cast keeps the result within char range, and the XOR never alters the string's
            // length.
            iss[i] = (char)(iss[i] ^ key);
        }
        String as = new String(iss);
        // Interning makes equal results share one String instance.
        return as.intern();
    }
}
