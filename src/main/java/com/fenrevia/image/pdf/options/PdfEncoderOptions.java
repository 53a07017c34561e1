package com.fenrevia.image.pdf.options;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

/**
 * Settings of the PDF encoder (it has none of its own).
 */
public class PdfEncoderOptions implements EncoderOptions {

    @Override
    public OutputFormat getOutputFormat() {
        // This only names the format. PdfEncoder reads nothing from it.
        return OutputFormat.PDF;
    }
}
