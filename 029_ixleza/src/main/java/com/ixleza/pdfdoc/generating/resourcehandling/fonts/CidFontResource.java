/*
 * Sets up font metrics for a font resource by looking up entries, keyed from defaultName, among
 * the extra entries of the source's font decoder. A CID entry yields non-stream CID metrics. If a
 * TrueType entry is also found, that font is attached to the metrics' font holder. A TrueType
 * entry on its own yields TrueType metrics instead. When neither is found, an entry under
 * defaultName is rejected with an exception, and no entry at all raises a different one.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.DictCodec;
import com.ixleza.pdfdoc.midlevel.ExtraEntry;
import com.ixleza.pdfdoc.midlevel.NonStreamCidFont;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.ResourceKind;
import com.ixleza.pdfdoc.midlevel.ResourceSource;
import com.ixleza.pdfdoc.midlevel.TrueTypeFont;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class CidFontResource extends PdfFontResource
{
    public CidFontResource(PdfDocument2 doc, ResourceSource srcResourceLookup, String defaultName)
    {
        // The font resource class must convert to a DictCodec; a null from the conversion stops
        // construction with an exception.
        DictCodec decoder = (DictCodec)ReflectionUtil.as(srcResourceLookup.getResourceClass(ResourceKind.FONT), DictCodec.class);
        if (decoder == null)
            throw new PdfException(messages[2]);
        String cidEntryName = "" + defaultName;
        String ttEntryName = "" + defaultName;
        ExtraEntry cidEntry = (ExtraEntry)ReflectionUtil.as(decoder.getExtraEntries().get(cidEntryName), ExtraEntry.class);
        ExtraEntry ttEntry = (ExtraEntry)ReflectionUtil.as(decoder.getExtraEntries().get(ttEntryName), ExtraEntry.class);
        // CID metrics take priority: the TrueType entry is only a metrics source when no CID entry
        // exists, and otherwise just supplies the font.
        if (cidEntry  != null)
        {
            applyCidMetrics(cidEntry);
            if (ttEntry != null)
                applyTrueTypeFont(ttEntry);
        }
        else if (ttEntry != null)
            applyTrueTypeMetrics(ttEntry);
        else
        {
            ExtraEntry resource = (ExtraEntry)ReflectionUtil.as(decoder.getExtraEntries().get(defaultName), ExtraEntry.class);
            if (resource != null)
                rejectEntry(resource);
            else
                throw new PdfException(messages[3] + defaultName);
        }
    }

    /**
     * Throws when the entry is not a NonStreamCidFont, naming the entry's runtime class in the
     * message.
     */
    private void applyCidMetrics(ExtraEntry entry)
    {
        NonStreamCidFont cidFont = (NonStreamCidFont)ReflectionUtil.as(entry, NonStreamCidFont.class);
        if (cidFont == null)
            throw new PdfException(messages[0] + entry.getClass().getName());
        setMetrics(new PdfNonStreamCIDFontMetrics(cidFont));
    }

    /**
     * Quietly ignores non-TrueType entries, and acts only when the current metrics are CID
     * metrics, so it depends on applyCidMetrics having run first.
     */
    private void applyTrueTypeFont(ExtraEntry entry)
    {
        TrueTypeFont ttFont = (TrueTypeFont)ReflectionUtil.as(entry, TrueTypeFont.class);
        if (ttFont == null)
            return;
        PdfNonStreamCIDFontMetrics fontMetrics = (PdfNonStreamCIDFontMetrics)ReflectionUtil.as(getMetrics(), PdfNonStreamCIDFontMetrics.class);

        if (fontMetrics != null)
        {
            fontMetrics.getFontHolder().setTTFont(ttFont);
        }
    }

    private void applyTrueTypeMetrics(ExtraEntry entry)
    {
        TrueTypeFont ttFont = (TrueTypeFont)ReflectionUtil.as(entry, TrueTypeFont.class);
        if (ttFont == null)
            throw new PdfException(messages[4] + entry.getClass().getName());
        setMetrics(new TrueTypeFontMetrics(ttFont));
    }

    /**
     * Always throws, naming the entry's runtime class.
     */
    private void rejectEntry(ExtraEntry entry)
    {
        throw new PdfException(messages[1] + entry.getClass().getName());
    }

    private static final String[] messages = {
            "",
            "",
            "",
            "",
            "",
    };

}
