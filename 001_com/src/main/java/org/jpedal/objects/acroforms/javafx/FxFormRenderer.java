/*
 * Places JavaFX Region controls for form annotations onto the Pane given to setContainer.
 * setupComponent tags each control with an id and positions it, and repositionComponent repeats
 * the positioning. rescaleComponents sets each annotation's scale and moves the controls of pages
 * startPage up to endPage to the top of the pane's children. positionRegion turns an annotation
 * rectangle into a size and translation, using computeBounds with the page data, offsets and
 * insets inherited from BaseFormRenderer. Pane changes and repositioning run directly on the
 * JavaFX application thread and are queued with Platform.runLater from other threads, while
 * setupComponent positions on the calling thread.
 */
package org.jpedal.objects.acroforms.javafx;

import java.awt.Rectangle;

import javafx.application.Platform;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.transform.Transform;

import org.jpedal.objects.acroforms.BaseFormRenderer;
import org.jpedal.objects.raw.FormObject;

public class FxFormRenderer extends BaseFormRenderer{
        
    /**
     * Text placed between a field's name and its parent reference when building control ids;
     * decoded once at class load.
     */
    private static final String separator;
    /**
     * Set by setContainer; while it is null, removeAllComponents and rescaleComponents do nothing.
     */
    private Pane pane;

    static {
        separator = decode("");
    }

