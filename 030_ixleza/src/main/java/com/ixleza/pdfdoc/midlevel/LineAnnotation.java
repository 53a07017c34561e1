/*
 * Models a line markup annotation whose two end points live in the four-element coordinates array,
 * ordered x1, y1, x2, y2. The constructors and the from/to setters write both the float Point2D
 * fields and the array, while getFrom and getTo rebuild their points from the array, so the array
 * is what counts, and setL can replace it outright. The remaining getters expose optional line
 * properties whose flags and version are set in their PdfProperty annotations. writeCustomProperty
 * and hasOptionalValue change how two of these keys are written or judged as defaults.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.OutputIntentList;
import com.ixleza.products.AtalaInternal;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.HashMap;

/// <summary>
/// Annotation type for a line.
/// </summary>
@AtalaInternal
public class LineAnnotation extends MarkupAnnotation
{
    /**
     * Holds x1, y1, x2, y2 in that order; setL accepts only arrays of exactly this length.
     */
    private double[] coordinates = new double[4];
    private Point2D.Float from = new Point2D.Float();
    private Point2D.Float to = new Point2D.Float();
    private OutputIntentList lineEndings = new OutputIntentList();
    /**
     * Color(int) builds an opaque color with alpha 255, so opaque black is the starting value.
     */
    private Color interiorColor = new Color(0);
    private double leaderLength = 0.0;
    private double leaderExtension = 0.0;
    private boolean cap = false;
    /**
     * Left at Java's default of 0.0, which matches defaultLLO.
     */
    private double leaderLineOffset;
    /**
     * captionPosition, measure and captionOffset stay null until their setters are called.
     */
    private CaptionPosition captionPosition;
    private Annotation measure;
    
    private double[] captionOffset;
    
    public LineAnnotation()
    {
        setAnnotSubType(AnnotationSubType.LINE);
    }
    
    /// <summary>
    /// Create a new line annotation, defined by the passed points.
    /// </summary>
    /// <param name="from">The start point of the line.</param>
    /// <param name="to">The end point of the line.</param>
    public LineAnnotation(Point2D from, Point2D to)
    {
        // The float fields and the double array both take the points; the array keeps the full
        // double precision.
        this.from = new Point2D.Float((float)from.getX(), (float)from.getY());
        this.to = new Point2D.Float((float)to.getX(), (float)to.getY());
        coordinates[0] = from.getX();
        coordinates[1] = from.getY();
        coordinates[2] = to.getX();
        coordinates[3] = to.getY();
        setAnnotSubType(AnnotationSubType.LINE);
    }

    public LineAnnotation(double x1, double y1, double x2, double y2)
    {
        // Wraps the four numbers in two double points and delegates; for example (0, 0, 10, 5)
        // gives coordinates {0, 0, 10, 5}.
        this(new Point2D.Double(x1,y1), new Point2D.Double(x2, y2));
    }
    
    @Override
    protected boolean writeCustomProperty(String key, Object value, ObjectCopyTracker tracker, HashMap<String, PdfValue> dict, CrossRefEntry parent, PdfDocumentWriter writer) throws IOException
    {
        // The interior color key goes through writeColorOptional, whose flag argument is true
        // whenever the color's alpha is non-zero.
        if (key.equals(strings[2]))
            return PdfObjectCodec.writeColorOptional(key, interiorColor, parent, writer, interiorColor.getAlpha() != 0, tracker);
        return super.writeCustomProperty(key, value, tracker, dict, parent, writer);
    }
    
    @Override
    protected boolean hasOptionalValue(String key, Object value, ObjectCopyTracker tracker)
    {
        // For the key in strings[1], null or the pair {0.0, 0.0} counts as the optional default,
        // while any other double[] does not; {0.0, 2.0}, for instance, returns false. Values of
        // any other type fall through to the parent's check.
        if (key.equals(strings[1]))
        {
            if (value == null)
                return true;
            else if (value instanceof double[])
            {
                double[] data = (double[]) value;
                if (data.length == 2 && data[0] == 0.0 && data[1] == 0.0)
                    return true;
                return false;
            }
        }
        return super.hasOptionalValue(key, value, tracker);
    }
    
    public final Point2D getFrom()
    {
        // Rebuilt from coordinates on each call, so an array installed by setL shows up here; the
        // field is overwritten and returned itself.
        from = new Point2D.Float((float)coordinates[0], (float)coordinates[1]);
        return from;
    }
    public final void setFrom(Point2D value)
    {
        from = new Point2D.Float((float)value.getX(), (float)value.getY());
        // Writes into the current coordinates array, which after a setL call is the array the
        // caller passed.
        coordinates[0] = value.getX();
        coordinates[1] = value.getY();
    }
    
    public final Point2D getTo()
    {
        to = new Point2D.Float((float)coordinates[2], (float)coordinates[3]);
        return to;
    }
    
    public final void setTo(Point2D value)
    {
        to =  new Point2D.Float((float)value.getX(), (float)value.getY());
        coordinates[2] = value.getX();
        coordinates[3] = value.getY();
    }
    
    @PdfProperty
    public final double[] getL() { return coordinates; }
    
    public final void setL(double[] value)
    {
        // Any length other than 4 throws with strings[0]; an accepted array is stored as the same
        // object, with no copy made.
        if (value.length != 4)
            throw new IllegalArgumentException(strings[0]);
        else
            coordinates = value;
    }
    
    @PdfProperty(flags = 4, version = 1.4)
    public final OutputIntentList getLE() { return lineEndings; }
    public final void setLE(OutputIntentList value) { lineEndings = value; }
    
    @PdfProperty(flags = 6, version = 1.4)
    public final Color getIC() { return interiorColor; }
    
    /**
     * Color(int) keeps only the RGB bits, so any alpha in the passed color is dropped and the
     * stored color is opaque.
     */
    public final void setIC(Color value) { interiorColor = new Color(value.getRGB()); }
    
    @PdfProperty(flags = 4, version = 1.6)
    public final double getLL()  { return leaderLength; }
    
    public final void setLL(double value) { leaderLength = value; }
    /**
     * Each static default method returns the value its property starts with in a new instance.
     */
    public static double defaultLL() { return 0.0; }
    
    @PdfProperty(flags = 4, version = 1.6)
    public final double getLLE() { return leaderExtension; }
    public final void setLLE(double value) { leaderExtension = value; }
    public static double defaultLLE() { return 0.0; }
    
    @PdfProperty(flags = 4, version = 1.6)
    public final boolean getCap() { return cap; }
    
    public final void setCap(boolean value) { cap = value; }
    public static boolean defaultCap() { return false; }

    @PdfProperty(flags = 4, version = 1.7)
    public final double getLLO()  { return leaderLineOffset; }
    public final void setLLO(double value) { leaderLineOffset = value; }
    public static double defaultLLO() { return 0.0; }
    
    @PdfProperty(flags = 12, version = 1.7)
    public final CaptionPosition getCP()  { return captionPosition; }
    public final void setCP(CaptionPosition value) { captionPosition = value; }
    
    @PdfProperty(flags = 4, version = 1.7)
    public final Annotation getMeasure()  { return measure; }
    public final void setMeasure(Annotation value) { measure = value; }
    
    @PdfProperty(flags = 4, version = 1.7)
    public final double[] getCO()  { return captionOffset; }
    public final void setCO(double[] value) { captionOffset = value; }

    // Encoded string constants, decoded once when the class is loaded.
    private static final String[] strings;
    static {
        String[] s = new String[3];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        strings = s;
    }

    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
        {
            int b;
            switch (pos % 5)
            {
                case 0:
                    b = 93;
                    break;
                case 1:
                    b = 102;
                    break;
                case 2:
                    b = 47;
                    break;
                case 3:
                    b = 19;
                    break;
                default:
                    b = 35;
                    break;
            }
            chars[pos] = (char)(chars[pos] ^ b);
        }
        return new String(chars).intern();
    }
}
