package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of the midlevel objects that stand for a PDF dictionary. Their entries are the bean
 * properties whose getters carry {@link PdfProperty} (the entry key is the getter name without
 * "get"/"is"; a static method "default" + key gives the default value); entries without such a
 * property are kept as extra entries. Subclasses hook into reading and writing single entries.
 */
@AtalaInternal
public class DictCodec implements StreamWritable, DelayedWritable, Cloneable {

    /** A dictionary entry backed by a bean property. */
    static final class Property {
        final PropertyAccessor accessor;
        final PropertyInfo info;

        Property(PropertyAccessor accessor, PropertyInfo info) {
            this.accessor = accessor;
            this.info = info;
        }
    }

    /**
     * Shared by all threads. Two threads that miss at once may both scan a class; the later put
     * replaces an equal map.
     */
    private static final Map<Class<?>, Map<String, Property>> propertiesByClass =
            new ConcurrentHashMap<Class<?>, Map<String, Property>>();

    private HashMap<String, Object> extraEntries = new HashMap<String, Object>();
    private PdfDictionary original;
    private boolean delayWriting;

    public DictCodec() {
    }

    /** The entries of this dictionary that no property stands for. */
    public final HashMap<String, Object> getExtraEntries() {
        return extraEntries;
    }

    /** A copy of this object with its own extra entries (the values themselves are shared). */
    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly, so the copy shares the original dictionary;
            // only the extra-entry map is made separate.
            DictCodec copy = (DictCodec) super.clone();
            copy.extraEntries = new HashMap<String, Object>(extraEntries);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while the document writer is to hold this object back. */
    @Override
    public boolean getDelayWriting() {
        return delayWriting;
    }

    @Override
    public void setDelayWriting(boolean value) {
        delayWriting = value;
    }

    /** The dictionary this object was read from, when it was asked to remember it. */
    public final PdfDictionary getOriginal() {
        return original;
    }

    final void setOriginal(PdfDictionary value) {
        original = value;
    }

