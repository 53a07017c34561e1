/*
 * Builds one AnnotationData from a node. DeserializeNode resolves the class with classFromNode,
 * instantiates it, and calls SetProperties, which sets each non-whitespace child by reflection.
 * For each child, the type name from checkForType is resolved to a class and a setter named from
 * strings[0] is looked up. If that setter is missing, a type taken from the third segment of the
 * type name (split by strings[1]) and a setter named from strings[2] are tried. Lookup and parse
 * failures propagate and abort the whole annotation. collectNodes treats the given node itself as
 * that single annotation.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.NameResolver;

import java.lang.reflect.Method;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// deserializer for Jolt Image annotation data
class JoltImageDeserializer extends AnnotationDeserializer {

	/**
	 * Holds three entries, built in order by the static initializer. It uses the same XOR scheme
	 * as the other deserializers, with masks 54, 125, 52, 116 and 29.
	 */
	private static final String[] strings;

	static {
		String[] strs = new String[3];
		String[] target = strs;
		int index = 0;
		String str = "";
		int next = -1;

		outer: while (true) {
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
						char l = buffer[k];
						int mask;
						switch (j % 5) {
						case 0:
							mask = 54;
							break;
						case 1:
							mask = 125;
							break;
						case 2:
							mask = 52;
							break;
						case 3:
							mask = 116;
							break;
						default:
							mask = 29;
							break;
						}

						buffer[k] = (char) (l ^ mask);
						j++;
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
					String str1 = new String(chars1).intern();
					switch (state) {
					case 0:
						target[index] = str1;
						target = strs;
						index = 2;
						str = "";
						next = 1;
						continue outer;
					case 1:
						target[index] = str1;
						strings = strs;
						break outer;
					default:
						target[index] = str1;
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

	JoltImageDeserializer() {
	}

	public void SetProperties(AnnotationData annoData, NodeList nodeList, Class<?> cls) throws Exception	{
		for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {
			Node node = nodeList.item(nodeIndex);
			if (isWhiteSpace(node)) {
				continue;
			}

			Class<?> subVarType;
			String manType = checkForType(node);
			// An unknown class name throws ClassNotFoundException here, and nothing in this method
			// catches it.
			subVarType = Class.forName(NameResolver.toClassName(manType));

			Method setter = null;
			try {
				String stringValue = strings[0] + node.getNodeName();
				Class<?>[] valTypeParams0 = new Class[] { subVarType };
				setter = cls.getMethod(NameResolver.toMethodName(stringValue, cls, valTypeParams0),
						valTypeParams0);
			} catch (NoSuchMethodException nsme) {
				// The type name must split into at least three segments, or
				// ArrayIndexOutOfBoundsException is thrown. The third segment is lowercased before
				// it is resolved.
				String colorType = manType.split(strings[1])[2].toLowerCase();
				Class<?> colorTypeClass = getClass(colorType);
				subVarType = colorTypeClass;
				String stringValue = strings[2] + node.getNodeName();
				Class<?>[] valTypeParams = new Class[] { colorTypeClass };
				// If this second lookup also fails, its NoSuchMethodException leaves SetProperties
				// and aborts the whole annotation.
				setter = cls.getMethod(NameResolver.toMethodName(stringValue, cls, valTypeParams),
						valTypeParams);
			}

			// The value is parsed with whichever type matched the setter that was found, so the
			// fallback path parses as the derived type.
			Object obj = ParseValue(node, subVarType);
			if(obj != null) {
				setter.invoke(annoData, obj);
			}
		}
	}

	@Override
	public AnnotationData DeserializeNode(Node node) throws Exception {
		Class<?> nodeClass = classFromNode(node).asSubclass(AnnotationData.class);
		AnnotationData annoData = (AnnotationData) nodeClass.getConstructor().newInstance();
		SetProperties(annoData, node.getChildNodes(), nodeClass);
		return annoData;
	}

	@Override
	void collectNodes(Collection<AnnotationData> collect, Node node)
	throws Exception {
		AnnotationData data = this.DeserializeNode(node);
		if (data != null) {
			collect.add(data);
		}
	}

}
