/*
 * Lists what converters and viewers call on a PDF engine: opening a file or byte array with or
 * without a password, and asking about encryption and permissions. It also reaches the page data,
 * forms, object store, reader and scripts, and covers decoding pages and closing the file.
 * PdfDecoderFX implements it by passing each call on to a PdfDecoder.
 */
package org.jpedal;

import org.jpedal.exception.PdfException;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.Javascript;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.acroforms.AcroRenderer;

/**
 * what the converters ask of the PDF engine; {@link PdfDecoder} does it
 */
public interface PdfDecoderInt {

    void openPdfFile(String fileName) throws PdfException;

    void openPdfFile(String fileName, String password) throws PdfException;

    void openPdfArray(byte[] data) throws PdfException;

    void openPdfArray(byte[] data, String password) throws PdfException;

    boolean isEncrypted();

    boolean isPasswordSupplied();

    boolean isFileViewable();

    boolean isExtractionAllowed();

    boolean isForm();

    AcroRenderer getFormRenderer();

    int getPageCount();

    PdfPageData getPdfPageData();

    String getFileName();

    ObjectStore getObjectStore();

    PdfObjectReader getIO();

    DPIFactory getDPIFactory();

    Javascript getJavaScript();

    void setEncryptTempFiles();

    void addExternalHandler(Object handler, int type);

    /**
     * Pages are counted from 1, as PdfDecoderFX passes them.
     */
    void decodePage(int page) throws PdfException;

    void flushObjectValues(boolean reset);

    void setPageScaling(float scale, int page);

    void closePdfFile();
}