    /** The entry properties of a class, keyed and ordered by entry key. */
    static Map<String, Property> propertiesOf(Class<?> cls) {
        Map<String, Property> props = propertiesByClass.get(cls);
        if (props != null)
            return props;
        // TreeMap keeps properties in key order, so entries are always written in the same order.
        props = new TreeMap<String, Property>();
        for (Method m : cls.getMethods()) {
            PdfProperty annotation = m.getAnnotation(PdfProperty.class);
            // Only public instance getters without parameters count; setters and static methods
            // are skipped.
            if (annotation == null || m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers()))
                continue;
            String name = m.getName();
            String key;
            // For example, getTitle gives the key Title and isFoo gives Foo.
            if (name.startsWith("get"))
                key = name.substring(3);
            else if (name.startsWith("is"))
                key = name.substring(2);
            else
                continue;
            PropertyAccessor accessor = PropertyAccessor.fromName(cls, key);
            // An annotated getter with no accessor for its key is left out, and its entry then
            // becomes an extra entry when read.
            if (accessor == null)
                continue;
            // The default is looked up once per class, when the class is first scanned.
            props.put(key, new Property(accessor, new PropertyInfo(annotation, defaultValueOf(cls, key))));
        }
        propertiesByClass.put(cls, props);
        return props;
    }

    /** The accessors of the entry properties of a class, ordered by entry key. */
    protected static java.util.List<PropertyAccessor> getPropertyAccessors(Class<?> cls) {
        java.util.List<PropertyAccessor> list = new java.util.ArrayList<PropertyAccessor>();
        for (Property p : propertiesOf(cls).values())
            list.add(p.accessor);
        return list;
    }

    private static Object defaultValueOf(Class<?> cls, String key) {
        try {
            // getMethod finds public methods only, inherited ones included. A non-static or
            // missing method means no default; for example, defaultLength gives Length the default
            // 40.
            Method m = cls.getMethod("default" + key);
            if (Modifier.isStatic(m.getModifiers()))
                return m.invoke(null);
        } catch (ReflectiveOperationException e) {
            // no default
        }
        return null;
    }

    //region writing

    @Override
    public void toStream(XrefEntry entry, PdfDocumentWriter writer) {
        try {
            // With no xref entry the dictionary is written inline, without the begin and end of an
            // indirect object.
            if (entry != null)
                ObjectCodec.writeReferenceDefinitionBegin(this, entry, writer);
            writer.getWriter().println("<<");
            writer.getWriter().indent();
            writeProperties(entry, writer);
            writer.getWriter().exdent();
            writer.getWriter().println(">>");
            if (entry != null)
                ObjectCodec.writeReferenceDefinitionEnd(this, entry, writer);
        } catch (IOException e) {
            // toStream cannot throw checked exceptions, so write failures surface as PdfException.
            throw new com.ixleza.pdfdoc.PdfException(e.getMessage());
        }
    }

    /** Writes every entry: the properties, then the extra entries. */
    protected void writeProperties(XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        HashMap<String, PdfValue> written = new HashMap<String, PdfValue>();
        for (Map.Entry<String, Property> e : propertiesOf(getClass()).entrySet()) {
            String key = e.getKey();
            Property p = e.getValue();
            Object value = p.accessor.getValue(this);
            // The subclass hook goes first; the standard way runs only when the hook declines and
            // the entry is not reserved for the hook.
            if (!writeCustomProperty(key, value, p.info, written, entry, writer) && !isPropertyCustomStreamed(key, p.info))
                writeProperty(key, value, p.info, written, entry, writer);
        }
        // Copied into a TreeMap so extra entries are written in key order, after all properties;
        // null values are skipped.
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(extraEntries).entrySet()) {
            if (e.getValue() == null)
                continue;
            ObjectCodec.writeName(e.getKey(), entry, writer);
            // Extra entries carry no property, so they are written with a default PropertyInfo.
            ObjectCodec.writeObject(e.getValue(), entry, writer, new PropertyInfo());
        }
    }

    /**
     * Writes one entry the standard way (subclasses call it from {@link #writeCustomProperty} for
     * values they adjust), unless it is null or an optional entry holding its default.
     * @return true when the entry was written
     */
    protected boolean writeProperty(String key, Object value, PropertyInfo pi, HashMap<String, PdfValue> written,
            XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        // A null value is never written, required entry or not.
        if (value == null)
            return false;
        if (pi.isOptional() && !hasOptionalValue(key, value, pi))
            return false;
        ObjectCodec.writeName(key, entry, writer);
        ObjectCodec.writeObject(value, entry, writer, pi);
        return true;
    }

    /**
     * Lets a subclass write an entry its own way; called before the standard way for every entry.
     * @return true when the subclass wrote the entry (the standard way is then skipped)
     */
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo pi, HashMap<String, PdfValue> written,
            XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        return false;
    }

    /** True for entries written only by {@link #writeCustomProperty}, never the standard way. */
    protected boolean isPropertyCustomStreamed(String key, PropertyInfo pi) {
        return false;
    }

    /**
     * True when an optional entry holds a value other than its default, so it must be written
     * (an enum constant named NONE stands for no value).
     */
    protected boolean hasOptionalValue(String key, Object value, PropertyInfo pi) {
        if (value instanceof Enum && ((Enum<?>) value).name().equals("NONE"))
            return false;
        // For example, an optional entry whose value equals the value of its static default method
        // is left out.
        return value != null && !value.equals(pi.getDefaultValue());
    }

    //region writing with the document writer's stream writer (the form the image objects use)

    protected static void writeName(String name, PdfObjectWriter ser, PdfDocumentWriter context) throws IOException {
        ObjectCodec.writeName(name, null, context);
    }

    protected static void writeReferencedObject(Object obj, PdfObjectWriter ser, PdfDocumentWriter context)
            throws IOException {
        ObjectCodec.writeReferencedObject(obj, null, context);
    }

    protected static void writeReferenceDefinitionBegin(Object obj, PdfObjectWriter ser, PdfDocumentWriter context)
            throws IOException {
        // The reference is the one the document writer holds for this object.
        ObjectCodec.writeReferenceDefinitionBegin(obj, context.getReference(obj), context);
    }

    protected static void writeReferenceDefinitionEnd(Object obj, PdfObjectWriter ser, PdfDocumentWriter context)
            throws IOException {
        ObjectCodec.writeReferenceDefinitionEnd(obj, context.getReference(obj), context);
    }

    protected static void intWriter(int value, PdfObjectWriter ser, PdfDocumentWriter context, PropertyInfo pi)
            throws IOException {
        ObjectCodec.writeObject(value, null, context, pi);
    }

    //endregion

    /** Writes an object referenced from the document as an indirect object. */
    public static void writeObject(Object obj, XrefEntry entry, PdfDocumentWriter writer, PropertyInfo info)
            throws IOException {
        // Objects that write themselves produce their own definition; nothing is wrapped around
        // them.
        if (obj instanceof StreamWritable) {
            ((StreamWritable) obj).toStream(entry, writer);
            return;
        }
        ObjectCodec.writeReferenceDefinitionBegin(obj, entry, writer);
        ObjectCodec.writeObject(obj, entry, writer, info);
        // The value is followed by a line break before the definition is closed.
        writer.getWriter().println();
        ObjectCodec.writeReferenceDefinitionEnd(obj, entry, writer);
    }

    //endregion

    //region reading

    public static DictCodec fromFilePdfDict(PdfDocument2 doc, PdfDictionary dict, Class<?> type, XrefEntry entry) {
        return fromFilePdfDict(doc, dict, type, false, entry);
    }

    /**
     * Reads a dictionary of a file into a new midlevel object of the given type (or of the
     * subtype the dictionary's type entries name).
     */
    public static DictCodec fromFilePdfDict(PdfDocument2 doc, PdfDictionary dict, Class<?> type,
            boolean rememberOriginal, XrefEntry entry) {
        // The dictionary's type entries may pick a subtype; with no match the requested type is
        // used.
        Class<?> actual = ObjectTypeFactory.objectTypeFromFilePdfDict(doc, dict, type, entry);
        if (actual == null)
            actual = type;
        DictCodec result;
        try {
            // Needs a no-argument constructor; if it cannot be called, the read fails with a
            // PdfException naming the class.
            result = (DictCodec) actual.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new com.ixleza.pdfdoc.PdfException(actual.getName() + ": " + e);
        }
        // Runs on the finished instance, so the subclass hooks take part in reading.
        result.initializeFromFilePdfDict(doc, dict, rememberOriginal, entry);
        return result;
    }

    /** Sets the properties of this object from the entries of a dictionary read from a file. */
    protected void initializeFromFilePdfDict(PdfDocument2 doc, PdfDictionary dict, boolean rememberOriginal,
            XrefEntry parentEntry) {
        Map<String, Property> props = propertiesOf(getClass());
        // Each file entry either fills its property or is kept as an unread extra entry.
        for (Map.Entry<PdfName, PdfObject> e : dict.getValue().entrySet()) {
            String key = e.getKey().getValue();
            Property p = props.get(key);
            if (p == null) {
                extraEntries.put(key, e.getValue());
                continue;
            }
            initializeProperty(doc, key, p.accessor, p.info, e.getValue(), rememberOriginal, dict, parentEntry);
        }
        // Only writable properties whose key is absent from the file are reported.
        for (Map.Entry<String, Property> e : props.entrySet()) {
            if (!dict.containsKey(e.getKey()) && e.getValue().accessor.canWrite())
                invalidNullProperty(doc, dict, e.getKey(), e.getValue().info, parentEntry);
        }
        if (rememberOriginal)
            original = dict;
        // Runs last, once every entry has been read and missing entries reported.
        solidifyInitialValues();
    }

    /** Reads one entry into its property. */
    protected void initializeProperty(PdfDocument2 doc, String key, PropertyAccessor property, PropertyInfo pi,
            PdfObject fileObj, boolean rememberOriginal, PdfDictionary parentDict, XrefEntry parentEntry) {
        // Dereferencing may replace the entry with the xref entry of the indirect object, and
        // nested objects are then read relative to it.
        AtomicReference<XrefEntry> xref = new AtomicReference<XrefEntry>(parentEntry);
        // Without a document the object is used as it is.
        PdfObject realized = doc == null ? fileObj : doc.dereferenceFileObjectIfNeeded(fileObj, xref);
        // An object that does not resolve leaves the property at its initial value.
        if (realized == null)
            return;
        Object value;
        Class<?> type = getSuggestedType(doc, key, property, fileObj, parentDict, xref.get());
        if (type == null)
            type = property.getPropertyType();
        // A dictionary read for a midlevel type becomes a midlevel object; anything else goes
        // through the generic decoder.
        if (realized.getType() == ObjectType.DICTIONARY && DictCodec.class.isAssignableFrom(type))
            value = fromFilePdfDict(doc, (PdfDictionary) realized, type, rememberOriginal, xref.get());
        else
            value = ObjectCodec.fromFilePdfObject(doc, realized, type, rememberOriginal, xref.get());
        // An integer read for an EnumSet property with an enum element class, such as the P entry,
        // is turned into a set of flags.
        if (value instanceof Integer && EnumSet.class.isAssignableFrom(property.getPropertyType())
                && pi.getElementClass() != null && pi.getElementClass().isEnum())
            value = ObjectCodec.flagsOf(pi.getElementClass(), (Integer) value);
        // The hook takes the value first. Otherwise it is set only when it is non-null, writable
        // and of a fitting type; anything else keeps the initial value.
        if (!initializePropertyFromRealizedObject(doc, key, property, pi, value) && value != null
                && property.canWrite() && ObjectCodec.isAssignable(property.getPropertyType(), value))
            property.setValue(this, value);
    }

    /**
     * Lets a subclass take the value read for an entry its own way.
     * @return true when the subclass took the value
     */
    protected boolean initializePropertyFromRealizedObject(PdfDocument2 doc, String key, PropertyAccessor property,
            PropertyInfo pi, Object value) {
        return false;
    }

    /** The type a dictionary entry is read as; by default the type of its property. */
    protected Class<?> getSuggestedType(PdfDocument2 doc, String key, PropertyAccessor property, PdfObject value,
            PdfDictionary dict, XrefEntry entry) {
        return property.getPropertyType();
    }

    /**
     * Called for each property whose entry the dictionary lacks.
     * @return true when the missing entry is an error (the entry is required)
     */
    protected boolean invalidNullProperty(PdfDocument2 doc, PdfDictionary dict, String key, PropertyInfo pi,
            XrefEntry parentEntry) {
        // The entry is required when its REQUIRED flag is set.
        return (pi.getFlags() & PropertyInfo.REQUIRED) != 0;
    }

    /**
     * Reports an entry that could not be read.
     * @return true when the document is read with repair options, so the entry is left out
     *         instead of failing the read
     */
    protected boolean reportPropertyProblem(PdfDocument2 doc, String key, PropertyAccessor property, PropertyInfo pi,
            Object value, PdfObject fileObj, XrefEntry entry) {
        return doc != null && doc.getRepairOptions() != null;
    }

    /** Called once every entry has been read. */
    protected void solidifyInitialValues() {
    }

    /** Takes over the extra entries of another dictionary object. */
    public void initializeFromPdfDictionary(DictCodec dict) {
        // Entries with the same key are overwritten by the other object's values.
        extraEntries.putAll(dict.getExtraEntries());
    }

    /**
     * Called when a copy of this object (made for another document) is complete.
     * @param clone the copy
     * @param original the object copied
     */
    protected void onEndClone(CloneServices cloneServices, DictCodec clone, DictCodec original) {
        // Records the clone as the copy of the original in cloneServices.
        cloneServices.putObject(original, clone);
    }

    /** The dictionary object this one inherits entries from, if any. */
    protected DictCodec loadParent() {
        return null;
    }

    //endregion
}
