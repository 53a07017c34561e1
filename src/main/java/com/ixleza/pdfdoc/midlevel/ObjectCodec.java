package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Writes values as PDF syntax and turns objects read from a file into values.
 */
@AtalaInternal
public final class ObjectCodec {
    private ObjectCodec() {
    }

    //region writing

    /** Writes "/key ". */
    public static void writeName(String name, XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        writer.getWriter().print(nameSyntax(name));
        writer.getWriter().print(' ');
    }

    /** The PDF syntax of a name: a slash, then the text with delimiters and odd bytes as #xx. */
    static String nameSyntax(String name) {
        // Each escaped character becomes # and two hex digits of its low byte. For example, "A B"
        // gives "/A#20B" and "a/b" gives "/a#2Fb".
        StringBuilder sb = new StringBuilder(name.length() + 1);
        sb.append('/');
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x21 || c > 0x7e || "()<>[]{}/%#".indexOf(c) >= 0)
                sb.append('#').append(String.format("%02X", c & 0xff));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /** Writes "id gen obj" and tells the writer where the object begins. */
    public static void writeReferenceDefinitionBegin(Object obj, XrefEntry entry, PdfDocumentWriter writer)
            throws IOException {
        writer.beginWritingReferenceableObject(obj);
        writer.getWriter().println(entry.getID() + " " + entry.getGeneration() + " obj");
    }

    /** Writes "endobj". */
    public static void writeReferenceDefinitionEnd(Object obj, XrefEntry entry, PdfDocumentWriter writer)
            throws IOException {
        writer.getWriter().println("endobj");
    }

    /** Writes a reference "id gen R" to an object, which the writer then writes as an indirect object. */
    public static void writeReferencedObject(Object obj, XrefEntry entry, PdfDocumentWriter writer)
            throws IOException {
        XrefEntry target = writer.getReference(obj);
        writer.getWriter().println(target.getID() + " " + target.getGeneration() + " R");
    }

    /** Writes an array of references to the objects of a collection. */
    public static void writeArrayOfReferences(Collection<?> items, XrefEntry entry, PdfDocumentWriter writer)
            throws IOException {
        writer.getWriter().print("[ ");
        for (Object item : items) {
            XrefEntry target = writer.getReference(item);
            writer.getWriter().print(target.getID() + " " + target.getGeneration() + " R ");
        }
        writer.getWriter().println("]");
    }

    /** Writes a string, encrypted when the writer encrypts. */
    public static void stringWriter(String value, XrefEntry entry, PdfDocumentWriter writer, PropertyInfo pi)
            throws IOException {
        byte[] bytes = textBytes(value);
        // The encryption key depends on the object's number and generation, so without an entry
        // the string is written unencrypted.
        if (writer.isEncrypting() && entry != null) {
            // Encrypted bytes are written as a hex string, which can hold any byte value without
            // escapes.
            writeHex(encrypt(bytes, entry, writer), writer);
            return;
        }
        StringBuilder sb = new StringBuilder(bytes.length + 2);
        sb.append('(');
        for (byte b : bytes) {
            char c = (char) (b & 0xff);
            // Parentheses and backslash delimit or escape a literal string, so they are escaped.
            // CR and LF become \r and \n so that a reader's end-of-line handling cannot change
            // them.
            if (c == '(' || c == ')' || c == '\\')
                sb.append('\\').append(c);
            else if (c == '\r')
                sb.append("\\r");
            else if (c == '\n')
                sb.append("\\n");
            else
                sb.append(c);
        }
        sb.append(')');
        writer.getWriter().println(sb.toString());
    }

