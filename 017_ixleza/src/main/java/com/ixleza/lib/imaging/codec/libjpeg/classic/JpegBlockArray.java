/*
 * Holds a grid of coefficient blocks that is allocated in full at construction and lends out
 * windows of whole rows. Access builds a new outer array whose entries are the grid's own row
 * arrays, so writes through a window change the shared grid. A request past the last row goes to
 * the attached error processor when one is set, and otherwise raises IllegalStateException.
 */
package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class JpegBlockArray {
   private JpegCommon errorProcessor = null;
   private JpegBlock[][] blocks;
   private static final String errorMessage = decode("", new int[]{'.', 'C', 'G', '\u0010', 'k'});

   // Reverses the XOR encoding of the string constant.
   private static String decode(String encoded, int[] key) {
      char[] chars = encoded.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] ^ key[i % key.length]);
      }

      return new String(chars).intern();
   }

   /**
    * The outer index is the row. Every cell gets its own new JpegBlock, so rows never contain null
    * entries.
    */
   private static JpegBlock[][] allocBlocks(int TotalBlocksPerRow, int TotalRows) {
      JpegBlock[][] res = new JpegBlock[TotalRows][];

      for(int i = 0; i < TotalRows; ++i) {
         res[i] = new JpegBlock[TotalBlocksPerRow];

         for(int j = 0; j < TotalBlocksPerRow; ++j) {
            res[i][j] = new JpegBlock();
         }
      }

      return res;
   }

   public JpegBlockArray(int TotalBlocksPerRow, int TotalRows) {
      this.blocks = allocBlocks(TotalBlocksPerRow, TotalRows);
   }

   public JpegCommon getErrorProcessor() {
      return this.errorProcessor;
   }

   public void setErrorProcessor(JpegCommon value) {
      this.errorProcessor = value;
   }

   /**
    * With 10 rows, Access(8, 3) needs rows 8 to 10; since 8 + 3 = 11 > 10 the request is rejected.
    */
   public JpegBlock[][] Access(int StartRow, int TotalRows) {
      if(StartRow + TotalRows > this.blocks.length) {
         if(this.errorProcessor != null) {
            this.errorProcessor.ERREXIT(JpegMessage.JERR_BAD_VIRTUAL_ACCESS);
         } else {
            throw new IllegalStateException(errorMessage);
         }
      }

      // Only this outer array is new; its entries are the grid's row arrays.
      JpegBlock[][] res = new JpegBlock[TotalRows][];

      for(int i = 0; i < TotalRows; ++i) {
         res[i] = this.blocks[StartRow + i];
      }

      return res;
   }
}
