package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfPoint;

public class TwoPointCalloutLine extends CalloutLine {
	private PdfPoint startPoint;
	private PdfPoint endPoint;
	
	private static final String[] messages;
	
	static {
		messages = new String[] { decode(""), decode(""), decode("") };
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
				key = 116;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 45;
				break;
			default:
				key = 79;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Instantiates a new TwoPointCalloutLine.
	 * @param startPoint starting point of the callout line
	 * @param endPoint ending point of the callout line.
	 */
	public TwoPointCalloutLine(PdfPoint startPoint, PdfPoint endPoint) {
		if(endPoint == null)
			throw new IllegalArgumentException(messages[0]);
		
		setStartPoint(startPoint);
		setEndPoint(endPoint);
	}
	
	/**
	 * Converts CalloutLine to a double array.
	 */
	@Override
	public double[] toDoubleArray() {
		return new double[] {
				getStartPoint().getX(), getStartPoint().getY(),
				getEndPoint().getX(), getEndPoint().getY() };
	}
	
	/**
	 * Gets start point of TwoPointCalloutLine.
	 */
	public final PdfPoint getStartPoint() { return startPoint; }
	
	/**
	 * Sets start point of TwoPointCalloutLine.
	 */
	public final void setStartPoint(PdfPoint value) {
		if(value == null)
			throw new IllegalArgumentException(messages[2]);
		
		startPoint = value;
	}
	
	/**
	 * Gets end point of the TwoPointCalloutLine.
	 */
	public final PdfPoint getEndPoint() { return endPoint; }
	
	/**
	 * Sets end point of the TwoPointCalloutLine.
	 */
	public final void setEndPoint(PdfPoint value) {
		if(value == null)
			throw new IllegalArgumentException(messages[1]);
		
		endPoint = value;
	}
}
