package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

/**
 * Simulates multi-dimensional JpegBlock[][] array. Such array does not pass for a casting of Object as an array.
 * 
 * It is not supposed to be used by Java developers on side of their code.
 */
@AtalaInternal
public class BlockArray {
	private JpegBlock[][] blocks;
	
	private JpegCommon errorProcessor = null; 
	
	/**
     * Internal helper function for buffer allocation.
     */
    private static JpegBlock[][] allocateBlocks(int sampleArraySize, int arraySize) {
    	JpegBlock[][] result = new JpegBlock[arraySize][];

    	// Must to allocate line of pointers
        for (int lineIdx = 0; lineIdx < arraySize; lineIdx++)
        {
        	// Must to allocate line of items
        	JpegBlock[] line = new JpegBlock[sampleArraySize];
       		for (int blockIdx = 0; blockIdx < sampleArraySize; blockIdx++) {
       			line[blockIdx] = new JpegBlock();
        	} 
       		
       		result[lineIdx] = line;
        }
    	return result;        	        	
    }
        
    /** Constructs a two-dimensional array with the specified number of columns and rows */
	public BlockArray(int sampleArraySize, int arraySize) {
		blocks = allocateBlocks(sampleArraySize, arraySize);		
	}
	
	/** Gets or sets an object to handle error events for a specified instance of data source. */
	public JpegCommon getErrorProcessor() { return errorProcessor; }	
	public void setErrorProcessor(JpegCommon common) { errorProcessor = common; }
		
	/**
	 * Grants access to a range of rows of the two-dimensional block array.
	 * 
	 * @param blockStart Start of selection.
	 * @param blockLength Length of selection.
	 * @return the selected rows.
	 */
	public JpegBlock[][] Access(int blockStart, int blockLength) {
		
		if (blockStart + blockLength > blocks.length) {
			if (errorProcessor != null) {
				errorProcessor.ERREXIT(JpegMessageCode.JERR_BAD_VIRTUAL_ACCESS);
			}
			else {
				throw new IllegalStateException(message);
			}
		}	 
		
		JpegBlock[][] result = new JpegBlock[blockLength][];
		for (int i = 0; i < result.length; i++) {
            result[i] = blocks[blockStart + i]; 
        }		
		
		return result;	
	}
	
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
				mask = 38;
				break;
			case 1:
				mask = 46;
				break;
			case 2:
				mask = 49;
				break;
			case 3:
				mask = 98;
				break;
			default:
				mask = 68;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	//#endregion
}
