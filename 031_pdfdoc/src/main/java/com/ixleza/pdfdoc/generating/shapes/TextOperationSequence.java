package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;

import java.util.List;

/**
 * This class represents a sequence of text operations, which are performed in order
 * against a page renderer using the current text style.
 */
class TextOperationSequence 
{
	private List<TextOperation> operations;
	
	PdfTextAppearance currentStyle;
	
	public final PdfTextAppearance getCurrentStyle() {
		return currentStyle;
	}

	public final void setCurrentStyle(PdfTextAppearance value) {
		if (value == null)
			throw new IllegalArgumentException(messages[2]);
		
		// use a defensive copy, so the caller can't modify it.
		currentStyle = new PdfTextAppearance(value);
	}
	
	public TextOperationSequence(List<TextOperation> operations, PdfTextAppearance style) {
		if (operations == null)
			throw new IllegalArgumentException(messages[0]);
		
		if (style == null)
			throw new IllegalArgumentException(messages[1]);
		

		this.operations = operations;
		currentStyle = style;
	}
	
	public void run(PdfPageRenderer renderer) {
		for(TextOperation operation : operations) 
			operation.perform(renderer, this);
	}
	
	private static final String[] messages;
	
	static {
		// Encoded messages, each char XOR-ed with a 5-byte repeating key
		String[] encoded = { "", "", "" };
		String[] as = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			char[] ac = encoded[i].toCharArray();
			for (int l = 0; l < ac.length; l++)
			{
				int key;
				switch (l % 5)
				{
				case 0:
					key = 11;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 46;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 96;
					break;
				}
				ac[l] = (char)(ac[l] ^ key);
			}
			as[i] = (new String(ac)).intern();
		}
		messages = as;
	}
}
