package com.fenrevia.pdf.acroforms.xfa;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * the insets of an XFA box: its margin element's topInset, rightInset, bottomInset and leftInset,
 * in points (0 where the box has no margin)
 */
public class XMargin {

    /**
     * The order is top, right, bottom, left. Each stays zero until a margin element sets it.
     */
    private final double[] values = new double[4];

    public XMargin(final Node node) {
        // Only direct children are read. If there are several margin elements with attributes, the
        // last one wins.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if ("margin".equals(child.getNodeName()) && child.hasAttributes()) {
                final NamedNodeMap attributes = child.getAttributes();
                values[0] = inset(attributes, "topInset");
                values[1] = inset(attributes, "rightInset");
                values[2] = inset(attributes, "bottomInset");
                values[3] = inset(attributes, "leftInset");
            }
        }
    }

    private static double inset(final NamedNodeMap attributes, final String name) {
        final Node value = attributes.getNamedItem(name);
        // An absent inset is 0.
        return value == null ? 0 : XFAUtils.convertToPoints(value.getNodeValue());
    }

    /** top, right, bottom, left */
    public double[] getValues() {
        // This is the array itself, so a caller who changes it changes this margin.
        return values;
    }
}
