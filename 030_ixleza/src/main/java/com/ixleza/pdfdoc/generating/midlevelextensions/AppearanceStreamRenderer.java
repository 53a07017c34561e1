/*
 * Turns a default-appearance operator string into a graphics state, and a text appearance back
 * into such a string. The constructor wraps the given string between two stored strings, encodes
 * it and holds it in an in-memory stream. run parses that stream as a content stream, replays the
 * result into a recorder and keeps the final graphics state, so getGState returns null until run
 * or setGState is called. toDAString works in the other direction: it emits text operators,
 * serializes them and cuts out the operator section.
 */
package com.ixleza.pdfdoc.generating.midlevelextensions;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.StringMappingFunc;
import com.ixleza.pdfdoc.midlevel.ContentGraphics;
import com.ixleza.pdfdoc.midlevel.ContentStreamProcessor;
import com.ixleza.pdfdoc.midlevel.GraphicsState;
import com.ixleza.pdfdoc.midlevel.GraphicsStateRecorder;
import com.ixleza.pdfdoc.midlevel.MidLevelDocument;
import com.ixleza.pdfdoc.midlevel.PdfCharUtil;
import com.ixleza.pdfdoc.midlevel.XrefTable;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@AtalaInternal
public class AppearanceStreamRenderer {

    // XOR mask applied to the stored strings, cycled per character
    private final static int[] STRING_KEY = new int[]{64, 11, 88, 16, 62};

    /**
     * Decoded once at class load: index 0 is the encoding used by the constructor, 1 and 2 wrap
     * the caller's string, 4 is a charset name, and 3 and 5 mark the cut in toDAString.
     */
    private final static String[] strings = new String[]{decode(""), decode(""), decode(""),
    	decode(""), decode(""), decode("")};

    private ByteArrayImageInputStream stream;
    private GraphicsState gState;

    public AppearanceStreamRenderer(String daString) {
	StringBuilder sb = new StringBuilder();
	sb.append(strings[1]);
	sb.append(daString);
	sb.append(strings[2]);
	// If the encoding lookup fails, the stream wraps this empty array.
	byte[] data = new byte[0];
	try {
	    data = sb.toString().getBytes(strings[0]);
	} catch (UnsupportedEncodingException e) {
	}
	stream = new ByteArrayImageInputStream(data);
    }

    public void run(MidLevelDocument doc, XrefTable xref) {
	try {
	    // Rewinding lets run be called repeatedly on the same parsed bytes.
	    stream.seek(0);
	    ContentStreamProcessor mlp = new ContentStreamProcessor(doc, xref, stream, new PdfCharUtil(stream));
	    mlp.run();
	    GraphicsStateRecorder pdl = new GraphicsStateRecorder();
	    // Replaying the display list into the recorder leaves only the accumulated state, whose
	    // current entry is kept.
	    mlp.getGraphics().getDisplayList().rip(pdl);
	    setGState(pdl.getGS().getCurrent());
	} catch (IOException e) {
	}
    }

    public final GraphicsState getGState() {
        return gState;
    }

    public final void setGState(GraphicsState gState) {
        this.gState = gState;
    }

    public static String toDAString(PdfTextAppearance tap, StringMappingFunc map) {
	ContentGraphics g = new ContentGraphics();
	try {
	    g.beginText();
	    // Each text property is emitted only when it differs from its default, so the result holds
	    // only what is needed; the font is always set.
	    if (!tap.isCharacterSpacingDefault())
		g.setCharSpacing(tap.getCharacterSpacing());
	    if (!tap.isWordSpacingDefault())
		g.setWordSpacing(tap.getWordSpacing());
	    if (!tap.isHorizontalScalingDefault())
		g.setTextHorizontalScalePercentage(tap.getHorizontalScaling());
	    if (!tap.isLeadingDefault())
		g.setTextLeading(tap.getLeading());
	    if (!tap.isRiseDefault())
		g.setTextRise(tap.getRise());
	    if (!tap.isRenderModeDefault())
		g.setTextRenderingMode(tap.getRenderMode().toMLTextRenderMode());
	    if (tap.needsStrokeColor())
		g.setStrokeColor(tap.getStrokeColor());
	    if (tap.needsFillColor())
		g.setColor(tap.getFillColor());
	    String fontName = map.map(tap.getFontName());
	    g.setFont(fontName, tap.getFontSize());
	    if (!tap.getMatrix().isIdentity())
		g.transform(tap.getMatrix());
	    g.endText();
	    MemoryImageOutputStream ms = new MemoryImageOutputStream();
	    try {
		g.internalToStream(ms);
		ms.seek(0);
	    } catch (IOException e) {
		PdfErrors.exception(e);
	    }
	    byte[] data = ms.toArray();
	    String calc = new String(data, Charset.forName(strings[4]));
	    // Two characters past the start of the first marker are skipped; if that marker is absent,
	    // indexOf gives -1 and the cut starts at 1.
	    int pos1 = calc.indexOf(strings[5]) + 2;
	    int pos2 = calc.lastIndexOf(strings[3]);
	    // The end index includes the first character of the last marker match; if that marker is
	    // missing, substring throws and the exception is rethrown.
	    String str2 = calc.substring(pos1, pos2 + 1);
	    return str2;
	} catch (Exception e) {
	    throw rethrow(e);
	}
    }

    private static String decode(String masked) {
	char[] chars = masked.toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    // Index 7, for example, uses STRING_KEY[2], since 7 % 5 = 2.
	    chars[i] = (char) (chars[i] ^ STRING_KEY[i % STRING_KEY.length]);
	}
	return new String(chars).intern();
    }

    // Propagates a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
