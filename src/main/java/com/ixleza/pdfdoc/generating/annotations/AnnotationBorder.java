package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.ObjectCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * The border of an annotation as its Border array gives it: the horizontal and vertical corner
 * radii, the width and the dash pattern of the line.
 */
public class AnnotationBorder {
	private double horizontalCornerRadius;
	private double verticalCornerRadius;
	/**
	 * A new border is 1.0 wide with the empty dash pattern, and both corner radii start at 0.
	 */
	private double width = 1.0;
	private Iterable<Double> dashPattern = BorderStyle.getEmptyDashPattern();

	public final double getHorizontalCornerRadius() {
		return horizontalCornerRadius;
	}

	public final void setHorizontalCornerRadius(double value) {
		horizontalCornerRadius = value;
	}

	public final double getVerticalCornerRadius() {
		return verticalCornerRadius;
	}

	public final void setVerticalCornerRadius(double value) {
		verticalCornerRadius = value;
	}

	public final double getWidth() {
		return width;
	}

	public final void setWidth(double value) {
		width = value;
	}

	public final Iterable<Double> getDashPattern() {
		return dashPattern;
	}

	public final void setDashPattern(Iterable<Double> value) {
		dashPattern = value;
	}

	/** The numbers of a list of PDF values, leaving out the values that are no numbers. */
	public static Iterable<Double> objectListDoubleEnumerator(List<?> values) {
		// Always a new list, never null; a null list gives an empty one. Example: [3, a name, 2.5]
		// gives [3.0, 2.5].
		List<Double> numbers = new ArrayList<Double>();
		if (values != null) {
			for (Object value : values) {
				Double number = ObjectCodec.doubleFromNumber(value);
				if (number != null)
					numbers.add(number);
			}
		}
		return numbers;
	}
}
