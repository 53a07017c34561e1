/*
 * Wraps a PdfDecoder to open a PDF from a file path or a byte array, with an optional password,
 * and to query it. The constructors store the source and call init, which loads fonts and the
 * language bundle and creates the decoder; openFile then opens the source and records document
 * info and page data, which the info and bounds methods read. setPage caches the last decoded page
 * in currentPage, and scanForForms caches its answer in scanned and hasContent until close clears
 * them. Message text and the system property read into systemSetting come from the static
 * initialiser at the end.
 */
package org.jpedal.examples;

import com.ixleza.pdfdoc.midlevel.StringDecoder;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.jpedal.PdfDecoder;
import org.jpedal.ViewerState;
import org.jpedal.objects.DocumentInfo;
import org.jpedal.objects.Viewport;
import org.jpedal.utils.TextLookup;

public class DocumentLoader {

    /**
     * The page decoded most recently; -1 means none. openFile resets it so the next setPage always
     * decodes.
     */
    private int currentPage = -1;

    /**
     * Set once in the static initialiser from System.getProperty, so it is null when that property
     * is not defined.
     */
    final static String systemSetting;
    /**
     * basic info needed for this example
     */
    DocumentInfo formData;

    /**
     * raw data if used instead of file
     */
    byte[] data;
    /**
     * Null means open without a password; openFile picks the password-taking open calls only when
     * this is set.
     */
    String password;
    Viewport pageData;
    ViewerState decoder;
    /**
     * True only after openFile has passed its encryption checks.
     */
    boolean opened;
    /**
     * hasContent caches the scanForForms result; scanned marks that the scan has already run.
     */
    boolean hasContent, scanned;

    /**
     * location of file we want to open
     */
    String filePath;

    public DocumentLoader(final String filePath) {

        this.filePath = filePath;

        // Only the path is set here, so openFile takes the file-or-URL branch.
        init();
    }

    /**
     * constructor if using byte[] rather than URL or file name
     */
    public DocumentLoader(final byte[] data) {
        // The array is stored without copying, so changes the caller makes before openFile reach
        // the decoder.
        this.data = data;

        init();
    }

    /**
     * set (optional) password
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * initialise the various levels needed in file
     */
    void init() {

        //set up fonts
        org.jpedal.fonts.FontSetup.initFonts();

        //load the language file
        try {
            // A failed bundle load is printed and execution continues, so the decoder is still
            // created; TextLookup then simply lacks a bundle.
            TextLookup.setBundle(ResourceBundle.getBundle(StringDecoder.decode(strings[1])));
        } catch (final Exception e) {
            e.printStackTrace();
            System.out.println(strings[0]);
        }

        /**create a pdf decoder object*/
        decoder = new PdfDecoder(false);

    }

    /**
     * Decodes the page only when it differs from the cached one, so repeated calls for the same
     * page cost nothing.
     */
    void setPage(int pageNumber) throws org.jpedal.exception.PdfException {

        if (pageNumber != currentPage) {

            /**
             * get various variables from the decoder
             */
            pageData = decoder.getPageData();

            /**
             * setup for next page
             */
            decoder.flush(true);

            /**
             * read a page of data
             */
            try {
                // Any decode failure is rethrown as a PdfException carrying only the original
                // message; currentPage is not updated, so the next call for that page tries again.
                decoder.decodePage(pageNumber);
            } catch (final Exception e1) {
                throw new org.jpedal.exception.PdfException(e1.getMessage());
            }

            // Recorded only after a successful decode, which keeps the cache in step with what the
            // decoder holds.
            currentPage = pageNumber;
        }
    }

    /**
     * return count of pages in file
     */
    public int getPageCount() {
        // Depends on a decoder with an open document; before openFile the count comes from an
        // empty decoder.
        return decoder.getNumberOfPages();
    }

