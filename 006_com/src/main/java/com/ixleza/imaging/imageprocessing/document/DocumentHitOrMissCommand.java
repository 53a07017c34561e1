/*
 * Runs a hit-or-miss morphological match over a region of a 1-bit indexed image, using a
 * foreground mask and a background mask of the same size. Masks arrive through the two-argument
 * constructor or the setters, each passed through Morphology.checkMask with its own message.
 * verifyProperties requires both masks to be present, non-empty and equal in rows and columns,
 * which performActualCommand relies on. performActualCommand wraps each mask in a MatrixRec
 * anchored at its centre, opens pixel accessors on source and destination, hands them to
 * Morphology.hitOrMiss, and disposes the accessors afterwards.
 */
package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.imageprocessing.ImageRegionCommand;
import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.internals.BinaryImageView;
import com.ixleza.imaging.internals.Morphology;
import com.ixleza.imaging.internals.MorphoHelpers;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

public class DocumentHitOrMissCommand extends ImageRegionCommand {
   /**
    * One Morphology instance per command, shared by both MatrixRec objects built in
    * performActualCommand.
    */
   Morphology matcher = new Morphology();
   IntegerMatrix foregroundMask;
   IntegerMatrix backgroundMask;

   public DocumentHitOrMissCommand() {
      ImagingProduct.checkLicense();
      // With the default constructor both masks stay null, so verifyProperties throws until both
      // setters have been called.
      foregroundMask = null;
      backgroundMask = null;
   }

   public DocumentHitOrMissCommand(IntegerMatrix foreMask,
                                   IntegerMatrix backMask) {
      ImagingProduct.checkLicense();
      foregroundMask = Morphology.checkMask(foreMask, messages[2]);
      backgroundMask = Morphology.checkMask(backMask, messages[1]);
   }

   public IntegerMatrix getForegroundMask() {
      return foregroundMask;
   }

   public void setForegroundMask(IntegerMatrix value) {
      foregroundMask = Morphology.checkMask(value, messages[0]);
   }

   public IntegerMatrix getBackgroundMask() {
      return backgroundMask;
   }

   public void setBackgroundMask(IntegerMatrix value) {
      backgroundMask = Morphology.checkMask(value, messages[8]);
   }

   @Override
   public PixelFormat[] getSupportedPixelFormats() {
      return supportedFormats;
   }

   @Override
   protected void verifyProperties(AtalaImage img) {
      if (foregroundMask == null || backgroundMask == null)
         throw new IllegalArgumentException(messages[5]);
      // Columns and rows are checked separately, so each empty or mismatched dimension gets its
      // own message.
      if (foregroundMask.getColumns() == 0 ||
          backgroundMask.getColumns() == 0)
         throw new IllegalArgumentException(messages[3]);
      if (foregroundMask.getRows() == 0 ||
          backgroundMask.getRows() == 0)
         throw new IllegalArgumentException(messages[7]);
      if (foregroundMask.getColumns() != backgroundMask.getColumns())
         throw new IllegalArgumentException(messages[6]);
      if (foregroundMask.getRows() != backgroundMask.getRows())
         throw new IllegalArgumentException(messages[4]);
   }

   @Override
   protected AtalaImage performActualCommand
                       (AtalaImage source, AtalaImage dest, Rectangle region,
                        AtomicReference<ImageResults> barcodes) {
      int rows1 = foregroundMask.getRows();
      int cols1 = foregroundMask.getColumns();
      // The anchor is the integer centre of the mask: a 3x3 mask anchors at (1,1), a 4x4 mask at
      // (2,2), since 4/2 is 2.
      MorphoHelpers.MatrixRec r1 =
                          new MorphoHelpers.MatrixRec(matcher, foregroundMask,
                                                   cols1, rows1,
                                                   cols1 / 2, rows1 / 2);
      int rows2 = backgroundMask.getRows();
      int cols2 = backgroundMask.getColumns();
      MorphoHelpers.MatrixRec r2 =
                          new MorphoHelpers.MatrixRec(matcher, backgroundMask,
                                                   cols2, rows2,
                                                   cols2 / 2, rows2 / 2);
      PixelAccessor srcAcc = null;
      PixelAccessor dstAcc = null;
      try {
         srcAcc = source.getPixelMemory().acquirePixelAccessor();
         dstAcc = dest.getPixelMemory().acquirePixelAccessor();
         ImageRegionCommand cmd = this;
         // The view starts at the region's top-left corner, and its last argument is one more than
         // the foreground record's ny value.
         BinaryImageView src =
            new BinaryImageView(srcAcc,
                                (int)region.getMinX(), (int)region.getMinY(),
                                1, 1, r1.ny + 1);
         // Only the region's width and height are passed; the region offset is already carried by
         // the source view, while output is written through dstAcc.
         Morphology.hitOrMiss(r1, r2, src, dstAcc,
                              (int)region.getWidth(), (int)region.getHeight(),
                              cmd.getProgress(), cmd);
      }
      finally {
         // The null checks let the finally block release only the accessors that were actually
         // acquired if an acquire call throws.
         if (srcAcc != null)
            srcAcc.dispose();
         if (dstAcc != null)
            dstAcc.dispose();
      }
      // Returns null rather than a new image; the result is written into dest.
      return null;
   }

   /**
    * Only 1-bit indexed images are listed as supported.
    */
   private static PixelFormat[] supportedFormats =
      new PixelFormat[] {
         PixelFormat.PIXEL_1BPP_INDEXED
      };

   private static final String[] messages;
   
   static {
      // Builds the nine messages once at class load; each index is tied to one specific check or
      // setter above.
      String[] temp = new String[9];
      for (int index = 0; index < temp.length; ++index) {
         char[] chars = "".toCharArray();
         for (int i = 0; i < chars.length; ++i) {
            chars[i] ^= ((char)(i%5==0?63:i%5==1?19:i%5==2?61:i%5==3?120:39));
         }
         temp[index] = new String(chars).intern();
      }
      messages = temp;
   }
}
