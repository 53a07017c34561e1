/*
 * Handles a PDF document problem by reopening the document with the stored names, repair options
 * and input stream. The new document is handed back through a one-element array. The constructor
 * captures everything task needs, and the problem and context arguments are not consulted. If open
 * throws IOException, the exception is logged with the class tag instead of being propagated, and
 * results[0] keeps whatever it held before.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

final class DocumentRepairTask extends ReparationMechanism<PdfDocument,RepairContext2> {

	/**
	 * Output slot shared with the caller: only index 0 is written, and the caller reads the opened
	 * document from it after task returns.
	 */
	final PdfDocument[] results;
	final String documentName;
	final String secondaryName;
	final RepairOptions repairOptions;
	/**
	 * Only the first element is read, and it is passed to open as the source stream.
	 */
	final ImageInputStream[] streams;
	private static final String logTag;
	
	DocumentRepairTask(PdfDocument[] results, String documentName, String secondaryName, RepairOptions repairOptions, ImageInputStream[] streams) {
		this.results = results;
	      this.documentName = documentName;
	      this.secondaryName = secondaryName;
	      this.repairOptions = repairOptions;
	      this.streams = streams;
	}
	@Override
	public void task(Problem<PdfDocument, RepairContext2> problem, RepairContext2 context) {
		// A new reference is made on each call and dropped afterwards, so anything open stores in
		// it is not kept.
		AtomicReference reference = new AtomicReference<>();

	      try {
			results[0] = PdfDocument.open(documentName, secondaryName, repairOptions, streams[0], reference);
	      } catch (IOException exception) {
	    	  // Any IOException ends here: it goes to the exception logger and task returns
	    	  // normally.
	    	  PdfExceptions.exception(logTag, exception);
	      }

	}
	
	// The constant is stored XOR-masked with a five-value key.
	static {
	      char[] chars = "".toCharArray();
	      int length = chars.length;
	      int index = 0;
	      boolean unmask = length <= 1;
	      String decoded;

	      // Characters are unmasked one at a time between end checks, position i using the mask
	      // picked by i % 5.
	      while(true) {
	         if(unmask) {
	            int mask;
	            switch(index % 5) {
	            case 0:
	               mask = 117;
	               break;
	            case 1:
	               mask = 75;
	               break;
	            case 2:
	               mask = 76;
	               break;
	            case 3:
	               mask = 125;
	               break;
	            default:
	               mask = 20;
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

	      logTag = decoded;
	   }

}
