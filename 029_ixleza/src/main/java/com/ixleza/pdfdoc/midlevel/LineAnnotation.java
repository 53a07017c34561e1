package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.HashMap;

/**
 * This class represents Line Annotations
 */

@AtalaInternal
public class LineAnnotation extends MarkupAnnotation {
	private double[] coords = new double[4];
	private Point2D.Float from = new Point2D.Float();
	private Point2D.Float to = new Point2D.Float();
	private MLActionList lineEndings = new MLActionList();
	private Color interiorColor = new Color(0);
	private double leaderLineLength = 0;
	private double leaderLineExtension = 0;
	private boolean cap = false;
	private double leaderLineOffset;
	private CaptionPosition captionPosition;
	private DictCodec measure;
	private double[] coOrdinates;

	// strings are stored XOR-encoded and decoded once at class load
	private static final String[] STRINGS = {
		decodeString(""), decodeString(""), decodeString("")
	};

	private static String decodeString(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 121;
				break;
			case 1:
				mask = 76;
				break;
			case 2:
				mask = 54;
				break;
			case 3:
				mask = 109;
				break;
			default:
				mask = 82;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public LineAnnotation() {
		setAnnotSubType(AnnotationSubtype.LINE);
	}

	public LineAnnotation(Point2D origin, Point2D next) {
		from = new Point2D.Float((float) origin.getX(), (float) origin.getY());
		to = new Point2D.Float((float) next.getX(), (float) next.getY());
		coords = new double[] { origin.getX(), origin.getY(), next.getX(), next.getY() };
		setAnnotSubType(AnnotationSubtype.LINE);
	}

	public LineAnnotation(double x1, double y1, double x2, double y2) {
		this(new Point2D.Double(x1, y1), new Point2D.Double(x2, y2));
	}

	@Override
	protected boolean writeCustomProperty(String name, Object value,
			PropertyInfo fieldDescriptor, HashMap<String, PdfValue> writeMask,
			XrefEntry context, PdfDocumentWriter writer)
			throws IOException {
		if (name.equals(STRINGS[2])) {
			return ObjectCodec.writeColorOptional(name, interiorColor, context, 
					writer, interiorColor.getAlpha() != 0, fieldDescriptor);
		}
		return super.writeCustomProperty(name, value, fieldDescriptor, writeMask, 
				context, writer);
	}

	@Override
	protected boolean hasOptionalValue(String name, Object propertyValue,
			PropertyInfo type) {
		if (name.equals(STRINGS[1])) {
			double[] pts;
			if (propertyValue == null || propertyValue instanceof double[]) {
				pts = (double[]) propertyValue;
				return pts == null || (pts.length == 2 && pts[0] == 0 && pts[1] == 0);
			}
		}
		return super.hasOptionalValue(name, propertyValue, type);
	}

	/**
	 * Gets the "from" (x1, y1) coordinate of the line annot
	 * @return first line point coordinate
	 */
	public final Point2D getFrom() {
		from = new Point2D.Float((float) coords[0], (float) coords[1]);
		return from;
	}

	/**
	 * Sets the "from" point for the line annot
	 * @param p - point (x1, y1)
	 */
	public final void setFrom(Point2D p) {
		from = new Point2D.Float((float) p.getX(), (float) p.getY());
		coords[0] = p.getX();
		coords[1] = p.getY();
	}

	/**
	 * Gets the "to" (x2, y2) coordinate of the line annot
	 * @return second line point coordinate
	 */
	public final Point2D getTo() {
		to = new Point2D.Float((float) coords[2], (float) coords[3]);
		return to;
	}

	/**
	 * Sets the "to" point for the line annot
	 * @param p - point (x2, y2)
	 */
	public final void setTo(Point2D p) {
		to = new Point2D.Float((float) p.getX(), (float) p.getY());
		coords[2] = p.getX();
		coords[3] = p.getY();
	}

	/**
	 * Gets the coords line for the line annot
	 * 
	 * @return double array representing the line coordinates. Array values will
	 *         be formed as follows: [ x1, y1, x2, y2 ] (points indicate ending
	 *         points of Line annot)
	 */
	@PdfProperty
	public final double[] getL() {
		return coords;
	}

	/**
	 * Sets the coords of a line for the line annot
	 * 
	 * @param c - double array representing a set of coordinates. Array values
	 *          should be formed as follows: [ x1, y1, x2, y2 ] (points indicate
	 *          the ending points of Line annot) (required)
	 */
	public final void setL(double[] c) {
		if (c.length != 4)
			throw new IllegalArgumentException(STRINGS[0]);
		coords = c;
	}

	/**
	 * Gets the line endings for the line annot
	 * 
	 * @return MLActionList collection representing line endings
	 */
	@PdfProperty(flags = 4, version = 1.4)
	public final MLActionList getLE() {
		return lineEndings;
	}

	/**
	 * Sets the line endings collection of the line annot
	 * 
	 * @param lineEnds - new MLActionList collection to use for line endings
	 */
	public final void setLE(MLActionList lineEnds) {
		lineEndings = lineEnds;
	}

	/**
	 * Gets the interior color of the annot
	 * 
	 * @return color representing the interior color of the line annot
	 */
	@PdfProperty(flags = 6, version = 1.4)
	public final Color getIC() {
		return interiorColor;
	}

	/**
	 * Sets the interior color of the line annot
	 * 
	 * @param c - Color obj to set interior color of annot
	 */
	public final void setIC(Color c) {
		interiorColor = new Color(c.getRGB());
	}

	/**
	 * Gets the leader line length of the line annot
	 * 
	 * @return double value of leader line length of the line annot
	 */
	@PdfProperty(flags = 4, version = 1.6)
	public final double getLL() {
		return leaderLineLength;
	}

	/**
	 * Sets the leader line length of the line obj
	 * 
	 * @param d - new double value to set leader line length
	 */
	public final void setLL(double d) {
		leaderLineLength = d;
	}

	/* default leader line length */
	public static double defaultLL() {
		return 0;
	}

	/**
	 * Gets the leader line extension of the line annot
	 * 
	 * @return leader line extension value for the line annot obj
	 */
	@PdfProperty(flags = 4, version = 1.6)
	public final double getLLE() {
		return leaderLineExtension;
	}

	/**
	 * Sets the leader line extension of a line annot
	 * 
	 * @param d - new double value of leader line extension
	 */
	public final void setLLE(double d) {
		leaderLineExtension = d;
	}

	/* default leader line extension */
	public static double defaultLLE() {
		return 0;
	}

	/**
	 * Gets the Cap property of the LineAnnot
	 * 
	 * @return true or false depending on if the line of annot has a cap or not
	 */
	@PdfProperty(flags = 4, version = 1.6)
	public final boolean getCap() {
		return cap;
	}

	/**
	 * Sets the Cap property for the line annot
	 * 
	 * @param b -
	 *            new boolean value to set cap property for line annot
	 */
	public final void setCap(boolean b) {
		cap = b;
	}

	/* default cap */
	public static boolean defaultCap() {
		return false;
	}

	/**
	 * Gets the leader line offset of the LineAnnot
	 * 
	 * @return Gets the leader line offset value
	 */
	@PdfProperty(flags = 4, version = 1.7)
	public final double getLLO() {
		return leaderLineOffset;
	}

	/**
	 * Sets the leader line offset for the Line Annot
	 * 
	 * @param d - new double value to set leader line offset
	 */
	public final void setLLO(double d) {
		leaderLineOffset = d;
	}

	/* leader line offset default */
	public static double defaultLLO() {
		return 0;
	}

	/**
	 * Gets the position of the caption relative to the line of the annot
	 * 
	 * @return caption position of line annot
	 */
	@PdfProperty(flags = 12, version = 1.7)
	public final CaptionPosition getCP() {
		return captionPosition;
	}

	/**
	 * Sets the position of the caption relative to the line of the annot
	 * 
	 * @param cp - new CaptionPosition value to set the position of the caption
	 *          relative to the line of the annot
	 */
	public final void setCP(CaptionPosition cp) {
		captionPosition = cp;
	}

	/**
	 * Gets the Measure property of the line annot
	 * 
	 * @return DictCodec object representing the Measure property.
	 */
	@PdfProperty(flags = 4, version = 1.7)
	public final DictCodec getMeasure() {
		return measure;
	}

	/**
	 * Sets the measure property of the line annot
	 * 
	 * @param cf - DictCodec to set as your Measure property
	 */
	public final void setMeasure(DictCodec cf) {
		measure = cf;
	}

	/**
	 * Gets the CO property of the line annot
	 * 
	 * @return double array representing CO property of line annot
	 */
	@PdfProperty(flags = 4, version = 1.7)
	public final double[] getCO() {
		return coOrdinates;
	}

	/**
	 * Sets the CO property of the line annot
	 * 
	 * @param co - new double array to set as the CO property of the line annot
	 */
	public final void setCO(double[] co) {
		coOrdinates = co;
	}
}
