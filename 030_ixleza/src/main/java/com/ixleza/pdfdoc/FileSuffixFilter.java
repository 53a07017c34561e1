/*
 * Decides which file names a directory listing keeps: a name passes when its lower-cased form ends
 * with either of two strings. Those strings are built once, when the class loads.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.FilenameFilter;

class FileSuffixFilter implements FilenameFilter
{
	final FontManager context;
    /**
     * Shared by every instance; accept reads only index 0 and index 1.
     */
    private static final String[] strings = __decode();
    
    FileSuffixFilter(FontManager cont)
	{
		context = cont;
	}
	
    @Override
    public boolean accept(File dir, String name)
	{
		// The name is lower-cased but the suffixes are not, so a suffix containing upper-case
		// letters can never match.
		name = name.toLowerCase();
		return name.endsWith(strings[1]) || name.endsWith(strings[0]);
	}


   static private String[] __decode(){
      String[] str = new String[2];
      char[] data = null;      
      // A switch on the constant 0 always enters case 0 and falls through to default, so these
      // steps run exactly once, in order.
      switch(0){
         case 0:
            str[0] = "";
            data = str[0].toCharArray();
         default:    
            // Each char is XORed with one of five keys, picked by its index modulo 5.
            for(int i = 0 ; i < data.length; i++){
               switch(i % 5){
                  case 0: data[i] ^= 0x2b; break;
                  case 1: data[i] ^= 0x56; break;
                  case 2: data[i] ^= 0x54; break;
                  case 3: data[i] ^= 0x06; break;
                  default : data[i] ^= 0x5c; 
               }
            }
            str[0] = new String(data).intern();
      }
      // Builds the second entry the same way, with the same five-key cycle.
      switch(0){
         case 0:
            str[1] = "";
            data = str[1].toCharArray();
         default:    
            for(int i = 0 ; i < data.length; i++){
               switch(i % 5){
                  case 0: data[i] ^= 0x2b; break;
                  case 1: data[i] ^= 0x56; break;
                  case 2: data[i] ^= 0x54; break;
                  case 3: data[i] ^= 0x06; break;
                  default : data[i] ^= 0x5c; 
               }
            }
            str[1] = new String(data).intern();
      }
      return str;
   }        

}
