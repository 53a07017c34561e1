package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.BinaryImageView;
import com.ixleza.imaging.internals.ImagingUtilities;
import com.ixleza.imaging.internals.resample.FilterFactory;
import com.ixleza.imaging.internals.resample.FilterResampler;
import com.ixleza.imaging.internals.resample.PaletteSampler;
import com.ixleza.imaging.internals.resample.PaletteSamplerSource;
import com.ixleza.imaging.internals.resample.PaletteWeightedSampler;
import com.ixleza.imaging.internals.resample.ResampleEngine;
import com.ixleza.imaging.internals.resample.ResampleFilter;
import com.ixleza.imaging.internals.resample.WeightedSamplerSource;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

public class ResampleColormappedToRgbCommand extends ImageCommand {
	private Rectangle region;
	private Dimension outputSize;
	private ResampleMethod method;
	private int targetSize;
	
	private static final String[] messages;

	static {
		String[] strings = new String[8];
		String[] encoded = { "", "", "", "", "", "", "", "" };
		for (int strIdx = 0; strIdx < encoded.length; strIdx++) {
			char[] chars = encoded[strIdx].toCharArray();
			for (int charIdx = 0; charIdx < chars.length; charIdx++) {
				switch (charIdx % 5) {
				case 0:
					chars[charIdx] ^= 0x2d;
					break;
				case 1:
					chars[charIdx] ^= 0x28;
					break;
				case 2:
					chars[charIdx] ^= 0x15;
					break;
				case 3:
					chars[charIdx] ^= 0x65;
					break;
				default:
					chars[charIdx] ^= 0x39;
					break;
				}
			}
			strings[strIdx] = new String(chars).intern();
		}
		messages = strings;
		ResampleColormappedToRgbCommand.supportedFormats = new PixelFormat[] {
			PixelFormat.PIXEL_8BPP_INDEXED
		};
	}

	private static PixelFormat[] supportedFormats;

	/**
	 * Instantiates a resample command
	 * @param region the region to read from the source
	 * @param outputSize the final pixel size of the resampled image
	 * @param method one of {@link com.ixleza.imaging.imageprocessing.ResampleMethod}
	 */
	public ResampleColormappedToRgbCommand(Rectangle region, Dimension outputSize, ResampleMethod method) {
		if (region == null)
			throw new IllegalArgumentException(messages[4]);
		this.region = new Rectangle(region);

		if (outputSize == null)
			throw new IllegalArgumentException(messages[5]);
		this.outputSize = new Dimension(outputSize);

		this.method = method;
		this.targetSize = 0;
	}

	/**
	 * Instantiates a resample command
	 * @param outputSize  the final pixel size of the resampled image
	 * @param method one of {@link com.ixleza.imaging.imageprocessing.ResampleMethod}
	 */
	public ResampleColormappedToRgbCommand(Dimension outputSize, ResampleMethod method) {
		this(new Rectangle(0,0,0,0), outputSize, method);
	}

	/**
	 * Instantiates a resample command
	 * @param method one of {@link com.ixleza.imaging.imageprocessing.ResampleMethod}
	 */
	public ResampleColormappedToRgbCommand(ResampleMethod method) {
		this(new Rectangle(0,0,0,0), new Dimension(0,0), method);
	}

	/**
	 * Instantiates a resample command that resamples to a specific width or height...the larger
	 * of the two will be scaled and the other will maintain the proportion.
	 * @param size the target size, in pixels
	 * @param method one of {@link com.ixleza.imaging.imageprocessing.ResampleMethod}
	 */
	public ResampleColormappedToRgbCommand(int size, ResampleMethod method) {
		this(method);
		if (size < 0)
			throw new IllegalArgumentException(messages[7]);
		this.targetSize = size;
	}
	
	/**
	 * Instantiates a resample command that resamples to a specific width or height...the larger
	 * of the two will be scaled and the other will maintain the proportion.
	 * @param size the target size, in pixels
	 */
	public ResampleColormappedToRgbCommand(int size) {
		this(size, ResampleMethod.DEFAULT);
	}
	
	public ResampleColormappedToRgbCommand() {
		this(0, ResampleMethod.DEFAULT);
	}
	
