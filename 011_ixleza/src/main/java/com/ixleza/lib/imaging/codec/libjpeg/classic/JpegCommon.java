package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.lib.imaging.codec.libjpeg.JpegErrorHandler;
import com.ixleza.products.AtalaInternal;

/**
 * This object is a base class for the JPEG compressor and decompressor. It has all utility functions,
 * which are required for both compression and decompression. It stores the error manager and progress monitor for a
 * session of JPEG compression or decompression operations.
 * 
 * @note  No part of this class is intended to be used by users explicitly.
 */
@AtalaInternal
public abstract class JpegCommon {
	//#region Information about JPEG library
	/** Version of the JPEG library */
	public static String getVersion() { return messages[0]; }
	
	/** Copyright notice of the JPEG library */
	public static String getCopyright() { return messages[2]; }
	//#endregion
		
	//#region Interfaces
	// Common fields between the compressor and the decompressor
	public JpegErrorManager m_err;           ///< error handling control
	public JpegProgressMonitor m_progress;   ///< progress monitoring control
	
	/** always DecompressorState or CompressorState */
    public jpeg_common_struct.JpegState m_global_state;
    
    //#endregion
	
	
	//#region Support functions
	/** 
	 * Creates an array with number of rows and columns sufficient to hold samples.
	 * 
	 * @param numCols   Number of columns.
	 * @param numRows   Number of rows.
	 * @return 2D array.
	 */
	public static SampleArray CreateSamplesArray(int numCols, int numRows) {
		return new SampleArray(numCols, numRows);
	}

	/** 
	 * Creates an array with number of rows and columns sufficient to hold blocks.
	 * 
	 * @param numCols   Number of columns.
	 * @param numRows   Number of rows.
	 * @return 2D array.
	 */
	public static BlockArray CreateBlocksArray(int numCols, int numRows) {
		return new BlockArray(numCols, numRows);
	}

	/**
	 * Converts signed byte value to unsigned.
	 * 
	 * @param s signed byte to convert.
	 * @return int in range 0..255
	 */
	public static int ToUns8(byte s) { return (s & 0xFF); }
	
	/**
	 * Converts signed short value of 16 bits to unsigned int in range 0..65535
	 * 
	 * @param s signed short to convert.
	 * @return int in range 0..65535
	 */
	public static int ToUns16(short s) { return (s & 0xFFFF); }
	
	//#endregion
	
	//#region Basic API
	/**
	 * Constructs a compressor or decompressor with an error manager wrapping the given handler.
	 */
	public JpegCommon(JpegErrorHandler err) {
		this(new JpegErrorManager(err));
	}

	/**
	 * Constructs a compressor or decompressor with specified error manager.
	 */
	public JpegCommon(JpegErrorManager err) {
		setErr(err);		
	}
	
	public abstract boolean getIsDecompressor();
	
	/** Gets or sets progress monitor for a JPEG compression or decompression operation. */
	public JpegProgressMonitor getProgress() { return m_progress; }
	public void setProgress(JpegProgressMonitor progress) {              
		if (progress == null) {
			throw new IllegalArgumentException(messages[1]);
		}
		
		m_progress = progress;
	}
	
	/** Gets or sets error handler for a JPEG compression or decompression operation. */
	public JpegErrorManager getErr() { return m_err; }
	public void setErr(JpegErrorManager err) { 
		if (err == null) {
			throw new IllegalArgumentException(messages[3]);		
		}
		
		m_err = err;
	}
	//#endregion

	//#region jpeg_abort() is called to abort a compression or decompression operation, but keep the object itself.
	/**
	 * Resets the object to the start state of its state machine so it can be re-used.
	 */
	public void jpeg_abort() {
        // Start at beginning of state machine.
        if (getIsDecompressor()) {
        	m_global_state = jpeg_common_struct.JpegState.DSTATE_START;
        	// Forget any saved markers
            jpeg_decompress_struct decomp = ReflectionUtil.as(this, jpeg_decompress_struct.class);
            if (decomp != null) {
                decomp.m_marker_list = null;
            }
        }
        else {
            m_global_state = jpeg_common_struct.JpegState.CSTATE_START;
        }
	}
	//#endregion
	
	//#region jpeg_destroy() is called to mark a JPEG object as destroyed.
	public void jpeg_destroy() { 
		m_global_state = jpeg_common_struct.JpegState.DESTROYED;
	}
	
	//#endregion
		
	//#region Message functions
	/** Helper function for errors */
	public void ERREXIT(JpegMessageCode messageCode) { ERREXIT(messageCode.value()); }

	/** Helper function for errors */
	public void ERREXIT(JpegMessageCode messageCode, Object... msgParam) { ERREXIT(messageCode.value(), msgParam); }

	/** Helper function for errors */
	public void ERREXIT(int messageCode, Object... msgParam) {
        m_err.m_msg_code = messageCode;
        m_err.m_msg_parm = msgParam;
        m_err.error_exit(); 
	}

	/** Helper function for messages */
	public void WARNMS(JpegMessageCode messageCode) {
		WARNMS(messageCode.value());
	}
	
	/** Helper function for messages */
	public void WARNMS(JpegMessageCode messageCode, Object... msgParam) {
		WARNMS(messageCode.value(), msgParam);
	}

	/** Helper function for messages */
	public void WARNMS(int messageCode, Object... msgParam) {
		m_err.m_msg_code = messageCode;
		m_err.m_msg_parm = msgParam;
		m_err.emit_message(-1);
	}
	
	/** Helper function for messages */
	public void TRACEMS(int level, JpegMessageCode messageCode) {
		TRACEMS(level, messageCode.value());		
	}

	/** Helper function for messages */
	public void TRACEMS(int level, JpegMessageCode messageCode, Object... msgParam) {
		TRACEMS(level, messageCode.value(), msgParam);
	}
	
	/** Helper function for messages */
    public void TRACEMS(int level, int messageCode, Object... msgParam) {
		m_err.m_msg_code = messageCode;
		m_err.m_msg_parm = msgParam;
		m_err.emit_message(level);
	}
	//#endregion

	//#region Localizable string
	private static final String[] messages;
	static {
		messages = new String[] { decode(""), decode(""), decode(""), decode("") };
	}

	/** Unmasks a stored string by XOR-ing each character with a repeating five-value pattern. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 9;
				break;
			case 1:
				mask = 90;
				break;
			case 2:
				mask = 25;
				break;
			case 3:
				mask = 126;
				break;
			default:
				mask = 42;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	//#endregion
}
