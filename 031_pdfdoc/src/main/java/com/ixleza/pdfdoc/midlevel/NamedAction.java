package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**

* Represents a named action in the PDF.
 */
@AtalaInternal
public class NamedAction extends Action
{
	public NamedAction()
	{
		setS(ActionType.NAMED);
	}

	// the name of the action to perform
	@PdfProperty(flags=8)
	public final String getN() { return name; }
	public final void setN(String value) { name = value; }
	private String name;

	// standard action names
	public static final String NEXT_PAGE = decode("");
	public static final String PREV_PAGE = decode("");
	public static final String FIRST_PAGE = decode("");
	public static final String LAST_PAGE = decode("");

	// decodes an encoded string constant
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; ++i)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 76; break;
				case 1: key = 119; break;
				case 2: key = 80; break;
				case 3: key = 95; break;
				default: key = 127; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