    /**
     * open a PDF file from a file or URL
     */
    public boolean openFile() throws org.jpedal.exception.PdfException {

        // Cleared first so a failed open never leaves an earlier success in place.
        opened = false;

        /**no page decoded yet*/
        currentPage = -1;

        try {
            // The file path wins when both it and a byte array are set, as with the two
            // constructors only one of them is ever given.
            if (filePath != null) {
                if (password == null) {
                    decoder.openPdfFile(filePath);
                } else {
                    decoder.openPdfFileWithPassword(filePath, password);
                }
            } else if (data != null) {
                if (password == null) {
                    decoder.openPdfArray(data);
                } else {
                    decoder.openPdfArrayWithPassword(data, password);
                }
            }

            /**now pdf file is open - check for various problems*/
            if (!decoder.isEncrypted() || decoder.isFileViewable() || decoder.isPasswordSupplied()) {

                opened = true;

                /**
                 * get copy of form data
                 */
                formData = decoder.getDocumentInfo();
                pageData = decoder.getPageData();

            } else if (!decoder.isPasswordSupplied()) {
                throw new org.jpedal.exception.PdfException(strings[2]);
            } else if (password == null) {
                throw new org.jpedal.exception.PdfException(strings[4]);
            } else if (password != null) {
                throw new org.jpedal.exception.PdfException(strings[3] + password);
            } else {
                opened = true;
            }
        } catch (final Exception e1) {
            // The PdfExceptions thrown above land here too and are rewrapped with the same
            // message, so callers see one exception type for every failure.
            throw new org.jpedal.exception.PdfException(e1.getMessage());
        }

        return opened;
    }

    /**
     * Flushes and closes only a decoder that is open, then clears the scan cache so the next
     * scanForForms scans the new document afresh.
     */
    public void close() {
        if (decoder != null) {
            if (decoder.isOpen()) {
                decoder.flush(true);
                decoder.closePdfFile();
            }
        }

        hasContent = false;
        scanned = false;
    }

    /**
     * return true if content found on any page
     */
    public boolean scanForForms() throws Exception {

        // The scan runs once per document; later calls return the cached hasContent until close
        // resets it.
        if (!scanned) {
            // Set before the loop, so if a page throws, later calls return the value reached so
            // far without scanning again.
            scanned = true;

            final int count = getPageCount();

            // Pages are numbered from 1 to count inclusive; for a 3-page file, i takes 1, 2 and 3,
            // and the loop stops at the first page with form content.
            for (int i = 1; i < count + 1; i++) {

                try {
                    decoder.decodePage(i);

                    hasContent = decoder.hasFormContent();
                } catch (Exception e) {
                    throw e;
                }

                if (hasContent) {
                    break;
                }
            }
        }

        return hasContent;
    }

    /**
     * return info values in Map
     */
    public Map getInfoMap() {
        // Keys and values are paired by index, so values must have at least as many entries as
        // keys. This needs a successful openFile, since formData is set only there.
        final String[] keys = DocumentInfo.getFieldNames();

        final int count = keys.length;

        final String[] values = formData.getFieldValues();

        final Map map = new HashMap();

        for (int i = 0; i < count; i++) {
            map.put(keys[i], values[i]);
        }

        return map;
    }

    /**
     * return info values in String
     */
    public String getInfoString() {
        return formData.getSummary();
    }

    /**
     * return page size for page number in viewing units or points
     */
    public float[] getBoundsInUnits(final int page, Units unitControl, final BoxType bounds) {

        /**
         * get bounds
         */
        final float[] box = new float[5];

        // Any unit not matched below leaves the divisor at 0, so the float divisions give infinity
        // or NaN rather than throwing.
        float multiplyBy = 0.0F;

        switch (unitControl) {
            case inches:
                multiplyBy = 1.0F;
                break;

            case points:
                // Page values are divided by 72 here; for example, a crop width of 612 gives 612 /
                // 72 = 8.5.
                multiplyBy = 72.0F;
                break;

            case cms:
                multiplyBy = 28.346457F;
                break;
        }

        // A box type other than CROPPING or MEDIA leaves entries 0 to 3 at 0, but the rotation is
        // still filled in.
        switch (bounds) {
            case CROPPING:
                box[0] = pageData.getCropBoxX(page) / multiplyBy;
                box[1] = pageData.getCropBoxY(page) / multiplyBy;
                box[2] = pageData.getCropBoxWidth(page) / multiplyBy;
                box[3] = pageData.getCropBoxHeight(page) / multiplyBy;
                break;

            case MEDIA:
                box[0] = pageData.getMediaBoxX(page) / multiplyBy;
                box[1] = pageData.getMediaBoxY(page) / multiplyBy;
                box[2] = pageData.getMediaBoxWidth(page) / multiplyBy;
                box[3] = pageData.getMediaBoxHeight(page) / multiplyBy;

                break;
        }

        // The fifth entry holds the page rotation as returned by the page data, not divided by the
        // unit factor.
        box[4] = pageData.getRotation(page);

        return box;
    }

