package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.NameResolver;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* This class generates the embedded XML code detailing the annotation
* layer data of a document, and reads such XML back.
*/
public class XmpFormatter {

    /**
    * The X and Y scale written to the output. (The default is 1,1)
    */
    private Point2D.Float aspectRatio = new Point2D.Float(1,1);

    public XmpFormatter() {
        ImagingProduct.checkLicense();
    }

    /**
     * Deserialize an XMP formatted stream into an annotation object.
     * <p>
     * @param stream A stream of data consisting of XMP data.
     * @throws NullPointerException Stream was null
     * @throws IllegalArgumentException Invalid XMP stream
     * @return The deserialized object.
     */
    public Object deserialize(InputStream stream)
    {
        Object result = null;

        if(stream == null) {
            throw new NullPointerException(lookupStrings[34]);
        }
        
        try
        {            
                Document document = CreateDocument(stream);
                NodeList nodes = document.getElementsByTagName(lookupStrings[33]);
                Node node = nodes.item(0);
                
                result = XmpFormatterFactory.getFormatterForDocument(document).DeserializeObject(node);
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException(lookupStrings[32] , ex);
        }            

        return result;
    }

    /**
     * Create a Document from an input stream for use in deserializing.
     * <p>
     * @param stream The stream to create a document from.
     * <p>
     * @return A valid Document object.
     */
    protected Document CreateDocument(InputStream stream) throws SAXException, IOException, ParserConfigurationException {
       
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or external DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(stream);
        return doc;
    }

    public void serialize(OutputStream stream, Object obj) throws XMLStreamException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IOException, SecurityException, NoSuchMethodException
    {                  
            if(stream == null) {
                throw new NullPointerException(lookupStrings[55]);
            }

            if(obj == null) {
                throw new NullPointerException(lookupStrings[51]);
            }

            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            factory.setProperty(lookupStrings[60], Boolean.valueOf(true));
            XMLEventWriter writer = factory.createXMLEventWriter(stream);
            XMLEventFactory eventFactory = XMLEventFactory.newInstance();
            writer.add(eventFactory.createStartDocument());
            startPrefixedElement(
                    writer,
                    eventFactory,
                    "",
                    lookupStrings[53],
                    lookupStrings[63]);
            startPrefixedElement(
                    writer,
                    eventFactory,
                    lookupStrings[70],
                    lookupStrings[64],
                    lookupStrings[47]);

            startElement(
                    writer, 
                    eventFactory, 
                    lookupStrings[61]);

            writePrefixedAttribute(
                    writer,
                    eventFactory,
                    lookupStrings[50],
                    lookupStrings[66],
                    null,
                    "");
            writePrefixedAttribute(
                    writer,
                    eventFactory,
                    lookupStrings[43],
                    lookupStrings[59],
                    null,
                    lookupStrings[65]);

            String docId = getDocumentId(obj);

            writeElement(
                    writer, 
                    eventFactory, 
                    lookupStrings[54],
                    lookupStrings[45] + docId);
                
            startElement(writer, eventFactory, lookupStrings[57]);

            writeCData(writer, eventFactory, formatCurrentDate());
            endElement(writer, eventFactory, lookupStrings[68]);

            endElement(writer, eventFactory, lookupStrings[46]);

            startElement(writer, eventFactory, lookupStrings[62]);

            writePrefixedAttribute(
                    writer,
                    eventFactory,
                    lookupStrings[69],
                    lookupStrings[41],
                    null,
                    lookupStrings[38]);

            writePrefixedAttribute(
                    writer,
                    eventFactory,
                    lookupStrings[39],
                    lookupStrings[58],
                    null,
                    lookupStrings[44]);

            writeElement(
                    writer,
                    eventFactory,
                    lookupStrings[56],
                    aspectRatio.getX() + "" + aspectRatio.getY());

            LayerData[] layers = (LayerData[]) obj;
            if (layers != null) {
                startElement(writer, eventFactory, lookupStrings[67]);
                for (LayerData layer : layers) {
                    writeObject(writer, eventFactory, layer, false);
                }
                endElement(writer, eventFactory, lookupStrings[52]);
            }

            endElement(
                    writer,
                    eventFactory,
                    lookupStrings[36]);

            endPrefixedElement(
                    writer,
                    eventFactory,
                    lookupStrings[49],
                    lookupStrings[48],
                    lookupStrings[42]);

            endPrefixedElement(
                    writer,
                    eventFactory,
                    "",
                    lookupStrings[37],
                    lookupStrings[40]);

            writer.add(eventFactory.createEndDocument());

            writer.flush();
            writer.close();
    }    

