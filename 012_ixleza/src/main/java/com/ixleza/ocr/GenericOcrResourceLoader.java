package com.ixleza.ocr;

import java.util.ArrayList;

/**
 * Represents an OcrResourceLoader that loads OCR resources from the root folder.
 */
public class GenericOcrResourceLoader extends OcrResourceLoader {

   // the local folder path of where the Ocr resources are located
    private static String ocrResources;

    /**
     * Returns the path to the OCR resources.
     * @return The resources' path
     */
    public static String getOcrResources(){
        return ocrResources;
	}
    
    /**
    * Returns the paths to the folder(s) containing OCR resources.
    * @return The resource paths.
    */
    public static ArrayList<String> getBaseResourcePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(combine(makeLocalPath(""), ocrResources));
        return paths;
    }

    protected static String makeLocalPath(String path) {
        return path;
    }
	
   // Decodes the resource folder name, one character per pass.
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int position = 0;
      int limit = length;
      char[] buffer = chars;
      int phase;
      if (length <= 1) {
         phase = 0;
      } else {
         phase = 1;
      }
      while (true) {
         if (phase == 0) {
            char[] work = buffer;
            int slot = position;
            while (true) {
               char ch = work[slot];
               int key;
               switch (position % 5) {
                  case 0:
                     key = 84;
                     break;
                  case 1:
                     key = 47;
                     break;
                  case 2:
                     key = 45;
                     break;
                  case 3:
                     key = 114;
                     break;
                  default:
                     key = 84;
                     break;
               }
               work[slot] = (char) (ch ^ key);
               position++;
               if (limit != 0) {
                  break;
               }
               work = buffer;
               slot = limit;
            }
            phase = 1;
            continue;
         }
         if (limit <= position) {
            ocrResources = new String(buffer).intern();
            break;
         }
         phase = 0;
      }
   }
}
