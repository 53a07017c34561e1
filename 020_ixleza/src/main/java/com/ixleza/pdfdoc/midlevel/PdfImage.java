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
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

/// <summary>Represents a PDF Image XObject.</summary>
@AtalaInternal
public class PdfImage extends PdfStream
{
	/// <summary>Creates a <see cref="PdfImage" /> from a 32bpp BGRA image, where the alpha channel is extracted as a separate soft mask image.</summary>
	/// <remarks>
	/// The resulting PdfImage has the following configuration:
	/// <list type="bullet">
	/// <item><term>Compression</term><description>The given <paramref name="compression" /> for the color data</description></item>
	/// <item><term>ColorSpace</term><description><see cref="ColorSpaceType.DEVICE_RGB" /></description></item>
	/// <item><term>SMask</term><description>A Flate compressed <see cref="PdfImage" /> of the alpha channel.</description></item>
	/// </list>
	/// </remarks>
	/// <param name="image">A 32bpp BGRA <see cref="AtalaImage" /> representing the contents of the image.</param>
	/// <param name="compression">A <see cref="CompressionType" /> that defines how the color data is encoded.</param>
	/// <returns>A <see cref="PdfImage" /> object.</returns>
	/// <exception cref="System.ArgumentException">Thrown if the image is not 32bpp BGRA.</exception>
	public static PdfImage From32bppBgra(AtalaImage image, CompressionType compression) {
		if (image.getPixelFormat() != PixelFormat.PIXEL_32BPP_BGRA)
			throw new IllegalArgumentException(messages[5]);

		AtalaImage rgb = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
		AtalaImage alpha = image.splitChannels(EnumSet.of(Channels.CHANNEL_4))[3];
		PdfImage pdf_img = new PdfImage(rgb, compression);
        pdf_img.setSMask(new PdfImage(alpha, CompressionType.FLATE));
        return pdf_img;
    }

	/// <summary>
	/// Creates a <see cref="PdfImage" /> from an <see cref="AtalaImage" />.
	/// </summary>
	/// <param name="image">A <see cref="AtalaImage" /> representing the contents of the image.</param>
	/// <remarks>
	/// This method calls <see cref="PdfImage(AtalaImage,CompressionType)" /> with <see cref="CompressionType.NONE" /> as the Compression type.
	/// </remarks>
	public PdfImage(AtalaImage image) {
		this(image, CompressionType.NONE);
	}

	/// <summary>
	/// Creates a <see cref="PdfImage" /> from an <see cref="AtalaImage" />.
	/// </summary>
	/// <param name="image">A <see cref="AtalaImage" /> representing the contents of the image.</param>
	/// <param name="compression">A <see cref="CompressionType" /> that defines how the image data is encoded.</param>
	public PdfImage(AtalaImage image, CompressionType compression) {
		if (image == null)
			throw new IllegalArgumentException(messages[4]);
		if (!isFilterSupported(image, compression))
			throw new IllegalArgumentException(messages[3]);
		width = image.getWidth();
		height = image.getHeight();

		bitsPerComponent = getBitsForFormat(image.getPixelFormat());
		colorSpace = colorSpaceFor(image.getPixelFormat());

		if (colorSpace == ColorSpaceType.INDEXED) {
			if (compression == CompressionType.JBIG2)
				colorSpace = ColorSpaceType.DEVICE_GRAY;
			else
				loadImageSettings(image);
		} else {
			if (image.getColorProfile() != null && !PixelFormatUtilities.isGray(image.getPixelFormat())) {
				iccProfile = new PdfIccBasedColorSpace(this, image.getColorProfile(), colorSpace, image.getColorDepth() / 8);
			}
		}

		this.image = image;
		this.compression = compression;
		// trim the compression type if needed
		normalizeFilter();
	}

	public PdfImage(ImageInputStream stream, long offset, long length, int width, int height, int bitsPerComponent, ColorSpaceType colorSpace, CompressionType compression) {
		super(stream, offset, (int) length);
        if (colorSpace == ColorSpaceType.INDEXED) throw new PdfException(messages[12]);
		if (!isFilterSupported(colorSpace, bitsPerComponent, compression)) throw new PdfException(messages[13]);

		this.width = width;
		this.height = height;
		this.bitsPerComponent = bitsPerComponent;
		this.colorSpace = colorSpace;
		this.compression = compression;
		
		normalizeFilter();
	}

