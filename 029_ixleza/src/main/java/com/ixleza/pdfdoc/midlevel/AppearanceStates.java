/*
 * Models an appearance dictionary whose normal, rollover and down entries each take one of two
 * forms: a single appearance stream or a dictionary of streams keyed by state name. When a file is
 * read, getSuggestedType picks a realized type for these entries, and
 * initializePropertyFromRealizedObject routes each realized value to the stream setter or the
 * dictionary setter. When the file is written, writeCustomProperty emits whichever form is set,
 * with adjusted descriptor flags. The paired setters clear each other's field, which keeps the two
 * forms apart.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyInfo;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

/**
 * Appearance dictionary whose normal, rollover and down entries each hold either
 * a single appearance stream or a dictionary of appearance streams keyed by state name.
 */
@AtalaInternal
public class AppearanceStates extends PdfDictionaryBase
{
    /**
     * Each entry is stored in one of two fields: a stream here or a state dictionary below.
     * Because every setter nulls its partner, at most one field of each pair is non-null when
     * values are set through the setters.
     */
    private AppearanceStream normalAppearance = null;
    private AppearanceStream downAppearance = null;
    private AppearanceStream rolloverAppearance = null;
    private PdfDictionaryBase normalStates = null;
    private PdfDictionaryBase downStates = null;
    private PdfDictionaryBase rolloverStates = null;
    
    @Override
    protected Class<?> getSuggestedType(PdfDocument doc, String layoutName,
                                        PropertyInfo property,
                                        PdfObject value,
                                        PdfDictionary dict,
                                        PdfObjectContext refContext)
    {
        // For the appearance entries, the raw value is first resolved through any file reference.
        // Only a dictionary gets a realized type, from objectTypeFromFilePdfDict; a null or
        // non-dictionary value returns null. All other layout names go to the base class.
        if (layoutName.equals("") || layoutName.equals("") || layoutName.equals("")) {
            value = doc.dereferenceFileObjectIfNeeded(value);
            if (value == null)
                return null;
            if (value.getType() == PdfObjectType.DICTIONARY) {
                return PdfObjectTypes.objectTypeFromFilePdfDict(doc, (PdfDictionary) value, null, refContext);
            }
            // otherwise it might be an appearance stream
            return null;
        }
        else {
            return super.getSuggestedType(doc, layoutName, property, value, dict, refContext);
        }
    }

    @Override
    protected boolean initializePropertyFromRealizedObject(PdfDocument doc,
                                                           String layoutName,
                                                           PropertyInfo property,
                                                           FieldDescriptor desc,
                                                           Object value)
    {
        // Since these may be either Appearance Streams value
        // or a dictionary of these indexed by a state name
        if (layoutName.equals("")) {
            // Each branch tests for the single-stream form before the dictionary form and stores
            // the value through the matching setter, so the partner field is cleared. A value of
            // neither type returns false.
            if (value instanceof AppearanceStream) {
                setN((AppearanceStream) value);
                return true;
            }

            if (value instanceof PdfDictionaryBase) {
                setNDict((PdfDictionaryBase) value);
                return true;
            }

            return false;
        }
        else if (layoutName.equals("")) {
            if (value instanceof AppearanceStream) {
                setR((AppearanceStream) value);
                return true;
            }

            if (value instanceof PdfDictionaryBase) {
                setRDict((PdfDictionaryBase) value);
                return true;
            }

            return false;
        }
        else if (layoutName.equals("")) {
            if (value instanceof AppearanceStream) {
                setD((AppearanceStream) value);
                return true;
            }

            if (value instanceof PdfDictionaryBase) {
                setDDict((PdfDictionaryBase) value);
                return true;
            }

            return false;
        }
        // Layout names that match none of the three branches are handled by the base class.
        return super.initializePropertyFromRealizedObject(doc, layoutName, property,
                                                          desc, value);
    }

    /**
     * Messages used by writeCustomProperty, built once when the class loads.
     */
    private static final String[] strings = new String[] {decode(""), decode(""), decode("")};

