/*
 * Wraps a non-null PdfForm so a for-each loop can walk its elements breadth first. Each iterator()
 * call builds a new BreadthFirstIterator over this wrapper, and that iterator reads the form back
 * through the static getForm accessor.
 */
package com.ixleza.pdfdoc.generating.forms;

import java.util.Iterator;

class BreadthFirstIterable implements Iterable<FormElement>
{
	public BreadthFirstIterable(PdfForm form)
	{
		// Null is rejected at construction, so any iterator built later always has a form to read.
		if(form == null)
		{
			throw new IllegalArgumentException(nullFormMessage);
		}
		this.form = form;
	}

	private PdfForm form;
	private static final String nullFormMessage;

	// Message text is XOR-encoded and decoded once at class load.
	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 5; break;
				case 1: key = 125; break;
				case 2: key = 95; break;
				case 3: key = 115; break;
				default: key = 16; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		nullFormMessage = new String(chars).intern();
	}

	@Override
	public Iterator<FormElement> iterator()
	{
		return new BreadthFirstIterator(this);
	}

	/**
	 * Package-level read of the private form field, used instead of a getter on the instance.
	 */
	static PdfForm getForm(BreadthFirstIterable iterable)
	{
		return iterable.form;
	}
}
