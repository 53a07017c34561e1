/*
 * Parses a small content stream, built around a caller string, and keeps the graphics state it
 * leaves behind; separately, it turns a text appearance into text operators and returns a trimmed
 * slice of them. The constructor builds the input bytes, run parses them and stores the state, and
 * getGState reads it. It returns null until a run succeeds.
 */
package com.ixleza.pdfdoc.generating.midlevelextensions;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.StringMappingFunc;
import com.ixleza.pdfdoc.midlevel.GraphicsStateRipper;
import com.ixleza.pdfdoc.midlevel.GraphicsState;
import com.ixleza.pdfdoc.midlevel.DeferredStreamHolder;
import com.ixleza.pdfdoc.midlevel.ContentStreamProcessor;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfXrefTable;
import com.ixleza.pdfdoc.midlevel.PdfCharUtil;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@AtalaInternal
public class ContentStreamRenderer {
	private ByteArrayImageInputStream input;
	/**
	 * Set only by run or setGState; a failed run keeps the previous value.
	 */
	private GraphicsState graphicsState;
	
	// string obfuscation
	private static final String[] strings;
	static {
		String[] encoded = { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			decoded[i] = decode(encoded[i]);
		strings = decoded;
	}
	
	/**
	 * XORs each character with a key chosen by its position mod 5, so positions 0 and 5 share a
	 * key. The result is interned.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 84;
					break;
				case 3:
					mask = 51;
					break;
				default:
					mask = 63;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	// eof string obfuscation
	
	public ContentStreamRenderer(String s) {
		// Wraps the caller's text between two fixed strings before encoding it with the charset
		// named by strings[0].
		StringBuilder sb = new StringBuilder();
		sb.append(strings[1]);
		sb.append(s);
		sb.append(strings[2]);

		// Stays empty if that charset is unsupported, so run then parses no input.
		byte[] data = new byte[0];
		try {
			data = sb.toString().getBytes(strings[0]);
		} catch (UnsupportedEncodingException e) {
			// data will contain 0 bytes
		}
		
		input = new ByteArrayImageInputStream(data);		
	}
	
	public void run(PdfDocument document, PdfXrefTable xref) {
		try {
			// Rewinds so each call reparses from the start, which lets run be called more than
			// once.
			input.seek(0);
			
			ContentStreamProcessor content = new ContentStreamProcessor(document, xref, input, new PdfCharUtil(input));
			content.run();
			// Walks the display list from the parse and keeps the ripper's current state as the
			// final one.
			GraphicsStateRipper rip = new GraphicsStateRipper();
			content.getGraphics().getDisplayList().rip(rip);
			this.setGState(rip.getGS().getCurrent());
		}
		catch (IOException iox) {
			// on failure the graphics state is left unchanged
		}
	}
	
	public final GraphicsState getGState() {
		return graphicsState;
	}
	
	public final void setGState(GraphicsState gs) {
		graphicsState = gs;
	}
	
	public static String toDAString(PdfTextAppearance ta, StringMappingFunc fontMapper) {
		DeferredStreamHolder dsh = new DeferredStreamHolder();
		try {
			dsh.beginText();
			// Each setting is written only when it differs from its default, which keeps the
			// output short.
			if (!ta.isCharacterSpacingDefault())
				dsh.setCharSpacing(ta.getCharacterSpacing());
			if (!ta.isWordSpacingDefault()) 
				dsh.setWordSpacing(ta.getWordSpacing());
			if (!ta.isHorizontalScalingDefault()) 
				dsh.setTextHorizontalScalePercentage(ta.getHorizontalScaling());
			if (!ta.isLeadingDefault()) 
				dsh.setTextLeading(ta.getLeading());
			if (!ta.isRiseDefault()) 
				dsh.setTextRise(ta.getRise());
			if (!ta.isRenderModeDefault())
				dsh.setTextRenderingMode(ta.getRenderMode().toMLTextRenderMode());
			if (ta.needsStrokeColor()) 
				dsh.setStrokeColor(ta.getStrokeColor());
			if (ta.needsFillColor()) 
				dsh.setColor(ta.getFillColor());
			
			// The font operator is always emitted, using the mapped name rather than the
			// appearance's own name.
			String fontName = fontMapper.map(ta.getFontName());
			dsh.setFont(fontName, ta.getFontSize());
			if (!ta.getMatrix().isIdentity()) 
				dsh.transform(ta.getMatrix());
			
			dsh.endText();
		}
		catch (IOException iox) {
			// passed on to the caller without being declared
			throw rethrow(iox);
		}
			
		MemoryImageOutputStream mios = new MemoryImageOutputStream();
		try {
			dsh.internalToStream(mios);
			mios.seek(0);
		} catch (IOException e) {
			PdfExceptions.exception(e);
		}
		
		byte[] content = mios.toArray();
		
		String s = new String(content, Charset.forName(strings[5]));
		
		// The slice starts two characters after the first strings[4] and ends with the last
		// strings[3] included; markers at 0 and 40 keep characters 2 through 40.
		int standardBoundaryStart = s.indexOf(strings[4]) + 2;
		int standardBoundaryEnd = s.lastIndexOf(strings[3]);
		
		return s.substring(standardBoundaryStart, standardBoundaryEnd + 1);
	}
	
	/**
	 * Because of erasure the cast is unchecked, so a checked exception leaves without a throws
	 * clause, and the return type lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