    /**
     * Five message entries, used for the bundle failure notice, the bundle name and the
     * open-failure exceptions; they are filled in the static initialiser.
     */
    private static final String[] strings;

    static {
        String[] all = new String[5];
        String[] list = all;
        int index = 0;
        String encoded = "";
        int nextStep = -1;
        // Each outer pass turns `encoded` into a buffer, XORs every char with one of five keys
        // picked by position modulo 5, and stores the result at `index`; the passes fill indices 0
        // to 4 in order.
        outer: while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char ch = work[offset];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 70;
                                break;
                            case 1:
                                key = 21;
                                break;
                            case 2:
                                key = 60;
                                break;
                            case 3:
                                key = 82;
                                break;
                            default:
                                key = 54;
                                break;
                        }
                        work[offset] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        offset = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= position) {
                    String decoded = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            list[index] = decoded;
                            list = all;
                            index = 2;
                            encoded = "";
                            nextStep = 1;
                            continue outer;
                        case 1:
                            list[index] = decoded;
                            list = all;
                            index = 3;
                            encoded = "";
                            nextStep = 2;
                            continue outer;
                        case 2:
                            list[index] = decoded;
                            list = all;
                            index = 4;
                            encoded = "";
                            nextStep = 3;
                            continue outer;
                        case 3:
                            {
                                list[index] = decoded;
                                // After the fifth entry is stored, the array is published and a
                                // second string goes through the same transform to give the name
                                // of the system property read into systemSetting.
                                strings = all;
                                char[] propertyChars = "".toCharArray();
                                int propertyLength = propertyChars.length;
                                int propertyPosition = 0;
                                int propertyLimit = propertyLength;
                                char[] propertyBuffer = propertyChars;
                                int propertyState;
                                if (propertyLength <= 1) {
                                    propertyState = 0;
                                } else {
                                    propertyState = 1;
                                }
                                while (true) {
                                    if (propertyState == 0) {
                                        char[] propertyWork = propertyBuffer;
                                        int propertyOffset = propertyPosition;
                                        while (true) {
                                            char ch = propertyWork[propertyOffset];
                                            int key;
                                            switch (propertyPosition % 5) {
                                                case 0:
                                                    key = 70;
                                                    break;
                                                case 1:
                                                    key = 21;
                                                    break;
                                                case 2:
                                                    key = 60;
                                                    break;
                                                case 3:
                                                    key = 82;
                                                    break;
                                                default:
                                                    key = 54;
                                                    break;
                                            }
                                            propertyWork[propertyOffset] = (char) (ch ^ key);
                                            propertyPosition++;
                                            if (propertyLimit != 0) {
                                                break;
                                            }
                                            propertyWork = propertyBuffer;
                                            propertyOffset = propertyLimit;
                                        }
                                        propertyState = 1;
                                        continue;
                                    }
                                    if (propertyLimit <= propertyPosition) {
                                        String propertyName = new String(propertyBuffer).intern();
                                        systemSetting = System.getProperty(propertyName);
                                        // Leaving the outer loop here ends the initialiser, so the
                                        // default branch below never runs after this step.
                                        break outer;
                                    }
                                    propertyState = 0;
                                }
                            }
                        // The first pass (step -1) comes here, storing index 0 and moving on to
                        // step 0 and index 1.
                        default:
                            list[index] = decoded;
                            list = all;
                            index = 1;
                            encoded = "";
                            nextStep = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }
}
