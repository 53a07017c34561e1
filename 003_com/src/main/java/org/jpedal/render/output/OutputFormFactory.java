/*
 * Shared base for output-format form factories. It holds the OutputDisplay that subclasses set,
 * decides which widget actions may be output as annotations, and turns a form's PDF rectangle into
 * scaled, rotated page coordinates.
 */
package org.jpedal.render.output;

import java.awt.Rectangle;

import org.jpedal.objects.acroforms.GUIData;
import org.jpedal.objects.acroforms.creation.GenericFormFactory;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;

public class OutputFormFactory extends GenericFormFactory {

	protected OutputDisplay output;

	@Override
	public GUIData getCustomCompData() {
		return new GUIData();
	}

	/**
	 * True for four action types, or for a named action with one of four page-navigation names.
	 * False when there is no action dictionary or neither case matches.
	 */
	protected static boolean allowWidgetAsNonFormsAnnotation(FormObject formObject) {
		PdfObject aData = formObject.getDictionary(17);
		if (aData != null) {
			final int actionSubType = aData.getNameAsConstant(35);
			switch (actionSubType) {
				case 2433561:
				case 390014015:
				case 1059340089:
				case 1161711465:
					return true;
				case 826094930:
					switch (aData.getNameAsConstant(30)) {
						case 1046904697:
						case 1081306235:
						case 1013086841:
						case 1500740239:
							return true;
					}
					break;
			}
		}
		return false;
	}

	/**
	 * Returns {x, y, width, height}. y is flipped to a top-left origin inside the crop box: with
	 * crop y 0 and height 800, a box at y 100 with height 20 gives iy = 800 - 100 - 20 = 680. For
	 * 90 and 270 degrees, width and height swap before the position is rotated; then all four
	 * values are scaled.
	 */
	protected int[] getFormPosition(final FormObject formObject, final boolean hasBorder,int pageNumber) {
		Rectangle pos = formObject.getBoundingRectangle();

		int cropX = pageData.getCropBoxX(pageNumber);
		int cropY = pageData.getCropBoxY(pageNumber);
		final int cropWidth = pageData.getCropBoxWidth(pageNumber);
		final int cropHeight = pageData.getCropBoxHeight(pageNumber);

		int ix = pos.x - cropX;
		int iy = cropHeight - (pos.y - cropY) - pos.height;
		int iw = pos.width;
		int ih = pos.height;

		if (hasBorder) {

			int borderOffset = 1;
			final PdfObject BS = formObject.getDictionary(4643);
			if (BS != null) {
				// The integer read from BS is used as the border offset. Without BS the offset
				// stays 1, and a negative value resets it to 1.
				borderOffset = BS.getInt(39);
				if(borderOffset < 0) {
					borderOffset = 1;
				}
			}

			iw -= borderOffset;
			ih -= borderOffset;
		}

		final int pageRotation = pageData.getRotation(pageNumber);

		if(pageRotation == 90 || pageRotation == 270){
			final int temp = iw;
			iw = ih;
			ih = temp;
		}

		final int tempX = ix;
		switch(pageRotation) {
			case 0:
				break;
			case 90:
				ix = cropHeight - iy - iw;
				iy = tempX;
				break;
			case 180:
				ix = cropWidth - ix - iw;
				iy = cropHeight - iy - ih;
				break;
			case 270:
				ix = iy;
				iy = cropWidth - tempX - ih;
				break;
		}

		final float scaling = output.getScaling();
		ix = roundToInt(ix * scaling);
		iy = roundToInt(iy * scaling);
		iw = roundToInt(iw * scaling);
		ih = roundToInt(ih * scaling);

		// Height is raised to at least the scaled text size.
		if (ih < formObject.getTextSize() * scaling) {
			ih = (int) (formObject.getTextSize() * scaling);
		}

		return new int[]{ix, iy, iw, ih};
	}

	/**
	 * Rounds up only when the fraction exceeds 0.322, so 10.4 gives 11 and 10.3 gives 10. For a
	 * negative value the remainder is negative, so -1.5 truncates to -1.
	 */
	private static int roundToInt(final float value) {
		return (value % 1) > 0.322f ? (int) value + 1 : (int) value;
	}
}
