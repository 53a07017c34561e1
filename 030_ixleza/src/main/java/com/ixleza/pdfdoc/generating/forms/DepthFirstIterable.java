/*
 * Wraps a non-null PdfForm so a for-each loop can walk its elements depth first. Each iterator()
 * call builds a new DepthFirstIterator over this wrapper, which reads the form through the static
 * getForm accessor.
 */
package com.ixleza.pdfdoc.generating.forms;

import java.util.Iterator;

class DepthFirstIterable implements Iterable<FormElement>
{
	public DepthFirstIterable(PdfForm form)
	{
		// Rejecting null here means iterators never need their own null check on the form.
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
				case 0: key = 112; break;
				case 1: key = 73; break;
				case 2: key = 24; break;
				case 3: key = 56; break;
				default: key = 91; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		nullFormMessage = new String(chars).intern();
	}

	@Override
	public Iterator<FormElement> iterator()
	{
		return new DepthFirstIterator(this);
	}

	/**
	 * Package-level read of the private form field for DepthFirstIterator.
	 */
	static PdfForm getForm(DepthFirstIterable iterable)
	{
		return iterable.form;
	}
}