	@Override
	/*
	 * Returns supported formats
	 */
	public PixelFormat[] getSupportedPixelFormats() {
		return supportedFormats;
	}

	@Override
	/*
	 * Checks to make sure all properties are valid.  The region is corrected against
	 * the source image, the method must be one of the supported values.
	 */
	protected void verifyProperties(AtalaImage image) {
		// first, make sure our region is possible
		ImagingUtilities.correctRect(image, this.region);
		if (this.method == ResampleMethod.AREA_AVERAGE) {
			if ((int)this.outputSize.getWidth() > (int)this.region.getWidth() ||
				(int)this.outputSize.getHeight() > (int)this.region.getHeight())
				throw new IllegalArgumentException(messages[0]);
		}
		if (this.outputSize.getWidth() == 0 &&
			this.outputSize.getHeight() == 0) {
			Dimension newSize;
			if (image.getWidth() > image.getHeight()) {
				newSize = new Dimension(this.targetSize,
										(image.getHeight()*this.targetSize)/image.getWidth());
			} else {
				newSize = new Dimension(
						(image.getWidth()*this.targetSize)/image.getHeight(), this.targetSize);
			}
			if (newSize.getWidth() > 0 && newSize.getHeight() > 0) {
				this.outputSize = newSize;
			} else {
				throw new IllegalArgumentException(messages[2]);
			}
		}
		if (this.method == ResampleMethod.AREA_AVERAGE) {
			if ((int)this.region.getWidth() < (int)this.outputSize.getWidth() ||
					(int)this.region.getHeight() < (int)this.outputSize.getHeight())
					throw new IllegalArgumentException(messages[1]);
		}
		// nearest neighbor and bicubic are rejected for this command
		if (this.method == ResampleMethod.NEAREST_NEIGHBOR ||
				this.method == ResampleMethod.BICUBIC)
			throw new IllegalArgumentException(messages[3]);
	}

	@Override
	/*
	 * This builds the image that is returned from the resample command.  It is
	 * 24bpp BGR and keeps the source resolution.
	 */
	protected AtalaImage constructFinalImage(AtalaImage source) {
		AtalaImage result = new AtalaImage((int)this.outputSize.getWidth(), (int)this.outputSize.getHeight(),
						PixelFormat.PIXEL_24BPP_BGR);
		result.setResolution(new Dpi(source.getResolution().getX(), source.getResolution().getY(), source.getResolution().getUnits()));
		return result;
	}

	/**
	 * We have a source 8bpp/indexed image and want to resample to a new 24bpp/BGR
	 * image.
	 */
	private void resamplePaletteDirect(AtalaImage source, AtalaImage dest, Rectangle sourceRect, PixelAccessor srcAcc, PixelAccessor destAcc, ProgressEventHandler evtHandler) {
		int srcRows = 16;
        int h = (int)sourceRect.getHeight();
        int outputHeight = dest.getHeight();
        try {
			if (h > outputHeight)
			    srcRows = (h/outputHeight) + 1;
		} catch (IllegalArgumentException _ex) {

			throw _ex;
		}
        BinaryImageView source8bpp = new BinaryImageView(srcAcc,
				(int)sourceRect.getMinX(),(int)sourceRect.getMinY(), 1, 1, srcRows);
		// since it's 8bpp, there's only one palette
		Palette palette = source.getPalette();
		PaletteSampler sampler = new PaletteSampler((int)sourceRect.getWidth(), (int)sourceRect.getHeight(), dest.getWidth(), dest.getHeight(), palette);
		PaletteSamplerSource source8bppWrapper = new PaletteSamplerSource(sampler);
		ResampleEngine.genericResample(outputHeight, dest.getWidth(),
				source8bppWrapper, source8bpp, destAcc,
				3, 3, evtHandler, this);
	}

