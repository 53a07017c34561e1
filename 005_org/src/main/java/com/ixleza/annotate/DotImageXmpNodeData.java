package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.TypeNameMapper;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * DotImage XMP node data.  This class assists in determining what type of object
 * the Node represents.
 *
 */
public class DotImageXmpNodeData {

    private String assembly = "";

    private String nodeType = "";

    private String nodeName = "";

    public DotImageXmpNodeData(Node node) throws Exception {
	if (node == null) {
	    throw new Exception(strings[19]);
	}

	try {
	    nodeName = node.getNodeName();

	    if (node.getAttributes() != null) {
		Node ass = node.getAttributes().getNamedItem(strings[21]);
		if (ass != null) {
		    assembly = ass.getNodeValue();
		}

		Node nt = node.getAttributes().getNamedItem(strings[20]);
		if (nt != null) {
		    nodeType = nt.getNodeValue();
		}
	    }
	} catch (Exception e) {
	    throw e;
	}
    }

    public String getNodeName() {
	return nodeName;
    }

    public static boolean hasXmpNodeData(Node node) {
	if (node != null && node.getAttributes() != null) {
	    return node.getAttributes().getNamedItem(strings[22]) != null ||
		    node.getAttributes().getNamedItem(strings[23]) != null;

	}

	return false;
    }

    public DotImageXmpNodeData(String assembly, String nodeType) {
	this.assembly = assembly;
	this.nodeType = nodeType;
    }

    /**
     * Get the assembly for the represented node.
     */
    public String getAssembly() {
	return assembly;
    }

    /**
     * Get the NodeType for the represented node.
     */
    public String getNodeType() {
	return nodeType;
    }

    /**
     * Determines the class the node represents.
     * @return The Class the node represents.
     * @throws ClassNotFoundException Incase the object returned by the String does not have an
     *  appropriate java counterpart
     */
    public Class<?> getClassForNode()
	    throws ClassNotFoundException {

	if (nodeName != null) {
	    if (nodeName.contains(strings[12]) ||
		    nodeName.contains(strings[2]) ) {
		return Date.class;
	    }
	    if (nodeName.equalsIgnoreCase(strings[13]) ||
		    nodeName.equalsIgnoreCase(strings[0]) ||
		    nodeName.equalsIgnoreCase(strings[9]) ||
		    nodeName.equalsIgnoreCase(strings[4])) {
		return Point2D.Double.class;
	    }
	    if (nodeName.equalsIgnoreCase(strings[8])) {
		return double.class;
	    }
	    if (nodeName.equalsIgnoreCase(strings[3]) && nodeType.equalsIgnoreCase(strings[17])
		    ) {
		return (new ArrayList<Object>()).getClass();
	    }
	}

	String nodeKey = nodeType;
	try {
	    if (nodeKey == null ||
		    nodeKey.length() == 0) {
		nodeKey = assembly + "" + nodeName;
	    }

	    if (nodeKey.equals(strings[10]) ||
		    nodeKey.equals(strings[18])) {
		return ArrayList.class;
	    }

	    nodeKey = nodeKey.replace(strings[11], strings[15]);
	    nodeKey = nodeKey.replace(strings[1], strings[5]);
	    if (nodeKey.equals(strings[14])) {
		return String.class;
	    }
	    else if (nodeKey.equalsIgnoreCase(strings[16])) {
		return float.class;
	    }
	    else if (nodeKey.equalsIgnoreCase(strings[7])) {
		return int.class;
	    }
	    else if (nodeKey.equalsIgnoreCase(strings[6])) {
		return boolean.class;
	    }
	    else {
		return Class.forName(TypeNameMapper.toJavaClassName(nodeKey));
	    }
	}
	catch (ClassNotFoundException e) {
	    throw e;
	}
    }
    private static final String[] strings;
    static {
        String[] __s = new String[24];
        int __si = 0;
        int __ss = -1;
        String __sk = "\u0013Q\u0017[";
        decode:
        while (true) {
            char[] __ca = __sk.toCharArray();
            int __cai = 0;
            int __cal = __ca.length;
            // each character is XOR-ed with a key chosen by its position
            do {
                switch (__cai % 5) {
                    case 0: __ca[__cai] = ((char)(__ca[__cai] ^ '1')); break;
                    case 1: __ca[__cai] = ((char)(__ca[__cai] ^ '%')); break;
                    case 2: __ca[__cai] = ((char)(__ca[__cai] ^ 'i')); break;
                    case 3: __ca[__cai] = ((char)(__ca[__cai] ^ '^')); break;
                    default: __ca[__cai] = ((char)(__ca[__cai] ^ '\u0003')); break;
                }
            } while (++__cai < __cal);
            __sk = new String(__ca).intern();
            switch (__ss) {
                case -1: __s[__si++] = __sk;__sk = "\r\u0000\u0003";__ss = 0;break;
                case 0: __s[__si++] = __sk;__sk = "pKO\u0000\u0013L";__ss = 1;break;
                case 1: __s[__si++] = __sk;__sk = "\u001e]\r\u0000\u001dY\u001eV";__ss = 2;break;
                case 2: __s[__si++] = __sk;__sk = "";__ss = 3;break;
                case 3: __s[__si++] = __sk;__sk = "'A,";__ss = 4;break;
                case 4: __s[__si++] = __sk;__sk = "_\u0019U\u0017^,Y\b`\u0005";__ss = 5;break;
                case 5: __s[__si++] = __sk;__sk = "P\\Q\u001f\u0012ELW@";__ss = 6;break;
                case 6: __s[__si++] = __sk;__sk = "\u001eAL`G`A\\";__ss = 7;break;
                case 7: __s[__si++] = __sk;__sk = "\u001c\u001eTLZJY\\_";__ss = 8;break;
                case 8: __s[__si++] = __sk;__sk = "-\u0000\u0012IH";__ss = 9;break;
                case 9: __s[__si++] = __sk;__sk = "\u001fX\u0014XB\u0017j";__ss = 10;break;
                case 10: __s[__si++] = __sk;__sk = "\"B\u001bR\u001dU\u001f";__ss = 11;break;
                case 11: __s[__si++] = __sk;__sk = "\u001fX\u0014XB\u0017j\u0018R\u001eYD]\u001e^\u001fS";__ss = 12;break;
                case 12: __s[__si++] = __sk;__sk = "'R\u001eP\u0017";__ss = 13;break;
                case 13: __s[__si++] = __sk;__sk = "6].\f";__ss = 14;break;
                case 14: __s[__si++] = __sk;__sk = "PZj^K";__ss = 15;break;
                case 15: __s[__si++] = __sk;__sk = "8T,";__ss = 16;break;
                case 16: __s[__si++] = __sk;__sk = "!t&";__ss = 17;break;
                case 17: __s[__si++] = __sk;__sk = "\u0016BILH4K";__ss = 18;break;
                case 18: __s[__si++] = __sk;__sk = "=N\u0010\f";__ss = 19;break;
                case 19: __s[__si++] = __sk;__sk = "\u0010Y\u0001SJH\u001e(";__ss = 20;break;
                case 20: __s[__si++] = __sk;__sk = "\u0005E\u0017EM";__ss = 21;break;
                case 21: __s[__si++] = __sk;__sk = "\"\f";__ss = 22;break;
                case 22: __s[__si++] = __sk;break decode;
            }
        }
        strings = __s;
    }
}
