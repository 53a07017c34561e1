/*
 * Places JavaFX Regions for form fields onto a Pane and keeps their size and position in step with
 * the page geometry. Page data, offsets, per-page form lists and display mode are read from state
 * inherited from BaseFormRenderer. setPane must supply the Pane before clearPane or refreshRegions
 * do anything. clearPane, refreshRegions and placeRegion change the Pane or a region directly on
 * the JavaFX application thread, or through Platform.runLater from any other thread.
 * positionRegion turns a field's PDF rectangle into pixel bounds with computeBounds, adds crop and
 * centring offsets, and mirrors the region vertically.
 */
package org.jpedal.objects.acroforms.javafx;

import java.awt.Rectangle;

import javafx.application.Platform;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;

import org.jpedal.objects.acroforms.BaseFormRenderer;
import org.jpedal.objects.raw.FormField;

/**
 * Places JavaFX form components onto a pane.
 */
public class FxFormRenderer extends BaseFormRenderer {

  private Pane pane;

  /**
   * Placed between a field's name and its suffix when building a region id, which is then closed
   * with ')'.
   */
  private static final String idSeparator = decode("");

  /**
   * XOR-decodes an embedded string.
   */
  private static String decode(String text) {
    // Uses five XOR keys that repeat every five characters. For example, index 3 uses 108.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 11;
          break;
        case 1:
          key = 111;
          break;
        case 2:
          key = 12;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 17;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  protected void clearPane() {

    if (pane != null) {
      // The scene graph must be changed on the JavaFX thread, so calls from other threads defer
      // the clear. With no pane, the method does nothing.
      if (Platform.isFxApplicationThread()) {
        pane.getChildren().clear();
      } else {
        Platform.runLater(() -> pane.getChildren().clear());
      }
    }
  }

  @Override
  public void setPane(Object rasteredContent) {
    // The argument must be a JavaFX Pane; any other object throws ClassCastException.
    this.pane = (Pane)rasteredContent;
  }

  @Override
  public void fillRegion(FormField field, final Object ui) {
    Region region = (Region)ui;

    // The id is the field name, or name + separator + suffix + ')' when the suffix is non-empty.
    // With no name, the region keeps its current id.
    String name = field.getStringValue(36);
    if(name != null){
      String output = field.getSuffix();
      if (output != null && !output.isEmpty()) {
        name = name + idSeparator + output + ')';
      }
      region.setId(name);
    }

    // Unlike placeRegion, this positions the region on the caller's thread.
    positionRegion(field, displayRotation, region, true, offsetX, false);
  }

  @Override
  public void refreshRegions(float scale, int rotation, int margin) {

    // Nothing happens until form data and a pane exist and startPage is non-zero. Pages run from
    // startPage up to, but not including, endPage.
    if(formData !=null && pane!=null && startPage !=0){

      this.rotation= rotation;
      this.scaling= scale;
      this.margin= margin;

      forceRedraw = false;

      for(int layer = startPage; layer<endPage; layer++){

        final int size = formsByPage[layer]==null ? 0 : formsByPage[layer].size();

        for(int added = 0; added<size; added++){

          // Fields are visited from last to first, and each region is removed and re-added to the
          // end of the child list. As a result, a page's first field ends up drawn on top.
          int idx = size-1-added;
          FormField h = formsByPage[layer].get(idx);

          // Only the scaling is updated here; this loop does not recompute positions.
          h.setScaling(scale);

          final Region region = (Region)h.getComponent();

          if (Platform.isFxApplicationThread()) {
            if (region != null) {
              pane.getChildren().remove(region);
              pane.getChildren().add(region);
            }
          } else {
            Platform.runLater(() -> {
              if (region != null) {
                pane.getChildren().remove(region);
                pane.getChildren().add(region);
              }
            });
          }
        }
      }
    }
  }

  @Override
  protected void placeRegion(final FormField field, Object ui) {

    //position correctly
    if (Platform.isFxApplicationThread()) {
      positionRegion(field, displayRotation, (Region)ui, true, offsetX, false);
    } else {
      Platform.runLater(() -> positionRegion(field, displayRotation, (Region)ui, true, offsetX, false));
    }


  }

  private void positionRegion(FormField field, int specArg, Region ui, boolean addHistory, int xOff, boolean forBitmap) {

    int item;
    int[] bounds;

    float deviceScaling = 1;

    // Skipped when there is no region or the field has no page (-1).
    if (ui != null && (item = field.getPageNumber()) != -1) {

      String desc = field.getReference();

      // apply any stored visibility flag for this field
      if (visibilityFlags != null && desc != null) {

        // A stored visibility for this field's reference overrides the region's visibility; fields
        // without one keep their current visibility.
        if (visibilityFlags.contains(desc)) {
          ui.setVisible(visibilityFlags.isVisible(desc));
        }
      }

      int value = field.getConstantValue(1147962727);
      // The dpi-scaled size is used only when the field's constant equals this value and the call
      // is not for a bitmap. Every call here passes forBitmap as false.
      if (value == 1061176672 && !forBitmap) {
        bounds = computeBounds(field, deviceScaling, specArg, addHistory, true);
      } else {
        bounds = computeBounds(field, deviceScaling, specArg, addHistory, false);
      }

      //take account of cropbox
      if (xOffsets != null) {
        // xOffsets and yOffsets are indexed by page number, so each needs an entry for the field's
        // page.
        bounds[0] += xOffsets[item];
        bounds[1] += yOffsets[item];
      }

      //switch width/height
      int fw, fh;
      int extra = pageData.getRotation(item);
      // Width and height swap when display rotation plus page rotation is 90 modulo 180. For
      // example, 0 + 270 gives 270 % 180 = 90.
      boolean swap = ((specArg + extra) % 180) == 90;
      if (swap) {
        fw = pageData.getCropBoxHeight(item);
        fh = pageData.getCropBoxWidth(item);
      } else {
        fw = pageData.getCropBoxWidth(item);
        fh = pageData.getCropBoxHeight(item);
      }

      //centre in width/height
      if (displayView == 2) {
        int delta;
        if (specArg == 0 || specArg == 180) {
          delta = (displayWidth - fw) / 2;
        } else {
          delta = (displayHeight - fw) / 2;
        }
        delta *= deviceScaling;
        xOff += delta;
      }

      int bx = insetX + xOff;
      int by = insetY;

      ui.setPrefWidth(bounds[2]);
      ui.setPrefHeight(bounds[3]);

      ui.setTranslateX(bx + bounds[0]);
      // For example, fh 800, insetY 20 and bounds[1] 100 give a translate Y of 680.
      ui.setTranslateY(fh - (by + bounds[1]));

      // Clearing first stops transforms from piling up when a field is positioned again. The
      // matrix (1,0,0,-1,0,0) mirrors the region vertically about its local origin.
      ui.getTransforms().clear();

      Affine affine = Transform.affine(1, 0, 0, -1, 0, 0);

      ui.getTransforms().add(affine);

    }
  }

  private int[] computeBounds(FormField field, float deviceScaling, int specArg,
                              boolean addHistory, boolean dpiAdjust) {

    Rectangle bounds = field.getBoundingRectangle();

    int pageNumber = field.getPageNumber();
    float xC = bounds.x;
    float yC = bounds.y;
    float x2 = bounds.width + xC;
    float y2 = bounds.height + yC;

    float[] c = {xC, yC, x2, y2};
    float xReturn = 0, yReturn = 0, reWidth = 0, reHeight = 0;

    int rotation = 0;

    // Display modes 0 and 1 use the display rotation alone. Other modes add the page rotation
    // modulo 360, so 90 + 270 gives 0.
    boolean isCSS = displayView == 1 || displayView == 0;

    if (isCSS) {
      rotation = specArg;
    } else {
      rotation = (specArg + pageData.getRotation(pageNumber)) % 360;
    }

    int cropBoxX = pageData.getCropBoxX(pageNumber);
    int cropBoxY = pageData.getCropBoxY(pageNumber);

    int rawCropW = pageData.getCropBoxWidth(pageNumber);
    int rawCropH = pageData.getMediaBoxWidth(pageNumber);
    int rawPageH = pageData.getMediaBoxHeight(pageNumber);

    int cropW = rawCropH - rawCropW - cropBoxX;

    // Only 0, 90, 180 and 270 are handled; any other rotation leaves all four results at 0.
    switch (rotation) {
      case 0:

        xReturn = c[0];
        if (addHistory) {
          xReturn -= cropBoxX;
        }
        // The value is the media box height minus the field's top edge minus the page's height
        // offset. For example, 792 - 700 - 0 gives 92.
        yReturn = rawPageH - c[3] - pageHeightOffsets[pageNumber];

        reWidth = c[2] - c[0];
        reHeight = c[3] - c[1];

        break;

      case 90:

        xReturn = c[1] - cropBoxY;
        yReturn = c[0] - cropBoxX;

        // At 90 and 270 degrees the rectangle's height becomes the width and its width becomes the
        // height.
        reWidth = c[3] - c[1];
        reHeight = c[2] - c[0];

        break;

      case 180:

        reWidth = c[2] - c[0];
        reHeight = c[3] - c[1];

        yReturn = c[1] - cropBoxY;
        xReturn = rawCropH - c[2] - cropW;

        break;

      case 270:

        reWidth = c[3] - c[1];
        reHeight = c[2] - c[0];

        xReturn = rawPageH - c[3] - pageHeightOffsets[pageNumber];
        yReturn = rawCropH - c[2] - cropW;

        break;
    }

    xReturn *= deviceScaling;
    yReturn *= deviceScaling;

    // Position is always multiplied by deviceScaling. When dpiAdjust is set, size is scaled by dpi
    // / 72 instead, so 100 points at 144 dpi become 200.
    if (!dpiAdjust) {
      reWidth *= deviceScaling;
      reHeight *= deviceScaling;
    } else {
      reWidth = reWidth * dpi / 72.0F;
      reHeight = reHeight * dpi / 72.0F;
    }

    // The int casts truncate toward zero, so 12.9 becomes 12.
    return new int[]{(int) xReturn, (int) yReturn, (int) reWidth, (int) reHeight};

  }

}
