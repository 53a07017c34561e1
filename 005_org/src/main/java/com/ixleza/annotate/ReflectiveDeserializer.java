/*
 * Reads annotation objects out of a DOM tree by reflection. collectNodes walks the root's
 * non-whitespace children. DeserializeNode creates each child's class through its public
 * no-argument constructor, and PopulateLayer fills it by matching every grandchild element to a
 * one-argument setter found by findSetter, with values parsed by the inherited ParseValue. One
 * child name sets width and height from a point instead of using a setter. The ParseArrayList
 * override either reads a points list from text or collects each parsed child, with names and
 * prefixes taken from the strings table built once in the static initializer.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.ReflectionNames;

import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ReflectiveDeserializer extends AnnotationDeserializer {

	@Override
	void collectNodes(Collection<AnnotationData> collection, Node root) throws Exception
	{
		NodeList nl = root.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node child = nl.item(i);
			// Whitespace nodes never reach DeserializeNode, and a null result is dropped rather
			// than added to the collection.
			if(isWhiteSpace(child)) continue;
			AnnotationData ad = DeserializeNode(child);
            if (ad != null)
            {
                collection.add(ad);
            }
		}
	}

	@Override
	public AnnotationData DeserializeNode(Node root) throws Exception
	{
		DotImageXmpNodeData nd = new DotImageXmpNodeData(root);
		Class<?> type =  nd.getClassForNode();		
		// asSubclass throws ClassCastException when the node's class is not an AnnotationData, and
		// getConstructor needs a public no-argument constructor; neither is caught here, so either
		// failure ends the whole walk in collectNodes.
		Constructor<?> ar0Constructor = type.asSubclass(AnnotationData.class).getConstructor();
		AnnotationData retval = (AnnotationData) ar0Constructor.newInstance();
		PopulateLayer(retval, root.getChildNodes(), type);
		
		return retval;
	}	
	
	/**
	 * Searches clazz under one name prefix, then AnnotationData itself under another, each time
	 * passing the name through ReflectionNames.toMethodName first. It returns null when neither
	 * lookup finds a method.
	 */
	private Method findSetter(Class<?> clazz, String name, Class<?> type)
	{
		Method setter = null;
		try
		{
			Class<?>[] typeArray = new Class<?>[]{type};
			String setterName = strings[1] + name;
			setterName = ReflectionNames.toMethodName(setterName, clazz, typeArray);
			// getMethod matches the parameter type exactly, so a setter declared with a different
			// parameter type is not found.
			setter = clazz.getMethod(setterName, typeArray);
		}
		catch (NoSuchMethodException e)
		{
			try
			{
				Class<?>[] typeArray = new Class<?>[]{type};
				String setterName = strings[2] + name;
				setterName = ReflectionNames.toMethodName(setterName, AnnotationData.class, typeArray);
				setter = AnnotationData.class.getMethod( setterName, typeArray );
			}
			catch (NoSuchMethodException ex)
			{
				//Means there is no property on this class for this name.
			}
		}		
		return setter;
	}
	
	public void PopulateLayer(AnnotationData data, NodeList children, Class<?> type) throws Exception
	{	
		DotImageXmpNodeData nd = null;
		Class<?> ptype = null;
		String nodeName = null;
		Method setter = null;
		Object parsedValue = null;
		for (int i = 0; i < children.getLength(); i++)
		{
			// Each child is handled in isolation: any exception, whether from parsing, a failed
			// cast or the invoked setter, leaves that property unset and the loop moves on to the
			// next child.
			try {
				Node node = children.item(i);
				if(isWhiteSpace(node)) continue;
				nd = new DotImageXmpNodeData(node);
				ptype = nd.getClassForNode();
				nodeName = nd.getNodeName();
				if(strings[4].equals(nodeName))
				{			
					// The parsed value must be a Point2D.Double, with x becoming width and y
					// becoming height; any other type fails the cast and is swallowed below.
					Point2D.Double size = (Point2D.Double) ParseValue(node, ptype);
					data.setWidth(size.x);
					data.setHeight(size.y);
				}
				else
				{
					setter = findSetter(type, nodeName, ptype);
					if (setter != null)
					{						
						parsedValue = ParseValue(node, ptype );
						// A null parsed value leaves the property at whatever the constructor set.
						if (parsedValue != null)
						{
							setter.invoke(data, parsedValue);
						}
					}
				}
			}
			catch (ClassNotFoundException e) {
				//do nothing continue with the loop
			}
			catch (java.lang.Exception e) {
				//do nothing continue with the loop
			}
		} 
	}
	
	/**
	 * Each entry is XORed character by character with a key chosen by index modulo 5, then
	 * interned; the entries serve as setter prefixes and as node names compared against the DOM.
	 */
	private static final String[] strings;
	static {
	  String[] encoded = { "", "", "", "", "", "" };
	  String[] ss = new String[encoded.length];
	  for (int k = 0; k < encoded.length; k++) {
	    char[] schars = encoded[k].toCharArray();
	    int slen = schars.length;
	    // XOR-decode; the first character is always processed
	    for (int i = 0; slen > 1 ? i < slen : i < 1; ++i) {
	      schars[i] ^= (char)(i % 5 == 0 ? 65
	                     : i % 5 == 1 ? 48
	                     : i % 5 == 2 ? 84
	                     : i % 5 == 3 ? 107
	                     : 95);
	    }
	    ss[k] = new String(schars).intern();
	  }
	  strings = ss;
	}
	
	@Override
	protected ArrayList<?> ParseArrayList(Node root) throws ClassNotFoundException, Exception {
			// Only a node with this exact name takes the points path; every other node yields one
			// ParseValue result per non-whitespace child, typed by that child's own class.
			if(strings[0].equals(root.getNodeName()))
				return parsePointsNode(root);

			ArrayList<Object> retval = new ArrayList<Object>();
			NodeList children = root.getChildNodes();
			DotImageXmpNodeData nd = null;
			Class<?> ptype = null;
			for (int i = 0; i < children.getLength(); i++)
			{
				Node nl = children.item(i);
				if(isWhiteSpace(nl)) continue;
				nd = new DotImageXmpNodeData(nl);
				ptype = nd.getClassForNode();	
				retval.add(ParseValue(nl, ptype) );
			}
			return retval;
	}
	
	private ArrayList<?> parsePointsNode(Node pointsNode) throws ClassNotFoundException, Exception
	{
		NodeList nodes = pointsNode.getChildNodes();
		for (int ii = 0; ii < nodes.getLength(); ++ii)
		{
			Node possibleData = nodes.item(ii);
			if(isWhiteSpace(possibleData)) continue;
			if(strings[3].equals(possibleData.getNodeName()))
			{
				String pointsData = getTextContentWithNoWhiteSpace(possibleData);
				//have points data
				return parsePoints(pointsData);
			}
		}
		// A points node without the expected data child yields null, which PopulateLayer treats as
		// no value.
		return null;
	}
	
	private ArrayList<Point2D.Double> parsePoints(String data)
	{
		String[] pointData = data.split(strings[5]);
		ArrayList<Point2D.Double> retval = new ArrayList<Point2D.Double>();
		Point2D.Double point = null;
		// Tokens are consumed in pairs, so tokens t0 t1 t2 t3 become points (t0,t1) and (t2,t3).
		// An odd token count makes the last index overrun, and a non-numeric token throws
		// NumberFormatException.
		for (int ii = 0; ii < pointData.length; ii += 2)
		{
			point = new Point2D.Double();
			point.setLocation(Double.parseDouble(pointData[ii]), Double.parseDouble(pointData[ii + 1]));
			retval.add(point);
		}
		return retval;
	}
}