    private void resamplePaletteWeighted(AtalaImage source, AtalaImage dest, Rectangle sourceRect, PixelAccessor srcAcc, PixelAccessor destAcc, ProgressEventHandler evtHandler) {
    	int srcRows = 16;
        int h = (int)sourceRect.getHeight();
        int outputHeight = dest.getHeight();
        try {
			if (h > outputHeight)
			    srcRows = (h/outputHeight) + 1;
		} catch (IllegalArgumentException _ex) {
			throw _ex;
		}
        BinaryImageView source8bpp = new BinaryImageView(srcAcc,
				(int)sourceRect.getMinX(),(int)sourceRect.getMinY(), 1, 1, srcRows);
		// since it's 8bpp, there's only one palette
		Palette palette = source.getPalette();
		PaletteWeightedSampler sampler = new PaletteWeightedSampler((int)sourceRect.getWidth(), (int)sourceRect.getHeight(), dest.getWidth(), dest.getHeight(), palette);
		WeightedSamplerSource source8bppWrapper = new WeightedSamplerSource(sampler);
		ResampleEngine.genericResample(outputHeight, dest.getWidth(),
				source8bppWrapper, source8bpp, destAcc,
				3, 3, evtHandler, this);
    }
    
    private void resamplePaletteFiltered(ResampleMethod method, AtalaImage source, AtalaImage dest, Rectangle sourceRect, PixelAccessor srcAcc, PixelAccessor destAcc, ProgressEventHandler evtHandler) {
    	int srcRows = 16;
        int h = (int)sourceRect.getHeight();
        int outputHeight = dest.getHeight();
        try {
			if (h > outputHeight)
			    srcRows = (h/outputHeight) + 1;
		} catch (IllegalArgumentException _ex) {
			throw _ex;
		}
        BinaryImageView source8bpp = new BinaryImageView(srcAcc,
				(int)sourceRect.getMinX(),(int)sourceRect.getMinY(), 1, 1, srcRows);
		// since it's 8bpp, there's only one palette
		Palette palette = source.getPalette();
    	ResampleFilter filter = FilterFactory.getFilter(method);
    	double radius = filter.getFilterConstant();
     	FilterResampler resampler = new FilterResampler((int)sourceRect.getWidth(), (int)sourceRect.getHeight(), dest.getWidth(), dest.getHeight(), 3, 3, filter, radius);
		resampler.processImagePalettedToBgr(destAcc, source8bpp, evtHandler, this, palette);
    }

	private void performResample(AtalaImage source, AtalaImage dest, Rectangle sourceRect, ResampleMethod method, ProgressEventHandler evtHandler) {
        PixelAccessor destAcc = null;
        PixelAccessor srcAcc = null;
		
        try {
	        destAcc = dest.getPixelMemory().acquirePixelAccessor();
	        srcAcc = source.getPixelMemory().acquirePixelAccessor();
	        switch (method) {
			case AREA_AVERAGE:
				resamplePaletteWeighted(source, dest, sourceRect, srcAcc, destAcc, evtHandler);
				return;
			case NEAREST_NEIGHBOR:
				break;
			case BICUBIC:
			case NGATE:
			case BSPLINE:
			case BOXAVERAGE:
			case BILINEAR:
			case GENERALIZED_COS:
			case LANCZOS:
			case TWOLOBED_COS:
			case THREELOBED_COS:
			case ABCUBIC:
			case COSTABLE:
			case GENERALIZED_SC:
			case TWOLOBED_SC:
			case THREELOBED_SC:
				resamplePaletteFiltered(method, source, dest, sourceRect, srcAcc, destAcc, evtHandler);
				return;
			default:
				throw new IllegalArgumentException(messages[6]);
			}
	        resamplePaletteDirect(source, dest, sourceRect, srcAcc, destAcc, evtHandler);
        } finally {
        	if (destAcc != null)
        		destAcc.dispose();
        	if (srcAcc != null)
        		srcAcc.dispose();
        }
	}

	@Override
	protected AtalaImage performActualCommand(AtalaImage source, AtalaImage final_image,
			Rectangle imageRect, AtomicReference<ImageResults> results) {
		int srcWidth = (int)region.getWidth();
		int srcHeight = (int)region.getHeight();
		ResampleMethod m = method;
		if (method == ResampleMethod.DEFAULT) {
			// if they're shrinking
			if (((int)outputSize.getWidth()) < srcWidth &&
				((int)outputSize.getHeight()) < srcHeight) {
				// use area_average
				m = ResampleMethod.AREA_AVERAGE;
			} else {
				// use bilinear
				m = ResampleMethod.BILINEAR;
			}
		}
		performResample(source, final_image, region, m, getProgress());
		return null;
	}
}
