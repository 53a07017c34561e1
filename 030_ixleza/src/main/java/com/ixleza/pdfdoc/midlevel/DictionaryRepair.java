/*
 * Repairs a PDF dictionary by writing one name entry into the problem's source dictionary and then
 * reporting the value it wrote. The value is read from valueRef when task runs, not when the
 * object is built. The same value is then copied into resultRef, so a caller holding both
 * references can see what was written.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

import java.util.concurrent.atomic.AtomicReference;

final class DictionaryRepair extends ReparationMechanism<PdfDictionary,RepairContext> {

	/**
	 * Shared holder for the name text to write. It must hold a String when task runs, or the cast
	 * in task throws ClassCastException.
	 */
	final AtomicReference valueRef;
	final AtomicReference resultRef;
	private static final String key;

	DictionaryRepair(AtomicReference valueRef, AtomicReference resultRef) {
      this.valueRef = valueRef;
      this.resultRef = resultRef;
   }


	@Override
	public void task(Problem<PdfDictionary, RepairContext> problem, RepairContext context) {
		((PdfDictionary)problem.getSource()).put(new PdfName(key), new PdfName((String)this.valueRef.get()));
	    // Set only after put returns, so resultRef stays as it was if the put throws.
	    this.resultRef.set(this.valueRef.get());
		
	}

	// The constant is stored XOR-masked with a five-value key.
	static {
		char[] chars = "".toCharArray();
	      int length = chars.length;
	      int index = 0;
	      boolean unmask = length <= 1;
	      String decoded;

	      // The loop alternates an end check with unmasking one character, position i using the
	      // mask picked by i % 5. The text is interned once the index reaches the length.
	      while(true) {
	         if(unmask) {
	            int mask;
	            switch(index % 5) {
	            case 0:
	               mask = 46;
	               break;
	            case 1:
	               mask = 120;
	               break;
	            case 2:
	               mask = 28;
	               break;
	            case 3:
	               mask = 127;
	               break;
	            default:
	               mask = 116;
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

	      key = decoded;
	}
}
