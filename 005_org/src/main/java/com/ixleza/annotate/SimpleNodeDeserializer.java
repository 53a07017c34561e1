/*
 * Builds one annotation object from a single XML node by reflection. DeserializeNode creates an
 * instance of the class that classFromNode reports, and SetProperties applies each non-whitespace
 * child as a property through a public setter. deserializeInto treats the given node itself, not
 * its children, as the annotation. Any class lookup, setter lookup, parse or invocation failure
 * propagates to the caller.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.ReflectionNames;

import java.lang.reflect.Method;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class SimpleNodeDeserializer extends AbstractNodeDeserializer {
    // Setter prefixes and type separator, kept encoded
    private static final String[] STRINGS = {
            decode(""), decode(""), decode("")
    };

    /**
     * XORs each character with a mask chosen by its index modulo 5, so index 3 uses 52, and
     * returns the interned string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 52;
                    break;
                default:
                    mask = 77;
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
        AnnotationData annotationData = DeserializeNode(n);
        if (annotationData != null) dest.add(annotationData);
    }

    @Override
    public AnnotationData DeserializeNode(Node n) throws Exception {
        Class<? extends AnnotationData> returnType = classFromNode(n).asSubclass(AnnotationData.class);
        AnnotationData res = (AnnotationData) returnType.getConstructor().newInstance();
        NodeList children = n.getChildNodes();
        SetProperties(res, children, returnType);
        return res;
    }

    public void SetProperties(AnnotationData annotation, NodeList children, Class<?> returnType)  throws Exception {

        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (super.isWhiteSpace(n)) continue;

            String type = checkForType(n);
            // The type string from checkForType is mapped to a class name and loaded without
            // running its static initializers; an unknown name throws ClassNotFoundException out
            // of this method.
            Class<?> dataType = Class.forName(ReflectionNames.toClassName(type), false, SimpleNodeDeserializer.class.getClassLoader());
            Method setter = null;

            try {
                Class<?>[] parameterTypes = {dataType};
                setter = returnType.getMethod(ReflectionNames.toMethodName(STRINGS[2] + n.getNodeName(), returnType, parameterTypes), parameterTypes);
            } catch (NoSuchMethodException e) {
                // When no setter takes the loaded class, the type is re-derived from the third
                // segment of the type string split on STRINGS[1], lowercased and resolved by
                // getClass. The setter is then looked up again under the STRINGS[0] prefix, and a
                // second NoSuchMethodException is not caught here.
                dataType = getClass(type.split(STRINGS[1])[2].toLowerCase());
                Class<?>[] parameterTypes = {dataType};
                setter = returnType.getMethod(ReflectionNames.toMethodName(STRINGS[0] + n.getNodeName(), returnType, parameterTypes), parameterTypes);
            }

            Object propertyValue = ParseValue(n, dataType);
            // A null parsed value leaves the property unset.
            if (propertyValue != null) setter.invoke(annotation, propertyValue);
        }
    }

}
