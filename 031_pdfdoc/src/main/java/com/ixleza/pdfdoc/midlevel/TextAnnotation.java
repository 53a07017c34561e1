/*
 * Text markup annotation holding an open flag, a name, a state and a state model; every
 * constructor runs the no-argument one, which sets the subtype to TEXT.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class TextAnnotation extends MarkupAnnotation
{
	private boolean open;
	/**
	 * Reads defaultName, which the static block assigns before any instance exists.
	 */
	private String name = defaultName;
	private String state;
	private String stateModel;
	private static final String defaultName;
	
	//Decodes the string constant.
	static
	{
		char[] dst = "".toCharArray();
		int len = dst.length;
		int i = 0;
		do
		{
			switch (i % 5)
			{
			case 0:
				dst[i] = (char)(dst[i] ^ 53);
				break;
			case 1:
				dst[i] = (char)(dst[i] ^ 4);
				break;
			case 2:
				dst[i] = (char)(dst[i] ^ 88);
				break;
			case 3:
				dst[i] = (char)(dst[i] ^ 64);
				break;
			default:
				dst[i] = (char)(dst[i] ^ 64);
			}
			i++;
		}
		while (i < len);
		defaultName = new String(dst).intern();
	}

	public TextAnnotation()
	{
		this.setAnnotSubType(AnnotationSubtype.TEXT);
	}

	public TextAnnotation(String contents, String title)
	{
		// Chaining to the no-argument constructor sets the subtype before contents and T; the
		// title may be null, as the one-argument form passes.
		this();
		this.setContents(contents);
		this.setT(title);
	}

	public TextAnnotation(String contents)
	{
		this(contents, null);
	}
	
	@PdfProperty(flags=4)
	public final boolean getOpen()
	{
		return this.open;
	}
	public final void setOpen(boolean value)
	{
		this.open = value;
	}
	
	/**
	 * Matches the initial value of open, which is false.
	 */
	public static boolean defaultOpen()
	{
		return false;
	}

	@PdfProperty(flags=12)
	public final String getName()
	{
		return this.name;
	}
	public final void setName(String value)
	{
		this.name = value;
	}

	@PdfProperty(flags=4, version=1.5)
	public final String getState()
	{
		return this.state;
	}
	public final void setState(String value)
	{
		this.state = value;
	}

	@PdfProperty(flags=4, version=1.5)
	public final String getStateModel()
	{
		return this.stateModel;
	}
	public final void setStateModel(String value)
	{
		this.stateModel = value;
	}
}
