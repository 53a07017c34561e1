package com.ixleza.annotate;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ixleza.imaging.Color;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns the XMP nodes of stored annotations back into annotation data. Subclasses know one
 * writer's layout: how a node names its data class and properties.
 */
abstract class AnnotationDeserializer {

    /** The data of one annotation node. */
    public abstract AnnotationData DeserializeNode(Node node) throws Exception;

    /** Adds the annotations found under the node to the collection. */
    abstract void collectNodes(Collection<AnnotationData> collect, Node node) throws Exception;

    /** The annotations under the node: layers as a LayerData array, else an AnnotationData array. */
    public Object DeserializeObject(Node node) throws Exception {
        // An empty node counts as all layers and yields an empty LayerData array. A single
        // non-layer item turns the result into an AnnotationData array.
        List<AnnotationData> items = new ArrayList<AnnotationData>();
        collectNodes(items, node);
        boolean layers = true;
        for (AnnotationData item : items)
            layers &= item instanceof LayerData;
        return layers ? items.toArray(new LayerData[0]) : items.toArray(new AnnotationData[0]);
    }

    /** The value of a property node as the type. */
    protected Object ParseValue(Node node, Class<?> type) throws ClassNotFoundException, Exception {
        // Brushes, pens, fonts, lists and annotation types have their own parsers. They must be
        // tried before the text forms below.
        if (AnnotationBrush.class.equals(type))
            return AnnotationBrush.parseBrush(node);
        if (AnnotationPen.class.equals(type))
            return AnnotationPen.parsePen(node);
        if (AnnotationFont.class.equals(type))
            return AnnotationFont.parseFont(node);
        if (List.class.isAssignableFrom(type))
            return ParseArrayList(node);
        if (AnnotationData.class.isAssignableFrom(type))
            return DeserializeNode(node);
        String text = getTextContentWithNoWhiteSpace(node);
        // Strings keep their white space and are returned even when empty. Every other type reads
        // the text with all white space removed, and blank text gives null, even for primitive
        // types.
        if (type == String.class)
            return node.getTextContent();
        if (text.isEmpty())
            return null;
        if (type == Integer.class || type == int.class)
            return Integer.valueOf(text);
        if (type == Float.class || type == float.class)
            return Float.valueOf(text);
        if (type == Double.class || type == double.class)
            return Double.valueOf(text);
        if (type == Boolean.class || type == boolean.class)
            return Boolean.valueOf(text);
        // Colours are stored as unsigned ARGB numbers. Parsing as long and casting keeps the low
        // 32 bits, so 4294901760 becomes the int 0xFFFF0000.
        if (type == Color.class)
            return Color.FromARGB((int) Long.parseLong(text));
        if (type == Point2D.Double.class) {
            // Points are written "x,y". A value without a comma throws
            // ArrayIndexOutOfBoundsException.
            String[] xy = text.split(",");
            return new Point2D.Double(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                // Enum names match regardless of case. An unknown name, or a type not handled
                // above, gives null.
                if (((Enum<?>) constant).name().equalsIgnoreCase(text))
                    return constant;
            }
        }
        return null;
    }

    /** The items of a list node, each parsed as the type its node names. */
    protected ArrayList<?> ParseArrayList(Node node) throws ClassNotFoundException, Exception {
        ArrayList<Object> items = new ArrayList<Object>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Blank text and comments between items are skipped, so they do not become list
            // entries.
            if (!isWhiteSpace(child))
                items.add(ParseValue(child, classFromNode(child)));
        }
        return items;
    }

    /** Whether the node is only layout: blank text or a comment. */
    static boolean isWhiteSpace(Node node) {
        if (node.getNodeType() == Node.COMMENT_NODE)
            return true;
        return node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().isEmpty();
    }

    /** The text of the node without any white space. */
    static String getTextContentWithNoWhiteSpace(Node node) {
        String text = node.getTextContent();
        // Removes every white space character, inside the text as well, so "1 2" gives "12".
        return text == null ? "" : text.replaceAll("\\s", "");
    }

    /** The type name a node gives in its type attribute (of any prefix), else its own name. */
    protected String checkForType(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                String name = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getNodeName();
                // Any attribute whose name ends in type or Type counts, such as xsi:type. The
                // first one in the map's order wins.
                if (name.endsWith("type") || name.endsWith("Type"))
                    return attribute.getNodeValue();
            }
        }
        return node.getNodeName();
    }

    /** The class of a simple type name ("int", "double", "string", ...). */
    protected Class<?> getClass(String name) throws ClassNotFoundException {
        switch (name) {
        case "int":
        case "int32":
            return int.class;
        case "float":
        case "single":
            return float.class;
        case "double":
            return double.class;
        case "bool":
        case "boolean":
            return boolean.class;
        case "string":
            return String.class;
        case "color":
            return Color.class;
        default:
            // Unknown names throw rather than fall back to a default.
            throw new ClassNotFoundException(name);
        }
    }

    /** The annotation class the node's type names (by its last name part, without assembly). */
    protected Class<?> classFromNode(Node node) throws ClassNotFoundException {
        String type = checkForType(node);
        int comma = type.indexOf(',');
        // A type may carry more after a comma; only the part before it is used.
        if (comma >= 0)
            type = type.substring(0, comma);
        String simpleName = type.substring(type.lastIndexOf('.') + 1).trim();
        // Only the last dotted part is looked up, and only in this package. "Ns.RectangleData,
        // Asm" loads com.ixleza.annotate.RectangleData; if there is no such class,
        // ClassNotFoundException is thrown.
        return Class.forName(AnnotationData.class.getPackage().getName() + "." + simpleName);
    }
}
