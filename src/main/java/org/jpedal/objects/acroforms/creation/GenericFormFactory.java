package org.jpedal.objects.acroforms.creation;

import java.util.Map;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.acroforms.actions.ActionHandler;

/**
 * Base of the form factories: it keeps the document they read the fields from, its page sizes and
 * the values to fill in.
 */
public abstract class GenericFormFactory implements FormFactory {

    protected PdfPageData pageData;
    protected PdfObjectReader currentPdfFile;
    protected Map<String, Object> formValues;

    @Override
    public void reset(final Object formResources, final ActionHandler actionHandler, final PdfPageData pageData,
                      final PdfObjectReader currentPdfFile) {
        this.pageData = pageData;
        this.currentPdfFile = currentPdfFile;
    }

    @Override
    public void setFormValues(final Map<String, Object> inputValues) {
        this.formValues = inputValues;
    }
}
