/*
 * Holds the three appearance entries of an appearance dictionary (normal, rollover and down), each
 * either as a PdfStream or as a nested DictCodec, and connects them to the DictCodec read and
 * write hooks. While reading, getSuggestedType picks the type to realize for an entry from its
 * dereferenced dictionary, and initializePropertyFromRealizedObject routes the realized object to
 * the stream setter or the dictionary setter. While writing, writeCustomProperty emits whichever
 * form is set for an entry, checking the stream before the dictionary. Each setter clears the
 * other form of the same entry, so only one form per entry is kept.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

@AtalaInternal
public class AppearanceDictionary extends DictCodec {
    /**
     * Stream forms of the three appearances. Each pairs with the DictCodec field of the same role
     * below, and the setters keep at most one field of a pair non-null.
     */
    private PdfStream normal = null;
    private PdfStream down = null;
    private PdfStream rollover = null;
    private DictCodec normalDict = null;
    private DictCodec downDict = null;
    private DictCodec rolloverDict = null;
    /**
     * Message texts for the exceptions thrown by writeCustomProperty, built once in the static
     * initializer.
     */
    private static final String[] strings;
    
    @PdfProperty(flags=2)
    public final PdfStream getN() {
        return normal;
    }
    public final void setN(PdfStream normal) {
        this.normal = normal;
        // Dropping the dictionary form makes getNDict return null afterwards, so the stream is the
        // only form written for this entry.
        normalDict = null;
    }

    @PdfProperty(flags=6)
    public final PdfStream getR() {
        return rollover;
    }
    public final void setR(PdfStream rollover) {
        this.rollover = rollover;
        rolloverDict = null;
    }
    
    @PdfProperty(flags=6)
    public final PdfStream getD() {
        return down;
    }
    public final void setD(PdfStream down) {
        this.down = down;
        downDict = null;
    }
    
    public final DictCodec getNDict() {
        return normalDict;
    }
    public final void setNDict(DictCodec d) {
        normalDict = d;
        // Clearing the stream is required because writeCustomProperty checks the stream before the
        // dictionary; a leftover stream would be written instead of this dictionary.
        normal = null;
    }
    
    public final DictCodec getDDict() {
        return downDict;
    }
    public final void setDDict(DictCodec d) {
        downDict = d;
        down = null;
    }
    
    public final DictCodec getRDict() {
        return rolloverDict;
    }
    public final void setRDict(DictCodec d) {
        rolloverDict = d;
        rollover = null;
    }
    
    /** For the appearance entries, derives the type from the dereferenced
     *  dictionary value; other properties use the default.
     */
    @Override
    protected Class<?> getSuggestedType(PdfDocument2 doc,
            String property,
            PropertyAccessor accessor,
            PdfObject val,
            PdfDictionary dict,
            XrefEntry xrefEntry) {
        // Only the three appearance entries get special handling. A reference is resolved first; a
        // null or non-dictionary result gives null, and a dictionary has its type chosen by
        // ObjectTypeFactory from its own contents.
        if (property.equals("") ||
            property.equals("") ||
            property.equals("")) {
            // resolve the value if it is a reference
            PdfObject realObj = doc.dereferenceFileObjectIfNeeded(val);
            if (realObj == null) {
                return null;
            }
            if (realObj.getType() == ObjectType.DICTIONARY) {
                return ObjectTypeFactory.objectTypeFromFilePdfDict(doc, (PdfDictionary)realObj, null, xrefEntry);
            }
            return null;
        }
        // no other cases... use default.
        return super.getSuggestedType(doc, property, accessor, val, dict, xrefEntry);
    }

    @Override
    protected boolean initializePropertyFromRealizedObject(PdfDocument2 doc, String name, PropertyAccessor accessor, PropertyInfo propertyInfo, Object target) {
        // Each appearance entry accepts the realized object in either form and stores it through
        // the matching setter, which also clears the other form. Any other type returns false, so
        // the caller learns the value was not taken.
        if (name.equals("")) {
            if (target instanceof PdfStream) {
                setN((PdfStream) target);
                return true;
            }
            else if (target instanceof DictCodec) {
                setNDict((DictCodec)target);
                return true;
            }
            return false;
        }
        if (name.equals("")) {
            if (target instanceof PdfStream) {
                setR((PdfStream) target);
                return true;
            }
            else if (target instanceof DictCodec) {
                setRDict((DictCodec)target);
                return true;
            }
            return false;
        }
        if (name.equals("")) {
            if (target instanceof PdfStream) {
                setD((PdfStream) target);
                return true;
            }
            else if (target instanceof DictCodec) {
                setDDict((DictCodec)target);
                return true;
            }
            return false;
        }
        // Names other than the three appearance entries fall back to the base handling.
        return super.initializePropertyFromRealizedObject(doc, name, accessor, propertyInfo, target);     
    }
    
    /** Handle the explicit writing of certain dictionary entries that
     * aren't "normal" props on this DictCodec.
     */
    @Override
    protected boolean writeCustomProperty(String propName, Object obj, PropertyInfo pinfo, HashMap<String,PdfValue> written, XrefEntry propXrefEntry, PdfDocumentWriter writer) throws IOException {
        // For each entry the stream form is written in preference to the dictionary form, and the
        // value goes through the base writeProperty with a flag-adjusted PropertyInfo.
        if (propName.equals("")) {
            if (normal != null) {
                PropertyInfo myInfo = new PropertyInfo(pinfo, pinfo.getDefaultValue());
                // copy the property info with adjusted write flags
                myInfo.setFlags((myInfo.getFlags() | 1) & ~2);
                return super.writeProperty(propName, normal, myInfo, written, propXrefEntry, writer);
            }
            if (normalDict != null) {
                PropertyInfo myInfo = new PropertyInfo(pinfo, pinfo.getDefaultValue());
                // copy the property info with adjusted write flags
                myInfo.setFlags((myInfo.getFlags() | 1) & ~2);
                return super.writeProperty(propName, normalDict, myInfo, written, propXrefEntry, writer);
            }
            // no props set, but the normal appearance is required.
            throw new PdfException(strings[2]);
        }
        if (propName.equals("")) {
            if (rollover != null) {
                PropertyInfo myInfo = new PropertyInfo(pinfo, pinfo.getDefaultValue());
                // copy the property info with adjusted write flags
                myInfo.setFlags((myInfo.getFlags() | 1) & ~2);
                return super.writeProperty(propName, rollover, myInfo, written, propXrefEntry, writer);
            }
            if (rolloverDict != null) {
                PropertyInfo myInfo = new PropertyInfo(pinfo, pinfo.getDefaultValue());
                // copy the property info with adjusted write flags
                myInfo.setFlags((myInfo.getFlags() | 1) & ~2);
                return super.writeProperty(propName, rolloverDict, myInfo, written, propXrefEntry, writer);
            }
            // have no props set for rollover - this is ok, it's not required...
            return false;
        }
        if (propName.equals("")) {
            if (down != null) {
                PropertyInfo myInfo = new PropertyInfo(pinfo, pinfo.getDefaultValue());
                // copy the property info with adjusted write flags
                myInfo.setFlags((myInfo.getFlags() | 1) & ~2);
                return super.writeProperty(propName, down, myInfo, written, propXrefEntry, writer);
            }
            if (downDict != null) {
                PropertyInfo myInfo = new PropertyInfo(pinfo, pinfo.getDefaultValue());
                // copy the property info with adjusted write flags
                myInfo.setFlags((myInfo.getFlags() | 1) & ~2);
                return super.writeProperty(propName, downDict, myInfo, written, propXrefEntry, writer);
            }
            // have no props set for down - this is ok, it's not required...
            return false;
        }
        // no other props written at top level of dict
        throw new PdfException(strings[0] + propName + strings[1]);
    }
    
    static {
        // decode the string table
        String[] encoded = { "", "", "" };
        // Each table entry is XOR-ed character by character with a five-value key that repeats by
        // position, then interned.
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            for (int i = 0; i < ((c.length > 1) ? c.length : 1); i++) {
                c[i] ^= ((i % 5 == 0) ? 0x4a : (i % 5 == 1) ? 0x25 : (i % 5 == 2) ? 0x30 : (i % 5 == 3) ? 0x60 : 0xd);
            }
            strings[n] = new String(c).intern();
        }
    }
}
