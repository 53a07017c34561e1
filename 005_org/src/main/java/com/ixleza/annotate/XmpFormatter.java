/*
 * Writes an array of LayerData objects as XML through a StAX event writer, and reads such XML back
 * through a DOM parser. serialize emits a fixed header of nested elements, namespace attributes, a
 * timestamp and the scale, then one element per layer through writeValue. writeValue recurses
 * through writeProperties, where each public getter tagged with AtalaXmpProp becomes a child
 * element whose content depends on the value's runtime type. Element names, attribute names,
 * messages and patterns come from the static strings table, which decode transforms once at class
 * load. deserialize parses a DOM and hands the first matching element to the formatter that
 * XmpFormatterFactory picks for that document.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.ReflectionUtil;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The base class for serializing annotation data to an XMP format.
 */
public class XmpFormatter {
    
    /**
     * Horizontal and vertical scale written into the header by serialize. It starts at 1,1, and no
     * method here changes it.
     */
    private java.awt.geom.Point2D.Float scale = new java.awt.geom.Point2D.Float(1f, 1f);
    
    /**
     * Entries are looked up by fixed index all through the class, so inserting or reordering
     * entries shifts every lookup. decode runs during static initialisation, so every later read
     * sees the transformed, interned values.
     */
    private static final String[] strings = decode(new String[] { "", // [0]
                                                 "",   // [1]
                                                 "",   // [2]
                                                 "",   // [3]
                                                 "",   // [4]
                                                 "",   // [5]
                                                 "",   // [6]
                                                 "",   // [7]
                                                 "",   // [8]
                                                 "",   // [9]
                                                 "",   // [10]
                                                 "",   // [11]
                                                 "",   // [12]
                                                 "",   // [13]
                                                 "",   // [14]
                                                 "",   // [15]
                                                 "",   // [16]
                                                 "",   // [17]
                                                 "",   // [18]
                                                 "",   // [19]
                                                 "",   // [20]
                                                 "",   // [21]
                                                 "",   // [22]
                                                 "",   // [23]
                                                 "",   // [24]
                                                 "",   // [25]
                                                 "",   // [26]
                                                 "",   // [27]
                                                 "",   // [28]
                                                 "",   // [29]
                                                 "",   // [30]
                                                 "",   // [31]
                                                 "",   // [32]
                                                 "",   // [33]
                                                 "",   // [34]
                                                 "",   // [35]
                                                 "",   // [36]
                                                 "",   // [37]
                                                 "",   // [38]
                                                 "",   // [39]
                                                 "",   // [40]
                                                 "",   // [41]
                                                 "",   // [42]
                                                 "",   // [43]
                                                 "",   // [44]
                                                 "",   // [45]
                                                 "",   // [46]
                                                 "",   // [47]
                                                 "",   // [48]
                                                 "",   // [49]
                                                 "",   // [50]
                                                 "",   // [51]
                                                 "",   // [52]
                                                 "",   // [53]
                                                 "",   // [54]
                                                 "",   // [55]
                                                 "",   // [56]
                                                 "",   // [57]
                                                 "",   // [58]
                                                 "",   // [59]
                                                 "",   // [60]
                                                 "",   // [61]
                                                 "",   // [62]
                                                 "",   // [63]
                                                 "",   // [64]
                                                 "",   // [65]
                                                 "",   // [66]
                                                 "",   // [67]
                                                 "",   // [68]
                                                 "",   // [69]
                                                 "",   // [70]
    });

