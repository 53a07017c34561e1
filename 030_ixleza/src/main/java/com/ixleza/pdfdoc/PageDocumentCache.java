/*
 * Shares one parsed PdfDocument among all pages that read from the same input stream. The
 * constructor counts the pages on each stream. Each getDocumentAndMarkUse call parses the document
 * on first need and lowers that stream's count. When the count reaches zero, the cached document
 * is dropped. A stream asked for more times than counted throws.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
class PageDocumentCache {

	private HashMap<ImageInputStream, DocumentUsage> documentsByStream;

	private class DocumentUsage {
		PdfDocument doc;
		int uses;
	}

	public PageDocumentCache(List<PdfPage> pages) {
		documentsByStream = new HashMap<ImageInputStream, PageDocumentCache.DocumentUsage>();
		// Pages A and B on stream S and page C on stream T give S a count of 2 and T a count of 1.
		for (PdfPage page : pages) {
			DocumentUsage usage = documentsByStream.get(page.getStream());
			if (usage != null) {
				usage.uses++;
			} else {
				usage = new DocumentUsage();
				usage.uses = 1;
				documentsByStream.put(page.getStream(), usage);
			}
		}
	}
	
	public PdfDocument getDocumentAndMarkUse(PdfPage page) throws IOException {
		DocumentUsage usage = documentsByStream.get(page.getStream());
		if (usage == null)
			throw new PdfException(strings[0]);
		// A zero count means every counted page of this stream has already been served.
		if (usage.uses == 0)
			throw new PdfException(strings[1]);
		if (usage.doc == null) {
			// Passwords and repair options come from the page's parent; without a parent all three
			// are null.
			String p1 = page.getParent() == null ? 
					null : page.getParent().getUserPassword();
			String p2 = page.getParent() == null ? 
					null : page.getParent().getOwnerPassword();
			RepairOptions o = page.getParent() == null ?
					null : page.getParent().getRepairOptions();
			AtomicReference<ImageInputStream> reference =
					new AtomicReference<ImageInputStream>(page.getStream());
			usage.doc = PdfDocument.createMLPdfDocument(p1, p2, o, reference);
			// document creation can replace the stream instance
			page.setStream(reference.get());
		}
		// For S with count 2, the first call parses and keeps the document (count 1). The second
		// returns the same instance and clears the cache (count 0).
		usage.uses--;
		PdfDocument doc = usage.doc;
		if (usage.uses == 0)
			usage.doc = null;// last use releases the cached document
		return doc;
	}

	private static final String[] strings;

	static {
		// encoded literals, decoded by XOR with a repeating five-value mask
		String[] encoded = new String[] { "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 5) {
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 35;
					break;
				default:
					mask = 110;
					break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			strings[i] = new String(chars).intern();
		}
	}
}
