/*
 * Base class for compressor and decompressor state. It holds an error manager, a progress listener
 * and a global state. Every error, warning and trace call stores a message code and parameters on
 * m_err, then calls error_exit or emit_message on it. Both constructors go through setErr, which
 * rejects null, so m_err is set before any report can run. Subclasses answer getIsDecompressor,
 * and jpeg_abort uses that answer to pick the start state it restores.
 */
package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.internals.reflection.SafeCast;
import com.ixleza.lib.imaging.codec.libjpeg.JpegErrorHandler;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public abstract class JpegCommon {
   public ErrorManager m_err;
   public ProgressListener m_progress;
   public jpeg_common_struct$JpegState m_global_state;
   /**
    * Character i of an encoded constant is XORed with STRING_KEY[i % 5].
    */
   private static final int[] STRING_KEY = new int[]{62, 114, 61, 6, 94};
   /**
    * Entries 0 and 2 are the messages for null arguments to setProgress and setErr; entries 3 and
    * 1 are returned by getVersion and getCopyright.
    */
   private static final String[] errorMessages = new String[]{decode(""), decode(""), decode(""), decode("")};

   /**
    * Wraps the handler in a new ErrorManager and delegates to the other constructor.
    */
   public JpegCommon(JpegErrorHandler errorHandler) {
      this(new ErrorManager(errorHandler));
   }

   public JpegCommon(ErrorManager err) {
      this.setErr(err);
   }

   // Reverses the XOR encoding of the string constants.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] ^ STRING_KEY[i % STRING_KEY.length]);
      }

      return new String(chars).intern();
   }

   public abstract boolean getIsDecompressor();

   public ProgressListener getProgress() {
      return this.m_progress;
   }

   public void setProgress(ProgressListener progress) {
      if(progress == null) {
         throw new IllegalArgumentException(errorMessages[0]);
      } else {
         this.m_progress = progress;
      }
   }

   public ErrorManager getErr() {
      return this.m_err;
   }

   public void setErr(ErrorManager err) {
      if(err == null) {
         throw new IllegalArgumentException(errorMessages[2]);
      } else {
         this.m_err = err;
      }
   }

   public static String getVersion() {
      return errorMessages[3];
   }

   public static String getCopyright() {
      return errorMessages[1];
   }

   public static JpegSampleArray CreateSamplesArray(int samplesPerRow, int numRows) {
      return new JpegSampleArray(samplesPerRow, numRows);
   }

   public static JpegBlockArray CreateBlocksArray(int blocksPerRow, int numRows) {
      return new JpegBlockArray(blocksPerRow, numRows);
   }

   /**
    * Reads the byte as unsigned: -1 becomes 255 and (byte) 0x80 becomes 128.
    */
   public static int ToUns8(byte b) {
      return b & 255;
   }

   /**
    * Reads the short as unsigned: -1 becomes 65535.
    */
   public static int ToUns16(short b) {
      return b & '\uffff';
   }

   /**
    * A decompressor returns to DSTATE_START, and its saved marker list is dropped only when the
    * cast yields a jpeg_decompress_struct; any other object returns to CSTATE_START.
    */
   public void jpeg_abort() {
      if(this.getIsDecompressor()) {
         this.m_global_state = jpeg_common_struct$JpegState.DSTATE_START;
         jpeg_decompress_struct decompressor = SafeCast.as(this, jpeg_decompress_struct.class);
         if(decompressor != null) {
            decompressor.m_marker_list = null;
         }
      } else {
         this.m_global_state = jpeg_common_struct$JpegState.CSTATE_START;
      }

   }

   public void jpeg_destroy() {
      this.m_global_state = jpeg_common_struct$JpegState.DESTROYED;
   }

   public void ERREXIT(JpegMessage msgCode) {
      this.ERREXIT(msgCode.value(), new Object[0]);
   }

   public void ERREXIT(JpegMessage msgCode, Object... params) {
      this.ERREXIT(msgCode.value(), params);
   }

   /**
    * The code and parameters are overwritten on the shared ErrorManager for each report, so they
    * must be stored before error_exit is called, and they hold only the latest report.
    */
   public void ERREXIT(int msgCode, Object... params) {
      this.m_err.m_msg_code = msgCode;
      this.m_err.m_msg_parm = params;
      this.m_err.error_exit();
   }

   public void WARNMS(JpegMessage msgCode) {
      this.WARNMS(msgCode.value(), new Object[0]);
   }

   public void WARNMS(JpegMessage msgCode, Object... params) {
      this.WARNMS(msgCode.value(), params);
   }

   /**
    * Same field setup as the error path, but it calls emit_message with level -1 instead of
    * error_exit.
    */
   public void WARNMS(int msgCode, Object... params) {
      this.m_err.m_msg_code = msgCode;
      this.m_err.m_msg_parm = params;
      this.m_err.emit_message(-1);
   }

   public void TRACEMS(int lvl, JpegMessage msgCode) {
      this.TRACEMS(lvl, msgCode.value(), new Object[0]);
   }

   public void TRACEMS(int lvl, JpegMessage msgCode, Object... params) {
      this.TRACEMS(lvl, msgCode.value(), params);
   }

   /**
    * The caller's level goes straight to emit_message, unlike warnings, which always pass -1.
    */
   public void TRACEMS(int lvl, int msgCode, Object... params) {
      this.m_err.m_msg_code = msgCode;
      this.m_err.m_msg_parm = params;
      this.m_err.emit_message(lvl);
   }

}
