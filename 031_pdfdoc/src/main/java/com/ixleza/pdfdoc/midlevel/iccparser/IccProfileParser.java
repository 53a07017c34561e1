package com.ixleza.pdfdoc.midlevel.iccparser;

import com.ixleza.pdfdoc.midlevel.truetypeparser.TTFieldReader;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

import org.joda.time.DateTime;

/**
 * Parses the header of an ICC profile from a stream.
 */
@AtalaInternal
public class IccProfileParser {
   private static final String[] messages;
   private static final String[] knownDeviceClasses;
   
   static
   {
      messages = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
      knownDeviceClasses = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
   }
   
   /**
    * Decodes an obfuscated string constant.
    */
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 68;
               break;
            case 1:
               key = 126;
               break;
            case 2:
               key = 70;
               break;
            case 3:
               key = 109;
               break;
            default:
               key = 4;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
   
   /**
    * Parse the header from the given stream.
    *
    * @param input the {@link ImageInputStream} containing the header
    * @return true if the parsing succeeded
    * @throws IOException on read error
    */
   public boolean parse(ImageInputStream input) throws IOException
   {
      reset();
      
      // Parse header
      header = IccHeader.fromStream(input);
      if (header == null) {
         lastError = messages[0];
         return false;
      }
      
      // Verify header
      String[] errorMsg = new String[1];
      errorMsg[0] = "";
      if (!validateHeader(errorMsg)) {
         lastError = errorMsg[0];
         return false;
      }
      
      // Done
      return true;
   }
   
   /**
    * Clears the parse state.
    */
   private void reset() {
      lastError = "";
      header = null;
   }
   
   /**
    * Returns true if the given device class is a known device class.
    */
   private static boolean isKnownDeviceClass(String deviceClass)
   {
      for (String s : knownDeviceClasses) {
         if (deviceClass.equals(s))
            return true;
      }
      return false;
   }
   
   /**
    * Validates the parsed profile header, storing an error message in errorMsg[0] on failure.
    **/
   private boolean validateHeader(String[] errorMsg)
   {
      if (header == null) {
         errorMsg[0] = messages[2];
         return false;
      }
      
      if (!isKnownDeviceClass(header.deviceClass)) {
         return false;
      }
      
      if (!header.magic.equals(messages[4])) {
         errorMsg[0] = messages[3] + header.magic;
         return false;
      }
      
      if ((header.renderingIntent & 0xffff) > 3) {
         errorMsg[0] = messages[1] + header.renderingIntent;
         return false;
      }
      
      return true;
   }
   
   ///#region Properties
   /**
    * Returns the ICC header parsed by the parser.
    */
   public final IccHeader getHeader() {
      return this.header;
   }
   
   /**
    * Returns the most recent error message encountered by the parser.
    */
   public final String getLastError() {
      return this.lastError;
   }
   
   ///#endregion
   
   ///#region Internal state of the parser
   private IccHeader header;
   private String lastError;
   ///#endregion
   
   ///#region Utils - used by header parser
   /**
    * Constructs a 4-byte string from an integer tag.
    */
   public static String stringFromTag(int tag)
   {
      char[] s = new char[] { (char) ((tag >> 24) & 0xff), (char) ((tag >> 16) & 0xff), (char) ((tag >> 8) & 0xff),(char) (tag & 0xff) };
      return new String(s, 0, s.length);
   }
   
   /**
    * Reads a date from the specified stream into the given DateTime instance.
    *
    * @param input  the input stream to read the date from
    * @param outDate receives the date read in its first element
    * @return true if the read succeeded
    * @throws IOException on read error
    */
   public static boolean readDate(ImageInputStream input, DateTime[] outDate) throws IOException
   {
      outDate[0] = new DateTime(0L);
      final short[] shortTmp = new short[1];
      
      if (!TTFieldReader.read(input, shortTmp)) return false;
      short year = shortTmp[0];
      
      if (!TTFieldReader.read(input, shortTmp)) return false;
      short month = shortTmp[0];
      
      if (!TTFieldReader.read(input, shortTmp)) return false;
      short day = shortTmp[0];
      
      if (!TTFieldReader.read(input, shortTmp)) return false;
      short hour = shortTmp[0];
      
      if (!TTFieldReader.read(input, shortTmp)) return false;
      short minute = shortTmp[0];
      
      if (!TTFieldReader.read(input, shortTmp)) return false;
      short second = shortTmp[0];
      
      outDate[0] = new DateTime(year, month, day, hour, minute, second);
      return true;
   }
   ///#endregion
}
