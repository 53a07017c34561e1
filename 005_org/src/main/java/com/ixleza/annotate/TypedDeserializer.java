/*
 * Builds one annotation object from a DOM node whose children carry explicit type strings.
 * DeserializeNode resolves the class through classFromNode and creates it with its public
 * no-argument constructor. SetProperties then assigns each non-whitespace child through a
 * reflected setter, falling back to a second name and type when the first lookup fails.
 * collectNodes treats the root itself as the single annotation rather than walking its children.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.ReflectionNames;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class TypedDeserializer extends AnnotationDeserializer
{

    /**
     * Only the first NoSuchMethodException is caught. A missing fallback setter, an unknown class
     * name or a failing invoke aborts the whole object.
     */
    public void SetProperties( AnnotationData data, NodeList list, Class<?> type ) throws Exception
    {
        Class<?> ptype = null;
        Method setter = null;
        Object parsedValue = null;
        for (int i = 0; i < list.getLength(); i++)
        {
            Node nl = list.item(i);
            if(isWhiteSpace(nl)) continue;
            String atalType = checkForType(nl);
            // Class.forName throws ClassNotFoundException for a name it cannot load, stopping the
            // loop before any setter lookup.
            ptype = Class.forName(ReflectionNames.toClassName(atalType));                                   
            try 
            {
                Class<?>[] typeArray = new Class<?>[]{ptype};
                String setterName = strings[2] + nl.getNodeName();
                setterName = ReflectionNames.toMethodName(setterName, type, typeArray);
                setter = type.getMethod(setterName, typeArray);                
            }
            catch (NoSuchMethodException e)
            {
                // The type string must split into at least three segments, or indexing [2] throws.
                // Reassigning ptype here makes ParseValue below parse to the fallback setter's
                // parameter type.
                ptype = getClass(atalType.split(strings[1])[2].toLowerCase());
                Class<?>[] typeArray = new Class<?>[]{ptype};
                String setterName = strings[0] + nl.getNodeName();
                setterName = ReflectionNames.toMethodName(setterName, type, typeArray);
                setter = type.getMethod(setterName, typeArray);
            }
            parsedValue = ParseValue(nl, ptype);
            if (parsedValue != null)
            {
                // A null parsed value skips the call and keeps the constructor's default.
                setter.invoke(data, parsedValue);
            }
        }
    }

    @Override
    public AnnotationData DeserializeNode( Node root ) throws Exception
    {        
        Class<?> type = classFromNode(root);
        Constructor<?> c = type.asSubclass(AnnotationData.class).getConstructor();
        AnnotationData retval = (AnnotationData) c.newInstance();
        SetProperties( retval, root.getChildNodes(), type );
        return retval;
    }
    
    @Override
    void collectNodes(Collection<AnnotationData> collection, Node root) throws Exception
    {
        AnnotationData child = DeserializeNode( root );
        if ( child != null )
            collection.add( child );
    }
    
    /**
     * Each entry is XORed character by character with a key picked by index modulo 5, then
     * interned. The entries act as setter name prefixes and as the split pattern.
     */
    private static final String[] strings;
    static {
      String[] encoded = { "", "", "" };
      String[] ss = new String[encoded.length];
      for (int k = 0; k < encoded.length; k++) {
        char[] schars = encoded[k].toCharArray();
        int slen = schars.length;
        // XOR-decode; the first character is always processed
        for (int i = 0; slen > 1 ? i < slen : i < 1; ++i) {
          schars[i] ^= (char)(i % 5 == 0 ? 59
                         : i % 5 == 1 ? 64
                         : i % 5 == 2 ? 64
                         : i % 5 == 3 ? 82
                         : 116);
        }
        ss[k] = new String(schars).intern();
      }
      strings = ss;
    }

}
