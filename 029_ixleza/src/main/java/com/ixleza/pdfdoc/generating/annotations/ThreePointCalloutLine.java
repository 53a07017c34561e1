package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfPoint;

public class ThreePointCalloutLine extends TwoPointCalloutLine {
	private PdfPoint kneePoint;
	
	private static final String kneePointNullMessage;
	
	static {
		kneePointNullMessage = decode("");
	}

	/**
	 * Decodes a string constant stored in XOR-scrambled form.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 26;
				break;
			case 1:
				key = 1;
				break;
			case 2:
				key = 115;
				break;
			case 3:
				key = 5;
				break;
			default:
				key = 43;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Initializes a new CalloutLine from three points.
	 * @param startPoint start point of the CalloutLine.
	 * @param endPoint end point of the CalloutLine.
	 * @param kneePoint knee point of the CalloutLine.
	 */
	public ThreePointCalloutLine(PdfPoint startPoint, PdfPoint endPoint, PdfPoint kneePoint) {
		super(startPoint, endPoint);
		setKneePoint(kneePoint);
	}
	
	@Override
	public double[] toDoubleArray() {
		return new double[] { getStartPoint().getX(), getStartPoint().getY(),
				getKneePoint().getX(), getKneePoint().getY(), getEndPoint().getX(),
				getEndPoint().getY() };
	}
	
	/**
	 * Gets kneePoint of ThreePointCalloutLine.
	 */
	public final  PdfPoint getKneePoint() { return kneePoint; }
	
	/**
	 * Sets kneePoint of ThreePointCalloutLine.
	 */
	public final void setKneePoint(PdfPoint value) {
		if(value == null)
			throw new IllegalArgumentException(kneePointNullMessage);
		
		kneePoint = value;
	}
}
