package org.jpedal.render.output;

import java.awt.Rectangle;

import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.raw.FormObject;

/**
 * Places page-unit boxes on the output page: x, y, width, height from its top left corner,
 * scaled.
 */
final class ElementPositioner {

    private ElementPositioner() {
    }

    /** the box x1, y1, x2, y2 (page units, origin bottom left) on the output page */
    static int[] getExactPosition(final PdfPageData pageData, final float scaling, final float[] bounds, final int pageNumber) {
        // Min and max let the corners come in either order.
        final float left = Math.min(bounds[0], bounds[2]) - pageData.getCropBoxX(pageNumber);
        final float top = pageData.getCropBoxY(pageNumber) + pageData.getCropBoxHeight(pageNumber) - Math.max(bounds[1], bounds[3]);
        // With a crop box at 0, 0 that is 792 high, the box 100, 700, 200, 750 at scaling 2 gives
        // 200, 84, 200, 100. Each value is rounded on its own.
        return new int[]{Math.round(left * scaling), Math.round(top * scaling),
                Math.round(Math.abs(bounds[2] - bounds[0]) * scaling), Math.round(Math.abs(bounds[3] - bounds[1]) * scaling)};
    }

    /**
     * The field's rectangle on the output page. A border is drawn inside the box, so it does not
     * move it.
     */
    static int[] getFormPosition(final PdfPageData pageData, final float scaling, final FormObject formObject,
                                 final boolean hasBorder, final int pageNumber) {
        final Rectangle rect = formObject.getBoundingRect();
        // The rectangle becomes two corners for getExactPosition.
        return getExactPosition(pageData, scaling, new float[]{rect.x, rect.y, rect.x + rect.width, rect.y + rect.height}, pageNumber);
    }
}
