/*
 * Reads the font element of an XFA field into an immutable value. getFontInfoFromNode starts from
 * Arial, 10 points and normal weight, then replaces each of the three that the element's
 * attributes set, converting the size to points through XFAUtils.
 */
package com.fenrevia.pdf.acroforms.xfa;

import org.w3c.dom.Node;

/**
 * the font of an XFA field: typeface, size in points and weight (0 normal, 1 bold)
 */
public class XFontInfo {

    private final String typeface;
    private final double size;
    private final int weight;

    public XFontInfo(final String typeface, final double size, final int weight) {
        this.typeface = typeface;
        this.size = size;
        this.weight = weight;
    }

    /** the font an XFA font element gives (typeface, size, weight); Arial 10 normal where it sets none */
    public static XFontInfo getFontInfoFromNode(final Node font) {
        String typeface = "Arial";
        double size = 10;
        int weight = 0;
        if (font.hasAttributes()) {
            final Node typefaceValue = font.getAttributes().getNamedItem("typeface");
            final Node sizeValue = font.getAttributes().getNamedItem("size");
            final Node weightValue = font.getAttributes().getNamedItem("weight");
            if (typefaceValue != null) {
                typeface = typefaceValue.getNodeValue();
            }
            if (sizeValue != null) {
                // A bare number such as "12" gets "pt" appended so it is read as points and not as
                // XFA's default inches, where 12 would become 864; values that carry a unit, such
                // as "12pt" or "4mm", pass through unchanged.
                size = XFAUtils.convertToPoints(sizeValue.getNodeValue().matches("[0-9.]+") ? sizeValue.getNodeValue() + "pt" : sizeValue.getNodeValue());
            }
            // Only the exact value "bold" sets weight 1; "normal", "Bold" or anything else leaves
            // 0.
            if (weightValue != null && "bold".equals(weightValue.getNodeValue())) {
                weight = 1;
            }
        }
        return new XFontInfo(typeface, size, weight);
    }

    public String getTypeface() {
        return typeface;
    }

    public double getSize() {
        return size;
    }

    public int getWeight() {
        return weight;
    }
}
