/*
 * Reads every page's media box, crop box and rotation once, at construction, into arrays indexed
 * by page minus one. Each getter takes a page counted from 1, so page 0 or a page past
 * getPageCount throws ArrayIndexOutOfBoundsException.
 */
package org.jpedal.objects;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * media box, crop box and rotation of each page (pages counted from 1), in whole page units
 */
public class PdfPageData {

    private final int[][] mediaBoxes;
    private final int[][] cropBoxes;
    private final int[] rotations;

    public PdfPageData(final PDDocument document) {
        final int count = document.getNumberOfPages();
        mediaBoxes = new int[count][];
        cropBoxes = new int[count][];
        rotations = new int[count];
        for (int i = 0; i < count; i++) {
            final PDPage page = document.getPage(i);
            mediaBoxes[i] = toBox(page.getMediaBox());
            cropBoxes[i] = toBox(page.getCropBox());
            // Brings any rotation into 0 to 359: -90 gives -90 % 360 = -90, plus 360 is 270, and %
            // 360 stays 270; 450 gives 90.
            rotations[i] = ((page.getRotation() % 360) + 360) % 360;
        }
    }

    /**
     * Stores a box as x, y, width, height, each rounded by Math.round, so a width of 612.5 becomes
     * 613 and 612.4 becomes 612.
     */
    private static int[] toBox(final PDRectangle box) {
        return new int[]{Math.round(box.getLowerLeftX()), Math.round(box.getLowerLeftY()),
            Math.round(box.getWidth()), Math.round(box.getHeight())};
    }

    public int getPageCount() {
        // The rotations array has one entry per page, so its length is the page count.
        return rotations.length;
    }

    /** rotation of the page in degrees (0, 90, 180 or 270) */
    public int getRotation(final int page) {
        return rotations[page - 1];
    }

    public int getMediaBoxX(final int page) {
        return mediaBoxes[page - 1][0];
    }

    public int getMediaBoxY(final int page) {
        return mediaBoxes[page - 1][1];
    }

    public int getMediaBoxWidth(final int page) {
        return mediaBoxes[page - 1][2];
    }

    public int getMediaBoxHeight(final int page) {
        return mediaBoxes[page - 1][3];
    }

    public int getCropBoxX(final int page) {
        return cropBoxes[page - 1][0];
    }

    public int getCropBoxY(final int page) {
        return cropBoxes[page - 1][1];
    }

    public int getCropBoxWidth(final int page) {
        return cropBoxes[page - 1][2];
    }

    public int getCropBoxHeight(final int page) {
        return cropBoxes[page - 1][3];
    }
}
