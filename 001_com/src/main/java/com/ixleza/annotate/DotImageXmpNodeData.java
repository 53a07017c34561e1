/*
 * Maps an XML node to a Java class. A constructor captures the node's name and two of its
 * attributes, an assembly and a type name, once. getClassForNode then turns them into a class
 * through a fixed series of name checks that ends in Class.forName. hasXmpNodeData tests a node
 * for either of two marker attributes. Every attribute name, node name and type name compared here
 * comes from the static strings table, which is filled once when the class loads.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.TypeNameConverter;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Node;

public class DotImageXmpNodeData
{
	/**
	 * These stay empty unless the node carries the matching attribute or the two-string
	 * constructor sets them. getClassForNode treats an empty type as the signal to build the
	 * lookup name from assembly and node name.
	 */
	private String assembly = "";
	private String nodeType = "";
	private String nodeName = "";

	/**
	 * Creates an XmpNode Type object from a node
	 * 
	 * @param xmlNodeToGetTypeFrom
	 *            Gets the type for the node being serialized.
	 */
	public DotImageXmpNodeData(Node xmlNodeToGetTypeFrom) throws Exception
	{
		// A null node is rejected up front with a message from the table, rather than failing
		// later on getNodeName.
		if (xmlNodeToGetTypeFrom == null)
			throw new Exception(strings[1]);
		try
		{
			nodeName = xmlNodeToGetTypeFrom.getNodeName();

			// A node without an attribute map keeps only its name, and its assembly and type stay
			// empty.
			if (xmlNodeToGetTypeFrom.getAttributes() == null)
				return;

			// The assembly comes from the attribute named by table entry 2 and the type from entry
			// 0. A missing attribute leaves that field at its empty default.
			Node assemblyAttr = xmlNodeToGetTypeFrom.getAttributes().getNamedItem(strings[2]);
			if (assemblyAttr != null)
			{
				assembly = assemblyAttr.getNodeValue();
			}
			Node nodeTypeAttr = xmlNodeToGetTypeFrom.getAttributes().getNamedItem(strings[0]);
			if (nodeTypeAttr != null)
			{
				nodeType = nodeTypeAttr.getNodeValue();
			}
		}
		catch (Exception ex)
		{
		    throw ex;
		}
	}

	public String getNodeName()
	{
		return nodeName;
	}

	/**
	 * Returns true when the node has either attribute named by table entries 22 or 23. A null
	 * node, or one with no attribute map, gives false.
	 */
	public static boolean hasXmpNodeData(Node nodeToCheck)
	{
		if ((nodeToCheck == null) || (nodeToCheck.getAttributes() == null))
			return false;

		if ((nodeToCheck.getAttributes().getNamedItem(strings[22]) != null))
			return true;
		if ((nodeToCheck.getAttributes().getNamedItem(strings[23]) != null))
			return true;

		return false;
	}

	/**
	 * Creates an XmpNode Type object from a node
	 * 
	 * @param nodeAssembly
	 *            Assembly Name
	 * @param nodeClassName
	 *            Type Name within that class
	 */
	public DotImageXmpNodeData(String nodeAssembly, String nodeClassName)
	{
		// nodeName is not set here and keeps its empty default, which getClassForNode still tests
		// in its name-based checks before it looks at the type.
		assembly = nodeAssembly;
		nodeType = nodeClassName;
	}

	/**
	 * Gets the Node Assembly Name
	 */
	public String getAssembly()
	{
		return assembly;
	}

	/**
	 * Gets the Node Class Name
	 */
	public String getNodeType()
	{
		return nodeType;
	}

	/**
	 * Returns a Type object that represents the type for the node
	 */
	public Class<?> getClassForNode() throws java.lang.ClassNotFoundException
	{
		// Name checks come first and win over the type. A name containing either of two substrings
		// maps to Date, a few exact names (case ignored) map to Point2D.Double or primitive
		// double, and one name maps to ArrayList only when the type also matches entry 7.
		if (nodeName != null)
		{
			if (nodeName.contains(strings[9]) || nodeName.contains(strings[12]))
			{
				return Date.class;
			}

			if (nodeName.equalsIgnoreCase(strings[4]) || nodeName.equalsIgnoreCase(strings[8])
					|| nodeName.equalsIgnoreCase(strings[19]) || nodeName.equalsIgnoreCase(strings[5]))
				return Point2D.Double.class;
			else if (nodeName.equalsIgnoreCase(strings[15]))
				return Double.TYPE;
			else if (nodeName.equalsIgnoreCase(strings[20]) && nodeType.equalsIgnoreCase(strings[7]))
			{
				// Every ArrayList has the raw class ArrayList.class, so this returns the list
				// class itself, not a parameterized type.
				ArrayList<Object> nameList = new ArrayList<Object>();
				return nameList.getClass();
			}
		}

		// With no type recorded, assembly and node name are joined with no separator: assembly "A"
		// and name "B" give the lookup name "AB".
		String nodeFullName = (nodeType == null) || (nodeType.length() == 0) ? assembly + "" + nodeName : nodeType;

		// These two exact full names map to ArrayList before any rewriting of the name.
		if (nodeFullName.equals(strings[10]) || nodeFullName.equals(strings[21]))
		{
			ArrayList<Object> nameList = new ArrayList<Object>();
			return nameList.getClass();
		}
		// Both replacements are case-sensitive and replace every occurrence. The second works on
		// the output of the first, so swapping them can change the final name.
		nodeFullName = nodeFullName.replace(strings[11], strings[17]);
		nodeFullName = nodeFullName.replace(strings[16], strings[14]);

		// Only the String match is case-sensitive; the float, int and boolean matches ignore case
		// and return primitive classes.
		if (nodeFullName.equals(strings[3]))
			return String.class;
		else if (nodeFullName.equalsIgnoreCase(strings[18]))
			return Float.TYPE;
		else if (nodeFullName.equalsIgnoreCase(strings[6]))
			return Integer.TYPE;
		else if (nodeFullName.equalsIgnoreCase(strings[13]))
			return Boolean.TYPE;

		// Any name not matched above is converted to a Java class name and loaded by reflection,
		// which throws ClassNotFoundException when no such class exists.
		return Class.forName(TypeNameConverter.toClassName(nodeFullName));

	}

	/**
	 * Holds the 24 lookup strings that the methods above use by fixed index, so reordering the
	 * table changes which names each check matches.
	 */
	private static final String[] strings;
	static
	{
		// The loop fills entries in order 0 through 23. The first pass runs with state -1 and
		// takes the default branch, which stores entry 0 and moves to state 0. Each state n then
		// stores entry n+1, and state 22 stores entry 23 and leaves the loop.
		String[] decoded = new String[24];
		int index = 0;
		String encoded = "";
		int state = -1;
		char[] c;
		int l;
		int x;
		l1:
		for (;;)
		{
			// The state is saved before decoding because the switch below uses it to decide where
			// the decoded value goes and which state comes next.
			int currentState = state;
			c = encoded.toCharArray();
			l = c.length;
			x = 0;
			// Each character is XORed with a five-value rolling key
			do
			{
				switch ((x % 5))
				{
				case 0: c[x] ^= 61; break;
				case 1: c[x] ^= 60; break;
				case 2: c[x] ^= 61; break;
				case 3: c[x] ^= 98; break;
				default: c[x] ^= 42; break;
				}
				x += 1;
			}
			while (x < l);
			// Interning makes each decoded value share storage with any equal string constant.
			String value = (new String(c)).intern();
			switch (currentState)
			{
			case 0: { decoded[index] = value; index = 2; encoded = ""; state = 1; continue; }
			case 1: { decoded[index] = value; index = 3; encoded = ""; state = 2; continue; }
			case 2: { decoded[index] = value; index = 4; encoded = ""; state = 3; continue; }
			case 3: { decoded[index] = value; index = 5; encoded = ""; state = 4; continue; }
			case 4: { decoded[index] = value; index = 6; encoded = ""; state = 5; continue; }
			case 5: { decoded[index] = value; index = 7; encoded = ""; state = 6; continue; }
			case 6: { decoded[index] = value; index = 8; encoded = ""; state = 7; continue; }
			case 7: { decoded[index] = value; index = 9; encoded = ""; state = 8; continue; }
			case 8: { decoded[index] = value; index = 10; encoded = ""; state = 9; continue; }
			case 9: { decoded[index] = value; index = 11; encoded = ""; state = 10; continue; }
			case 10: { decoded[index] = value; index = 12; encoded = ""; state = 11; continue; }
			case 11: { decoded[index] = value; index = 13; encoded = ""; state = 12; continue; }
			case 12: { decoded[index] = value; index = 14; encoded = ""; state = 13; continue; }
			case 13: { decoded[index] = value; index = 15; encoded = ""; state = 14; continue; }
			case 14: { decoded[index] = value; index = 16; encoded = ""; state = 15; continue; }
			case 15: { decoded[index] = value; index = 17; encoded = ""; state = 16; continue; }
			case 16: { decoded[index] = value; index = 18; encoded = ""; state = 17; continue; }
			case 17: { decoded[index] = value; index = 19; encoded = ""; state = 18; continue; }
			case 18: { decoded[index] = value; index = 20; encoded = ""; state = 19; continue; }
			case 19: { decoded[index] = value; index = 21; encoded = ""; state = 20; continue; }
			case 20: { decoded[index] = value; index = 22; encoded = ""; state = 21; continue; }
			case 21: { decoded[index] = value; index = 23; encoded = ""; state = 22; continue; }
			case 22: { decoded[index] = value; break l1; }
			default: { decoded[index] = value; index = 1; encoded = ""; state = 0; continue; }
			}
		}
		strings = decoded;
	}

}