     /**
     * Write a serializable object to the XML output writer.
     * <p>
     * @param writer The stream to write the serialized object to.
     * @param event A helper object for dealing with XML data.
     * @param annProp The object to write; nothing is written if it is null.
     * @param omitNodes Leave out the wrapping element and its attributes.
     * @throws NullPointerException If the object is not serializable
     */
    private void writeObject(
            XMLEventWriter writer,
            XMLEventFactory event,
            Object annProp,
            boolean omitNodes)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, XMLStreamException, IOException, SecurityException, NoSuchMethodException {
            if(annProp == null) {
                return;
            }

            Class type = annProp.getClass();

            try
            {
                if(!(annProp instanceof Serializable)) {
                    throw new NullPointerException(lookupStrings[16]);
                }

                // Nested objects written from a property omit the
                // wrapping element, containing only the property values
                if (!omitNodes)
                {
                    startElement(
                            writer, 
                            event, 
                            type.getSimpleName());

                    String packageName = type.getPackage().getName();
                    if(packageName != lookupStrings[17]) {
                        writeAttribute(
                            writer, 
                            event, 
                            lookupStrings[14],
                            packageName);
                    }

                    writeAttribute(
                            writer, 
                            event, 
                            lookupStrings[15],
                            type.getName());
                }
        
                TagObject(writer, event, type, annProp);
                
            } catch(Throwable ex) {
                if (!omitNodes) {
                    endElement(
                        writer, 
                        event, 
                        type.getSimpleName());
                }
                throw ex;
            }

                if (!omitNodes)
                {
                endElement(
                        writer, 
                        event, 
                        type.getSimpleName());
                }
    }

