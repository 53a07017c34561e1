package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

/**
 * Simulates multi-dimensional byte[][] array. Such array does not pass for a casting of Object as an array.
 * 
 * It is not supposed to be used by Java developers on side of their code.
 */
@AtalaInternal
public class SampleArray {
	private byte[][] samples;
	
	private JpegCommon errorProcessor = null; 
	
	/**
     * Internal helper function for buffer allocation.
     */
    public static byte[][] AllocJpegSamples(int sampleArraySize, int arraySize) {
    	byte[][] result = new byte[arraySize][];

    	// Must to allocate line of pointers
        for (int lineIdx = 0; lineIdx < arraySize; lineIdx++)
        {
        	// Must to allocate line of items
        	byte[] line = new byte[sampleArraySize];
       		
       		result[lineIdx] = line;
        }
    	return result;        	        	
    }
        
    /** Constructs a two-dimensional array with the specified number of columns and rows */
	public SampleArray(int sampleArraySize, int arraySize) {
		samples = AllocJpegSamples(sampleArraySize, arraySize);		
	}
	
	/** Gets or sets an object to handle error events for a specified instance of data source. */
	public JpegCommon getErrorProcessor() { return errorProcessor; }
	public void setErrorProcessor(JpegCommon common) { errorProcessor = common; }
		
	/**
	 * Grants access to a range of rows of the two-dimensional sample array.
	 * 
	 * @param start Start of selection.
	 * @param rows Length of selection.
	 * @return the selected rows.
	 */
	public byte[][] Access(int start, int rows) {
		
		if (start + rows > samples.length) {
			if (errorProcessor != null) {
				errorProcessor.ERREXIT(JpegMessageCode.JERR_BAD_VIRTUAL_ACCESS);
			}
			else {
				throw new IllegalStateException(message);
			}
		}	 
		
		byte[][] result = new byte[rows][];
		for (int i = 0; i < result.length; i++) {
            result[i] = samples[start + i]; 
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
				mask = 14;
				break;
			case 1:
				mask = 123;
				break;
			case 2:
				mask = 91;
				break;
			case 3:
				mask = 72;
				break;
			default:
				mask = 15;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	//#endregion
}
