package org.jpedal.objects.raw;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingConstants;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSString;

/**
 * an annotation or form field dictionary with the values the form renderers and writers read;
 * inheritable field values (FT, Ff, V, DA, Q) are looked up through the Parent chain
 */
public class FormObject extends PdfObject {

    /** colour the converters use to highlight form fields, null for none */
    public static Color FieldsHightlightColor;

    private static final int PARENT = PdfDictionary.getIntKey("Parent");
    private static final int RECT = PdfDictionary.getIntKey("Rect");
    private static final int FT = PdfDictionary.getIntKey("FT");
    private static final int FF = PdfDictionary.getIntKey("Ff");
    private static final int DA = PdfDictionary.getIntKey("DA");
    private static final int Q = PdfDictionary.getIntKey("Q");
    private static final int MK = PdfDictionary.getIntKey("MK");
    private static final int BG = PdfDictionary.getIntKey("BG");
    private static final int BC = PdfDictionary.getIntKey("BC");
    private static final int TP = PdfDictionary.getIntKey("TP");
    private static final int BS = PdfDictionary.getIntKey("BS");
    private static final int W = PdfDictionary.getIntKey("W");
    private static final int AP = PdfDictionary.getIntKey("AP");
    private static final int OPT = PdfDictionary.getIntKey("Opt");
    private static final int I = PdfDictionary.getIntKey("I");
    private static final int OC = PdfDictionary.getIntKey("OC");

    private int pageNumber = -1;
    private int formType = -1;
    private Object guiComponent;
    private float scale = 1f;
    private String htmlElementId;
    private boolean addedToHTML;
    private boolean appearancesUsed;
    private boolean isXFAObject;

    public FormObject() {
    }

    public FormObject(final String ref) {
        super(ref);
    }

    public FormObject(final COSDictionary dictionary, final COSObjectKey key) {
        super(dictionary, key);
    }

    /** a widget whose dictionary has an appearance (AP) is drawn from it */
    @Override
    public void setDictionary(final COSDictionary dictionary, final COSObjectKey key) {
        super.setDictionary(dictionary, key);
        // This runs from the PdfObject constructor before this class's field initializers.
        // appearancesUsed has no initializer, which is what keeps this value; adding one would
        // overwrite it.
        appearancesUsed = dictionary != null && dictionary.containsKey(COSName.AP);
    }

    @Override
    protected PdfObject newChild(final COSDictionary value, final COSObjectKey childKey) {
        // Every child of a form is a FormObject, which lets getInherited cast the Parent it gets
        // back.
        return new FormObject(value, childKey);
    }

    /**
     * as PdfObject.getDictionary, but the appearance (AP) and appearance characteristics (MK)
     * dictionaries are never null: the form writers read their entries straight away, so a field
     * without them gets an empty one
     */
    @Override
    public PdfObject getDictionary(final int intKey) {
        PdfObject value = super.getDictionary(intKey);
        // A missing AP or MK gets an empty FormObject with no dictionary, so every read on it
        // gives null or -1.
        if (value == null && (intKey == AP || intKey == MK)) {
            value = new FormObject();
            // Stored with setDictionary, so later calls return this same object and values set on
            // it stay.
            setDictionary(intKey, value);
        }
        return value;
    }

    /** a value of this field or, if not set here, of the nearest parent that sets it */
    private COSBase getInherited(final int intKey) {
        FormObject field = this;
        // The depth cap ends a Parent chain that loops back on itself. A value more than 32 levels
        // up reads as absent.
        for (int depth = 0; field != null && depth < 32; depth++) {
            // getValue reads the document only, so values set by the program through the setters
            // are not seen by inherited lookups.
            final COSBase value = field.getValue(intKey);
            if (value != null) {
                return value;
            }
            // Holds because newChild makes a FormObject of every dictionary read from the
            // document.
            field = (FormObject) field.getDictionary(PARENT);
        }
        return null;
    }

