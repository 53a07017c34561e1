package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyInfo;
import com.ixleza.products.AtalaInternal;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;

/**
 * A square or circle annotation.
 */
@AtalaInternal
public class SquareOrCircleAnnotation extends MarkupAnnotation {

    private boolean drawAsEllipse = false;

    Color interiorColor = new Color(0,true);

    private double[] interiorColorArray;

    private BorderEffect borderEffect = null;

    private Rectangle2D.Float rectDifference = new Rectangle2D.Float(0,0,0,0);

    private boolean initializedIC;
    private boolean useICArray;

    private static final String[] lookupKeys = {
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // strings are stored XOR-encoded with a five character key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected SquareOrCircleAnnotation(Rectangle2D.Float rect, boolean drawAsEllipse) {
        setRect(rect);
        setDrawAsEllipse(drawAsEllipse);
        // by default use the array.
        setUseICArray(true);
    }

    /**
     * Create an annotation with a rectangle.
     * @param rect the rectangle this annotation will use
     */
    public SquareOrCircleAnnotation(Rectangle2D.Float rect) {
        this(rect, false);
        // by default use the array.
        setUseICArray(true);
    }

    /**
     * Create an annotation with a default rectangle of (0,0,0,0).
     */
    public SquareOrCircleAnnotation() {
        this(new Rectangle2D.Float(0, 0, 0, 0), false);
    }

    @Override
    protected boolean writeCustomProperty(String name, Object value, 
            FieldDescriptor desc, HashMap<String, PdfValue> values, 
            PdfObjectContext context, PdfFileWriter output) throws IOException {
        if (name.equals(lookupKeys[1])) {
            if (getUseICArray()) { // writing interior color array
                if (interiorColorArray == null) {
                    return false;
                }
                else {
                    PdfWriteUtil.writeName(name, context, output);
                    PdfWriteUtil.writeArray(interiorColorArray, context, output, desc);
                    return true;
                }
            }
            else { // writing interior color object
                boolean visible = false;
                if (interiorColor.getAlpha() != 0) {
                    visible = true;
                }
                return PdfWriteUtil.writeColorOptional(name, interiorColor, context, output, visible, desc);
            }
        }
        else if (name.equals(lookupKeys[2])) {
            if (rectDifference.isEmpty()) {
                return false;
            }
            else {
                output.getWriter().print(lookupKeys[0]);
                PdfWriteUtil.rectangleFloatWriter(rectDifference, context, output, desc);
                return true;
            }
        }
        return super.writeCustomProperty(name, value, desc, values, context, output);
    }

    @Override
    protected void initializeProperty(PdfReader doc, String name,
            PropertyInfo p, FieldDescriptor desc, PdfObject value, 
            boolean direct, PdfDictionary sourcedict, 
            PdfObjectContext context) {
        if (name.equals(lookupKeys[3])) {
            Object objs = PdfWriteUtil.fromFilePdfObject(
                    doc, value, direct, context);
            if (objs instanceof Object[]) {
                double[] nums = PdfWriteUtil.doubleArrayFromArrayOfPdfNumber(objs);
                if (nums != null) {
                    interiorColorArray = nums;
                    setUseICArray(true);
                    initializedIC = true;
                    return;
                }
            }
        }
        super.initializeProperty(doc, name, p, desc, value, direct,
                sourcedict, context);
    }

    /**
     * This is used to determine the appearance of the annotation.
     */
    public final boolean getDrawAsEllipse() {
        return drawAsEllipse;
    }

    public final void setDrawAsEllipse(boolean asEllipse) {
        drawAsEllipse = asEllipse;
        setAnnotSubType(drawAsEllipse ? AnnotationSubtype.CIRCLE : AnnotationSubtype.SQUARE);
    }

    /**
     * Used to set the interior of the rect or circle being drawn.  This is optional.
     */
    @PropertySpec(flags=6, version=1.4d)
    public final Color getIC() {
        return interiorColor;
    }

    public final void setIC(Color value) {
        interiorColor = value;
        setUseICArray(false);
    }

    public final double[] getICArray() {
        return interiorColorArray;
    }

    public final void setICArray(double[] values) {
        interiorColorArray = values;
        setUseICArray(true);
    }

    /**
     * Toggles between the IC color object and IC color array when writing color.
     * If an IC array is read from a file this is set to true.
     */
    public final boolean getUseICArray() {
        return useICArray;
    }

    public final void setUseICArray(boolean icArray) {
        useICArray = icArray;
    }

    /**
     * If this annotation was created from a PdfReader, this will return true if the annotation
     * had an interior color array when loaded.
     * @return true if the IC array was set when the annotation was loaded
     */
    public final boolean getInitializedIC() {
        return initializedIC;
    }

    /**
     * The Border Effect of this annotation.
     *
     * @return the border effect for the annotation
     */
    @PropertySpec(flags=4, version=1.5d)
    public final BorderEffect getBE() {
        return borderEffect;
    }

    public final void setBE(BorderEffect value) {
        borderEffect = value;
    }

    /**
     * The rectangle difference of this annotation.
     */
    @PropertySpec(flags=6, version=1.5d)
    public final Rectangle2D.Float getRD() {
        return rectDifference;
    }

    public final void setRD(Rectangle2D.Float value) {
        rectDifference = value;
    }
}