 /**
     * Writes out the annotated object's properties to the output writer.
     *
     * @param writer The stream to write the serialized properties to.
     * @param event A helper object for dealing with XML data.
     * @param type The type of object being serialized.
     * @param value The Object of the type being serialized.
     *
     */
    void TagObject(
            XMLEventWriter writer,
            XMLEventFactory event,
            Class<? extends Object> type,
            Object value)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, XMLStreamException, IOException, SecurityException, NoSuchMethodException {
        
            boolean hasPresentity = false;
            
        for (Method m : type.getMethods())
        {
            if (m.isAnnotationPresent(AtalaXmpProp.class))
            {
                hasPresentity = true;
                        
                Object curVal = m.invoke(value);
                if(curVal == null) {
                    continue;
                }

                Annotation annotation = m.getAnnotation(AtalaXmpProp.class);
                AtalaXmpProp atalaXmpProp = (AtalaXmpProp)annotation;
                boolean hasPropTypeAttrib = false;

                if(!atalaXmpProp.format().equals("")) {
                    hasPropTypeAttrib = true;
                }

                startElement(
                        writer, 
                        event, 
                        getPropertyName(m));
                if(curVal.getClass() != null)
                {
                    if(curVal.getClass().getPackage() != null)
                    {
                            if(!curVal.getClass().getPackage().getName().startsWith(lookupStrings[30]))
                            {
                                writeAttribute(
                                    writer, 
                                    event, 
                                    lookupStrings[29],
                                    curVal.getClass().getPackage().getName());
                            }
                    }
                }

                writeAttribute(
                        writer, 
                        event, 
                        lookupStrings[31],
                        curVal.getClass().getName());

                if (curVal instanceof Collection)
                {
                    Collection<?> values = (Collection<?>)curVal;
                    
                    writeCollection(writer, event, values, getPropertyName(m), atalaXmpProp.format());
                }
                else if (curVal.getClass().isArray())
                {
                        ArrayList<?> values = arrayToList(curVal);
                        writeCollection(writer, event, values, getPropertyName(m), atalaXmpProp.format());

                //non-collection
                }
                else if (hasPropTypeAttrib) {
                    // The property annotation has a format used to pull out the data
                    writeFormatted(writer, event, curVal, atalaXmpProp.format());
                }
                else if (curVal instanceof Hashtable)
                {
                        Hashtable hashtable = (Hashtable)curVal;
                        Iterator<?> keys = hashtable.keySet().iterator();
                        while (keys.hasNext())
                        {
                            String key = "";  // Default to empty for non-string keys
                            Object val = keys.next();
                            if (val instanceof String)
                            {
                                key = (String)val;
                            }
                            writeElement(writer, event, key, (String)hashtable.get(key));
                        }
                }
                else if (curVal instanceof String)
                {
                    writeCData(
                            writer, 
                            event, 
                            curVal.toString());
                }
                else if (curVal instanceof Number)
                {
                        writeCharacters(writer, event, curVal.toString());
                }
                else if (curVal instanceof Boolean)
                {
                        writeCharacters(writer, event, curVal.toString());
                }
                else if (curVal instanceof Byte)
                {
                        writeCharacters(writer, event, ((Byte)curVal).toString());
                }
                else if (curVal instanceof Date)
                {
                        writeCData(
                                writer, 
                                event, 
                                formatDate((Date)curVal));
                }
                else
                {
                    //our last ditch effort is to get recursive about it ...
                        writeObject(writer, event, curVal, true);
                }

                endElement(
                        writer, 
                        event, 
                        getPropertyName(m));
            }
        }
        
        if (!hasPresentity)
        {
                //is it serializable? then BASE64 it
                if (value instanceof Serializable)
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    BufferedOutputStream bos2 = new BufferedOutputStream(bos);
                    ObjectOutputStream oos = new ObjectOutputStream(bos2);

                    oos.writeObject(value);
                    oos.flush();
                    byte[] data = bos.toByteArray();

                    writeBase64(writer, event, data);
                }
                else
                {
                    writeCharacters(writer, event, value.toString());
                }
        }
    }

    /**
     * Copy the elements of an array into a list; nested arrays become nested lists.
     *
     * @throws IllegalArgumentException If the array type is not supported
     */
    private ArrayList<?> arrayToList(Object curVal) {
        ArrayList<Object> values = new ArrayList<Object>();
        if (curVal.getClass().getName().equals(lookupStrings[20]))
        {
                boolean[] booleans = (boolean[])curVal;
                for (int i = 0; i < booleans.length; i++)
                {
                    values.add(booleans[i]);
                }
        } else if (curVal.getClass().getName().equals(lookupStrings[18]))
        {
                byte[] bytes = (byte[])curVal;
                for (int i = 0; i < bytes.length; i++)
                {
                    values.add(((byte)bytes[i]));
                }
        } else if (curVal.getClass().getName().equals(lookupStrings[19]))
        {
                char[] chars = (char[])curVal;
                for (int i = 0; i < chars.length; i++)
                {
                    values.add(((char)chars[i]));
                }
        } else if (curVal.getClass().getName().equals(lookupStrings[23]))
        {
                short[] shorts = (short[])curVal;
                for (int i = 0; i < shorts.length; i++)
                {
                    values.add(((short)shorts[i]));
                }
        } else if (curVal.getClass().getName().equals(lookupStrings[26]))
        {
                int[] ints = (int[])curVal;
                for (int i = 0; i < ints.length; i++)
                {
                    values.add(((int)ints[i]));
                }
        } else if (curVal.getClass().getName().equals(lookupStrings[22]))
        {
                float[] floats = (float[])curVal;
                for (int i = 0; i < floats.length; i++)
                {
                    values.add(((float)floats[i]));
                }
        } else if (curVal.getClass().getName().equals(lookupStrings[21]))
        {
                double[] doubles = (double[])curVal;
                for (int i = 0; i < doubles.length; i++)
                {
                    values.add(((double)doubles[i]));
                }
        } else if (curVal.getClass().getName().equals(lookupStrings[25]))
        {
                long[] longs = (long[])curVal;
                for (int i = 0; i < longs.length; i++)
                {
                    values.add(((long)longs[i]));
                }
        } else {
                if (curVal.getClass().getName().contains(lookupStrings[24]))
                {
                    Object objarray[] = (Object[])curVal;
                    for (int i = 0; i < objarray.length; i++)
                    {
                        Object obj = objarray[i];
                        if (obj.getClass().isArray()) {
                            values.add(arrayToList(obj));
                        } else {
                                values.add(obj);
                        }
                    }
                } else {
                        throw new IllegalArgumentException(lookupStrings[27]);
                }
        }
        return values;
    }

    /**
     * Write an object as CDATA, filling in the format with the values of its properties.
     *
     * @param writer The stream to write the serialized line to.
     * @param event A helper object for dealing with XML data.
     * @param obj The object whose properties are read.
     * @param format The format naming the properties to write.
     * @throws javax.xml.stream.XMLStreamException
     */
    private void writeFormatted(
            XMLEventWriter writer,
            XMLEventFactory event,
            Object obj,
            String format)
        throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, XMLStreamException {
        String line = "";
        boolean firstField = true;
        
        String[] pieces = format.split("");
        
        for (String piece : pieces) {
            if (firstField) {
                // Handle the case that the first field begins the format string
                line += piece;
                firstField = false;
            }
            else
            {
                // Replace any sub arguments
                String[] tokens = piece.split("");
                
                String property = tokens[0];
                line += getPropertyValue(property, obj);
                
                if (tokens.length == 2) {
                    // Handle the case of anything following the sub argument
                    line += tokens[1];
                }
            }
        }

        writer.add(event.createCData(line));
    }

    private String getPropertyValue(String name, Object obj) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        String data;
        Class type = obj.getClass();

        String formattedName = lookupStrings[28] + name;

        // Resolve the name of the parameterless getter on the type
        formattedName = NameResolver.toMethodName(formattedName, type, new Class[0]);

        Method method = type.getMethod(formattedName, new Class[0]);
        data = method.invoke(obj).toString();
        return data;
    }

    private void writeBase64(
            XMLEventWriter writer,
            XMLEventFactory event,
            byte[] data)
            throws XMLStreamException {
        String dataString = DatatypeConverter.printBase64Binary(data);

        writer.add(event.createCharacters(dataString));
    }

    private void writeCharacters(
            XMLEventWriter writer,
            XMLEventFactory event,
            String string)
            throws XMLStreamException {
        writer.add(event.createCharacters(string));
    }

    /**
     * Write each member of a collection to the XML output writer.
     * <p>
     * @param writer The stream to write the serialized array to.
     * @param event A helper object for dealing with XML data.
     * @param values Values serialized to XMP (wrapped in a collection)
     * @param elementName Name of the property the values belong to
     * @param format Optional format used to write each member
     * @throws XMLStreamException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws IOException
     * @throws SecurityException
     * @throws NoSuchMethodException
     */
    private void writeCollection(
            XMLEventWriter writer,
            XMLEventFactory event,
            Collection<?> values,
            String elementName,
            String format
            )
        throws XMLStreamException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IOException, SecurityException, NoSuchMethodException {
        for (final Object value : values) {
                if (format!=null && !format.equals("")) {
                    startElement(
                            writer, 
                            event, 
                            elementName + lookupStrings[2]);

                    Class type = value.getClass();                            

                    String assemblyName = type.getPackage().getName();

                    if(assemblyName != lookupStrings[9])
                    {
                        writeAttribute(
                                writer, 
                                event, 
                                lookupStrings[3], 
                                assemblyName);
                    }

                    writeAttribute(
                            writer, 
                            event, 
                            lookupStrings[4],
                            type.getName());

                    writeFormatted(writer, event, value, format);

                    endElement(
                        writer, 
                        event, 
                        elementName + lookupStrings[7]);
            } else {
                            if (value.getClass().getName().endsWith(lookupStrings[6])
                                    || value.getClass().getName().endsWith(lookupStrings[5])
                                    || value.getClass().getName().endsWith(lookupStrings[10])
                                    || value.getClass().getName().endsWith(lookupStrings[0])
                                    || value.getClass().getName().endsWith(lookupStrings[11])
                                    || value.getClass().getName().endsWith(lookupStrings[1])
                                    || value.getClass().getName().endsWith(lookupStrings[12])
                                    || value.getClass().getName().endsWith(lookupStrings[8]))
                            {
                                    writeCharacters(
                                            writer,
                                            event,
                                            "" +
                                            value.toString() + "");
                            }
                            else
                            {
                                    //write the object
                                    writeObject(writer, event, value, false);
                            }
            }
        }
    }

    /**
     * Convert the name of a method to the name of the property it reads.
     *
     * @param method The method to convert.
     * @return Name of the property for this method.
     */
    private String getPropertyName(Method method) {
        String targetName;
        String name = method.getName();                

        if(name.startsWith(lookupStrings[35])) {
            targetName = name.substring(3);            
        }
        else {
            targetName = name;            
        }

        return targetName;
    }

    private void writeAttribute(
            XMLEventWriter writer,
            XMLEventFactory event,
            String attributeName,
            String value)
            throws XMLStreamException {
        writePrefixedAttribute(
                writer,
                event, 
                "", // no prefix or namespace
                attributeName,
                "",
                value);
    }

    /**
     * Format the current date.
     * <p>
     * @return The formatted current date.
     */
    private String formatCurrentDate() {
        return formatDate(new Date());
    }

    private String formatDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(lookupStrings[13]);
        String dateString = formatter.format(date);
        return dateString;
    }  

    private void writeCData(
            XMLEventWriter writer,
            XMLEventFactory event,
            String line)
            throws XMLStreamException {
        writer.add(event.createCData(line));
    }

    private void writeElement(
            XMLEventWriter writer,
            XMLEventFactory event,
            String elementName,
            String line)
            throws XMLStreamException {
        startElement(
                writer,
                event,
                elementName);

        writer.add(event.createCharacters(line));

        endElement(writer, event, elementName);
    }

    private void endElement(
            XMLEventWriter writer,
            XMLEventFactory event,
            String elementName)
            throws XMLStreamException {
        endPrefixedElement(
                writer,
                event,
                "",
                elementName,
                "");
    }

    /**
     * Close out an element
     * <p>
     * @param writer The stream to write the serialized line to.
     * @param event A helper object for dealing with XML data.
     * @param prefix If the element has a name prefix (ie vml:line, the prefix is "vml")
     * @param elementName The name of the element.
     * @param namespace The namespace URL for the element.
     * @throws javax.xml.stream.XMLStreamException
     */
    private void endPrefixedElement(
            XMLEventWriter writer,
            XMLEventFactory event,
            String prefix,
            String elementName,
            String namespace)
            throws XMLStreamException {
        writer.add(event.createEndElement(prefix, namespace, elementName));
    }

    //DocumentId
    private String getDocumentId(Object obj) {
            String result = null;

            if(obj instanceof LayerData[]) {
                result = "";
            }

            return result;
    }

    /**
     * Write out an attribute of an XMP property
     * <p>
     * @param writer The stream to write the serialized line to.
     * @param event A helper object for dealing with XML data.
     * @param prefix If the element has a name prefix (ie vml:line, the prefix is "vml")
     * @param attributeName The name of the attribute.
     * @param namespace Optional element namespace.
     * @param value The string containing the attribute's value.
     * @throws javax.xml.stream.XMLStreamException
     */
    private void writePrefixedAttribute(
            XMLEventWriter writer,
            XMLEventFactory event,
            String prefix,
            String attributeName,
            String namespace,
            String value)
            throws XMLStreamException {
        writer.add(event.createAttribute(prefix, namespace, attributeName, value));
    }

    /**
     * Open an element.
     * <p>
     * @param writer The stream to write the serialized line to.
     * @param event A helper object for dealing with XML data.
     * @param elementName The name of the element.
     * @throws javax.xml.stream.XMLStreamException
     */
    private void startElement(
            XMLEventWriter writer,
            XMLEventFactory event,
            String elementName)
            throws XMLStreamException {
        startPrefixedElement(
                writer,
                event,
                "", // no name space
                elementName,
                "");
    }

    /**
     * Open an element.
     * <p>
     * @param writer The stream to write the serialized line to.
     * @param event A helper object for dealing with XML data.
     * @param prefix If the element has a name prefix (ie vml:line, the prefix is "vml")
     * @param elementName The name of the element.
     * @param namespace The namespace URL for the element.
     * @throws javax.xml.stream.XMLStreamException
     */
    private void startPrefixedElement(
            XMLEventWriter writer,
            XMLEventFactory event,
            String prefix,
            String elementName,
            String namespace)
            throws XMLStreamException {
        writer.add(event.createStartElement(prefix, namespace, elementName));
    }

    private static final String[] lookupStrings;

    static {
        // Each entry is stored XOR-encoded with a repeating five character mask
        String[] groups = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        String[] lookupRes = new String[71];
        for (int state = 0; state < lookupRes.length; state++) {
            char[] chars = groups[state].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 15;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            lookupRes[state] = new String(chars).intern();
        }
        lookupStrings = lookupRes;
    }
}