    /**
     * XOR decoding of the stored text.
     */
    private static String decode(final String encoded) {
        // Each character is XORed with one of five keys picked by its position modulo 5; interning
        // makes equal results share one instance.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Does nothing for a null region or an annotation whose page number is -1; xLeft is the
     * caller's indent and only changes locally for centring.
     */
    private void positionRegion(final FormObject formObject,
                                final int rotation, final Region region, final boolean singleFormObject, int xLeft, final boolean unusedBool) {

        // With scale fixed at 1, computeBounds returns unscaled page units except in its
        // background branch, which scales by dpi / 72.
        final float scale = (float)1;

        if (region != null && formObject.getPageNumber() != -1) {

            final int pageNumber = formObject.getPageNumber();

            //turn on/off if needed
            if (layers !=null) {
                // Visibility changes only for annotations whose layer name the layers object
                // recognises; others keep their current visibility.
                final String key = formObject.getLayerName();
                if (key != null && layers.isLayerName(key)) {
                    region.setVisible(layers.isVisible(key));
                }
            }

            //work out bounds to use
            int[] bounds;

            // The background variant is chosen when the name constant under 1147962727 equals
            // 1061176672 and unusedBool is false.
            if ((formObject.getNameConstant(1147962727) == 1061176672) && !unusedBool) {
                bounds = computeBounds(formObject, scale, rotation, singleFormObject, true);
            } else {
                bounds = computeBounds(formObject, scale, rotation, singleFormObject, false);
            }

            // Only xOffsets is null-checked, so yOffsets must be set whenever it is, and both are
            // indexed by page number.
            if (xOffsets != null) {
                bounds[0] += xOffsets[pageNumber];
                bounds[1] += yOffsets[pageNumber];
            }

            final int adjustedPageWidth;
            final int adjustedPageHeight;
            // When page rotation plus view rotation is an odd multiple of 90, such as 90 + 0 or 0
            // + 270, the crop-box width and height are swapped.
            if ((pageData.getRotation(pageNumber) + rotation) % 180 == 90) {
                adjustedPageWidth = pageData.getCropBoxHeight(pageNumber);
                adjustedPageHeight = pageData.getCropBoxWidth(pageNumber);
            } else {
                adjustedPageWidth = pageData.getCropBoxWidth(pageNumber);
                adjustedPageHeight = pageData.getCropBoxHeight(pageNumber);
            }

            //centre within page
            if (displayMode == 2) {
                final double mx;

                //bounds based on current orientation
                if ((rotation != 0) && (rotation != 180)) {
                    mx = ((visibleHeight - adjustedPageWidth) / 2);
                } else {
                    mx = ((visibleWidth - adjustedPageWidth) / 2);
                }

                //allow for x offset
                xLeft = (int) (xLeft + (mx * scale));
            }

            final int xPos = insetX + xLeft;

            region.setPrefWidth(bounds[2]);
            region.setPrefHeight(bounds[3]);
            region.setTranslateX(xPos + bounds[0]);
            // The y translation is measured from the page height; e.g. box y 572 on a 792-high
            // page with insetY 0 gives 220.
            region.setTranslateY(adjustedPageHeight - (insetY + bounds[1]));

            // Clearing first keeps repeated calls from adding another vertical flip each time.
            region.getTransforms().clear();
            // This matrix mirrors the region vertically about its own origin.
            region.getTransforms().add(Transform.affine(1, 0, 0, -1, 0,0));

        }
    }

    /**
     * Returns x, y, width and height of the annotation rectangle for the effective rotation. Page
     * rotation is added only outside displayModes 0 and 1. Any rotation other than 0, 90, 180 or
     * 270 leaves all four values 0.
     */
    private int[] computeBounds(final FormObject annotObj, final float scale,
                                int rotation, final boolean singleFormObject, final boolean forBackground) {

        final Rectangle originalBounds = annotObj.getBoundingRect();

        final int pageNumber = annotObj.getPageNumber();

        // Holds the corners as x1, y1, x2, y2.
        final float[] extent = {originalBounds.x, originalBounds.y,
                originalBounds.width + originalBounds.x,
                originalBounds.height + originalBounds.y};

        if (displayMode != 1 && displayMode != 0) {
            rotation = (rotation + pageData.getRotation(pageNumber)) % 360;
        }

        final int inset1 = pageData.getCropBoxX(pageNumber);
        final int inset2 = pageData.getCropBoxY(pageNumber);
        final int inset3 = pageData.getCropBoxWidth(pageNumber);
        final int mediaWidth = pageData.getMediaBoxWidth(pageNumber);
        final int rawPageHeight = pageData.getMediaBoxHeight(pageNumber);

        //space between right edge of crop box and media box
        final int computedExtent = mediaWidth - inset3 - inset1;

        float boxX = 0;
        float boxY = 0;
        float boxWidth = 0;
        float boxHeight = 0;

        switch (rotation) {

            case 0:

                // E.g. rect x 100, y 200, width 50, height 20, media height 792 and page y offset
                // 0 give 100, 572, 50, 20; singleFormObject also subtracts the crop x.
                boxX = extent[0];
                if (singleFormObject) {
                    boxX -= (float) inset1;
                }
                boxY = rawPageHeight - extent[3] - pageYOffsets[pageNumber];

                boxWidth = extent[2] - extent[0];
                boxHeight = extent[3] - extent[1];

                break;

            case 90:

                // Width and height swap, and the origin is measured from the crop-box corner.
                boxX = extent[1] - inset2;
                boxY = extent[0] - inset1;

                boxWidth = extent[3] - extent[1];
                boxHeight = extent[2] - extent[0];

                break;

            case 180:

                boxWidth = extent[2] - extent[0];
                boxHeight = extent[3] - extent[1];

                boxY = extent[1] - inset2;
                // Equals cropX + cropWidth - x2, mirroring x inside the crop box.
                boxX = mediaWidth - extent[2] - computedExtent;

                break;

            case 270:

                boxWidth = extent[3] - extent[1];
                boxHeight = extent[2] - extent[0];

                boxX = rawPageHeight - extent[3] - pageYOffsets[pageNumber];
                boxY = mediaWidth - extent[2] - computedExtent;

                break;

            default:
                break;

        }
        final int x = (int) (boxX * scale);
        final int y = (int) (boxY * scale);

        final int width;
        final int height;

        if (!forBackground) {
            width = (int) (boxWidth * scale);
            height = (int) (boxHeight * scale);

        } else {

            // E.g. width 50 at dpi 144 gives 100, while x and y stay at scale.
            width = (int) (boxWidth * dpi / 72.0F);
            height = (int) (boxHeight * dpi / 72.0F);
        }

        return new int[]{x, y, width, height};

    }

    @Override
    protected void removeAllComponents() {
        // Clears the children immediately on the FX thread, otherwise queues the clear.
        if (pane != null) {
            if (Platform.isFxApplicationThread()) {
                pane.getChildren().clear();
            } else {
                Platform.runLater(() -> pane.getChildren().clear());
            }
        }
    }

    @Override
    public void setContainer(final Object container) {
        // Any container that is not a Pane throws ClassCastException.
        this.pane = (Pane) container;
    }

    @Override
    public void setupComponent(final FormObject annotObj, final Object component) {

        // The component must be a Region or the cast throws.
        final Region guiComponent = (Region) component;

        //set id so that we can link with structure and/or look up correct tag to apply
        final String name = annotObj.getTextValue(36);
        if (name != null) {
            final String parentRef = annotObj.getParentRef();
            String id_to_use;
            if (parentRef != null && !parentRef.isEmpty()) {
                // With a parent reference the id is the name, separator, reference and a closing
                // parenthesis; with no name no id is set.
                id_to_use = name + separator + parentRef + ')';
            } else {
                id_to_use = name;
            }
            guiComponent.setId(id_to_use);
        }

        // Positions on the calling thread, unlike repositionComponent.
        positionRegion(annotObj, pageRotation, guiComponent, true, indent, false);

    }

    @Override
    public void rescaleComponents(final float scale, final int rotation, final int start) {

        // Returns unchanged unless form data and a pane exist and startPage is non-zero; positions
        // are not recomputed here, only scale and stacking.
        if (formData != null && pane != null && startPage != 0) { //exit if not ready

            //make sure in sync with base code
            lastRotation = rotation;
            lastScale = scale;
            lastStart = start;
            needsRefresh = false;

            // endPage is exclusive.
            for (int i = this.startPage; i < endPage; i++) {

                final int ii;
                if (formsByPage[i] == null) {
                    ii = 0;
                } else {
                    ii = formsByPage[i].size(); //can change in loop so fix value
                }

                for (int ab = 0; ab < ii; ab++) {

                    // Walks each page's list from last to first, so after restacking the first
                    // annotation sits topmost.
                    final FormObject annotObj = formsByPage[i].get(ii - 1 - ab);
                    annotObj.setScale(scale);

                    final Region guiObject = (Region) annotObj.getGUIComponent();

                    if (Platform.isFxApplicationThread()) {
                        if (guiObject != null) {
                            //remove and reinsert to make sure on master layer on top of any primitive objects
                            pane.getChildren().remove(guiObject);
                            pane.getChildren().add(guiObject);
                        }
                    } else {
                        // Off the FX thread each restack is queued with the guiObject captured for
                        // that iteration.
                        Platform.runLater(() -> {
                            //remove and reinsert to make sure on master layer
                            //TODO - check if guiObject could be null
                            pane.getChildren().remove(guiObject);
                            pane.getChildren().add(guiObject);
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void repositionComponent(final FormObject formObject, final Object component) {

        // Positioning runs now on the FX thread, or is queued with runLater otherwise.
        if (Platform.isFxApplicationThread()) {
            positionRegion(formObject, pageRotation, (Region) component, true, indent, false);
        } else {
            Platform.runLater(() -> positionRegion(formObject, pageRotation, (Region) component, true, indent, false));
        }
    }
}
