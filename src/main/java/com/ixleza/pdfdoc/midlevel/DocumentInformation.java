/*
 * Holds the fields of the document information dictionary and converts them to and from PDF. Dates
 * become PDF date strings on writing and are parsed back on reading, while the other properties
 * are left to the inherited dictionary handling. fromPdfDocumentMetadata builds one from a
 * metadata object. merge lays a second one over this one, so information from several sources can
 * be combined, with later set values winning.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfDocumentMetadata;
import com.ixleza.pdfdoc.PdfTrapSetting;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The document information dictionary (the Info entry of the trailer).
 */
@AtalaInternal
public class DocumentInformation extends DictCodec {
    private String title;
    private String author;
    private String subject;
    private String keywords;
    private String creator;
    private String producer;
    private DateTime creationDate;
    private DateTime modDate;
    /**
     * None stands for an unset trapping value; merge treats it as empty and does not copy it over.
     */
    private MLTrapSetting trapped = MLTrapSetting.None;

    @PdfProperty(flags = 4)
    public final String getTitle() { return title; }
    public final void setTitle(String value) { title = value; }

    @PdfProperty(flags = 4)
    public final String getAuthor() { return author; }
    public final void setAuthor(String value) { author = value; }

    @PdfProperty(flags = 4)
    public final String getSubject() { return subject; }
    public final void setSubject(String value) { subject = value; }

    @PdfProperty(flags = 4)
    public final String getKeywords() { return keywords; }
    public final void setKeywords(String value) { keywords = value; }

    @PdfProperty(flags = 4)
    public final String getCreator() { return creator; }
    public final void setCreator(String value) { creator = value; }

    @PdfProperty(flags = 4)
    public final String getProducer() { return producer; }
    public final void setProducer(String value) { producer = value; }

    @PdfProperty(flags = 4)
    public final DateTime getCreationDate() { return creationDate; }
    public final void setCreationDate(DateTime value) { creationDate = value; }

    @PdfProperty(flags = 4)
    public final DateTime getModDate() { return modDate; }
    public final void setModDate(DateTime value) { modDate = value; }

    @PdfProperty(flags = 4)
    public final MLTrapSetting getTrapped() { return trapped; }
    public final void setTrapped(MLTrapSetting value) { trapped = value; }

    public static MLTrapSetting defaultTrapped() {
        return MLTrapSetting.None;
    }

    /** The information dictionary that holds the fields of metadata. */
    public static DocumentInformation fromPdfDocumentMetadata(PdfDocumentMetadata metadata) {
        // Every field is copied as given, so nulls in the metadata stay null; only the trapping
        // value is translated.
        DocumentInformation info = new DocumentInformation();
        info.setTitle(metadata.getTitle());
        info.setAuthor(metadata.getAuthor());
        info.setSubject(metadata.getSubject());
        info.setKeywords(metadata.getKeywords());
        info.setCreator(metadata.getCreator());
        info.setProducer(metadata.getProducer());
        info.setCreationDate(metadata.getCreationDate());
        info.setModDate(metadata.getModificationDate());
        info.setTrapped(toMLTrapSetting(metadata.getDocumentTrapping()));
        // Custom fields go into the extra entries, replacing any entry with the same key; a null
        // map adds nothing.
        if (metadata.getCustomFields() != null)
            info.getExtraEntries().putAll(metadata.getCustomFields());
        return info;
    }

    private static MLTrapSetting toMLTrapSetting(PdfTrapSetting setting) {
        // A null setting, like any value not named below, gives None.
        if (setting == null)
            return MLTrapSetting.None;
        switch (setting) {
        case TRUE:
            return MLTrapSetting.True;
        case FALSE:
            return MLTrapSetting.False;
        case UNKNOWN:
            return MLTrapSetting.Unknown;
        default:
            return MLTrapSetting.None;
        }
    }

