/*
 * Repairs a page count by writing a number into a dictionary chosen at construction. The target
 * dictionary, the value and the source document are all fixed in the constructor. task ignores the
 * problem and context it receives and always writes the same entry.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

class PageCountRepair extends ReparationMechanism<PdfDocument2,RepairContext> {

	final PdfDictionary dictionary;
	/**
	 * Kept as a long but narrowed to int when written, so values past the int range wrap; for
	 * example 4294967301 (2^32 + 5) is written as 5.
	 */
	final long pageNumber; 
	final PdfDocument2 source;
	private static final String pageKey;
	
		   PageCountRepair(PdfDocument2 source, PdfDictionary dictionary, long pageNumber) {
			   this.source = source;
		      this.dictionary = dictionary;
		      this.pageNumber = pageNumber;
		   }


	@Override
	public void task(Problem<PdfDocument2, RepairContext> problem, RepairContext context) {
		this.dictionary.put(pageKey, new PdfNumber((int)this.pageNumber));
		
	}


	// The constant is stored XOR-masked with a five-value key.
	static {
	      char[] chars = "".toCharArray();
	      int length = chars.length;
	      int index = 0;
	      boolean unmask = length <= 1;
	      String decoded;

	      // Each character is XORed with the mask picked by its position modulo 5, then the result
	      // is interned.
	      while(true) {
	         if(unmask) {
	            int mask;
	            switch(index % 5) {
	            case 0:
	               mask = 62;
	               break;
	            case 1:
	               mask = 123;
	               break;
	            case 2:
	               mask = 83;
	               break;
	            case 3:
	               mask = 48;
	               break;
	            default:
	               mask = 91;
	            }

	            chars[index] = (char)(chars[index] ^ mask);
	            ++index;
	            unmask = false;
	         } else {
	            if(length <= index) {
	               decoded = (new String(chars)).intern();
	               break;
	            }

	            unmask = true;
	         }
	      }

	      pageKey = decoded;
	   }
	
}