    /** The bytes of a text string: PDFDocEncoding when every character is Latin-1, else UTF-16BE with a BOM. */
    static byte[] textBytes(String value) {
        // For example, "é" (U+00E9) gives the single byte E9, and "Ω" (U+03A9) gives FE FF 03 A9.
        boolean latin1 = true;
        for (int i = 0; i < value.length() && latin1; i++)
            latin1 = value.charAt(i) < 0x100;
        if (latin1) {
            byte[] out = new byte[value.length()];
            for (int i = 0; i < out.length; i++)
                out[i] = (byte) value.charAt(i);
            return out;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(0xfe);
        bos.write(0xff);
        byte[] utf16 = value.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        bos.write(utf16, 0, utf16.length);
        return bos.toByteArray();
    }

    private static byte[] encrypt(byte[] data, XrefEntry entry, PdfDocumentWriter writer) {
        // There is one cryptographer per object, keyed by this entry's number and generation.
        Cryptographer c = EncryptionKeys.getCryptographer(writer.getEncryption(), writer, entry.getID(),
                entry.getGeneration());
        return c.encrypt(data);
    }

    private static void writeHex(byte[] data, PdfDocumentWriter writer) throws IOException {
        StringBuilder sb = new StringBuilder(data.length * 2 + 2);
        sb.append('<');
        for (byte b : data)
            sb.append(String.format("%02X", b & 0xff));
        sb.append('>');
        writer.getWriter().println(sb.toString());
    }

    /** Writes "/key n" when asked to. */
    public static boolean writeNumberOptional(String key, Number value, XrefEntry entry, PdfDocumentWriter writer,
            boolean write) throws IOException {
        // Nothing is written, and false is returned, when not asked or when the value is null.
        if (!write || value == null)
            return false;
        writeName(key, entry, writer);
        writeObject(value, entry, writer, new PropertyInfo());
        return true;
    }

    /** Writes "/key [r g b]" (components from 0 to 1) when the colour is to be written. */
    public static boolean writeColorOptional(String key, Color color, XrefEntry entry, PdfDocumentWriter writer,
            boolean write, PropertyInfo pi) throws IOException {
        if (!write || color == null)
            return false;
        writeName(key, entry, writer);
        // For example, orange (255, 200, 0) gives [1 0.78431 0].
        float[] rgb = color.getRGBColorComponents(null);
        writeArray(new double[] {rgb[0], rgb[1], rgb[2]}, entry, writer, pi);
        return true;
    }

    /** Writes the four values of a rectangle as an array. */
    public static void rectangleFloatWriter(Rectangle2D.Float rect, XrefEntry entry, PdfDocumentWriter writer,
            PropertyInfo pi) throws IOException {
        writeArray(new double[] {rect.x, rect.y, rect.width, rect.height}, entry, writer, pi);
    }

    /** Writes an array of numbers. */
    public static void writeArray(double[] values, XrefEntry entry, PdfDocumentWriter writer, PropertyInfo pi)
            throws IOException {
        StringBuilder sb = new StringBuilder("[");
        for (double v : values)
            sb.append(' ').append(numberSyntax(v));
        sb.append(" ]");
        writer.getWriter().println(sb.toString());
    }

    /** A number in PDF syntax: no exponent, at most five decimals. */
    static String numberSyntax(double v) {
        // Integral values below 1e15 print as whole numbers, so 3.0 gives "3". Others round half
        // up to five decimals and drop trailing zeros: 0.1234567 gives "0.12346" and 2.50 gives
        // "2.5". BigDecimal throws NumberFormatException for NaN and infinities, which isInvalid
        // detects.
        if (v == Math.rint(v) && Math.abs(v) < 1e15)
            return Long.toString((long) v);
        String s = new java.math.BigDecimal(v).setScale(5, java.math.RoundingMode.HALF_UP).stripTrailingZeros()
                .toPlainString();
        return s;
    }

    /** True for a number that has no PDF syntax: not a number, or infinite. */
    public static boolean isInvalid(double v) {
        return Double.isNaN(v) || Double.isInfinite(v);
    }

    /** Writes a value: a reference when the property says so (and always for streams), else the value in place. */
    public static void writeObject(Object value, XrefEntry entry, PdfDocumentWriter writer, PropertyInfo pi)
            throws IOException {
        PdfObjectWriter out = writer.getWriter();
        // The branch order matters. References and proxies come first, then anything written as an
        // indirect object. After that, exact types come before broader ones: integer types before
        // Number, byte[] and double[] before other arrays, and enums with an integer getValue
        // before enum names.
        if (value == null) {
            out.println("null");
        } else if (value instanceof PdfIndirectRef) {
            PdfIndirectRef ref = (PdfIndirectRef) value;
            out.println(ref.getId() + " " + ref.getGeneration() + " R");
        } else if (value instanceof AnnotationProxy) {
            AnnotationProxy proxy = (AnnotationProxy) value;
            // A proxy whose entry is known refers to that entry; otherwise a reference to its page
            // is written.
            if (proxy.getXrefEntry() != null)
                out.println(proxy.getXrefEntry().getID() + " " + proxy.getXrefEntry().getGeneration() + " R");
            else
                writeReferencedObject(proxy.getPage(), entry, writer);
        } else if (value instanceof PdfStream || value instanceof PdfGraphicsWriter
                || (pi != null && pi.isIndirect() && !(value instanceof Number) && !(value instanceof Boolean)
                && !(value instanceof Enum))) {
            // Streams and graphics writers always become references. An indirect property also
            // becomes a reference, except for numbers, booleans and enums, which stay in place.
            writeReferencedObject(value, entry, writer);
        } else if (value instanceof DestinationBytes) {
            // Destination bytes are written as the bytes they hold.
            writeObject(((DestinationBytes) value).getData(), entry, writer, pi);
        } else if (value instanceof StreamWritable) {
            ((StreamWritable) value).toStream(null, writer);
        } else if (value instanceof Boolean) {
            out.println(value.toString());
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            // Integer types print as they are, with no decimals.
            out.println(value.toString());
        } else if (value instanceof Number) {
            out.println(numberSyntax(((Number) value).doubleValue()));
        } else if (value instanceof String) {
            stringWriter((String) value, entry, writer, pi);
        } else if (value instanceof byte[]) {
            byte[] data = (byte[]) value;
            // Byte arrays become hex strings, encrypted under the same rule as text.
            writeHex(writer.isEncrypting() && entry != null ? encrypt(data, entry, writer) : data, writer);
        } else if (value instanceof Enum && enumValue((Enum<?>) value) != null) {
            // An enum with an integer getValue writes that number; other enums write their PDF
            // name.
            out.println(enumValue((Enum<?>) value).toString());
        } else if (value instanceof Enum) {
            out.println(nameSyntax(enumName((Enum<?>) value)));
        } else if (value instanceof PdfName) {
            out.println(nameSyntax(((PdfName) value).getValue()));
        } else if (value instanceof PdfNumber || value instanceof PdfBoolean) {
            out.println(value.toString());
        } else if (value instanceof PdfHexString) {
            writeObject(((PdfHexString) value).getBytes(), entry, writer, pi);
        } else if (value instanceof PdfString) {
            out.println("(" + ((PdfString) value).getValue() + ")");
        } else if (value instanceof PdfDictionary) {
            PdfDictionary d = (PdfDictionary) value;
            out.println("<<");
            out.indent();
            for (java.util.Map.Entry<PdfName, PdfObject> e : d.getValue().entrySet()) {
                writeName(e.getKey().getValue(), entry, writer);
                // Entries are written with no property info, so only streams and graphics writers
                // nested inside become references.
                writeObject(e.getValue(), entry, writer, null);
            }
            for (java.util.Map.Entry<String, Object> e : d.getExtraEntries().entrySet()) {
                writeName(e.getKey(), entry, writer);
                writeObject(e.getValue(), entry, writer, null);
            }
            out.exdent();
            out.println(">>");
        } else if (value instanceof PdfArray) {
            PdfArray a = (PdfArray) value;
            out.print("[ ");
            for (int i = 0; i < a.length(); i++)
                writeObject(a.getItem(i), entry, writer, null);
            out.println("]");
        } else if (value instanceof EnumSet) {
            // A set of flags is written as its integer mask, as bitsOf computes it.
            out.println(Integer.toString(bitsOf((EnumSet<?>) value)));
        } else if (value instanceof double[]) {
            writeArray((double[]) value, entry, writer, pi);
        } else if (value instanceof Collection || value.getClass().isArray()) {
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : arrayToList(value);
            out.print("[ ");
            // Each element gets a property info derived from the collection's.
            PropertyInfo element = pi == null ? null : new PropertyInfo(pi, null);
            for (Object item : items)
                writeObject(item, entry, writer, element);
            out.println("]");
        } else {
            // Anything else is written as the text of its toString.
            stringWriter(value.toString(), entry, writer, pi);
        }
    }

    private static List<Object> arrayToList(Object array) {
        // Reflection covers primitive arrays too, boxing each element.
        int n = Array.getLength(array);
        List<Object> list = new ArrayList<Object>(n);
        for (int i = 0; i < n; i++)
            list.add(Array.get(array, i));
        return list;
    }

    /** The integer an enum constant is written as, when it has a getValue() giving one. */
    static Integer enumValue(Enum<?> value) {
        try {
            // A constant without getValue, or whose getValue is not an Integer, gives null.
            Object v = value.getClass().getMethod("getValue").invoke(value);
            return v instanceof Integer ? (Integer) v : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The PDF name of an enum constant: its own getName() when it has one, else its constant name. */
    static String enumName(Enum<?> value) {
        try {
            // For example, MLViewBox.MEDIA_BOX gives "MediaBox", while MLTrapSetting.True has no
            // getName and gives "True".
            Object name = value.getClass().getMethod("getName").invoke(value);
            if (name instanceof String)
                return (String) name;
        } catch (ReflectiveOperationException e) {
            // plain constant
        }
        return value.name();
    }

    /** The bits of a set of document permissions as the P entry of the encryption dictionary holds them. */
    public static int valueOf(EnumSet<DocumentPermission> permissions) {
        return bitsOf(permissions);
    }

    /**
     * The bit mask of a set of flags: each constant gives its mask (getMask()) or its bit
     * position (getBit(), 1 for the lowest bit); else its ordinal is the bit position from 0.
     */
    static int bitsOf(EnumSet<?> flags) {
        // An empty set gives 0.
        int result = 0;
        for (Object f : flags)
            result |= maskOf((Enum<?>) f);
        return result;
    }

    private static int maskOf(Enum<?> flag) {
        // For example, getMask 0x10 gives 16, and getBit 3 gives 1 << 2 = 4. With neither method,
        // ordinal 2 gives 4.
        try {
            return (Integer) flag.getClass().getMethod("getMask").invoke(flag);
        } catch (ReflectiveOperationException e) {
            // no mask
        }
        try {
            return 1 << ((Integer) flag.getClass().getMethod("getBit").invoke(flag) - 1);
        } catch (ReflectiveOperationException e) {
            return 1 << flag.ordinal();
        }
    }

    /** The set of flags of an enum whose masks are all set in a bit mask. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static EnumSet<?> flagsOf(Class<?> enumClass, int bits) {
        EnumSet set = EnumSet.noneOf((Class) enumClass);
        // A constant is included only when every bit of its mask is set. For example, bits 6 with
        // masks 2, 4 and 8 gives the constants for 2 and 4.
        for (Object c : enumClass.getEnumConstants()) {
            int mask = maskOf((Enum<?>) c);
            if ((bits & mask) == mask)
                set.add(c);
        }
        return set;
    }

    //endregion

    //region reading

    public static Object fromFilePdfObject(PdfDocument2 doc, PdfObject obj, boolean rememberOriginal, XrefEntry entry) {
        return fromFilePdfObject(doc, obj, null, rememberOriginal, entry);
    }

    /**
     * Turns an object read from a file into a value of the given type (or its natural value
     * when the type is null or Object): numbers, booleans, strings, names (as text or enum
     * constants), byte strings, arrays (as Object[] or double[]) and dictionaries.
     */
    public static Object fromFilePdfObject(PdfDocument2 doc, PdfObject obj, Class<?> type, boolean rememberOriginal,
            XrefEntry entry) {
        if (obj == null)
            return null;
        // This is checked before dereferencing because the proxy needs the referenced entry
        // itself. An unknown reference gives null.
        if (type == AnnotationProxy.class && obj instanceof PdfIndirectRef && doc != null) {
            PdfIndirectRef ref = (PdfIndirectRef) obj;
            XrefEntry pageEntry = doc.getXrefTable().get(ref.getId(), ref.getGeneration());
            return pageEntry == null ? null : new AnnotationProxy(doc, pageEntry);
        }
        if (obj.getType() == ObjectType.OBJECT_DEF && doc != null) {
            // Dereferencing may reach another object, so entry is updated to it and later steps
            // use the entry of the object actually read.
            AtomicReference<XrefEntry> ref = new AtomicReference<XrefEntry>(entry);
            obj = doc.dereferenceFileObjectIfNeeded(obj, ref);
            entry = ref.get();
            if (obj == null)
                return null;
        }
        // An object already of the asked type is returned as read.
        if (type != null && type.isInstance(obj))
            return obj;
        if (obj instanceof PdfNumber && type != null && type.isEnum()) {
            // A number read as an enum becomes the constant whose getValue equals it, or null when
            // none does.
            for (Object c : type.getEnumConstants())
                if (Integer.valueOf(((PdfNumber) obj).getIValue()).equals(enumValue((Enum<?>) c)))
                    return c;
            return null;
        }
        if (obj instanceof PdfNumber) {
            PdfNumber n = (PdfNumber) obj;
            if (type == int.class || type == Integer.class)
                return n.getIValue();
            if (type == long.class || type == Long.class)
                return (long) n.getValue();
            if (type == float.class || type == Float.class)
                return (float) n.getValue();
            if (type == double.class || type == Double.class)
                return n.getValue();
            // With no matching type, whole numbers come back as Integer and other numbers as
            // Double.
            return n.isInt() ? (Object) n.getIValue() : (Object) n.getValue();
        }
        if (obj instanceof PdfBoolean)
            return ((PdfBoolean) obj).getValue();
        if (obj instanceof PdfName) {
            String name = ((PdfName) obj).getValue();
            // A name that matches no constant gives null.
            if (type != null && type.isEnum())
                return enumConstant(type, name);
            if (type == PdfName2.class)
                return PdfName2.fromString(name);
            return name;
        }
        if (obj instanceof PdfHexString) {
            byte[] data = ((PdfHexString) obj).getBytes();
            // Strings become raw bytes for byte[], are wrapped for destinations, and are otherwise
            // decoded as text.
            if (type == byte[].class)
                return data;
            if (type == DestinationBytes.class)
                return new DestinationBytes(data);
            return textFromBytes(data);
        }
        if (obj instanceof PdfString) {
            byte[] data = literalBytes(((PdfString) obj).getValue());
            if (type == byte[].class)
                return data;
            if (type == DestinationBytes.class)
                return new DestinationBytes(data);
            return textFromBytes(data);
        }
        if (obj instanceof PdfArray) {
            PdfArray a = (PdfArray) obj;
            if (type == double[].class)
                return doubleArrayFromArrayOfPdfNumber(fromFilePdfObject(doc, obj, Object[].class, rememberOriginal, entry));
            Object[] items = new Object[a.length()];
            // Elements are read with no type, so nested dictionaries stay as PdfDictionary.
            for (int i = 0; i < items.length; i++)
                items[i] = fromFilePdfObject(doc, a.get(i), null, rememberOriginal, entry);
            return items;
        }
        // A dictionary becomes a typed object only when the asked type is a DictCodec; otherwise
        // the PdfDictionary itself is returned.
        if (obj instanceof PdfDictionary && type != null && DictCodec.class.isAssignableFrom(type))
            return DictCodec.fromFilePdfDict(doc, (PdfDictionary) obj, type, rememberOriginal, entry);
        return obj;
    }

    private static Object enumConstant(Class<?> type, String name) {
        for (Object c : type.getEnumConstants()) {
            Enum<?> e = (Enum<?>) c;
            // Matches either the PDF name or the constant name without underscores, ignoring case,
            // so MEDIA_BOX matches "MediaBox" both ways.
            if (enumName(e).equals(name) || e.name().replace("_", "").equalsIgnoreCase(name))
                return e;
        }
        return null;
    }

    /** Text from the bytes of a string: UTF-16BE after a byte order mark, else Latin-1. */
    static String textFromBytes(byte[] data) {
        // Only FE FF marks UTF-16BE, and those two bytes are left out of the text. Data of 0 or 1
        // bytes is read as Latin-1.
        if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff)
            return new String(data, 2, data.length - 2, java.nio.charset.StandardCharsets.UTF_16BE);
        return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The bytes of a literal string body with its escapes resolved. */
    static byte[] literalBytes(String body) {
        // Each char of the body is taken as one byte, its low eight bits.
        ByteArrayOutputStream out = new ByteArrayOutputStream(body.length());
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            // A backslash that is the last character is kept as it is.
            if (c != '\\' || i + 1 >= body.length()) {
                out.write(c);
                continue;
            }
            char n = body.charAt(++i);
            switch (n) {
            case 'n': out.write('\n'); break;
            case 'r': out.write('\r'); break;
            case 't': out.write('\t'); break;
            case 'b': out.write('\b'); break;
            case 'f': out.write('\f'); break;
            // A backslash before a line end continues the string, and the line end (CR, LF or CR
            // LF) is dropped.
            case '\r':
                if (i + 1 < body.length() && body.charAt(i + 1) == '\n')
                    i++;
                break;
            case '\n': break;
            default:
                // Up to three octal digits are read. For example, "\101" gives 65 ('A'), "\0053"
                // gives 5 and then '3', and "\777" keeps the low byte, 255.
                if (n >= '0' && n <= '7') {
                    int v = n - '0';
                    for (int k = 0; k < 2 && i + 1 < body.length() && body.charAt(i + 1) >= '0'
                            && body.charAt(i + 1) <= '7'; k++)
                        v = v * 8 + (body.charAt(++i) - '0');
                    out.write(v & 0xff);
                } else {
                    // An unknown escape drops the backslash, so "\q" gives 'q'.
                    out.write(n);
                }
            }
        }
        return out.toByteArray();
    }

    /** A number value as a Double, or null when the value is no number. */
    public static Double doubleFromNumber(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof PdfNumber)
            return ((PdfNumber) value).getValue();
        return null;
    }

    /** The numbers of an array value as doubles, or null when an element is no number. */
    public static double[] doubleArrayFromArrayOfPdfNumber(Object array) {
        // A value that is not an Object[] gives null, and an empty array gives an empty result.
        if (!(array instanceof Object[]))
            return null;
        Object[] items = (Object[]) array;
        double[] result = new double[items.length];
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof Number)
                result[i] = ((Number) items[i]).doubleValue();
            else if (items[i] instanceof PdfNumber)
                result[i] = ((PdfNumber) items[i]).getValue();
            else
                return null;
        }
        return result;
    }

    /** Sets a value read for an entry that may hold a text or a stream into the matching property. */
    public static boolean setStringOrStreamProperty(PropertyAccessor stringProperty, PropertyAccessor streamProperty,
            Object target, Object value) {
        // Text is preferred. A value goes to the stream property only when its type fits, and
        // false is returned when neither property takes it.
        if (value instanceof String && stringProperty != null) {
            stringProperty.setValue(target, value);
            return true;
        }
        if (value != null && streamProperty != null && streamProperty.getPropertyType().isInstance(value)) {
            streamProperty.setValue(target, value);
            return true;
        }
        return false;
    }

    /** True when a value can be set into a property of the given type. */
    static boolean isAssignable(Class<?> type, Object value) {
        // A primitive type needs its exact wrapper, so an Integer is not assignable to double.
        // short, byte and char always give false.
        if (type.isPrimitive()) {
            if (type == boolean.class)
                return value instanceof Boolean;
            if (type == int.class)
                return value instanceof Integer;
            if (type == double.class)
                return value instanceof Double;
            if (type == float.class)
                return value instanceof Float;
            if (type == long.class)
                return value instanceof Long;
            return false;
        }
        return type.isInstance(value);
    }

    //endregion
}
