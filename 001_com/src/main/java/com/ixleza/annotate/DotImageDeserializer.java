/*
 * Builds AnnotationData objects from a DOM tree by reflection. DeserializeNode asks
 * DotImageXmpNodeData for the node's class, creates an instance with the no-argument constructor,
 * and hands the children to PopulateLayer. PopulateLayer finds a setter for each child through
 * findSetter and passes it the value parsed by ParseValue. A child named strings[4] instead
 * carries a point whose x and y become the width and height. ParseArrayList parses list values,
 * sending the element named strings[5] to parsePointsElement, which reads flat coordinate pairs.
 * Every name compared or built here comes from the strings table that the static initializer
 * fills.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.NameResolver;

import java.awt.geom.Point2D;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DotImageDeserializer extends AnnotationDeserializer {

    /**
     * Holds six names and prefixes, read by index below. They are used to compare element names,
     * to build setter names and to split point lists.
     */
    private static final String[] strings;

    static {
        // Each entry is built by XORing its characters with a mask chosen by position modulo 5,
        // and the result is interned. The outer loop fills one slot per pass.
        String[] strs = new String[6];
        String[] target = strs;
        int index = 0;
        String str = "";
        int next = -1;

        outer: while (true) {
            // State drives the slot order. The start value -1 writes slot 0, and states 0 to 3
            // write slots 1 to 4. State 4 writes slot 5 and publishes the array.
            int state = next;
            char[] chars = str.toCharArray();
            int length = chars.length;
            int j = 0;
            int end = length;
            char[] chars1 = chars;
            int ready;
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] buffer = chars1;
                    int k = j;
                    while (true) {
                        char c = buffer[k];
                        int mask;
                        // The masks cycle every five characters, so index 5 reuses the mask of
                        // index 0, which is 69.
                        switch (j % 5) {
                            case 0:
                                mask = 69;
                                break;
                            case 1:
                                mask = 88;
                                break;
                            case 2:
                                mask = 19;
                                break;
                            case 3:
                                mask = 60;
                                break;
                            default:
                                mask = 29;
                                break;
                        }
                        buffer[k] = (char) (c ^ mask);
                        j++;
                        // With a non-empty buffer the inner loop converts one character and
                        // leaves. The middle loop then checks end <= j before converting the next
                        // character.
                        if (end != 0) {
                            break;
                        }
                        buffer = chars1;
                        k = end;
                    }
                    ready = 1;
                    continue;
                }
                if (end <= j) {
                    String s = new String(chars1).intern();
                    switch (state) {
                        case 0:
                            target[index] = s;
                            target = strs;
                            index = 2;
                            str = "";
                            next = 1;
                            continue outer;
                        case 1:
                            target[index] = s;
                            target = strs;
                            index = 3;
                            str = "";
                            next = 2;
                            continue outer;
                        case 2:
                            target[index] = s;
                            target = strs;
                            index = 4;
                            str = "";
                            next = 3;
                            continue outer;
                        case 3:
                            target[index] = s;
                            target = strs;
                            index = 5;
                            str = "";
                            next = 4;
                            continue outer;
                        case 4:
                            target[index] = s;
                            // The static field is assigned only after all six slots are written,
                            // so no partly filled table is ever visible.
                            strings = strs;
                            break outer;
                        default:
                            target[index] = s;
                            target = strs;
                            index = 1;
                            str = "";
                            next = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }

    DotImageDeserializer() {
    }

    @Override
    public AnnotationData DeserializeNode(Node node) throws Exception {
        DotImageXmpNodeData dxnd = new DotImageXmpNodeData(node);

        // asSubclass throws ClassCastException when the resolved class does not extend
        // AnnotationData.
        Class<?> cls = dxnd.getClassForNode().asSubclass(AnnotationData.class);

        // The class needs a public no-argument constructor. Reflection failures here propagate to
        // the caller.
        AnnotationData annotationData = (AnnotationData)cls.getConstructor().newInstance();
        PopulateLayer(annotationData, node.getChildNodes(), cls);
        return annotationData;
    }

    /**
     * Derives a method name through NameResolver from strings[0] plus the property name, and looks
     * it up on cls with exactly one parameter of valType. If that fails, it retries on
     * AnnotationData with the strings[1] prefix. It returns null when neither exists, and the
     * caller then skips the property.
     */
    private Method findSetter(Class<?> cls, String propName, Class<?> valType)
    {
        Method setter = null;
        try
        {
            String stringValue = strings[0] + propName;
            Class<?>[] valTypeParams = new Class[] { valType };
            setter = cls.getMethod(NameResolver.toMethodName(stringValue, cls, valTypeParams),
                    valTypeParams);
        }
        catch(NoSuchMethodException e) {
            // not declared on the given class; AnnotationData is tried next
        }
        if(setter == null)
        {
            // try annotation
            try
            {
                String stringValue = strings[1] + propName;
                Class<?>[] valTypeParams = new Class[] { valType };
                // A method found on AnnotationData can still be invoked on the subclass instance
                // that PopulateLayer holds.
                setter = AnnotationData.class.getMethod(NameResolver.toMethodName(stringValue, AnnotationData.class, valTypeParams), valTypeParams);
            }
            catch(NoSuchMethodException nsme2)
            {
                // nothing to do - setter not found
                setter = null;
            }
        }
        return setter;
    }

    /**
     * Each child is handled inside its own try. A failure in one property, such as an unresolvable
     * type, a parse error or a throwing setter, is swallowed so the rest of the properties are
     * still set.
     */
    public void PopulateLayer(AnnotationData annoData, NodeList nodeList, Class<?> cls) throws Exception {
        for(int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {
            try
            {
                Node node = nodeList.item(nodeIndex);
                if(isWhiteSpace(node)) {
                    continue;
                }

                DotImageXmpNodeData dxnd = new DotImageXmpNodeData(node);
                Class<?> propType = dxnd.getClassForNode();
                String propName = dxnd.getNodeName();

                // this node carries width and height as a single point
                if(strings[4].equals(propName)) {
                    // The cast assumes ParseValue yields a Point2D.Double for this node. Any other
                    // type throws ClassCastException, which the catch below absorbs, so width and
                    // height stay unset.
                    Point2D.Double pt = (Point2D.Double)ParseValue(node, propType);
                    annoData.setWidth(pt.x);
                    annoData.setHeight(pt.y);
                } else {
                    Method setter = findSetter(cls, propName, propType);
                    if(setter != null) {
                        Object obj = ParseValue(node, propType);
                        // A null parse result leaves the property at whatever the constructor set.
                        if(obj != null) {
                            setter.invoke(annoData, obj);
                        }
                    }
                }
            }
            catch(ClassNotFoundException e) {
                // unknown property type, skipped
            }
            catch(Exception e) {
                // pass
            }
        }
    }

    /**
     * Treats the given node as a container in which each non-whitespace child is a separate
     * annotation. Any deserialization exception aborts the whole collection.
     */
    @Override
    void collectNodes(Collection<AnnotationData> collect, Node node)
            throws Exception {
        NodeList nodes = node.getChildNodes();
        for (int x = 0; x < nodes.getLength(); x++) {
            Node child = nodes.item(x);
            if (isWhiteSpace(child)) {
                continue;
            }

            AnnotationData data = DeserializeNode(child);
            if (data != null) {
                collect.add(data);
            }
        }
    }

    /**
     * Each element is parsed with its own node-derived type, so one list can hold values of
     * different classes.
     */
    @Override
    protected ArrayList<?> ParseArrayList(Node node) throws ClassNotFoundException, Exception {
        if (strings[5].equals(node.getNodeName())) {
            // point lists are parsed separately
            return parsePointsElement(node);
        }
        ArrayList<Object> temp = new ArrayList<Object>();  // unable to determine values type on an empty list.

        NodeList nodes = node.getChildNodes();
        for (int x = 0; x < nodes.getLength(); x++)
        {
            Node child = nodes.item(x);
            if (isWhiteSpace(child)) {
                continue;
            }

            DotImageXmpNodeData dxnd = new DotImageXmpNodeData(child);

            temp.add(ParseValue(child, dxnd.getClassForNode()));
        }

        return temp;
    }

    /**
     * Returns the points parsed from the first non-whitespace child named strings[2]. It returns
     * null when there is no such child.
     */
    private ArrayList<?> parsePointsElement(Node node) throws ClassNotFoundException, Exception {
        NodeList nodes = node.getChildNodes();
        for (int x = 0; x < nodes.getLength(); x++)
        {
            Node child = nodes.item(x);
            if (isWhiteSpace(child)) {
                continue;
            }
            if (strings[2].equals(child.getNodeName())) {
                String pointString = getTextContentWithNoWhiteSpace(child);
                return parsePoints(pointString);
            }
        }
        return null;
    }

    /**
     * Splits the text by strings[3], used as a regex, and pairs consecutive tokens as x and y. For
     * example, the tokens 1, 2, 3, 4 give (1,2) and (3,4).
     */
    private ArrayList<Point2D.Double> parsePoints(String pointString) {
        String[] pointArray = pointString.split(strings[3]);
        ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();
        for(int i = 0; i < pointArray.length; i+=2) {
            Point2D.Double pt = new Point2D.Double();
            // An odd token count makes pointArray[i+1] throw ArrayIndexOutOfBoundsException. A
            // non-numeric token throws NumberFormatException.
            pt.setLocation(Double.parseDouble(pointArray[i]), Double.parseDouble(pointArray[i+1]));
            points.add(pt);
        }
        return points;
    }
}
