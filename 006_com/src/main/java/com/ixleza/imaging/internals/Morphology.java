/*
 * Binary (1-bit) morphology helpers: erosion, bitwise row combinations and validation of mask
 * matrices. erode builds an erosion morpher and hands it to morphoTopLevel, which writes the
 * destination one scanline at a time in order from row 0. hitOrMiss chains the pieces: it erodes
 * the source, erodes an inverted copy of the source with the second mask, and then ANDs the two
 * results with andRows. The static messages table holds the text for the exceptions thrown by the
 * two check methods.
 */
package com.ixleza.imaging.internals;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class Morphology
{
   /**
    * Filled once at class load; checkMask and checkMaskArray between them use each of the eight
    * entries.
    */
   private static final String[] messages;
   static
   {
      String[] strs = new String[8];
      strs[0] = decodeMessage("");
      strs[1] = decodeMessage("");
      strs[2] = decodeMessage("");
      strs[3] = decodeMessage("");
      strs[4] = decodeMessage("");
      strs[5] = decodeMessage("");
      strs[6] = decodeMessage("");
      strs[7] = decodeMessage("");
      messages = strs;
   }
   
   // Messages are stored XOR-encoded with a repeating five-value key.
   private static String decodeMessage(String encoded)
   {
      // Works on a copied char array, so each character is XORed independently and the result is
      // interned, so equal decoded messages share one String instance.
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 81;
               break;
            case 1:
               key = 99;
               break;
            case 2:
               key = 116;
               break;
            case 3:
               key = 29;
               break;
            default:
               key = 97;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }
   
   /**
    * Each pixel is computed by morphor.morph and written as one bit; rows come from
    * acquireNextScanline, so target must be positioned at its first row and is filled strictly top
    * to bottom. No scanline is released here, so the caller handles that.
    */
   public static void morphoTopLevel(int height, int width, BinaryImageView binaryImage, PixelAccessor target, MorphoHelpers.Morphor morphor, MorphoHelpers.MatrixRec mSize, ProgressEventHandler progressHandler, Object identifier)
   {
      for (int y = 0; y < height; y++)
      {
         byte[] row = target.acquireNextScanline();
         for (int x = 0; x < width; x++)
         {
            boolean result = morphor.morph(x, y, mSize, binaryImage);
            BitRows.setBitInRow(row, x, result);
         }
      }
   }
   
   public static boolean nonZeroMaskCenter(MorphoHelpers.MatrixRec mSize)
   {
      // True when the matrix entry at the center offsets (nx2, ny2) is non-zero.
      return mSize.matrix.getItem(mSize.nx2, mSize.ny2) != 0;
   }
   
   /**
    * Erode the source image and store the result in the destination
    * @param mSize MatrixRec containing the erode matrix
    * @param sourceView Input BinaryImageView
    * @param destination Output PixelAccessor
    * @param width Width of source image
    * @param height Height of source image
    * @param progressHandler progress callback
    * @param identifier Progress notification identifier
    */
   public static void erode(MorphoHelpers.MatrixRec mSize, BinaryImageView sourceView, PixelAccessor destination, int width, int height, ProgressEventHandler progressHandler, Object identifier)
   {
      // The center flag and the last valid coordinates (width - 1, height - 1) are passed to the
      // morpher, so a 10x5 image gives limits 9 and 4.
      boolean centerPixel = mSize.matrix.getItem(mSize.ny2, mSize.nx2) != 0;
      MorphoHelpers.Morphor morphor = new MorphoHelpers.MorphoErodeMorphor(new Morphology(), centerPixel, width - 1, height - 1);
      morphoTopLevel(height, width, sourceView, destination, morphor, mSize, progressHandler, identifier);
   }
   
   public static void copyInverted(BinaryImageView sourceView, PixelAccessor destination, int width, int height)
   {
      for (int y = 0; y < height; y++)
      {
         byte[] row = destination.acquireNextScanline();
         for (int x = 0; x < width; x++)
         {
            // A 0 source pixel becomes a set bit and any other value a cleared bit, so the
            // destination is the bitwise complement of the source.
            BitRows.setBitInRow(row, x, sourceView.getPixel1Bit(x, y) == 0);
         }
      }
   }
   
   /**
    * AND two images together row by row, store result in destination, then release the destination scanline.
    * @param src1 Source accessor 1
    * @param src2 Source accessor 2
    * @param destination Destination accessor
    * @param height Number of rows to AND
    */
   public static void andRows(PixelAccessor src1, PixelAccessor src2, PixelAccessor destination, int height)
   {
      // Buffers are reused for every row, and the loop ANDs whole bytes across src1's stride
      // rather than individual pixels, so padding bytes are combined as well.
      byte[] row1 = new byte[src1.getRowStride()];
      byte[] row2 = new byte[src2.getRowStride()];
      int rowStride = src1.getRowStride();
      for (int iY = 0; iY < height; iY++)
      {
         byte[] outRow = destination.acquireNextScanline();
         src1.getReadOnlyScanline(iY, row1);
         src2.getReadOnlyScanline(iY, row2);
         for (int iX = 0; iX < rowStride; iX++)
         {
            outRow[iX] = (byte)(row1[iX] & row2[iX]);
         }
      }
      // Called once after all rows, not once per row.
      destination.releaseScanline();
   }
   
   /**
    * Intersect the source with the inverted mask, then release the destination scanline.
    * @param source Source image
    * @param mask Mask image
    * @param destination Destination PixelAccessor
    * @param width Width of mask
    * @param height Height of mask
    */
   public static void intersectInverted(BinaryImageView source, BinaryImageView mask, PixelAccessor destination, int width, int height)
   {
      for (int iY = 0; iY < height; iY++)
      {
         byte[] row = destination.acquireNextScanline();
         for (int iX = 0; iX < width; iX++)
         {
            int sourcePixel = source.getPixel1Bit(iX, iY);
            int maskPixel = mask.getPixel1Bit(iX, iY);
            // For 1-bit values this sets the output bit only when the source is 1 and the mask is
            // 0: 1 & ~0 = 1, but 1 & ~1 = 0.
            BitRows.setBitInRow(row, iX, (sourcePixel & (~maskPixel)) != 0);
         }
      }
      destination.releaseScanline();
   }
   
   /**
    * Intersect the inverse of the mask with the source, store in the same place
    * @param source Input PixelAccessor, and output
    * @param mask Mask PixelAccessor
    * @param height Height of the source
    */
   public static void intersectInvertedRows(PixelAccessor source, PixelAccessor mask, int height)
   {
      byte[] mrow = new byte[mask.getRowStride()];
      for (int iY = 0; iY < height; iY++)
      {
         // acquireScanline gives writable row memory, so the AND-NOT below modifies the source
         // image in place byte by byte.
         byte[] row = source.acquireScanline(iY);
         mask.getReadOnlyScanline(iY, mrow);
         for (int iX = 0; iX < source.getRowStride(); iX++)
         {
            row[iX] &= ~mrow[iX];
         }
      }
   }
   
   public static void hitOrMiss(MorphoHelpers.MatrixRec mSizeHit, MorphoHelpers.MatrixRec mSizeMiss, BinaryImageView binaryImage, PixelAccessor destination, int width, int height, ProgressEventHandler progressHandler, Object identifier)
   {
      // Progress is reported in four steps (0 to 3 out of 3); whenever makeProgress returns true
      // the method returns at once, and the finally block still disposes whatever has been
      // allocated.
      if (ProgressHelper.makeProgress(progressHandler, identifier, 0, 3)) return;
      AtalaImage tempOut = null;
      PixelAccessor outPAcc = null;
      AtalaImage tempOutMask = null;
      PixelAccessor outPAccMask = null;
      try
      {
         tempOut = new AtalaImage(width, height, PixelFormat.PIXEL_1BPP_INDEXED);
         outPAcc = tempOut.getPixelMemory().acquirePixelAccessor();
         // First pass: erode the original image with the hit matrix into tempOut.
         erode(mSizeHit, binaryImage, outPAcc, width, height, null, null);
         if (ProgressHelper.makeProgress(progressHandler, identifier, 1, 3)) return;
         
         PixelAccessor tempPacc1 = new AtalaImage(width, height, PixelFormat.PIXEL_1BPP_INDEXED).getPixelMemory().acquirePixelAccessor();
         // Second input is the complement of the source, so the miss matrix is matched against
         // background pixels.
         copyInverted(binaryImage, tempPacc1, width, height);
         
         tempOutMask = new AtalaImage(width, height, PixelFormat.PIXEL_1BPP_INDEXED);
         outPAccMask = tempOutMask.getPixelMemory().acquirePixelAccessor();
         if (ProgressHelper.makeProgress(progressHandler, identifier, 2, 3)) return;
         
         BinaryImageView tempView = new BinaryImageView(tempPacc1, 0, 0, 1, 1, mSizeMiss.ny + 1);
         erode(mSizeMiss, tempView, outPAccMask, width, height, null, null);
         
         // A pixel survives only if both the hit erosion and the miss erosion kept it.
         andRows(outPAcc, outPAccMask, destination, height);
         if (ProgressHelper.makeProgress(progressHandler, identifier, 3, 3)) return;
      } finally
      {
         // Both the temporary images and their accessors are disposed, each only if it was
         // actually created before any early return or exception.
         if (tempOut != null) tempOut.dispose();
         if (outPAcc != null) outPAcc.dispose();
         if (tempOutMask != null) tempOutMask.dispose();
         if (outPAccMask != null) outPAccMask.dispose();
      }
   }
   
   public static IntegerMatrix checkMask(IntegerMatrix mask, String argName)
   {
      // A mask must be non-null, square and of odd size so it has a single center element: 3x3
      // passes, 4x4 fails the parity test (4 & 1 == 0), and 3x5 fails the squareness test.
      if (mask == null) throw new IllegalArgumentException(argName + messages[3]);
      if (mask.getColumns() != mask.getRows())
      {
         throw new IllegalArgumentException(messages[7] + argName + messages[5]);
      }
      if ((mask.getColumns() & 0x1) == 0)
      {
         throw new IllegalArgumentException(messages[4] + argName + messages[6]);
      }
      return mask;
   }
   
   public static IntegerMatrix[] checkMaskArray(IntegerMatrix[] mask, String argName)
   {
      // Rejects a null array and an empty array; squareness is tested on mask[0] alone.
      if (mask == null) throw new IllegalArgumentException(argName + messages[2]);
      if (mask.length == 0) throw new IllegalArgumentException(messages[1]);
      if (mask[0].getColumns() != mask[0].getRows()) throw new IllegalArgumentException(messages[0]);
      return mask;
   }
}
