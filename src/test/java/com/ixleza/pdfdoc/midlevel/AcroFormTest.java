package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The interactive form dictionary is read from a file's dictionary. */
class AcroFormTest {
    @Test
    void formDictionaryOfAFileIsRead() {
        PdfDictionary dict = new PdfDictionary();
        dict.put("Fields", new PdfArray());
        dict.put("NeedAppearances", new PdfBoolean(true));
        dict.put("SigFlags", new PdfNumber(AcroForm.SIGNATURES_EXIST | AcroForm.APPEND_ONLY));
        dict.put("DA", new PdfString("/Helv 0 Tf 0 g"));
        dict.put("Q", new PdfNumber(1));

        AcroForm form = (AcroForm) DictCodec.fromFilePdfDict(null, dict, AcroForm.class, null);

        assertTrue(form.getNeedAppearances());
        assertEquals(3, form.getSigFlags());
        assertEquals("/Helv 0 Tf 0 g", form.getDA());
        assertEquals(1, form.getQ());
        assertEquals(0, form.getFields().size());
    }
}