	public PdfImage(ImageInputStream stream, long offset, long length, int width, int height, int bitsPerComponent, Palette palette, CompressionType compression) {
		super(stream, offset, (int) length);
		this.colorSpace = ColorSpaceType.INDEXED;
		if (!isFilterSupported(colorSpace, bitsPerComponent, compression)) throw new PdfException(messages[0]);

		this.width = width;
		this.height = height;
		this.bitsPerComponent = bitsPerComponent;
		this.compression = compression;

		normalizeFilter();
		setPalette(palette);
	}

	public AtalaImage releaseImage() {
		if (image == null) return null;

		AtalaImage releasedImage = image;
		image = null;
		return releasedImage;
	}

	private void normalizeFilter() {
		if (compression == CompressionType.JBIG2) {
            if (!jbig2Available)
                compression = CompressionType.CCITT_GROUP_4;
        } else if (compression == CompressionType.JPX) {
            if (!jpxDecodable)
                compression = CompressionType.DCT;
        }
    }
	
	private static int getBitsForFormat(PixelFormat pf) {
		switch (pf) {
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
            default:
                throw new IllegalArgumentException(messages[17]);
        }
    }
	
	private static ColorSpaceType colorSpaceFor(PixelFormat pf) {
		switch (pf) {
			case PIXEL_1BPP_INDEXED:
			case PIXEL_4BPP_INDEXED:
			case PIXEL_8BPP_INDEXED:
				return ColorSpaceType.INDEXED;
			case PIXEL_8BPP_GRAYSCALE:
			case PIXEL_16BPP_GRAYSCALE:
				return ColorSpaceType.DEVICE_GRAY;
			case PIXEL_24BPP_BGR:
				return ColorSpaceType.DEVICE_RGB;
			case PIXEL_32BPP_CMYK:
				return ColorSpaceType.DEVICE_CMYK;
            default:
                throw new IllegalArgumentException(messages[2]);
        }
    }
	
	private void loadImageSettings(AtalaImage image) {
		// set up indexed colorspace
		indexedColorSpace = new PdfIndexedColorSpace(this, image.getPalette());

		if (image.getColorProfile() != null) {
			indexedColorSpace.setIccProfile(new PdfIccBasedColorSpace(this, image.getColorProfile(), ColorSpaceType.DEVICE_RGB,3));
		}
	}

	private void setPalette(Palette p) {
		indexedColorSpace = new PdfIndexedColorSpace(this, p);
	}
	
	protected boolean writeCustomProperty(String name,
                                          Object value,
                                          PropertyInfo formatter,
                                          HashMap<String, PdfValue> refs,
                                          XrefEntry entry,
                                          PdfDocumentWriter ctx)
        throws IOException {
        if (name.equals(messages[19])) {
			if (indexedColorSpace != null || iccProfile != null) {
			    writeName(messages[18], ctx.getWriter(), ctx);

			    if (indexedColorSpace == null) {
			        writeReferencedObject(iccProfile, ctx.getWriter(), ctx);
			        return true;
			    }

			    // the indexed color space falls back to the image's profile while it is written
			    PdfIccBasedColorSpace indexedColor = indexedColorSpace.getIccProfile();
			    PdfIccBasedColorSpace colorObject = indexedColor != null ? indexedColor : iccProfile;
			    indexedColorSpace.setIccProfile(colorObject);
				writeReferencedObject(indexedColorSpace, ctx.getWriter(), ctx);
			    indexedColorSpace.setIccProfile(indexedColor);
				return true;
			}
		}
		
		// write with flag 2 cleared on a copy of the formatter
		PropertyInfo subFmt = new PropertyInfo(formatter);
		subFmt.setFlags(subFmt.getFlags() & ~2); 
		try {
			return super.writeProperty(name, value, subFmt, refs, entry, ctx);
		} finally {
			subFmt.setFlags(subFmt.getFlags() | 2); 
		}
		
	}
	
	@Override
	public void toStream(PdfObjectWriter stream, PdfDocumentWriter ctxt) {
		ColorSpaceType csType = (colorSpace == ColorSpaceType.INDEXED) ? ColorSpaceType.DEVICE_RGB : colorSpace;
		if (!ctxt.areColorSettingsAcceptable(csType))
			throw new PdfException(messages[15] + colorSpace.nameString() + messages[14] + ctxt.getGlobalColorspace().nameString() + messages[16]);

		addCompressionFilter();
		super.toStream(stream, ctxt);
	}

