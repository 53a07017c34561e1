/*
 * Per-component record of a coded image: identifiers, sampling factors, table numbers, block
 * counts, downsampled and MCU dimensions, edge widths and a quantization table reference. The
 * first eight fields are private, with matching get and set methods; the rest are public and are
 * used directly. Assign copies one record into another field by field. createArrayOfComponents
 * returns arrays whose slots already hold empty records, so callers can fill them in without null
 * checks.
 */
package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

import org.w3c.dom.ranges.RangeException;

@AtalaInternal
public class JpegComponentInfo {
   /**
    * Private identity, sampling and table-number fields are reached only through the getters and
    * setters below or through Assign.
    */
   private int componentId;
   private int componentIndex;
   private int hSampFactor;
   private int vSampFactor;
   private int quantTblNo;
   private int dcTblNo;
   private int acTblNo;
   private int widthInBlocks;
   /**
    * Public fields from here on are read and written directly by other code, with no accessor
    * (downsampled_width also has a getter).
    */
   public int height_in_blocks;
   public int DCT_scaled_size;
   public int downsampled_width;
   public int downsampled_height;
   public boolean component_needed;
   public int MCU_width;
   public int MCU_height;
   public int MCU_blocks;
   public int MCU_sample_width;
   public int last_col_width;
   public int last_row_height;
   /**
    * Held as a reference, not a copy of the table's contents.
    */
   public QuantTable quant_table;
   /**
    * Message used by createArrayOfComponents when it rejects a negative size.
    */
   private static final String errorMessage = decode("", new int[]{'\n', 'u', 'U', 's', 'Y'});

   public JpegComponentInfo() {
   }

   // Reverses the XOR encoding of the string constant.
   private static String decode(String encoded, int[] key) {
      char[] chars = encoded.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] ^ key[i % key.length]);
      }

      return new String(chars).intern();
   }

   /**
    * Copies all twenty instance fields. Numbers and flags are copied by value, but quant_table is
    * copied as a reference, so afterwards both records point to the same QuantTable and a change
    * through one shows in the other.
    */
   public void Assign(JpegComponentInfo other) {
      this.componentId = other.componentId;
      this.componentIndex = other.componentIndex;
      this.hSampFactor = other.hSampFactor;
      this.vSampFactor = other.vSampFactor;
      this.quantTblNo = other.quantTblNo;
      this.dcTblNo = other.dcTblNo;
      this.acTblNo = other.acTblNo;
      this.widthInBlocks = other.widthInBlocks;
      this.height_in_blocks = other.height_in_blocks;
      this.DCT_scaled_size = other.DCT_scaled_size;
      this.downsampled_width = other.downsampled_width;
      this.downsampled_height = other.downsampled_height;
      this.component_needed = other.component_needed;
      this.MCU_width = other.MCU_width;
      this.MCU_height = other.MCU_height;
      this.MCU_blocks = other.MCU_blocks;
      this.MCU_sample_width = other.MCU_sample_width;
      this.last_col_width = other.last_col_width;
      this.last_row_height = other.last_row_height;
      this.quant_table = other.quant_table;
   }

   public int getComponent_id() {
      return this.componentId;
   }

   public void setComponent_id(int component_id) {
      this.componentId = component_id;
   }

   public int getComponent_index() {
      return this.componentIndex;
   }

   public void setComponent_index(int component_index) {
      this.componentIndex = component_index;
   }

   public int getH_samp_factor() {
      return this.hSampFactor;
   }

   public void setH_samp_factor(int h_samp_factor) {
      this.hSampFactor = h_samp_factor;
   }

   public int getV_samp_factor() {
      return this.vSampFactor;
   }

   public void setV_samp_factor(int v_samp_factor) {
      this.vSampFactor = v_samp_factor;
   }

   public int getQuant_tbl_no() {
      return this.quantTblNo;
   }

   public void setQuant_tbl_no(int quant_tbl_no) {
      this.quantTblNo = quant_tbl_no;
   }

   public int getDc_tbl_no() {
      return this.dcTblNo;
   }

   public void setDc_tbl_no(int dc_tbl_no) {
      this.dcTblNo = dc_tbl_no;
   }

   public int getAc_tbl_no() {
      return this.acTblNo;
   }

   public void setAc_tbl_no(int ac_tbl_no) {
      this.acTblNo = ac_tbl_no;
   }

   public int getWidth_in_blocks() {
      return this.widthInBlocks;
   }

   public void setWidth_in_blocks(int width_in_blocks) {
      this.widthInBlocks = width_in_blocks;
   }

   /**
    * The only public field that also has a getter; it has no matching setter.
    */
   public int getDownsampled_width() {
      return this.downsampled_width;
   }

   /**
    * A size of 0 gives an empty array; a negative size throws RangeException before anything is
    * allocated. For size 3 the result holds three separate new records, each with every field at
    * its default.
    */
   public static JpegComponentInfo[] createArrayOfComponents(int size) {
      if(size < 0) {
         throw new RangeException((short)size, errorMessage);
      } else {
         JpegComponentInfo[] res = new JpegComponentInfo[size];

         for(int i = 0; i < res.length; ++i) {
            res[i] = new JpegComponentInfo();
         }

         return res;
      }
   }

}
