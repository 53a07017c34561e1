/*
 * Applies a morphological hit-or-miss transform to a rectangular region of 1-bit indexed images,
 * using a foreground mask and a background mask that must have matching, non-zero sizes. The masks
 * are set through a constructor or setters and must be present before performActualCommand runs,
 * since it reads their dimensions without a null check. performActualCommand wraps each mask in a
 * MatrixRec centred on the mask. It then reads the source through a PixelBuffer and hands the work
 * to MorphoHelpers.hitOrMiss, which writes through an accessor on the output image.
 */
package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.imageprocessing.ImageRegionCommand;
import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.internals.MorphoHelpers;
import com.ixleza.imaging.internals.MorphoHelpers.MatrixRec;
import com.ixleza.imaging.internals.PixelBuffer;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

public class DocumentHitOrMissCommand extends ImageRegionCommand {
	/**
	 * Both masks stay null after the no-argument constructor until their setters are called.
	 */
	IntegerMatrix foregroundMask;
	IntegerMatrix backgroundMask;
	MorphoHelpers morphoHelper = new MorphoHelpers();
	
	public DocumentHitOrMissCommand() {
		super();
		ImagingProduct.checkLicense();
		foregroundMask = null;
		backgroundMask = null;
	}
	
	public DocumentHitOrMissCommand(IntegerMatrix foregroundMask, IntegerMatrix backgroundMask) {
		super();
		ImagingProduct.checkLicense();
		// The value returned by checkMask is stored, not the argument, and each mask passes a
		// different message for its own error.
		this.foregroundMask = MorphoHelpers.checkMask(foregroundMask, messages[7]);
		this.backgroundMask = MorphoHelpers.checkMask(backgroundMask, messages[8]);
	}
	
	public IntegerMatrix getForegroundMask() {
		return this.foregroundMask;
	}
	
	public void setForegroundMask(IntegerMatrix foregroundMask) {
		this.foregroundMask = MorphoHelpers.checkMask(foregroundMask, messages[6]);
	}
	
	public IntegerMatrix getBackgroundMask() {
		return this.backgroundMask;
	}
	
	public void setBackgroundMask(IntegerMatrix backgroundMask) {
		this.backgroundMask = MorphoHelpers.checkMask(backgroundMask, messages[5]);
	}
	
	private static PixelFormat[] supportedPixelFormats;

	static {
		// Only the 1-bit indexed format is listed, so the command advertises no other input
		// format.
		supportedPixelFormats = new PixelFormat[1];
		supportedPixelFormats[0] = PixelFormat.PIXEL_1BPP_INDEXED;
	}

	@Override
	public PixelFormat[] getSupportedPixelFormats() {
		return supportedPixelFormats;
	}
	
	@Override
	protected void verifyProperties(AtalaImage inputImage) {
		// The checks run in a fixed order. For example, a 3x3 foreground with a 3x5 background
		// passes the zero checks and fails at the column comparison.
		if (foregroundMask == null || backgroundMask == null)
			throw new IllegalArgumentException(messages[0]);
		
		if (foregroundMask.getColumns() == 0 || backgroundMask.getColumns() == 0)
			throw new IllegalArgumentException(messages[3]);
		if (foregroundMask.getRows() == 0 || backgroundMask.getRows() == 0)
			throw new IllegalArgumentException(messages[2]);
		if (foregroundMask.getColumns() != backgroundMask.getColumns())
			throw new IllegalArgumentException(messages[1]);
		if (foregroundMask.getRows() != backgroundMask.getRows())
			throw new IllegalArgumentException(messages[4]);
	}
	
	@Override
	protected AtalaImage performActualCommand(AtalaImage inputImage,
			AtalaImage outputImage, Rectangle actionBounds,
			AtomicReference<ImageResults> results) {
		
		int rows  = foregroundMask.getRows();
		int cols  = foregroundMask.getColumns(); 
		// The origin is the integer centre. A 3x3 mask gives (1,1), while a 4x4 mask gives (2,2),
		// just below and right of the true centre.
		MatrixRec currentFG = morphoHelper.new MatrixRec(foregroundMask, cols, rows, cols / 2, rows / 2);
		
		rows  = backgroundMask.getRows();
		cols  = backgroundMask.getColumns(); 
		MatrixRec currentBG = morphoHelper.new MatrixRec(backgroundMask, cols, rows, cols / 2, rows / 2);
		
		PixelAccessor pixelsSrc = null;
		PixelAccessor pixelsDst = null;
		
		try {
			pixelsSrc = inputImage.getPixelMemory().acquirePixelAccessor();
			pixelsDst = outputImage.getPixelMemory().acquirePixelAccessor();
			
			int startX = (int)actionBounds.getMinX();
			int startY = (int)actionBounds.getMinY();
			int width = (int)actionBounds.getWidth();
			int height = (int)actionBounds.getHeight();
	
			// The buffer starts at the region's top-left corner, and its row count comes from the
			// foreground record's ny plus one.
			PixelBuffer pb = new PixelBuffer(pixelsSrc, startX, startY, 1, 1, currentFG.ny+1);
			MorphoHelpers.hitOrMiss(currentFG, currentBG, pb, pixelsDst, width, height, getProgress(), this);
		} finally {
			// Disposal runs even if hitOrMiss throws, and the null checks cover an acquire call
			// that failed before assignment.
			if (pixelsSrc != null) pixelsSrc.dispose();
			if (pixelsDst != null) pixelsDst.dispose();
		}
		
		// The result is written through pixelsDst into outputImage rather than returned as a new
		// image.
		return null;
	}

	private static final String[] messages = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	// Messages are stored XOR-encoded with a repeating five-value key.
	private static String decode(String encoded) {
		char[] cArray = encoded.toCharArray();
		// The key cycles with position modulo 5, so character 7 uses 7 % 5 = 2, giving key 61.
		for (int i = 0; i < cArray.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 87;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 102;
				break;
			default:
				key = 123;
				break;
			}
			cArray[i] = (char)(cArray[i] ^ key);
		}
		return new String(cArray).intern();
	}
}