    // Decodes an obfuscated string constant.
    private static String decode(String encoded)
    {
        // Each char is XORed with a key chosen by its index modulo 5, so the five keys repeat in a
        // cycle; for example, index 7 gives 7 % 5 = 2 and uses key 28. The resulting string is
        // interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    protected boolean writeCustomProperty(String layoutName,
                                          Object property,
                                          FieldDescriptor desc,
                                          HashMap<String, PdfValue> properties,
                                          PdfObjectContext refContext,
                                          PdfDocumentWriterBase builder) throws IOException
    {
        // Each branch writes the single stream if it is set, otherwise the state dictionary. When
        // both are null, the normal entry throws, while the rollover and down entries return false
        // instead.
        if (layoutName.equals(""))
        {
            FieldDescriptor fd;

            if (normalAppearance != null)
            {
                fd = new FieldDescriptor(desc, desc.getDefaultValue());

                // Only a copy of the descriptor is changed, so desc itself keeps its flags. The
                // copy gets bit 0 set and bit 1 cleared: flags 2 become (2|1)&~2 = 1, and flags 6
                // become 7&~2 = 5.
                fd.setFlags((fd.getFlags() | 1) & ~2);
                return super.writeProperty(layoutName, normalAppearance, fd, properties, refContext, builder);
            }
            if (normalStates != null)
            {
                fd = new FieldDescriptor(desc, desc.getDefaultValue());
                fd.setFlags((fd.getFlags() | 1) & ~2);
                return super.writeProperty(layoutName, normalStates, fd, properties, refContext, builder);
            }
            // With neither form set, the normal entry cannot be written, so this branch throws
            // instead of returning false.
            throw new PdfException(strings[1]);
        }
        else if (layoutName.equals(""))
        {
            FieldDescriptor fd;

            if (rolloverAppearance != null)
            {
                fd = new FieldDescriptor(desc, desc.getDefaultValue());

                fd.setFlags((fd.getFlags() | 1) & ~2);
                return super.writeProperty(layoutName, rolloverAppearance, fd, properties, refContext, builder);
            }
            if (rolloverStates != null)
            {
                fd = new FieldDescriptor(desc, desc.getDefaultValue());
                fd.setFlags((fd.getFlags() | 1) & ~2);
                return super.writeProperty(layoutName, rolloverStates, fd, properties, refContext, builder);
            }
            // Returning false here, unlike the throw in the normal branch, leaves the rollover
            // entry unwritten when neither form is set.
            return false;
        }
        else if (layoutName.equals(""))
        {
            FieldDescriptor fd;

            if (downAppearance != null)
            {
                fd = new FieldDescriptor(desc, desc.getDefaultValue());

                fd.setFlags((fd.getFlags() | 1) & ~2);
                return super.writeProperty(layoutName, downAppearance, fd, properties, refContext, builder);
            }
            if (downStates != null)
            {
                fd = new FieldDescriptor(desc, desc.getDefaultValue());
                fd.setFlags((fd.getFlags() | 1) & ~2);
                return super.writeProperty(layoutName, downStates, fd, properties, refContext, builder);
            }
            // As with rollover, a missing down entry returns false rather than throwing.
            return false;
        }
        else
        {
            // Any other layout name is rejected with an exception that includes that name.
            throw new PdfException(strings[0] + layoutName + strings[2]);
        }
    }


    /**
     * Normal states map to this appearance
     */
    @BeanProperty(flags = 2)
    final public AppearanceStream getN()
    {
        return normalAppearance;
    }

    /**
     * Storing a stream drops any state dictionary for the normal entry, so writeCustomProperty
     * never sees both forms.
     */
    final public void setN(AppearanceStream value)
    {
        normalAppearance = value;
        normalStates = null;
    }

    /**
     * Rollover states map to this appearance
     */
    @BeanProperty(flags = 6)
    final public AppearanceStream getR()
    {
        return rolloverAppearance;
    }

    /**
     * Same pairing as setN: a rollover stream replaces any rollover state dictionary.
     */
    final public void setR(AppearanceStream value)
    {
        rolloverAppearance = value;
        rolloverStates = null;
    }

    /**
     * Down states map to this appearance
     */
    @BeanProperty(flags = 6)
    final public AppearanceStream getD()
    {
        return downAppearance;
    }

    /**
     * Same pairing as setN: a down stream replaces any down state dictionary.
     */
    final public void setD(AppearanceStream value)
    {
        downAppearance = value;
        downStates = null;
    }

    /**
     * When normal states are represented as a dictionary with
     * multiple states, this is the dictionary.  This should be
     * set to null, if the state is a normal appearance stream.
     */
    final public PdfDictionaryBase getNDict()
    {
        return normalStates;
    }

    /**
     * Storing a state dictionary drops the single normal stream, the mirror of setN.
     */
    final public void setNDict(PdfDictionaryBase value)
    {
        normalStates = value;
        normalAppearance = null;
    }

    /**
     * When down states are represented as a dictionary with
     * multiple states, this is the dictionary.  This should be
     * set to null, if the state is a normal appearance stream.
     */
    final public PdfDictionaryBase getDDict()
    {
        return downStates;
    }

    /**
     * Mirror of setD: the down state dictionary replaces the single down stream.
     */
    final public void setDDict(PdfDictionaryBase value)
    {
        downStates = value;
        downAppearance = null;
    }

    /**
     * When rollover states are represented as a dictionary with
     * multiple states, this is the dictionary.  This should be
     * set to null, if the state is a normal appearance stream.
     */
    final public PdfDictionaryBase getRDict()
    {
        return rolloverStates;
    }

    /**
     * Mirror of setR: the rollover state dictionary replaces the single rollover stream.
     */
    final public void setRDict(PdfDictionaryBase value)
    {
        rolloverStates = value;
        rolloverAppearance = null;
    }
}
