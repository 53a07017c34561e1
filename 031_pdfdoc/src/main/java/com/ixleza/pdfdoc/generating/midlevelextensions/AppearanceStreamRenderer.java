/*
 * Runs a fragment of content-stream operators through the content-stream renderer and keeps the
 * graphics state it leaves behind, and builds a default-appearance operator string from a
 * text-appearance description. The constructor wraps the fragment in fixed text from the class's
 * string table and holds it as an in-memory input stream. run() renders that stream against the
 * given parent document and cross-reference index, then copies the final graphics state out of the
 * display list. getGState() returns null until a run() finishes without an IOException.
 */
package com.ixleza.pdfdoc.generating.midlevelextensions;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.StringMappingFunc;
import com.ixleza.pdfdoc.midlevel.GraphicsStateRipper;
import com.ixleza.pdfdoc.midlevel.GraphicsState;
import com.ixleza.pdfdoc.midlevel.PdfGraphicsWriter;
import com.ixleza.pdfdoc.midlevel.ContentStreamRenderer;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.XrefIndex;
import com.ixleza.pdfdoc.midlevel.PdfSyntax;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@AtalaInternal
public class AppearanceStreamRenderer
{
    private ByteArrayImageInputStream _is;
    private GraphicsState _gState;

	
	/**
	 * Builds the byte form of the wrapped fragment once; every run() rereads these same bytes.
	 */
	public AppearanceStreamRenderer(String streamData)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(strings[1]);
		sb.append(streamData);
		sb.append(strings[2]);
		// Stays empty if the named encoding is not supported, so run() then renders an empty
		// stream.
		byte[] data = new byte[0];
		try
		{
			data = sb.toString().getBytes(strings[0]);
		}
		catch (UnsupportedEncodingException e)
		{
		}
		_is = new ByteArrayImageInputStream(data);
	}
	
	public void run(PdfDocument2 parentDoc, XrefIndex parentXref)
	{
		try
		{
			// position to start reading
			_is.seek(0);
			// create a new renderer
			ContentStreamRenderer renderer = new ContentStreamRenderer(parentDoc, parentXref, _is, new PdfSyntax(_is)); 
			renderer.run();
			// capture graphics state from the render
			GraphicsStateRipper dl = new GraphicsStateRipper();
			// The ripper walks the renderer's display list, and its current state at the end
			// becomes the stored state; an IOException anywhere in run() leaves the stored state
			// unchanged.
			renderer.getGraphics().getDisplayList().rip(dl);
			this.setGState(dl.getGS().getCurrent());
		}
		catch (IOException e)
		{
		}
	}
	
	public final GraphicsState getGState()
	{
		return _gState;
	}
	
	public final void setGState(GraphicsState value)
	{
		_gState = value;
	}
	
	/**
	 * Emits only the text settings that differ from their defaults, then the mapped font name and
	 * size, then the matrix unless it is the identity. The text object is serialized and decoded
	 * to a string, and the text between the begin and end markers is cut out.
	 */
	public static String toDAString(PdfTextAppearance rta, StringMappingFunc mapper)
	{
		PdfGraphicsWriter writer = new PdfGraphicsWriter();
		writer.beginText();
		if (!rta.isCharacterSpacingDefault())
			writer.setCharSpacing(rta.getCharacterSpacing());
		if (!rta.isWordSpacingDefault())
			writer.setWordSpacing(rta.getWordSpacing());
		if (!rta.isHorizontalScalingDefault())
			writer.setTextHorizontalScalePercentage(rta.getHorizontalScaling());
		if (!rta.isLeadingDefault())
			writer.setTextLeading(rta.getLeading());
		if (!rta.isRiseDefault())
			writer.setTextRise(rta.getRise());
		if (!rta.isRenderModeDefault())
			writer.setTextRenderingMode(rta.getRenderMode().toMLTextRenderMode());
		if (rta.needsStrokeColor())
			writer.setStrokeColor(rta.getStrokeColor());
		if (rta.needsFillColor())
			writer.setColor(rta.getFillColor());
		String fnt = mapper.map(rta.getFontName());
		writer.setFont(fnt, rta.getFontSize());
		if (!rta.getMatrix().isIdentity())
			writer.transform(rta.getMatrix());
		writer.endText();
		MemoryImageOutputStream ii = new MemoryImageOutputStream();
		try
		{
			writer.internalToStream(ii);
			ii.seek(0);
		}
		catch (IOException ex)
		{
			PdfErrors.exception(ex);
		}
		byte[] data = ii.toByteArray();
		String dataStr = new String(data, Charset.forName(strings[4]));
		int firstBracket = dataStr.indexOf(strings[5]);
		// need to count the lt and gt brackets
		int firstOffset = firstBracket + 2;
		int lastOffset = dataStr.lastIndexOf(strings[3]);
		// The end index is one past the last match, so the character found by lastIndexOf is kept.
		String retval = dataStr.substring(firstOffset, lastOffset + 1);
		return retval;
	}
	private static final String strings[];

	/**
	 * The table is decoded once, when the class loads.
	 */
	static
	{
		String[] encoded = { "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
			strings[n] = decode(encoded[n]);
	}

	// reverses the XOR mask applied to the string table
	private static String decode(String value)
	{
		// XORs each character with one of five masks chosen by index mod 5; for example, index 7
		// gives 7 % 5 = 2 and mask 114. The result is interned.
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 5)
			{
				case 0: mask = 92; break;
				case 1: mask = 124; break;
				case 2: mask = 114; break;
				case 3: mask = 39; break;
				default: mask = 92; break;
			}
			chars[index] = (char)(chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
