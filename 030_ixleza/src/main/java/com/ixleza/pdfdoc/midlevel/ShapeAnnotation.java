/*
 * Models a PDF annotation that draws a square or an ellipse, holding an interior color, a border
 * effect and a rectangle difference. The interior color is kept in two forms, a Color and a
 * numeric array, and the useICArray flag chooses between them. Whichever of setIC or setICArray
 * was called last decides the form, and reading an array from the file also selects the array
 * form. writeCustomProperty writes the color and the rectangle difference itself and passes every
 * other key to the superclass.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ReflectedProperty;
import com.ixleza.products.AtalaInternal;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;

/**
 * Base class for annotations that draw a shape, either a square or an ellipse.
 */
@AtalaInternal
public class ShapeAnnotation extends Annotation
{
    /**
     * Kept in step with the annotation subtype by setDrawAsEllipse; assigning the field alone
     * would leave the subtype unchanged.
     */
    private boolean drawAsEllipse = false;
    /**
     * holds the IC value, if it's defined as a deviceRGB
     */
    Color   ic = new Color(0, true);
    /**
     * holds the IC value if defined as a array
     */
    private double[] icArray;
    /**
     * The be key if present.
     */
    private BorderEffect be = null;
    /**
     * The rectangle difference (RD) entry.
     */
    private Rectangle2D.Float     rd      = new Rectangle2D.Float(0,0,0,0);
    /**
     * True if the use of the icArray has been set directly.
     */
    private boolean    initializedIC;
    
    /**
     * When true, writeCustomProperty emits icArray, otherwise ic. Constructors start it true, so a
     * new annotation omits the interior color entry until setIC or setICArray supplies a value.
     */
    private boolean useICArray;

    private static final String[] TEXTS;

    // Each string is stored XOR-masked with a rolling five-value key.
    static
    {
        String[] texts = { "", "", "", "" };
        for (int n = 0; n < texts.length; n++)
        {
            char[] chars = texts[n].toCharArray();
            int i = 0;
            do
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 104;
                        break;
                    case 1:
                        key = 41;
                        break;
                    case 2:
                        key = 34;
                        break;
                    case 3:
                        key = 43;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            while (i < chars.length);
            texts[n] = new String(chars).intern();
        }
        TEXTS = texts;
    }
    
    /**
     * The subtype is derived from drawAsEllipse2 through setDrawAsEllipse: true gives CIRCLE,
     * false gives SQUARE.
     */
    protected ShapeAnnotation(Rectangle2D.Float rect, boolean drawAsEllipse2)
    {
        super();
        
        setRect(rect);
        setDrawAsEllipse(drawAsEllipse2);
        setUseICArray(true);
    }

    public ShapeAnnotation(Rectangle2D.Float rect)
    {
        this(rect, false);
        setUseICArray(true);
    }

    public ShapeAnnotation()
    {
        // Starts with a zero-size rectangle at the origin and the SQUARE subtype.
        this(new Rectangle2D.Float(0, 0, 0, 0), false);
    }
    
    @Override
    protected boolean writeCustomProperty(String key, Object ov,
                                          WriteContext wc,
                                          HashMap<String, PdfWritable> deps,
                                          XrefEntry xrefEntry,
                                          PdfDocumentWriter docWriter)
            throws IOException
    {
        if (key.equals(TEXTS[2]))
        {
            // In array mode a null icArray returns false, so nothing is written. In Color mode the
            // optional-write flag is true only when ic has nonzero alpha; the default new Color(0,
            // true) has alpha 0.
            if (getUseICArray())
            {
                if (icArray == null)
                    return false;
                
                IntConverter.writeName(key, xrefEntry, docWriter);
                IntConverter.writeArray(icArray, xrefEntry, docWriter, wc);
                return true;
            }
            else
                return IntConverter.writeColorOptional(key, ic, 
                                                       xrefEntry, docWriter, 
                                                       (ic.getAlpha() != 0), wc);
        }
        else if (key.equals(TEXTS[1]))
        {
            // Rectangle2D.isEmpty is true when width or height is at most zero, so the default
            // (0,0,0,0) difference is never written.
            if (rd.isEmpty())
                return false;
            
            // The stored text is printed straight to the writer here, instead of going through
            // writeName, before the rectangle is written.
            docWriter.getWriter().print(TEXTS[0]);
            IntConverter.rectangleFloatWriter(rd, xrefEntry, docWriter, wc);
            return true;
        }
        else
            return super.writeCustomProperty(key, ov, wc, deps, xrefEntry, docWriter);
    }
    
    @Override
    protected void initializeProperty(PdfDocument doc, String key,
                                      ReflectedProperty property, WriteContext wc, 
                                      PdfObject obj, boolean huh, 
                                      PdfDictionary owner, XrefEntry xrefEntry)
    {
        if (key.equals(TEXTS[3]))
        {
            // Only an array whose elements all convert to doubles takes this path. Any other
            // object, or a null conversion result, falls through to the superclass.
            Object ob = IntConverter.fromFilePdfObject(doc, obj, huh, xrefEntry);
            if (ob instanceof Object[])
            {
                double[] buff = IntConverter.doubleArrayFromArrayOfPdfNumber(ob);
                if (buff != null)
                {
                    icArray = buff;
                    setUseICArray(true);
                    // Records that the array came from the file. The early return stops the
                    // superclass from also initializing this key.
                    initializedIC = true;
                    return;
                }
            }
        }
        super.initializeProperty(doc, key, property, wc, obj, huh, owner,
                                 xrefEntry);
    }
    
    public final boolean getDrawAsEllipse()
    {
        return drawAsEllipse;
    }
    
    public final void setDrawAsEllipse(boolean drawAsEllipse)
    {
        this.drawAsEllipse = drawAsEllipse;
        // Changing the flag after construction also switches the subtype between CIRCLE and
        // SQUARE.
        setAnnotSubType(this.drawAsEllipse ? AnnotationSubType.CIRCLE :
                            AnnotationSubType.SQUARE);
    }

    @PdfEntry(flags = 6, version = 1.4)
    public final Color getIC()
    {
        return ic;
    }
    
    public final void setIC(Color ic)
    {
        this.ic = ic;
        // Selects the Color form, so ic is written even if icArray still holds an earlier array.
        setUseICArray(false);
    }
 
    public final double[] getICArray()
    {
        return icArray;
    }
    
    /**
     * sets the array of the colors for the interior color of the annotation
     * @param icArray
     *       sets the double array of the colors for the interior color
     */
    public final void setICArray(double[] icArray)
    {
        this.icArray = icArray;
        // Selects the array form. Passing null makes writeCustomProperty skip the interior color
        // entry.
        setUseICArray(true);
    }
 
    public final boolean getUseICArray()
    {
        return useICArray;
    }

    public final void setUseICArray(boolean useICArray)
    {
        this.useICArray = useICArray;
    }
    
    public final boolean getInitializedIC()
    {
        return initializedIC;
    }
    
    /**
     * returns the Border Effect style
     * @return the border Effect 
     */
    @PdfEntry(flags = 4, version = 1.5)
    public final BorderEffect getBE()
    {
        return be;
    }

    public final void setBE(BorderEffect be)
    {
        this.be = be;
    }

    /**
     * returns the rectangle difference for the annotation
     * @return rectangle difference
     */
    @PdfEntry(flags = 6, version = 1.5)
    public final Rectangle2D.Float getRD()
    {
        return rd;
    }

    public final void setRD(Rectangle2D.Float rd)
    {
        // Stores the given object itself, and getRD returns that same object, so later changes to
        // it alter what is written.
        this.rd = rd;
    }
}
