/*
 * Wraps a non-null AcroForm root so a for-each loop can walk nodes below it; each iterator() call
 * makes a fresh BFNodeIterator, which reads the root through getRoot.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.AcroForm;

import java.util.Iterator;

/** Makes the nodes below a BF node iterable.
 */
public class BFNodeVisitor implements Iterable<Object> {
	private AcroForm root;

	private static final String nullMessage;

	static {
		// Decodes the XOR-encoded message text.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Each character is XORed with one of five keys chosen by its index modulo five.
			switch (i % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 65;
					break;
				default:
					key = 32;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		nullMessage = new String(chars).intern();
	}

	public BFNodeVisitor(final AcroForm root) {
		// Checking here means every iterator starts from a real root.
		if(root == null)
			throw new IllegalArgumentException(nullMessage);

		this.root = root;
	}

	@Override
	public Iterator<Object> iterator() {
		return new BFNodeIterator(this);
	}

	static AcroForm getRoot(BFNodeVisitor visitor) {
		return visitor.root;
	}
}
