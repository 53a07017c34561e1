/*
 * Builds one AnnotationData from a single XML node by creating the class the node names and
 * assigning each child element through a reflectively found setter. When no setter takes the
 * child's declared type, SetProperties retries with a class derived from part of the type name.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.NameResolver;

import java.lang.reflect.Method;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Deserializes a single annotation node by setting its properties through
 * reflection.
 */
class PropertyDeserializer extends AnnotationDeserializer {

  private static final String[] strings = { "", "", "" };

  public void SetProperties(AnnotationData annot, NodeList list, Class<?> cls)
      throws Exception {

    for (int ix = 0; ix < list.getLength(); ix++) {
      Node node = list.item(ix);
      if (isWhiteSpace(node))
        continue;

      String typeName = checkForType(node);
      // The class is loaded without being initialized, only to choose the setter's parameter type.
      Class<?> valueCls = Class.forName(NameResolver.resolveClassName(typeName), false,
          PropertyDeserializer.class.getClassLoader());

      Method method = null;
      try {
        Class<?>[] params = new Class<?>[] { valueCls };
        method = cls.getMethod(NameResolver.resolveMethodName(strings[2] + node.getNodeName(), cls, params),
            params);
      } catch (NoSuchMethodException ex) {
        // The lower-cased third segment of the split type name is mapped by getClass to another
        // parameter type; if this second lookup fails, NoSuchMethodException propagates and aborts
        // the whole annotation.
        String[] dataType = typeName.split(strings[0]);
        valueCls = getClass(dataType[2].toLowerCase());
        Class<?>[] params = new Class<?>[] { valueCls };
        method = cls.getMethod(NameResolver.resolveMethodName(strings[1] + node.getNodeName(), cls, params),
            params);
      }
      Object value = ParseValue(node, valueCls);
      if (value == null)
        continue;
      method.invoke(annot, new Object[] { value });
    }
  }

  @Override
  public AnnotationData DeserializeNode(Node node) throws Exception {

    Class<?> cls = classFromNode(node);

    AnnotationData annot = cls.asSubclass(AnnotationData.class).getConstructor().newInstance();
    SetProperties(annot, node.getChildNodes(), cls);
    return annot;
  }

  @Override
  void DeserializeInto(Collection<AnnotationData> list, Node node)
      throws Exception {
    // The given node itself is one annotation, not a container of several.
    AnnotationData as = DeserializeNode(node);
    if (as != null)
      list.add(as);
  }
}