	private void addCompressionFilter() {
		switch (compression) {
			case NONE:
				break;
			case CCITT_GROUP_4:
				addCcittFilter();
				break;
			case FLATE:
				addFlateFilter();
				break;
			case DCT:
				addDctFilter();
				break;
			case LZW:
				getFilter().add(DecodeFilter.LZW_DECODE);
				break;
			case RUN_LENGTH:
				getFilter().add(DecodeFilter.RUN_LENGTH_DECODE);
				break;
			default:
				throw new IllegalArgumentException(messages[1] + compression);
		}
	}
	
	private void addDctFilter() {
		getFilter().add(DecodeFilter.DCT_DECODE);
	}
	
	private void addFlateFilter() {
		getFilter().add(DecodeFilter.FLATE_DECODE);
	}

	private void addCcittFilter() {
		PdfArray p = getOrCreateDecodeParms();
		if (p == null) throw new NullPointerException(messages[6]);
		PdfDictionary ccittParams = new PdfDictionary();
		if (ccittParams.getExtraEntries() == null) throw new NullPointerException(messages[8]);
		p.add(ccittParams);
		ccittParams.getExtraEntries().put("", new PdfNumber(-1));
		ccittParams.getExtraEntries().put(messages[11], new PdfNumber(width));
		ccittParams.getExtraEntries().put(messages[7], new PdfNumber(height));

		if (image != null) {
			if (image.getPixelFormat() != PixelFormat.PIXEL_1BPP_INDEXED)
				throw new IllegalArgumentException(messages[9]);
			if (image.getPalette() == null)
				image.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));
			// when palette entry 1 is not black, the two palette entries are swapped
			Color indexed = image.getPalette().getEntry(1);
			if (indexed.getR() == 0 && indexed.getG() == 0 && indexed.getB() == 0) {
				ccittParams.getExtraEntries().put(messages[10], true);
			} else {
				Palette p1= new Palette(2);
				p1.setEntry(0, image.getPalette().getEntry(1));
				p1.setEntry(1, image.getPalette().getEntry(0));
				setPalette(p1);
			}

			// fall back to an sRGB profile if none is set
			if (image.getColorProfile() == null)
				image.setColorProfile(ColorProfile.fromSrgb());
			
