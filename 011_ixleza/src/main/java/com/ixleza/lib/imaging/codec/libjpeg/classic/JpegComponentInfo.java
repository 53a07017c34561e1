package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

import org.w3c.dom.ranges.RangeException;

/**
 * This object stores the fields of a jpeg_component_info.
 * 
 * It is not supposed to be used by Java developers on side of their code.
 */
@AtalaInternal
public class JpegComponentInfo {
	
	//#region Common part of jpeg_component_info
	/** identifier for this component (0..255) */
	private int component_id;
	/** its index in SOF or cinfo->comp_info[] */
	private int component_index;
	/** horizontal sampling factor (1..4) */
	private int h_samp_factor;
	/** vertical sampling factor (1..4) */
	private int v_samp_factor;
	/** quantization table selector (0..3) */
	private int quant_tbl_no;
	/** DC entropy table selector (0..3) */
	private int dc_tbl_no;
	/** AC entropy table selector (0..3) */
	private int ac_tbl_no;
	/** width of component, in blocks */
	private int /*JDIMENSION*/width_in_blocks;

//#endregion
	
	//#region Fields computed during processing
	/** height of component, in blocks */
	public int /*JDIMENSION*/height_in_blocks;
	/** DCT scaling size for this component */
	public int DCT_scaled_size;
	// These values are computed during compression or decompression startup: 
	/** downsampled_width is ceil(image_width*Hi/Hmax) */
	public int downsampled_width;
	/** and ceil(image_height*Vi/Vmax) */
	public int downsampled_height;
	// These values are computed before starting a scan of the component: 
	/** nonzero if component needed in the scan */
	public boolean component_needed;
	/** number of blocks per MCU, horizontally */
	public int MCU_width;	
	/** number of blocks per MCU, vertically */
	public int MCU_height;	
	/** MCU_width * MCU_height */
	public int MCU_blocks;
	/** downsampled_width rounded up to an integral multiple of MCU_width */
	public int/*JDIMENSION*/ MCU_sample_width;
	//#endregion
	
	//#region Fields for the last MCU
	/** number of fully used blocks in the last MCU column */
	public int /*JDIMENSION*/last_col_width;	
	/** number of full-height blocks */
	public int last_row_height;

    /// Quantization table of this component
    public JpegQuantTable quant_table;	
	//#endregion
	
	//#region Support functions
	/**
	 * Duplicates state of other instance of JpegComponentInfo object to this instance.
	 */
	public void Assign(JpegComponentInfo other) {
		this.component_id = other.component_id;
		this.component_index = other.component_index;
		this.h_samp_factor = other.h_samp_factor;
		this.v_samp_factor = other.v_samp_factor;
		this.quant_tbl_no = other.quant_tbl_no;
		this.dc_tbl_no = other.dc_tbl_no;
		this.ac_tbl_no = other.ac_tbl_no;
		this.width_in_blocks = other.width_in_blocks;
		this.height_in_blocks = other.height_in_blocks;				
		this.DCT_scaled_size = other.DCT_scaled_size;
		this.downsampled_width = other.downsampled_width;
		this.downsampled_height = other.downsampled_height;				
		this.component_needed = other.component_needed;				
		this.MCU_width = other.MCU_width	;	
		this.MCU_height = other.MCU_height;		
		this.MCU_blocks = other.MCU_blocks;		
		this.MCU_sample_width = other.MCU_sample_width;			
		this.last_col_width = other.last_col_width;		
		this.last_row_height = other.last_row_height;	
	    
		this.quant_table = other.quant_table;
	}
	
	//#region Access to native jpeg_component_info fields
	public int getComponent_id() { return component_id; }
	public void setComponent_id(int value) { component_id = value; }
	
	public int getComponent_index() { return component_index; }
	public void setComponent_index(int value) { component_index = value; }
	
	public int getH_samp_factor() { return h_samp_factor; }
	public void setH_samp_factor(int value) { h_samp_factor = value; }
	
	public int getV_samp_factor() { return v_samp_factor; }
	public void setV_samp_factor(int value) { v_samp_factor = value; }
	
	public int getQuant_tbl_no() { return quant_tbl_no; }
	public void setQuant_tbl_no(int value) { quant_tbl_no = value; }
	
	public int getDc_tbl_no() { return dc_tbl_no; }
	public void setDc_tbl_no(int value) { dc_tbl_no = value; }
	
	public int getAc_tbl_no() { return ac_tbl_no; }
	public void setAc_tbl_no(int value) { ac_tbl_no = value; }
	
	public int getWidth_in_blocks() { return width_in_blocks; }
	public void setWidth_in_blocks(int/*JDIMENSION*/ value) { width_in_blocks = value; }	
	//#endregion
	
	//#region Access to computed fields
	public int getDownsampled_width() { return downsampled_width; }
	//#endregion
	
	/** 
	 * Creates an array of jpeg_component_info objects with specified number of elements.
	 * 
	 * @param arraySize Number of elements in the array.
	 * @return Initialized array.
	 */
	public static JpegComponentInfo[] createArrayOfComponents(int arraySize) {
		if (arraySize < 0) {
			throw new RangeException((short)arraySize, message);				
		}

		JpegComponentInfo[] result = new JpegComponentInfo[arraySize];
		for (int i = 0; i < result.length; i++) {
        	JpegComponentInfo item = new JpegComponentInfo();
            result[i] = item; 
        }
		
		return result;
	}
	//#endregion

	//#region Localizable string
	private static final String message; 
	static {
		message = decode("");
	}

	/** Unmasks a stored string by XOR-ing each character with a repeating five-value pattern. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 27;
				break;
			case 1:
				mask = 125;
				break;
			case 2:
				mask = 79;
				break;
			case 3:
				mask = 50;
				break;
			default:
				mask = 65;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	//#endregion
}
