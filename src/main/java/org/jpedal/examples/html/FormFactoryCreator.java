package org.jpedal.examples.html;

import org.jpedal.objects.acroforms.creation.FormFactory;

/**
 * Makes the form factory a PDFtoHTML5ConverterAbacus hands the document's forms to, in place of
 * the one the output mode would choose.
 */
public interface FormFactoryCreator {

    FormFactory createFormFactory();
}
