/*
 * Holds a two-dimensional byte grid of samples that is allocated in full at construction and lends
 * out windows of whole rows. Access returns a new outer array that points at the grid's own row
 * arrays, so writes through a window land in the grid. A request past the last row goes to the
 * attached error processor when one is set, and otherwise raises IllegalStateException.
 */
package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class JpegSampleArray {
   private JpegCommon errorProcessor = null;
   private byte[][] samples;
   private static final String errorMessage = decode("", new int[]{'\u0011', 'a', '\u001d', 'Q', '8'});

   // Reverses the XOR encoding of the string constant.
   private static String decode(String encoded, int[] key) {
      char[] chars = encoded.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] ^ key[i % key.length]);
      }

      return new String(chars).intern();
   }

   /**
    * The outer index is the row; each row is a separate array of SamplesPerRow bytes, all starting
    * at zero.
    */
   public static byte[][] AllocJpegSamples(int SamplesPerRow, int NumRows) {
      byte[][] result = new byte[NumRows][];

      for(int y = 0; y < NumRows; ++y) {
         result[y] = new byte[SamplesPerRow];
      }

      return result;
   }

   public JpegSampleArray(int SamplesPerRow, int NumRows) {
      this.samples = AllocJpegSamples(SamplesPerRow, NumRows);
   }

   public JpegCommon getErrorProcessor() {
      return this.errorProcessor;
   }

   public void setErrorProcessor(JpegCommon value) {
      this.errorProcessor = value;
   }

   /**
    * With 4 rows, Access(2, 2) returns rows 2 and 3; Access(3, 2) needs 3 + 2 = 5 rows, which is
    * more than 4, so it is rejected.
    */
   public byte[][] Access(int StartRow, int NumRows) {
      if(StartRow + NumRows > this.samples.length) {
         if(this.errorProcessor != null) {
            this.errorProcessor.ERREXIT(JpegMessage.JERR_BAD_VIRTUAL_ACCESS);
         } else {
            throw new IllegalStateException(errorMessage);
         }
      }

      // Only this outer array is new; the rows are shared with the grid.
      byte[][] result = new byte[NumRows][];

      for(int i = 0; i < NumRows; ++i) {
         result[i] = this.samples[StartRow + i];
      }

      return result;
   }
}