    @Override
    public String getName(final int intKey) {
        // Only FT is looked up through the Parent chain here; every other name comes from this
        // dictionary alone.
        if (intKey != FT) {
            return super.getName(intKey);
        }
        final COSBase value = getInherited(FT);
        return value instanceof COSName ? ((COSName) value).getName() : null;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(final int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /** the kind of component the field is (a FormFactory constant, given as the decoder hands it on), or -1 */
    public int getFormType() {
        return formType;
    }

    public void setFormType(final int formType) {
        this.formType = formType;
    }

    public int getNameConstant(final int intKey) {
        return getNameAsConstant(intKey);
    }

    /** the Rect, in page units */
    public Rectangle getBoundingRectangle() {
        final float[] rect = getFloatArray(RECT);
        // A missing Rect, or one with fewer than four numbers, gives an empty rectangle at 0,0.
        if (rect == null || rect.length < 4) {
            return new Rectangle();
        }
        // Rect corners may come in either order: [100 700 50 720] gives x 50, y 700, width 50,
        // height 20. The int casts drop fractions.
        final float x = Math.min(rect[0], rect[2]);
        final float y = Math.min(rect[1], rect[3]);
        return new Rectangle((int) x, (int) y, (int) Math.abs(rect[2] - rect[0]), (int) Math.abs(rect[3] - rect[1]));
    }

    public Rectangle getBoundingRect() {
        return getBoundingRectangle();
    }

    /** field flags (Ff): flags[n] is bit n, counted from 1 as in the PDF specification */
    public boolean[] getFieldFlags() {
        final COSBase value = getInherited(FF);
        return toFlags(value instanceof COSNumber ? ((COSNumber) value).intValue() : 0);
    }

    /** annotation flags (F): characteristics[n] is bit n, counted from 1 */
    public boolean[] getCharacteristics() {
        // getInt gives -1 when F is absent, and -1 would set every bit, so it is read as 0.
        final int flags = getInt(PdfDictionary.F);
        return toFlags(flags == -1 ? 0 : flags);
    }

    private static boolean[] toFlags(final int flags) {
        // 33 entries so that the index equals the bit number; index 0 is always false. For example
        // Ff 4096 (1 << 12) sets only flags[13].
        final boolean[] values = new boolean[33];
        for (int bit = 1; bit < 33; bit++) {
            values[bit] = (flags & (1 << (bit - 1))) != 0;
        }
        return values;
    }

    public String getDefaultAppearance() {
        final COSBase value = getInherited(DA);
        return value instanceof COSString ? ((COSString) value).getString() : null;
    }

    /** the font resource name set by the default appearance (DA "/Helv 12 Tf") */
    public String getFontName() {
        final String[] tokens = tokens(getDefaultAppearance());
        // Starts at 2 because the font name stands two tokens before Tf. "/Helv 12 Tf 0 g" gives
        // "Helv", and the first Tf wins.
        for (int i = 2; i < tokens.length; i++) {
            if ("Tf".equals(tokens[i]) && tokens[i - 2].startsWith("/")) {
                return tokens[i - 2].substring(1);
            }
        }
        return null;
    }

    /** the font size set by the default appearance, 0 for auto size */
    public float getFontSize() {
        final String[] tokens = tokens(getDefaultAppearance());
        for (int i = 1; i < tokens.length; i++) {
            if ("Tf".equals(tokens[i])) {
                try {
                    // A size that is not a number is read as 0, the same as auto size.
                    return Float.parseFloat(tokens[i - 1]);
                } catch (final NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    public float getTextSize() {
        return getFontSize();
    }

    /** the text colour set by the default appearance (g, rg or k operator) */
    public Color getTextColor() {
        final String[] tokens = tokens(getDefaultAppearance());
        // Scans from the end so that the last colour operator wins. "/Helv 12 Tf 1 0 0 rg" gives
        // red, and "0 g" gives black.
        for (int i = tokens.length - 1; i >= 0; i--) {
            final int count = "g".equals(tokens[i]) ? 1 : "rg".equals(tokens[i]) ? 3 : "k".equals(tokens[i]) ? 4 : 0;
            // i >= count makes sure there are enough operands before the operator; an operator
            // without them is passed over.
            if (count > 0 && i >= count) {
                final float[] values = new float[count];
                try {
                    for (int c = 0; c < count; c++) {
                        values[c] = Float.parseFloat(tokens[i - count + c]);
                    }
                } catch (final NumberFormatException e) {
                    // A colour operand that is not a number gives black, the same as a DA with no
                    // colour at all.
                    return Color.BLACK;
                }
                return toColor(values);
            }
        }
        return Color.BLACK;
    }

    private static String[] tokens(final String text) {
        if (text == null) {
            return new String[0];
        }
        final StringTokenizer tokenizer = new StringTokenizer(text);
        final String[] tokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokenizer.nextToken();
        }
        return tokens;
    }

    /** the background colour (MK BG), or null */
    public Color getFillColor() {
        final PdfObject mk = getDictionary(MK);
        // getDictionary never returns null for MK, so a field without MK gets an empty one with no
        // BG and this gives null.
        return mk == null ? null : toColor(mk.getFloatArray(BG));
    }

    /** a colour from 1 (grey), 3 (RGB) or 4 (CMYK) components; null for none */
    public static Color toColor(final float[] values) {
        if (values == null) {
            return null;
        }
        // Any other number of components gives null. Color's float constructor throws
        // IllegalArgumentException for components outside 0 to 1.
        switch (values.length) {
            case 1:
                return new Color(values[0], values[0], values[0]);
            case 3:
                return new Color(values[0], values[1], values[2]);
            case 4:
                // CMYK to RGB as (1 - c) * (1 - k) for each channel, so [0 1 1 0] gives red (1, 0,
                // 0).
                final float k = 1 - values[3];
                return new Color((1 - values[0]) * k, (1 - values[1]) * k, (1 - values[2]) * k);
            default:
                return null;
        }
    }

    public static Color generateColor(final float[] values) {
        return toColor(values);
    }

    /** text alignment (Q) as SwingConstants LEFT, CENTER or RIGHT, or -1 if not set */
    public int getAlignment() {
        final COSBase value = getInherited(Q);
        if (!(value instanceof COSNumber)) {
            return -1;
        }
        // Q 0, and any value other than 1 or 2, is left alignment.
        switch (((COSNumber) value).intValue()) {
            case 1:
                return SwingConstants.CENTER;
            case 2:
                return SwingConstants.RIGHT;
            default:
                return SwingConstants.LEFT;
        }
    }

    /** where a button's caption goes against its icon (MK TP), or -1 */
    public int getTextPosition() {
        final PdfObject mk = getDictionary(MK);
        return mk == null ? -1 : mk.getInt(TP);
    }

    /** border widths top, right, bottom, left: the BS width where a border colour is set */
    public int[] getMatteBorderDetails() {
        final PdfObject mk = getDictionary(MK);
        // A border is only drawn where MK has a border colour (BC). Without BS, or without a W in
        // it, the width is 1 on every side.
        if (mk == null || mk.getFloatArray(BC) == null) {
            return new int[]{0, 0, 0, 0};
        }
        final PdfObject bs = getDictionary(BS);
        int width = bs == null ? 1 : bs.getInt(W);
        if (width == -1) {
            width = 1;
        }
        return new int[]{width, width, width, width};
    }

    /** the choices of a list or combo box (Opt), display texts */
    public String[] getItemsList() {
        final COSBase value = getInherited(OPT);
        if (!(value instanceof COSArray)) {
            return null;
        }
        final COSArray options = (COSArray) value;
        final String[] items = new String[options.size()];
        for (int i = 0; i < items.length; i++) {
            final COSBase item = options.getObject(i);
            // An Opt entry is either a text or an [export display] pair; for a pair the list shows
            // the display text.
            if (item instanceof COSArray && ((COSArray) item).size() > 1) {
                items[i] = PdfArrayIterator.asText(((COSArray) item).getObject(1));
            } else {
                items[i] = PdfArrayIterator.asText(item);
            }
        }
        return items;
    }

    /**
     * export value to display text of the choices (Opt pairs); keyedByDisplay gives display
     * text to export value instead
     */
    public Map<String, String> getValuesMap(final boolean keyedByDisplay) {
        final Map<String, String> values = new LinkedHashMap<>();
        final COSBase value = getInherited(OPT);
        if (value instanceof COSArray) {
            for (final COSBase entry : (COSArray) value) {
                // Iterating the array gives entries as stored, so a reference is followed here
                // before the pair test.
                final COSBase item = entry instanceof org.apache.pdfbox.cos.COSObject ? ((org.apache.pdfbox.cos.COSObject) entry).getObject() : entry;
                // Only pairs are put in the map; plain text entries are left out. With a duplicate
                // key the later value replaces the earlier one, and the key keeps its first
                // position.
                if (item instanceof COSArray && ((COSArray) item).size() > 1) {
                    final String export = PdfArrayIterator.asText(((COSArray) item).getObject(0));
                    final String display = PdfArrayIterator.asText(((COSArray) item).getObject(1));
                    if (keyedByDisplay) {
                        values.put(display, export);
                    } else {
                        values.put(export, display);
                    }
                }
            }
        }
        return values;
    }

    /** the field's value as text (V) */
    public String getTextString() {
        final COSBase value = getInherited(PdfDictionary.V);
        if (value instanceof COSString) {
            return ((COSString) value).getString();
        } else if (value instanceof COSName) {
            return ((COSName) value).getName();
        }
        return null;
    }

    public String getSelectedItem() {
        final COSBase value = getInherited(PdfDictionary.V);
        if (value instanceof COSArray) {
            // A multiple selection gives only its first value, and an empty array gives null.
            return ((COSArray) value).size() == 0 ? null : PdfArrayIterator.asText(((COSArray) value).getObject(0));
        }
        return getTextString();
    }

    /** the selected choices (I), or null */
    public int[] getSelectionIndices() {
        final float[] indices = getFloatArray(I);
        if (indices == null) {
            return null;
        }
        final int[] values = new int[indices.length];
        for (int i = 0; i < values.length; i++) {
            // The indices are read as floats and cut to ints.
            values[i] = (int) indices[i];
        }
        return values;
    }

    /** the name of the normal appearance's on state (the one not Off), or null */
    public String getNormalOnState() {
        final PdfObject ap = getDictionary(AP);
        final PdfObject normal = ap == null ? null : ap.getDictionary(PdfDictionary.N);
        if (normal == null || normal.dictionary == null) {
            return null;
        }
        // The first key that is not Off, in the dictionary's own key order.
        for (final COSName name : normal.dictionary.keySet()) {
            if (!"Off".equals(name.getName())) {
                return name.getName();
            }
        }
        return null;
    }

    /** the field's parent (or, for a popup, the annotation it belongs to) */
    public PdfObject getParentPdfObj() {
        return getDictionary(PARENT);
    }

    public PdfObject getParentObject() {
        return getDictionary(PARENT);
    }

    public String getParentRef() {
        final PdfObject parent = getDictionary(PARENT);
        return parent == null ? null : parent.getObjectRefAsString();
    }

    /** name of the optional content group the annotation belongs to, or null */
    public String getLayerName() {
        final PdfObject oc = getDictionary(OC);
        return oc == null ? null : oc.getTextStreamValue(PdfDictionary.getIntKey("Name"));
    }

    /** a white image for fields drawn without appearance */
    public static BufferedImage getOpaqueImage() {
        // 20 by 20 pixels, filled with white.
        final BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        final java.awt.Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, 20, 20);
        g2.dispose();
        return image;
    }

    public Object getGUIComponent() {
        return guiComponent;
    }

    public void setGUIComponent(final Object guiComponent) {
        this.guiComponent = guiComponent;
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }

    public String getHTMLElementId() {
        return htmlElementId;
    }

    public void setHTMLElementId(final String htmlElementId) {
        this.htmlElementId = htmlElementId;
    }

    public void setAddedToHTML(final boolean addedToHTML) {
        this.addedToHTML = addedToHTML;
    }

    public void setAppreancesUsed(final boolean appearancesUsed) {
        this.appearancesUsed = appearancesUsed;
    }

    public boolean isAppearanceUsed() {
        return appearancesUsed;
    }

    public boolean isXFAObject() {
        return isXFAObject;
    }

    /** marks a field made from an XFA form's template rather than read from the AcroForm */
    public void setXFAObject(final boolean isXFAObject) {
        this.isXFAObject = isXFAObject;
    }
}
