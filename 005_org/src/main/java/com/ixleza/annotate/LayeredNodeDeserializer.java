/*
 * Builds annotation objects from an XML DOM tree by reflection. deserializeInto treats each
 * non-whitespace child of the given node as one annotation and passes it to DeserializeNode.
 * DeserializeNode creates an instance of the class that DotImageXmpNodeData reports for that node
 * and hands the node's children to PopulateLayer. PopulateLayer turns each child into a value with
 * ParseValue and applies it through a public setter that findSetter locates, except for one
 * property name whose value is split into width and height. ParseArrayList is overridden so that
 * one list node name is read as a flat run of x, y coordinate pairs.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.ReflectionNames;

import java.awt.geom.Point2D;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class LayeredNodeDeserializer extends AbstractNodeDeserializer {
    // Node names and prefixes, kept encoded
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Restores a string by XOR-ing each character with one of five masks picked by its index
     * modulo 5, so index 7 uses mask 36, and returns the interned result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 19;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 115;
                    break;
                default:
                    mask = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    void deserializeInto(Collection<AnnotationData> dest, Node n)
            throws Exception {
        NodeList children = n.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node annotation = children.item(i);
            if (super.isWhiteSpace(annotation)) continue;
            // A null result is not added to dest.
            AnnotationData layer = DeserializeNode(annotation);
            if (layer != null) {
                dest.add(layer);
            }
        }
    }

    @Override
    public AnnotationData DeserializeNode(Node n) throws Exception {
        DotImageXmpNodeData nodeData = new DotImageXmpNodeData(n);
        // asSubclass throws ClassCastException when the node names a class outside AnnotationData,
        // and the next line needs a public no-argument constructor; either failure propagates to
        // the caller.
        Class<? extends AnnotationData> returnType = nodeData.getClassForNode().asSubclass(AnnotationData.class);
        AnnotationData res = (AnnotationData) returnType.getConstructor().newInstance();

        NodeList children = n.getChildNodes();
        PopulateLayer(res, children, returnType);
        return res;
    }

    /**
     * Looks for a public one-argument setter that takes exactly dataType, first on returnType
     * under the STRINGS[1] prefix and then on AnnotationData under the STRINGS[0] prefix. It
     * returns null when neither exists, and PopulateLayer then skips the property.
     */
    private Method findSetter(Class<?> returnType, String propertyName, Class<?> dataType) {
        Method res = null;
        try {
            Class<?>[] parameterTypes = {dataType};
            res = returnType.getMethod(ReflectionNames.toMethodName(STRINGS[1] + propertyName, returnType, parameterTypes), parameterTypes);
        } catch (NoSuchMethodException e) {
            try {
                Class<?>[] parameterTypes = {dataType};
                res = AnnotationData.class.getMethod(ReflectionNames.toMethodName(STRINGS[0] + propertyName, AnnotationData.class, parameterTypes), parameterTypes);
            } catch (NoSuchMethodException e1) {
                // no setter for this property
            }
        }

        return res;
    }

    public void PopulateLayer(AnnotationData layer, NodeList nodes, Class<?> returnType) throws Exception {

        for (int i = 0; i < nodes.getLength(); i++) {
            // Each child is handled inside its own try, so a failed lookup, parse or invocation
            // discards only that property and the loop goes on with the rest.
            try {
                Node current = nodes.item(i);
                if (super.isWhiteSpace(current)) continue;

                DotImageXmpNodeData nodeData = new DotImageXmpNodeData(current);
                Class<?> dataType = nodeData.getClassForNode();
                String propertyName = nodeData.getNodeName();

                // This property holds a Point2D.Double whose x becomes the layer's width and whose
                // y becomes its height; for example, a parsed (200, 50) sets width 200 and height
                // 50.
                if (STRINGS[4].equals(propertyName)) {
                    Point2D.Double size = (Point2D.Double) ParseValue(current, dataType);
                    layer.setWidth(size.x);
                    layer.setHeight(size.y);
                }
                else {
                    Method setter = findSetter(returnType, propertyName, dataType);
                    // A property with no matching setter, or whose value parses to null, is
                    // skipped and the layer keeps its current value.
                    if (setter == null) continue;
                    Object propValue = ParseValue(current, dataType);
                    if (propValue == null) continue;
                    setter.invoke(layer, propValue);
                }

            }
            catch (ClassNotFoundException e) {
            }
            catch (Exception e) {
            }

        } 
    }

    @Override
    protected ArrayList<?> ParseArrayList(Node current) throws ClassNotFoundException, Exception {
        // A node named STRINGS[2] holds coordinate text rather than typed children, so it goes to
        // parsePointsNode. Any other list is built element by element, with each child parsed by
        // the class its own node reports.
        if (STRINGS[2].equals(current.getNodeName())) {
            return parsePointsNode(current);
        }

        ArrayList<Object> res = new ArrayList<Object>();
        NodeList children = current.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (super.isWhiteSpace(n)) continue;
            res.add(ParseValue(n, new DotImageXmpNodeData(n).getClassForNode()));
        }
        return res;
    }

    /**
     * Returns the points from the first non-whitespace child named STRINGS[3], or null when no
     * child has that name.
     */
    private ArrayList<?> parsePointsNode(Node current) throws ClassNotFoundException, Exception {
        NodeList children = current.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (super.isWhiteSpace(n)) continue;
            if (STRINGS[3].equals(n.getNodeName())) return parsePoints(getTextContentWithNoWhiteSpace(n));
        }
        return null;
    }

    /**
     * Splits the text with String.split, so STRINGS[5] acts as a regular expression, and reads the
     * tokens in pairs as x then y; tokens 1.5, 2, 3, 4 give points (1.5, 2) and (3, 4).
     * Double.parseDouble throws NumberFormatException on a token that is not a number.
     */
    private ArrayList<Point2D.Double> parsePoints(String text) {
        String[] points = text.split(STRINGS[5]);
        ArrayList<Point2D.Double> res = new ArrayList<Point2D.Double>();
        for (int i = 0; i < points.length; i += 2) {
            Point2D.Double p = new Point2D.Double();
            p.setLocation(Double.parseDouble(points[i]), Double.parseDouble(points[i + 1]));
            res.add(p);
        }
        return res;
    }
}