    /** Takes over every field the other information sets, and its extra entries. */
    public void merge(DocumentInformation other) {
        // Only set values of other overwrite this one; a null field in other leaves the current
        // value in place.
        if (other.title != null) title = other.title;
        if (other.author != null) author = other.author;
        if (other.subject != null) subject = other.subject;
        if (other.keywords != null) keywords = other.keywords;
        if (other.creator != null) creator = other.creator;
        if (other.producer != null) producer = other.producer;
        if (other.creationDate != null) creationDate = other.creationDate;
        if (other.modDate != null) modDate = other.modDate;
        // Trapping counts as set unless it is None.
        if (other.trapped != MLTrapSetting.None) trapped = other.trapped;
        // Extra entries of other replace entries of this one with the same key; entries only this
        // one has are kept.
        getExtraEntries().putAll(other.getExtraEntries());
    }

    /** Dates are written as PDF date strings. */
    @Override
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo pi, HashMap<String, PdfValue> written,
            XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        // Only DateTime values are handled here; for any other value this method writes nothing
        // and returns false.
        if (value instanceof DateTime) {
            ObjectCodec.writeName(key, entry, writer);
            ObjectCodec.stringWriter(toPdfDate((DateTime) value), entry, writer, pi);
            return true;
        }
        return false;
    }

    /** Dates are read from PDF date strings. */
    @Override
    protected boolean initializePropertyFromRealizedObject(PdfDocument2 doc, String key,
            com.ixleza.internals.reflection.PropertyAccessor property, PropertyInfo pi, Object value) {
        // A string read for a DateTime property is parsed; a string that is no date sets the
        // property to null, and the property still counts as handled.
        if (property.getPropertyType() == DateTime.class && value instanceof String) {
            property.setValue(this, fromPdfDate((String) value));
            return true;
        }
        return false;
    }

    /** A date as "D:YYYYMMDDHHmmSS+HH'mm'". */
    static String toPdfDate(DateTime date) {
        // The zone's offset at this instant, in minutes, so daylight saving is taken into account;
        // for example -330 gives sign '-', abs 330 and the suffix -05'30'.
        int offsetMinutes = date.getZone().getOffset(date.getMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        int abs = Math.abs(offsetMinutes);
        return String.format("D:%04d%02d%02d%02d%02d%02d%c%02d'%02d'", date.getYear(), date.getMonthOfYear(),
                date.getDayOfMonth(), date.getHourOfDay(), date.getMinuteOfHour(), date.getSecondOfMinute(), sign,
                abs / 60, abs % 60);
    }

    /** Reads a PDF date string; missing parts take their lowest value. @return null when it is no date */
    static DateTime fromPdfDate(String text) {
        // The D: prefix is optional.
        String s = text.startsWith("D:") ? text.substring(2) : text;
        // Defaults for year, month, day, hour, minute and second, used for parts the string leaves
        // out; month and day start at 1, so a bare year still makes a valid date.
        int[] parts = {0, 1, 1, 0, 0, 0};
        int[] widths = {4, 2, 2, 2, 2, 2};
        int pos = 0;
        try {
            // Each part is read only while its full width fits in the string and its first
            // character is a digit, so reading stops at a zone sign or a short tail.
            for (int i = 0; i < parts.length && pos + widths[i] <= s.length()
                    && Character.isDigit(s.charAt(pos)); i++) {
                parts[i] = Integer.parseInt(s.substring(pos, pos + widths[i]));
                pos += widths[i];
            }
            // Without at least the four digits of the year there is no date.
            if (pos < 4)
                return null;
            // A missing or unrecognised zone mark, such as Z, leaves the time in UTC.
            DateTimeZone zone = DateTimeZone.UTC;
            if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
                // The offset text, for example 05'30', has its apostrophes turned into spaces, is
                // trimmed and is split into 05 and 30.
                String[] hm = s.substring(pos + 1).replace("'", " ").trim().split("\\s+");
                int hours = Integer.parseInt(hm[0]);
                int minutes = hm.length > 1 ? Integer.parseInt(hm[1]) : 0;
                // For a minus sign only the hours are negated: forOffsetHoursMinutes takes the
                // sign from the hours, so -5 and 30 give an offset of -05:30.
                zone = DateTimeZone.forOffsetHoursMinutes(s.charAt(pos) == '-' ? -hours : hours, minutes);
            }
            return new DateTime(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], zone);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
