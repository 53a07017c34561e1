/*
 * Reads an XMP DOM node's name and two of its attributes, and maps them to the Java class a node
 * value should be turned into. The first constructor fills the three fields from a Node. The
 * second sets only assembly and type, so the name keeps its empty default. getClassForNode first
 * tries rules keyed on the node name. It then falls back to the type, or to assembly plus name,
 * rewrites that key and ends at Class.forName. All attribute names and match keys come from the
 * static string table, which is filled once when the class is initialized.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.NameResolver;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Node;

/// <summary>
/// Contains information about an XMP node.
/// </summary>
public class DotImageXmpNodeData
{
    private String assembly = "";
    private String nodeType = "";
    private String nodeName = "";

    public DotImageXmpNodeData(Node node)
        throws Exception
    {

        // A null node is rejected before any field is touched, so no half-built instance is made.
        if (node == null)
            throw new Exception(strings[19]);

        try
        {
            nodeName = node.getNodeName();
            // When the node has no attributes, the constructor returns early and assembly and type
            // stay empty strings; only the name is set.
            if (node.getAttributes() != null);

            else return;
        }
        catch (Exception e)
        {
            // Each catch block rethrows the same exception, so failures reach the caller
            // unchanged.
            throw e;
        }

        Node assemblyNode = node.getAttributes().getNamedItem(strings[20]);

        try
        {
            if (assemblyNode != null)
            {
                assembly = assemblyNode.getNodeValue();

            }
        }
        catch (Exception e)
        {
            throw e;
        }

        Node nodeType = node.getAttributes().getNamedItem(strings[21]);

        try
        {
            if (nodeType != null)
            {
                this.nodeType = nodeType.getNodeValue();
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public String getNodeName()
    {
        return nodeName;
    }

    /**
     * Returns true if either of two attribute names is present; a null node or a node with no
     * attribute map gives false.
     */
    public static boolean hasXmpNodeData(Node node)
    {
        if (node == null || node.getAttributes() == null)
            return false;
        
        if (node.getAttributes().getNamedItem(strings[23]) != null) {
            return true;
        }

        if (node.getAttributes().getNamedItem(strings[22]) != null) {
            return true;
        }

        return false;
    }

    public DotImageXmpNodeData(String assembly, String nodeType)
    {
        this.assembly = assembly;
        this.nodeType = nodeType;
    }

    public String getAssembly() { return assembly; }

    public String getNodeType() { return nodeType; }

    /**
     * Name rules come first and return at the first match, so a name match wins over whatever the
     * type or assembly say.
     */
    public Class<?> getClassForNode()
        throws ClassNotFoundException
    {
        if (nodeName != null) {
            if (nodeName.contains(strings[6])) {
                return Date.class;
            }

            if (nodeName.contains(strings[2])) {
                return Date.class;
            }

            if (nodeName.equalsIgnoreCase(strings[17])) {
                return Point2D.Double.class;
            }

            if (nodeName.equalsIgnoreCase(strings[7])) {
                return Point2D.Double.class;
            }

            if (nodeName.equalsIgnoreCase(strings[0])) {
                return Point2D.Double.class;
            }

            if (nodeName.equalsIgnoreCase(strings[11])) {
                return Point2D.Double.class;
            }

            if (nodeName.equalsIgnoreCase(strings[14])) {
                return double.class;
            }

            // Generics are erased at runtime, so this returns the plain ArrayList class; the
            // NameResolver type argument is not kept.
            if (nodeName.equalsIgnoreCase(strings[4]) && nodeType.equalsIgnoreCase(strings[5])) {
                @SuppressWarnings("unchecked")
				ArrayList<NameResolver> converters = new ArrayList();
                return converters.getClass();
            }
        }

        // A non-empty node type takes priority; only an empty type falls back to assembly joined
        // with the node name.
        String classForSearch = nodeType;
        if (classForSearch == null || classForSearch.length() == 0) {
            classForSearch = assembly + "" + nodeName;
        }

        // This list check runs on the key before the two replacements below, so it matches the
        // unrewritten text.
        if (classForSearch.equals(strings[15]) || classForSearch.equals(strings[8])) {
            return ArrayList.class;
        }

        classForSearch = classForSearch.replace(strings[18], strings[13]);
        classForSearch = classForSearch.replace(strings[9], strings[10]);

        if (classForSearch.equals(strings[1])) {
            return String.class;
        }

        if (classForSearch.equalsIgnoreCase(strings[16])) {
            return float.class;
        }

        if (classForSearch.equalsIgnoreCase(strings[12])) {
            return int.class;
        }

        if (classForSearch.equalsIgnoreCase(strings[3])) {
            return boolean.class;
        }

        // Any key not matched above is turned into a class name by NameResolver and loaded; a
        // missing class raises ClassNotFoundException to the caller.
        return Class.forName(NameResolver.toClassName(classForSearch));
    }
    private static final String[] strings;
    static
    {
        // Holds 24 entries; the loop fills index 0 through 23 and stops once index reaches 23.
        String[] decoded = new String[24];
        int index = -1;
        String encoded = "";
        while (true)
        {
            ++index;
            final char[] charArray = encoded.toCharArray();
            final int length = charArray.length;
            // XOR every character with a repeating five-value key
            int position = 0;
            do
            {
                int key;
                // The key depends only on the character's position mod 5; for example, position 7
                // gives 7 % 5 = 2 and uses 85.
                switch (position % 5)
                {
                    case 0:
                        key = 55;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 99;
                        break;
                    default:
                        key = 97;
                        break;
                }
                charArray[position] = (char)(charArray[position] ^ key);
                position++;
            }
            while (position < length);
            // Interning makes each entry the shared pooled instance of that text.
            decoded[index] = new String(charArray).intern();
            if (index == 23)
            {
                break;
            }
            encoded = "";
        }
        strings = decoded;
    }
}