    /**
     * Decodes the string table in place; each character is XORed with a key cycling over five values.
     */
    static String[] decode(String[] encoded) {
        // Each string is handled on its own. The key depends only on the character's position
        // within that string and restarts at position zero for the next string; an empty entry
        // stays empty.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Key choice by position modulo 5: for example, position 7 gives 7 % 5 = 2 and
                // uses the third key, and position 10 wraps back to the first key. XOR is its own
                // inverse, so applying the same cycle twice returns the input.
                switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 34;
                }
                // The cast is needed because char ^ int yields an int.
                chars[i] = (char) (chars[i] ^ key);
            }
            // The array is modified in place and also returned, so the static field and the
            // argument refer to the same decoded array.
            encoded[index] = new String(chars).intern();
        }
        return encoded;
    }


    /**
     * Public ctor 
     */
    public XmpFormatter() {
        // Runs on every construction, before any serialize or deserialize call is possible on the
        // instance.
        ImagingProduct.checkLicense();
    }

    
    /**
     * Both arguments must be non-null. annotations must be a LayerData[]: any other type passes
     * typeTag but fails the cast below with ClassCastException, after the header events have
     * already gone to the stream. Events are added in strict document order, so any new header
     * element must be placed between its parent's open and close calls.
     */
    public void serialize(OutputStream stream, final Object annotations)
            throws XMLStreamException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, IOException, SecurityException, NoSuchMethodException {
        if (null == stream)
            throw new NullPointerException(strings[53]);
        if (null == annotations)
            throw new NullPointerException(strings[46]);

        XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();

        // Set before createXMLEventWriter so the writer created next is built with this property.
        xmlOutputFactory.setProperty(strings[60], true);

        XMLEventWriter writer = xmlOutputFactory.createXMLEventWriter(stream);
        XMLEventFactory factory = XMLEventFactory.newInstance();
        // The start-document event must be the first event added to the writer.
        writer.add(factory.createStartDocument());

        writeStartElement(writer, factory, "", strings[49], strings[63]);
        writeStartElement(writer, factory, strings[70], strings[64], strings[45]);
        openElement(writer, factory, strings[61]);
        // StAX attribute events attach to the most recent start element. They must come right
        // after openElement and before any character or child event.
        writeAttributeNs(writer, factory,
                strings[48],
                strings[66], null, "");
        writeAttributeNs(writer, factory,
                strings[38],
                strings[59], null, strings[65]);
        // For a LayerData[] input the suffix is empty, so the element text is just table entry 43.
        String type = typeTag(annotations);
        writeElement(writer, factory, strings[50], strings[43]+type);
        openElement(writer, factory, strings[57]);
        // Records the serialization time, formatted with the same pattern used for Date
        // properties.
        writeCData(writer//
            , factory, currentTimestamp());
        closeElement(writer, factory, strings[44]);
        closeElement(writer, factory, strings[54]);
        openElement(writer, factory, strings[51]);
        writeAttributeNs(writer, factory
            , strings[42]
            , strings[55], null, strings[37]);
        writeAttributeNs(writer, factory
            , strings[67]
            , strings[58], null, strings[40]);
        // Scale components are joined by plain string concatenation of the two float values.
        writeElement(writer, factory, strings[56],
                scale.getX() + ""+ scale.getY());

        // Each layer is written with isProperty set to false, so it gets its own element carrying
        // package and class-name attributes.
        LayerData[] layers = (LayerData[]) annotations;
        if (layers != null) {
            openElement(writer, factory, strings[68]);
            for (LayerData layer : layers) {
                writeValue(writer, factory, layer, false);
            }
            closeElement(writer, factory, strings[69]);
        }

        // These closes mirror the opens at the start of the method in reverse order; removing or
        // reordering one unbalances the document.
        closeElement(writer, factory, strings[62]);
        writeEndElement(writer, factory, strings[47], strings[39], strings[52]);
        writeEndElement(writer, factory, "", strings[41], strings[36]);
        // The end-document event is followed by a flush so that buffered events reach the stream
        // before the writer is closed.
        writer.add(factory.createEndDocument());

        writer.flush();
        writer.close();
    }

    /**
     * Writes an object reference or value to the xml output
     */
    private void writeValue(XMLEventWriter writer, XMLEventFactory factory, Object annotation, boolean isProperty)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, XMLStreamException, IOException, SecurityException, NoSuchMethodException {

        // A null entry produces no output at all, not even an empty element.
        if(annotation == null) return;

        Class cls = annotation.getClass();
        // Only Serializable objects are accepted. Others raise NullPointerException with a table
        // message before anything is written.
        boolean isSerializable = annotation instanceof java.io.Serializable;
        try{
            if (!isSerializable) throw new NullPointerException(strings[31]);

            // When isProperty is true the caller has already opened the property element. The
            // object's properties then go straight inside it, with no class element and no
            // attributes.
            if (!isProperty) {
                // write the class name
                openElement(writer, factory, cls.getSimpleName());
                // write the package name
                String packageName = cls.getPackage().getName();

                // The package attribute is skipped only when the name is the very same String
                // instance as table entry 32, because != compares references.
                if (packageName != strings[32]) {
                writeAttribute(writer, factory, strings[29], packageName);
                }

                // write the class name
                writeAttribute(writer, factory, strings[30], cls.getName());
            }

            // write properties
            writeProperties(writer, factory, cls, annotation);
        } finally {
            // Runs even when an exception escapes the try block. With isProperty false it adds an
            // end element named by the simple class name.
            if (!isProperty) {
                // close the class name
                closeElement(writer, factory, cls.getSimpleName());
            }
        }
    }

    /**
     * Writes the properties of the object, i.e. the getters tagged with {@link AtalaXmpProp}.
     * Objects without such properties are written as serialized binary or as text.
     */
    void writeProperties(XMLEventWriter writer, XMLEventFactory factory, Class<? extends Object> cls, Object obj)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, XMLStreamException, IOException, SecurityException, NoSuchMethodException {
        // Set as soon as one tagged getter exists, even if every such getter returns null. The
        // serialization fallback below is then skipped.
        boolean hasAtalaProperty = false;
        // getMethods returns public methods including inherited ones, in no particular order. The
        // order of property elements in the output is therefore not fixed.
        for (Method accessor : cls.getMethods()) {
            if (accessor.isAnnotationPresent(AtalaXmpProp.class)) {
                hasAtalaProperty = true;
                // Invoked with no arguments, so a tagged method that takes parameters throws
                // IllegalArgumentException.
                Object value = accessor.invoke(obj);

                // Null properties are omitted entirely rather than written as empty elements.
                if (value == null) continue;
                
                AtalaXmpProp atalaXmpProp = accessor.getAnnotation(AtalaXmpProp.class);
                // A non-empty format pattern is honoured for single values, and for each element
                // of collections and arrays.
                boolean isFormated = !atalaXmpProp.format().equals("");
                
                // Per property, write out the key-value pair
                openElement(writer, factory, getPropertyName(accessor));
                if (value.getClass() != null) {
                    // The package attribute is left out for classes without a package and for
                    // packages whose name starts with table entry 26.
                    if ((value.getClass().getPackage() != null)
                            && !value.getClass().getPackage().getName()
                            .startsWith(strings[26]))
                        writeAttribute(writer, factory, strings[25], value.getClass().getPackage().getName());
                }
                // The type attribute always holds the runtime class name, for example "[I" for an
                // int[] value, or "java.lang.Integer".
                writeAttribute(writer, factory, strings[27], value.getClass()
                        .getName());

                // Branch order matters. Collections and arrays are checked before the format flag
                // so a pattern is applied per element. Hashtable is checked before the scalar
                // types, and anything unmatched falls through to a nested object.
                if (value instanceof Collection<?>) {
                    Collection<?> collection = (Collection<?>) value;
                    
                    // check if we need to format the value
                    writeCollection(writer, factory, collection, getPropertyName(accessor), atalaXmpProp.format());

                } else if (isArray(value)) {
                    Collection<?> collection = toList(value);
                    // check if we need to format the value
                    writeCollection(writer, factory, collection, getPropertyName(accessor), atalaXmpProp.format());
                } else if (isFormated) {
                    writeFormatted(writer, factory, value, atalaXmpProp.format());
                } else if (value instanceof Hashtable) {
                    // Each String key becomes a child element name, with its value written as
                    // escaped text. Values must be Strings or the cast throws ClassCastException.
                    Hashtable<?,?> ht = (Hashtable<?,?>) value;
                    for(Object entryKey: ht.keySet()) {
                        String key = "";
                        if(entryKey instanceof String) key = (String)entryKey;
                        String str = (String) ht.get(key);
                        String tag = key;
                        writeElement(writer, factory, tag, str);
                    }
                } else if (value instanceof String) {
                    // Strings go in CDATA so markup characters in them are kept as-is. Numbers and
                    // booleans are written as plain escaped text.
                    writeCData(writer, factory, value.toString());
                } else if ((value instanceof Number) || (value instanceof Boolean)) {
                    writeText(writer, factory, value.toString());
                } else if (value instanceof Byte) {
                    writeText(writer, factory, ((Byte) value).toString());
                } else if (value instanceof Date) {
                    writeCData(writer, factory, formatDate((Date) value));
                } else {
                    // Recurses with isProperty true, so the nested object's own tagged properties
                    // appear directly inside this property element.
                    writeValue(writer, factory, value, true);
                }
                closeElement(writer, factory, getPropertyName(accessor));
            }
        }
        // Reached only when the class has no tagged getter. Such objects are stored whole instead
        // of property by property.
        if (hasAtalaProperty) return;
        
        // The Java-serialized bytes are written as base64 text inside the current element.
        if (obj instanceof Serializable) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(bytes));
            out.writeObject(obj);
            // The BufferedOutputStream keeps bytes until flushed. Without this call, toByteArray
            // could miss the tail of the serialized object.
            out.flush();
            writeBinary(writer, factory, bytes.toByteArray());
        } else {
            writeText(writer, factory, obj.toString());
        }
    }

    /**
     * Boxes each element of an array into an ArrayList. The runtime class name is compared against
     * table entries to pick the primitive array type; for example an int[] {3, 4} becomes a list
     * of two Integer values, 3 and 4.
     */
    private ArrayList<?> toList(Object value) {
        ArrayList<Object> collection = new ArrayList<Object>();
        
        if(value.getClass().getName().equals(strings[16])) {
            boolean[] values = (boolean[])value;
            for(int i = 0; i < values.length; i++) {
                collection.add(values[i]);
            }
        } else if (value.getClass().getName().equals(strings[14])) {
            byte[] values = (byte[])value;
            for(int i = 0; i < values.length; i++) {
                collection.add(values[i]);
            }
        } else if (value.getClass().getName().equals(strings[15])) {
            char[] values = (char[])value;
            for(int i = 0; i < values.length; i++) {
                collection.add(values[i]);
            }
        } else if (value.getClass().getName().equals(strings[19])) {
            short[] values = (short[])value;
            for(int i = 0; i < values.length; i++) {
                collection.add(values[i]);
            }
        } else if (value.getClass().getName().equals(strings[22])) {
            int[] values = (int[])value;
            for(int i = 0; i < values.length; i++) {
                collection.add(values[i]);
            }
        } else if (value.getClass().getName().equals(strings[18])) {
            float[] values = (float[])value;
            for(int i = 0; i < values.length; i++) {
                collection.add(values[i]);
            }
        } else if (value.getClass().getName().equals(strings[17])) {
            double[] values = (double[])value;
            for(int i = 0; i < values.length; i++) {
                collection.add(values[i]);
            }
        } else if (value.getClass().getName().equals(strings[21])) {
            long[] values = (long[])value;
            for(int i = 0; i < values.length; i++) {
                collection.add(values[i]);
            }
        } else if(value.getClass().getName().contains(strings[20])) {
            Object[] values = (Object[])value;
            for(int i = 0; i < values.length; i++) {
                if(values[i].getClass().isArray()) {
                    Collection<?> cln = toList(values[i]);
                    collection.add(cln);
                } else {
                    collection.add(values[i]);
                }
            }
        } else {
            // Arrays of any other kind are rejected with IllegalArgumentException.
            throw new IllegalArgumentException(strings[23]);
        }
        return collection;
    }
    
    /**
     * Builds text from a pattern. After the outer split, the first part is copied literally. Every
     * later part is split again: its first piece names a property whose getter result is appended,
     * and an optional second piece is appended as literal text. For example, parts A, then N with
     * t, give A + getter(N) + t.
     */
    private void writeFormatted(XMLEventWriter writer, XMLEventFactory factory, Object value, String format) throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, XMLStreamException {
        boolean initial=true;
        String result = "";
        for(String part: format.split("")) {
            if(initial) {
                result += part;
                initial=false;
                continue;
            }
            String[] nestedparts = part.split("");
            String method = nestedparts[0];
            result += invokeGetter(method, value);
            if(nestedparts.length==2)
                result += nestedparts[1];
        }
        // The assembled text is emitted as CDATA, so getter results containing markup are not
        // escaped.
        writer.add(factory.createCData(result));
    }

    /**
     * Prefixes table entry 0 to the property name, lets ReflectionUtil resolve the actual method
     * name on the runtime class, and calls it with no arguments. The getter must return non-null,
     * since its result's toString is taken.
     */
    private String invokeGetter(String propName, Object value) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<? extends Object> cls = value.getClass();
        propName = strings[0]+propName;
        Class<?>[] parameterTypes = new Class<?>[0];
        Class<?>[] c = parameterTypes;
        Method m = cls.getMethod(ReflectionUtil.getMethodName(propName, cls, c), c);
        Object r = m.invoke(value);

        return r.toString();
    }
    
    private void writeBinary(XMLEventWriter writer, XMLEventFactory factory, byte[] binaryChunk) throws XMLStreamException {
        // Base64 keeps arbitrary serialized bytes representable as XML character data.
        String binaryStr = DatatypeConverter.printBase64Binary(binaryChunk);
        writer.add(factory.createCharacters(binaryStr));
    }

    private void writeText(XMLEventWriter writer, XMLEventFactory factory, String value) throws XMLStreamException {
        writer.add(factory.createCharacters(value));
    }

    /**
     * With a pattern, each element is wrapped in its own element named opTag plus a table suffix,
     * carrying package and class attributes, and filled by writeFormatted. Without one, elements
     * whose class name ends with one of eight table suffixes are written as bare text. Consecutive
     * items are not separated, and all other elements are written as full objects.
     */
    private void writeCollection(XMLEventWriter writer, XMLEventFactory factory, Collection<?> col, String opTag, String format) throws XMLStreamException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IOException, SecurityException, NoSuchMethodException {
        for(Object v: col) {
            if(format!=null && !format.equals("")) {
                openElement(writer, factory, opTag + strings[4]);
                Class<?> cls = v.getClass();
                String assemblyName = cls.getPackage().getName();
                // Like writeValue, this compares references, so the attribute is skipped only for
                // the identical interned instance.
                if(assemblyName != strings[7]) {
                    writeAttribute(writer, factory, strings[10], assemblyName);
                }
                writeAttribute(writer, factory, strings[3], cls.getName());
                writeFormatted(writer, factory, v, format);
                closeElement(writer, factory, opTag + strings[9]);
            } else {
                if (v.getClass().getName().endsWith(strings[6])
                        || v.getClass().getName().endsWith(strings[5])
                        || v.getClass().getName().endsWith(strings[11])
                        || v.getClass().getName().endsWith(strings[1])
                        || v.getClass().getName().endsWith(strings[12])
                        || v.getClass().getName().endsWith(strings[2])
                        || v.getClass().getName().endsWith(strings[13])
                        || v.getClass().getName().endsWith(strings[8])) {
                    writeText(writer, factory, "" + v.toString() + "");
                } else {
                    writeValue(writer, factory, v, false);
                }
            }
        }

    }

    /**
     * When the name starts with table entry 24, the first three characters are removed, so a
     * seven-character name yields its last four.
     */
    private String getPropertyName(final Method property) {
        // strip the three-character prefix from the method name
        String name = property.getName();
        if (name.startsWith(strings[24]))
            return name.substring(3);
        // return the property name as is
        return name;
    }

    /**
     * Attributes written this way carry no prefix and no namespace.
     */
    private void writeAttribute(XMLEventWriter writer, XMLEventFactory factory, String key, String value) throws XMLStreamException {
        writeAttributeNs(writer, factory, "", key, "", value);
    }

    private String currentTimestamp() {
        return formatDate(new Date());
    }

    private String formatDate(Date dateObj) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe. It uses
        // the default time zone and locale.
        DateFormat df = new SimpleDateFormat(strings[28]);
        String s = df.format(dateObj);
        return s;
    }

    private void writeCData(XMLEventWriter writer, XMLEventFactory factory, String data) throws XMLStreamException {
        writer.add(factory.createCData(data));
    }
    
    /**
     * Unlike writeCData, the text goes out as character data that the writer escapes.
     */
    private void writeElement(XMLEventWriter writer, XMLEventFactory factory, String node, String data) throws XMLStreamException {
        openElement(writer, factory, node);
        writer.add(factory.createCharacters(data));
        closeElement(writer, factory, node);
    }

    private void closeElement(XMLEventWriter writer, XMLEventFactory factory, String node) throws XMLStreamException {
        writeEndElement(writer, factory, "", node, "");
    }

    private void writeEndElement(XMLEventWriter writer, XMLEventFactory factory, String prefix, String node, String ns) throws XMLStreamException {
        // The helper takes prefix, local name and namespace, and passes them to the factory in its
        // own order of prefix, namespace URI, local name.
        writer.add(factory.createEndElement(prefix, ns, node));
    }

    /**
     * Returns empty for a LayerData[] and null for anything else.
     */
    private String typeTag(Object annotations) {
        if(annotations instanceof LayerData[])
            return "";
        return null;
    }

    private void writeAttributeNs(XMLEventWriter writer, XMLEventFactory factory, String prefix, String key, String namespace, String value) throws XMLStreamException {
        // Reorders the arguments to the factory's order of prefix, namespace URI, local name,
        // value.
        writer.add(factory.createAttribute(prefix, namespace, key, value));
    }

    private void openElement(XMLEventWriter writer, XMLEventFactory factory,
            String node) throws XMLStreamException {
        // Opens an element with no prefix and no namespace.
        writeStartElement(writer, factory, "", node, "");
    }
    
    
    private void writeStartElement(XMLEventWriter writer, XMLEventFactory factory,
            String prefix, String tag, String xmlns) throws XMLStreamException {
        // Creating the StartElement with a namespace URI does not add a namespace declaration;
        // those are written separately as attributes, as serialize does.
        StartElement startElement = factory.createStartElement(prefix, xmlns, tag);
        writer.add(startElement);
    }

    /**
     * A null stream throws NullPointerException before the try block, so it is not wrapped. Any
     * failure inside, including a document with no matching element, where item(0) is null,
     * surfaces as IllegalArgumentException carrying the original cause.
     */
    public Object deserialize(InputStream inputStream) {
        if (null == inputStream)
            throw new NullPointerException(strings[35]);

        try {
            Document document = CreateDocument(inputStream);
            NodeList ixlezaNodeList = //
                document.getElementsByTagName(strings[34]);
            // The factory inspects the whole document to choose the formatter, which then rebuilds
            // the object from the first matching element.
            Object deserializedObject = XmpFormatterFactory.getFormatterForDocument(document).DeserializeObject(//
                ixlezaNodeList.item(0));
            return deserializedObject;
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[33], e);
        }
    }
    
    /**
     * Protected so a subclass can change how the input is parsed. The default factory is not
     * namespace-aware, so tag lookups in deserialize match qualified names as written.
     */
    protected Document CreateDocument(InputStream inputStream) throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilderFactory documentBuilderFactory = //
            DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs from the input
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The features must be set on the factory before the builder is created, because builders
        // take their configuration at creation time.
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = //
            documentBuilder.parse(inputStream);
        return document;
    }
    
    private boolean isArray(Object obj) {
        // True for arrays of primitives and of objects alike; toList then decides which kinds it
        // can convert.
        return obj.getClass().isArray();
    }

}
