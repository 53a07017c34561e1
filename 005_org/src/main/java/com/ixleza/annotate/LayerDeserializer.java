/*
 * Turns an XML annotation layer into AnnotationData objects. DeserializeInto walks the parent's
 * children, DeserializeNode creates each one's class through its public no-argument constructor,
 * and PopulateLayer applies each property child through a setter found by reflection. Width and
 * height arrive together as one point value, and point lists are parsed from a delimited text
 * child. Property children whose class, setter or value cannot be resolved are skipped instead of
 * failing the annotation.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.NameResolver;

import java.awt.geom.Point2D;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class LayerDeserializer extends AnnotationDeserializer {

  private static final String[] strings = { "", "", "", "", "", "" };

  @Override
  void DeserializeInto(Collection<AnnotationData> dest, Node parent)
      throws Exception {
    NodeList list = parent.getChildNodes();

    // Whitespace text nodes are skipped, so each remaining child yields at most one annotation,
    // and a null result is dropped.
    for (int ix = 0; ix < list.getLength(); ++ix) {
      Node node = list.item(ix);
      if (isWhiteSpace(node))
        continue;

      AnnotationData data = DeserializeNode(node);
      if (data != null)
        dest.add(data);
    }
  }

  ///<summary>Deserializes an annotation layer node</summary>
  @Override
  public AnnotationData DeserializeNode(Node node) throws Exception {

    DotImageXmpNodeData nodeData = new DotImageXmpNodeData(node);

    Class<?> cls = nodeData.getClassForNode();

    // asSubclass throws ClassCastException if the node names a class outside AnnotationData.
    AnnotationData data = cls.asSubclass(AnnotationData.class).getConstructor().newInstance();
    PopulateLayer(data, node.getChildNodes(), cls);
    return data;
  }

  // looks the setter up on the given class first, then on AnnotationData
  private Method findSetter(Class<?> cls, String property, Class<?> valueCls) {
    Class<?> baseCls = AnnotationData.class;
    Method method = null;
    try {
      Class<?>[] params = new Class<?>[]{valueCls};
      // Returns null when neither class has a matching public one-argument method, and
      // PopulateLayer then ignores the property.
      method = cls.getMethod(NameResolver.resolveMethodName(strings[4] + property, cls, params),
          params);
    } catch (NoSuchMethodException ex) {
      try {
        Class<?>[] params = new Class<?>[]{valueCls};
        method = baseCls.getMethod(NameResolver.resolveMethodName(strings[5] + property, baseCls, params),
            params);
      } catch (NoSuchMethodException ex2) {
        // this is okay, just means there is no appropriate match.
      }
    }
    return method;
  }

  ///<summary>
  /// Deserializes the child nodes of an Annotation layer
  ///</summary>
  public void PopulateLayer(AnnotationData data, NodeList list, Class<?> cls) throws Exception {
    Object value = null;

    for (int ix = 0; ix < list.getLength(); ++ix) {

      // Any failure in one property, including a cast or invoke error, is swallowed so the
      // remaining properties are still applied.
      try {
        Node node = list.item(ix);
        if (isWhiteSpace(node))
          continue;

        DotImageXmpNodeData nodeData = new DotImageXmpNodeData(node);
        Class<?> valueCls = nodeData.getClassForNode();
        String name = nodeData.getNodeName();

        // The point's x goes to width and y to height, so a value of (120, 40) gives width 120 and
        // height 40.
        if (strings[3].equals(name)) { // a point value that sets width and height
          Point2D.Double size = (Point2D.Double) ParseValue(node, valueCls);
          data.setWidth(size.x);
          data.setHeight(size.y);
          continue;
        }

        Method method = findSetter(cls, name, valueCls);
        if (method == null) {
          continue;
        }
        value = ParseValue(node, valueCls);
        // A null parse result leaves the property at its default.
        if (value != null)
          method.invoke(data, value);
      } catch (ClassNotFoundException ex) {
        // properties that cannot be read or set are skipped
      } catch (Exception ex) {
        // properties that cannot be read or set are skipped
      }
    }
  }

  @Override
  protected ArrayList<?> ParseArrayList(Node node)
      throws ClassNotFoundException, Exception {
    // a list whose node name matches strings[0] is parsed as a point list
    try {
      // Lists with the point-list name go to parsePointsFromNode, which returns null if no
      // matching child exists; any other list is built element by element.
      if (strings[0].equals(node.getNodeName()))
        return parsePointsFromNode(node);
    } catch (ClassNotFoundException ex) {
      throw ex;
    }

    ArrayList<Object> list = new ArrayList<Object>();
    NodeList nodes = node.getChildNodes();
    for (int ii = 0; ii < nodes.getLength(); ii++) {
      Node child = nodes.item(ii);
      if (isWhiteSpace(child))
        continue;
      DotImageXmpNodeData childAttrs = new DotImageXmpNodeData(child);
      // Each element is parsed with the class its own node declares, so one list may hold mixed
      // types.
      list.add(ParseValue(child, childAttrs.getClassForNode()));
    }

    return list;
  }

  private ArrayList<?> parsePointsFromNode(Node node) throws ClassNotFoundException, Exception {
    NodeList nodes = node.getChildNodes();
    for (int ii = 0; ii < nodes.getLength(); ii++) {
      Node child = nodes.item(ii);
      if (isWhiteSpace(child))
        continue;

      // Only the first child with the expected name is used.
      if (strings[1].equals(child.getNodeName())) {
        String value = getTextContentWithNoWhiteSpace(child);

        return parsePoints(value);
      }

    }
    return null;
  }

  // the text holds x and y values in turn
  private ArrayList<Point2D.Double> parsePoints(String pts) {
    String[] points = pts.split(strings[2]);
    int len = points.length;
    ArrayList<Point2D.Double> vertices = new ArrayList<Point2D.Double>();
    // Tokens are consumed in pairs, so tokens 1, 2, 3, 4 give points (1, 2) and (3, 4).
    for (int ii = 0; ii < len; ii += 2) {
      Point2D.Double pt = new Point2D.Double();
      pt.setLocation(Double.parseDouble(points[ii]), Double
          .parseDouble(points[ii + 1]));
      vertices.add(pt);
    }
    return vertices;
  }
}