			if (image.getColorProfile() != null && indexedColorSpace != null) {
				indexedColorSpace.setIccProfile(new PdfIccBasedColorSpace(this, image.getColorProfile(), ColorSpaceType.DEVICE_RGB,3));
			}
		}

		getFilter().add(DecodeFilter.CCITT_FAX_DECODE);
	}
	
	private PdfArray getOrCreateDecodeParms() {
		PdfArray p = getDecodeParms();
		if (p == null) {
			p = new PdfArray();
			setDecodeParms(p);
		}
		p.clear();
		return p;
	}
	
	@Override
	protected void writeStream(PdfObjectWriter stream, PdfDocumentWriter ctxt) 
		throws IOException {
		if (getStream() != null) {
			super.writeStream(stream, ctxt);
			return;
		}
		ImageDataStream src = null;
		try {
			src = new ImageDataStream(image);
			long length = writeStreamContents(src, stream, ctxt, 
											  getFilter(), 
											  getDecodeParms(),
											  getCodecFactory(),
											  false);

			if (!getFilter().isEmpty())
			    getLength().setIValue((int)length);
		} finally {
			src.close();
		}
	}
	
	protected CodecFactory getCodecFactory() {
		return codecFactory;
	}
	
	private CodecFactoryImpl codecFactory = new CodecFactoryImpl(this);

	private static CompressionType[] bilevelFilters = new CompressionType[] {
    	CompressionType.CCITT_GROUP_4,
        CompressionType.RUN_LENGTH,
		CompressionType.LZW,
		CompressionType.FLATE,
		CompressionType.JBIG2
    };
	private static CompressionType[] gray16Filters = new CompressionType[] {
        CompressionType.LZW,
        CompressionType.FLATE,
        CompressionType.RUN_LENGTH,
        CompressionType.JPX
    };
	private static CompressionType[] rgbFilters = new CompressionType[] {
        CompressionType.LZW,
        CompressionType.FLATE,
        CompressionType.DCT,
        CompressionType.JPX
    };
	
	private static CompressionType[] cmykFilters = new CompressionType[] {
        CompressionType.LZW,
        CompressionType.FLATE,
        CompressionType.DCT,
		CompressionType.JPX
	};
	
	private static CompressionType[] gray8Filters = new CompressionType[] {
        CompressionType.LZW,
        CompressionType.FLATE,
        CompressionType.DCT,
        CompressionType.RUN_LENGTH,
        CompressionType.JPX,
	};
	private static CompressionType[] indexed8Filters = new CompressionType[] {
		CompressionType.LZW,
		CompressionType.FLATE,
		CompressionType.RUN_LENGTH
	};
	
	private static CompressionType[] indexed4Filters = new CompressionType[] {
		CompressionType.LZW,
		CompressionType.FLATE,
		CompressionType.RUN_LENGTH
	};
	
	private static CompressionType[] jpxFilters = new CompressionType[] {
		CompressionType.JPX
	};
	
	private static CompressionType[] filtersFor(PixelFormat pf) {
		switch (pf) {
			case PIXEL_1BPP_INDEXED:
				return bilevelFilters;
			case PIXEL_16BPP_GRAYSCALE:
				return gray16Filters;
			case PIXEL_JPEG2000:
				return jpxFilters;
			case PIXEL_24BPP_BGR:
				return rgbFilters;
			case PIXEL_32BPP_CMYK:
				return cmykFilters;
			case PIXEL_8BPP_GRAYSCALE:
				return gray8Filters;
			case PIXEL_8BPP_INDEXED:
				return indexed8Filters;
			case PIXEL_4BPP_INDEXED:
				return indexed4Filters;
			default:
				return null;
		}
	}

	
	private static boolean containsFilter(CompressionType[] filters, CompressionType c) {
		for (CompressionType tmp: filters) {
			if (tmp == c)
				return true;
		}
		return false;
	}
	
	private static boolean isFilterSupported(AtalaImage image, CompressionType c) {
		return isFilterSupported(image.getPixelFormat(), c);
	}
	
	private static boolean isFilterSupported(PixelFormat pf, CompressionType c) {
		if (c == CompressionType.NONE) {
			return true;
		}
		CompressionType[] filters = filtersFor(pf);
		
		return (filters != null && containsFilter(filters, c));
	}
	
	private static boolean isFilterSupported(ColorSpaceType cst, int bitsPerComponent, CompressionType c) {
		if (c == CompressionType.NONE) {
			return true;
		}
		
		switch (cst) {
			case INDEXED:
				switch (bitsPerComponent) {
					case 8:
						return isFilterSupported(PixelFormat.PIXEL_8BPP_INDEXED, c);
					case 1:
						return isFilterSupported(PixelFormat.PIXEL_1BPP_INDEXED, c);
					case 4:
						return isFilterSupported(PixelFormat.PIXEL_4BPP_INDEXED, c);
					default:
						return false;
				}
			case DEVICE_GRAY:
				if (bitsPerComponent == 1) {
					return isFilterSupported(PixelFormat.PIXEL_1BPP_INDEXED, c);
				} else if (bitsPerComponent == 8) {
					return isFilterSupported(PixelFormat.PIXEL_8BPP_GRAYSCALE, c);
				} else {
					if (bitsPerComponent == 16) {
						return isFilterSupported(PixelFormat.PIXEL_16BPP_GRAYSCALE, c);
					} else {
						return false;
					}
				}
			case DEVICE_RGB:
				if (bitsPerComponent == 8)
					return isFilterSupported(PixelFormat.PIXEL_24BPP_BGR, c);
				else
					if (bitsPerComponent == 16)
						return isFilterSupported(PixelFormat.PIXEL_48BPP_BGR, c);
					else
						return false;
			case DEVICE_CMYK:
				if (bitsPerComponent == 8)
					return isFilterSupported(PixelFormat.PIXEL_32BPP_CMYK, c);
				else
					return false;
			default:
				return false;
		}
	}

	/// <summary>Gets the most efficient <see cref="CompressionType" /> for the given image.</summary>
	/// <returns>A Compression type that can be used with the specified image.</returns>
	/// <remarks>
	/// <para>For each pixel format, this method will return the following compression
	/// schemes:</para>
	/// <list type="bullet">
	/// <item><term>1bpp indexed</term><description><see cref="CompressionType.JBIG2" /> if a JBIG2 codec
	/// is available, otherwise <see cref="CompressionType.CCITT_GROUP_4" /></description></item>
	/// <item><term>4bpp indexed, 8bpp indexed, 16bpp grayscale</term><description><see cref="CompressionType.FLATE" /></description></item>
	/// <item><term>24bpp BGR</term><description><see cref="CompressionType.JPX" /> if a JPEG 2000 codec
	/// is available, otherwise <see cref="CompressionType.FLATE" /></description></item>
	/// <item><term>8bpp grayscale, 32bpp CMYK</term><description><see cref="CompressionType.DCT" /></description></item>
	/// </list>
	/// </remarks>
	/// <param name="image">An <see cref="AtalaImage" />.</param>
	/// <exception cref="NotSupportedException">Thrown for any other pixel format.</exception>
	public static CompressionType getBestCompression(AtalaImage image) {
		return getBestCompression(image.getPixelFormat());
	}

	/// <summary>Gets the most efficient <see cref="CompressionType" /> for the given <see cref="PixelFormat" />.</summary>
	/// <param name="pixelFormat">A <see cref="PixelFormat" />.</param>
	/// <returns>A Compression type that can be used with the specified pixel format.</returns>
	/// <remarks>
	/// <para>See <see cref="getBestCompression(AtalaImage)" /> for the scheme chosen for each pixel format.</para>
	/// </remarks>
	/// <exception cref="NotSupportedException">Thrown if the pixel format is not supported.</exception>
	public static CompressionType getBestCompression(PixelFormat pixelFormat) {
		switch (pixelFormat) {
			case PIXEL_1BPP_INDEXED:
				return jbig2Available ? CompressionType.JBIG2 : CompressionType.CCITT_GROUP_4;
			case PIXEL_16BPP_GRAYSCALE:
			case PIXEL_8BPP_INDEXED:
			case PIXEL_4BPP_INDEXED:
				return CompressionType.FLATE;
			case PIXEL_24BPP_BGR:
				return jpxDecodable ? CompressionType.JPX : CompressionType.FLATE;
			case PIXEL_32BPP_CMYK:
			case PIXEL_8BPP_GRAYSCALE:
				return CompressionType.DCT;
			default:
                throw new NotSupportedException(messages[20]);
        }
    }

	protected void releaseResources() {
		AtalaImage tmp = releaseImage();
		if (tmp != null) {
			tmp.dispose();
		}
	}
	
	/// <summary>Gets or sets a flag indicating if the codec should use lossy or lossless JBIG2 compression when compressing.</summary>
	/// <value><b>true</b> if lossy compression is to be used, <b>false</b> if lossless compression is used. The default is <b>false</b>.</value>
	public final boolean getUseLossyJb2Compression() {
		return useLossyJb2Compression;
	}
	
	public final void setUseLossyJb2Compression(boolean useLossyJb2Compression) {
		this.useLossyJb2Compression = useLossyJb2Compression;
	}
	
	private boolean useLossyJb2Compression = false;
	
	/// <summary>Gets the Type of XObject</summary>
	/// <value>A fixed value of <see cref="ObjectType.X_OBJECT" />.</value>
    @PdfProperty(flags=8)
    public final ObjectType getType() {return ObjectType.X_OBJECT;}

	/// <summary>Gets the subtype for the XObject.</summary>
	/// <value>A fixed value of <see cref="PdfSubtype.IMAGE" />.</value>
    @PdfProperty(flags=8)
    public final PdfSubtype getSubtype() {return PdfSubtype.IMAGE;}

	/// <summary>Gets or sets the width of the image, expressed in samples.</summary>
	/// <value>An <see cref="int" /> representing the width of the image, measured in samples.</value>
    @PdfProperty
    public final int getWidth() {return width;}
	
    public final void setWidth(int value) {width = value;}
	private int width;

	/// <summary>Gets or sets the height of the image, expressed in samples.</summary>
	/// <value>An <see cref="int" /> representing the height of the image, measured in samples.</value>
    @PdfProperty
    public final int getHeight() {return height;}

    public final void setHeight(int value) {height = value;}
	private int height;

	/// <summary>Gets the color space in which image samples are specified.</summary>
	/// <value>A <see cref="ColorSpaceType" /> representing the color space of the image.</value>
    @PdfProperty(flags=30)
    public final ColorSpaceType getColorSpace() {return colorSpace;}
	private ColorSpaceType colorSpace;

	/// <summary>Gets or sets the number of bits used to represent each color component.</summary>
	/// <value>An <see cref="int" /> representing the number of bits used to represent each color component.</value>
    @PdfProperty
    public final int getBitsPerComponent() {return bitsPerComponent;}

    public final void setBitsPerComponent(int value) {bitsPerComponent = value;}
	private int bitsPerComponent;

	/// <summary>Gets the color rendering intent to be used in rendering the image.</summary>
	/// <value>A <see cref="RenderingIntent" /> representing the color rendering intent of the image.</value>
	/// <remarks>
	/// <para>The default value of Intent is <see cref="RenderingIntent.NONE" />.</para>
	/// </remarks>
    @PdfProperty(flags=28)
    public final RenderingIntent getIntent() {return intent;}
	private RenderingIntent intent = RenderingIntent.NONE;

	/// <summary>Gets a flag indicating whether the image data represents an image mask.</summary>
	/// <value>A <b>bool</b> that is <b>true</b> if the image data represents an image mask, <b>false</b> otherwise.
	/// The default is <b>false</b>.</value>
    @PdfProperty(flags=4)
    public final boolean getImageMask() {return imageMask;}
    public static boolean defaultImageMask() {return false;}
	private boolean imageMask = false;
	
	/// <summary>Gets a value that represents an image mask to be used to mask this image.</summary>
	/// <value>A <see cref="PdfStream" /> to use as the mask for this <see cref="PdfImage" />. The default
	/// value is <b>null</b>.</value>
    @PdfProperty(flags=5)
    public final PdfStream getMask() {return mask;}
	private PdfStream mask;

	/// <summary>Gets or sets a flag indicating whether to perform image upsampling.</summary>
	/// <value><b>true</b> if the interpolation algorithm should be used when upsampling the image.</value>
	@PdfRestricted
    @PdfProperty(flags=4)
    public final boolean getInterpolate() {return interpolate;}

    public final void setInterpolate(boolean value) {interpolate = value;}
	private boolean interpolate;

	public static Object[] restrictedInterpolate() {return new Object[] { false }; }
    public static boolean defaultInterpolate() {return false;}
    
	/// <summary>Gets an array of images that are alternates to this image.</summary>
	/// <value>A <see cref="PdfArray" /> of alternate images. The default value is <b>null</b>.</value>
    @PdfRestricted(flags = 2)
    @PdfProperty(flags = 4, version = 1.3)
    public final PdfArray getAlternates() {return alternates;}
	private PdfArray alternates;

	/// <summary>Gets or sets an image to be used as the soft mask for this <see cref="PdfImage" />.</summary>
	/// <value>A <see cref="PdfImage" /> to use as the soft mask for this image.</value>
    @PdfProperty(flags=5, version=1.4)
    public final PdfImage getSMask() {return sMask;}

    public final void setSMask(PdfImage value) {sMask = value;}
	private PdfImage sMask;
	
	/// <summary>Gets or sets a flag indicating if a soft mask is embedded in the image data itself.</summary>
	/// <value>An <see cref="int" />; the default is 0.</value>
    @PdfProperty(flags=4, version=1.5)
    public final int getSMaskInData() {return sMaskInData;}
    public final void setSMaskInData(int value) {sMaskInData = value;}
	private int sMaskInData = 0;
    public static int defaultSMaskInData() {return 0;}
	
	/// <summary>Gets or sets a Key that references this <see cref="PdfImage" /> from the
	/// StructParents table.</summary>
	/// <value>An <see cref="int" /> key. The default value is 0.</value>
    @PdfProperty(flags=4, version=1.3)
    public final int getStructParent() {return structParent;}

    public final void setStructParent(int value) {structParent = value;}
	private int structParent;
    public static int defaultStructParent() {return 0;}

	/// <summary>Gets or sets an optional identifier of this <see cref="PdfImage" />.</summary>
	/// <value>A <see cref="String" /> that identifies this <see cref="PdfImage" />.</value>
    @PdfProperty(flags=5, version=1.3)
    public final String getID() {return identifier;}

    public final void setID(String value) {identifier = value;}
	private String identifier;

	/// <summary>Gets the PDF Open Prepress Interface.</summary>
	/// <value>A <see cref="PdfDictionary" /> that is the OPI (Open Prepress Interface) of the image.</value>
    @PdfRestricted(flags = 2)
    @PdfProperty(flags=4, version=1.2)
    public final PdfDictionary getOPI() {return opi;}
	private PdfDictionary opi;

	/// <summary>Gets the image metadata.</summary>
	/// <value>A <see cref="PdfStream" /> that represents image metadata.</value>
    @PdfProperty(flags=4, version=1.4)
    public final PdfStream getMetadata() {return metadata;}
	private PdfStream metadata;
	
	/// <summary>Gets an optional content dictionary property for the image.</summary>
	/// <value>A <see cref="PdfDictionary" /> representing an optional content dictionary property for the image.</value>
    @PdfProperty(flags=4, version=1.5)
    public final  PdfDictionary getOC() {return optionalContent;}
	private  PdfDictionary optionalContent;

	/// <summary>Gets or sets the image quality of the jpeg compression.</summary>
	/// <value>An <see cref="int" /> representing the image quality of the jpeg compression. The default value is 80.</value>
	public final int getJpegQuality() {return jpegQuality;}

	public final void setJpegQuality(int value) {
		jpegQuality = value;
	}
	private int jpegQuality = 80;

	/// <summary>Gets or sets the compression factor used for JPEG 2000 compression.</summary>
	/// <value>A <see cref="double" /> representing the JPEG 2000 compression factor. The default value is 0.</value>
	public final double getJpeg2000CompressionFactor() {return jpeg2000CompressionFactor;}
	public final void setJpeg2000CompressionFactor(double value) {this.jpeg2000CompressionFactor = value;}
	
	private double jpeg2000CompressionFactor;
	
	
	// codec availability flags consulted when choosing a compression
	private static boolean jpxDecodable = false;
	private static boolean jbig2Available = false;

    private PdfIndexedColorSpace indexedColorSpace = null;
	private AtalaImage image = null;
	private CompressionType compression = CompressionType.NONE;
	
    // ICC based color space of a non-indexed, non-gray source image
	private PdfIccBasedColorSpace iccProfile = null;

    static int widthOf(PdfImage p) {
        return p.width;
    }

    static int heightOf(PdfImage p) {
        return p.height;
    }

    static PdfIccBasedColorSpace iccProfileOf(PdfImage p) {
        return p.iccProfile;
    }

    static ColorSpaceType colorSpaceOf(PdfImage p) {
        return p.colorSpace;
    }
    
    private static final String[] messages;
	// decodes the message table, each character XORed with a five-value key by position
	static
	{
		String[] decoded=new String[21];
		String encoded="";
		int step=-1,index=0;
		for(;;)
		{
			char[] chars=encoded.toCharArray();
			for(int pos=0;pos<chars.length;pos++)
			{
				chars[pos]^=(pos%5)==0?77:(pos%5)==1?47:(pos%5)==2?20:(pos%5)==3?40:112;
			}
			String value=new String(chars).intern();
			switch(step)
			{
				case 0:decoded[index++]=value;encoded="";step=1;continue;
				case 1:decoded[index++]=value;encoded="";step=2;continue;
				case 2:decoded[index++]=value;encoded="";step=3;continue;
				case 3:decoded[index++]=value;encoded="";step=4;continue;
				case 4:decoded[index++]=value;encoded="";step=5;continue;
				case 5:decoded[index++]=value;encoded="";step=6;continue;
				case 6:decoded[index++]=value;encoded="";step=7;continue;
				case 7:decoded[index++]=value;encoded="";step=8;continue;
				case 8:decoded[index++]=value;encoded="";step=9;continue;
				case 9:decoded[index++]=value;encoded="";step=10;continue;
				case 10:decoded[index++]=value;encoded="";step=11;continue;
				case 11:decoded[index++]=value;encoded="";step=12;continue;
				case 12:decoded[index++]=value;encoded="";step=13;continue;
				case 13:decoded[index++]=value;encoded="";step=14;continue;
				case 14:decoded[index++]=value;encoded="";step=15;continue;
				case 15:decoded[index++]=value;encoded="";step=16;continue;
				case 16:decoded[index++]=value;encoded="";step=17;continue;
				case 17:decoded[index++]=value;encoded="";step=18;continue;
				case 18:decoded[index++]=value;encoded="";step=19;continue;
				case 19:decoded[index++]=value;break;
				case -1:decoded[index++]=value;encoded="";step=0;continue;
			}
			break;
		}
		messages=decoded;
	}

}
