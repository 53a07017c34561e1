/*
 * Page reference that identifies its page by a non-negative index and reports the INDEXED
 * reference type.
 */
package com.ixleza.pdfdoc;

public class PdfIndexedPageReference extends PdfPageReference
{
	// The message is stored XOR-encoded and decoded once when the class loads.
	private static final String MESSAGE = decode("");

	private int pageIndex;
	
	private static String decode(String encoded)
	{
		int[] key = {54, 69, 127, 123, 88};
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		return new String(chars).intern();
	}
	
	@Override
	public PdfPageReferenceType getReferenceType()
	{
		return PdfPageReferenceType.INDEXED;
	}
	
	public final int getPageIndex()
	{
		return this.pageIndex;
	}
	
	public final void setPageIndex(int value)
	{
		// Zero is accepted; only negative values are rejected.
		if (value < 0)
		{
			throw new IllegalArgumentException(MESSAGE);
		}
		this.pageIndex = value;
	}

	
	/**
	 * Goes through the setter so a negative constructor argument is rejected too.
	 */
	public PdfIndexedPageReference(int pageIndex)
	{
		this.setPageIndex(pageIndex);
	}

}
