/*
 * Makes a PdfNode root iterable. Each call to iterator() returns a new BFNodeIterator built around
 * this visitor, so separate loops over the same visitor do not share position. The iterator reads
 * the root through the package-private static getRoot.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.PdfNode;

import java.util.Iterator;

public class BFNodeVisitor implements Iterable<Object>  {
	private PdfNode root;
	public BFNodeVisitor(PdfNode root)
	{
		// A null root is rejected here, so getRoot never returns null for a constructed visitor.
		if (root == null)
			throw new IllegalArgumentException(errorMessage);
		this.root = root;
	}
	@Override
	public Iterator<Object> iterator() {
		return new BFNodeIterator(this);
	}
	private static final String errorMessage;

	// Decodes the obfuscated message text at class initialization.
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int limit = length;
		char[] buffer = chars;
		int state;
		if (length <= 1) {
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state == 0) {
				char[] target = buffer;
				int position = index;
				while (true) {
					char current = target[position];
					int key;
					switch (index % 5) {
						case 0:
							key = 93;
							break;
						case 1:
							key = 125;
							break;
						case 2:
							key = 91;
							break;
						case 3:
							key = 90;
							break;
						default:
							key = 23;
							break;
					}
					target[position] = (char) (current ^ key);
					index++;
					if (limit != 0) {
						break;
					}
					target = buffer;
					position = limit;
				}
				state = 1;
				continue;
			}
			if (limit <= index) {
				String decoded = new String(buffer).intern();
				errorMessage = decoded;
				break;
			}
			state = 0;
		}
	}

	/**
	 * Package-private and static, so classes in this package can read the root, which has no
	 * public getter.
	 */
	static PdfNode getRoot(BFNodeVisitor bfNodeVisitor) {
		return bfNodeVisitor.root;
	}
}
