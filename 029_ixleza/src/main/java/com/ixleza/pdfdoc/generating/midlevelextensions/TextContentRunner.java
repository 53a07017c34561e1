/*
 * Builds text-operator strings from a text appearance and interprets such strings to recover the
 * graphics state they set. The constructor wraps the string between a fixed prefix and suffix from
 * the class's string table and keeps it as an in-memory byte stream. run interprets that stream
 * against a resource reader and cross-reference table, replays the display list into a state
 * tracker, and stores the final state for getGState. toDAString stands alone: it writes only
 * non-default text settings through a deferred stream holder and trims the serialized bytes to a
 * substring.
 */
package com.ixleza.pdfdoc.generating.midlevelextensions;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.StringMappingFunc;
import com.ixleza.pdfdoc.midlevel.GStateTracker;
import com.ixleza.pdfdoc.midlevel.GState;
import com.ixleza.pdfdoc.midlevel.DeferredStreamHolder;
import com.ixleza.pdfdoc.midlevel.ContentInterpreter;
import com.ixleza.pdfdoc.midlevel.PdfReader;
import com.ixleza.pdfdoc.midlevel.XrefTable2;
import com.ixleza.pdfdoc.midlevel.ContentScanner;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Runs a text-only content fragment and keeps the graphics state it produces.
 */
@AtalaInternal
public class TextContentRunner {
    /**
     * Byte stream holding the wrapped content; run rewinds it each time, so the same content can
     * be run again.
     */
    private ByteArrayImageInputStream input;
    
    /**
     * Null until a run finishes without an IOException.
     */
    private GState gState;

    /**
     * Wraps the given content between a fixed prefix and suffix.
     */
    public TextContentRunner(String da) {

// Prefix is table entry 5 and suffix is entry 4, so the interpreter always sees the caller's
// operators inside the same fixed framing.
StringBuilder sb = new StringBuilder();
sb.append(strings[5]);
        sb.append(da);
        sb.append(strings[4]);

        // If the charset from table entry 3 is unsupported, the array stays empty and run
        // interprets an empty stream.
        byte[] ba = new byte[0];
        try {
            ba = sb.toString().getBytes(strings[3]);
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        this.input = new ByteArrayImageInputStream(ba);
    }
    
    /**
     * Run the content and store the resulting graphics state.
     */
    public void run(PdfReader resReader, XrefTable2 xref) {
        try {
            // Rewinds to the start so a second call reads the whole content again rather than
            // nothing.
            input.seek(0L);
            ContentInterpreter ripper = new ContentInterpreter(resReader, xref, input, new ContentScanner(input));
            ripper.run();
            
            // The interpreter only records a display list; replaying it into the tracker is what
            // computes the state in effect at the end.
            GStateTracker tracker = new GStateTracker();
            ripper.getGraphics().getDisplayList().rip(tracker);
            // If an IOException occurs earlier, this line is skipped and the previously stored
            // state is kept.
            setGState(tracker.getGS().getCurrent());
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Get the gState
     */
    public final GState getGState() {
        return this.gState;
    }
    
    /**
     * Set the gState
     */
    public final void setGState(GState gState) {
        this.gState = gState;
    }


    /**
     * Return the content stream string for the appearance
     */
    public static String toDAString(PdfTextAppearance pta, StringMappingFunc smf) {
        DeferredStreamHolder dsh = new DeferredStreamHolder();
        try {
            dsh.beginText(); // BT
            // Each operator is emitted only when the appearance differs from its default, so an
            // all-default appearance yields only the begin, font and end operators.
            if (!pta.isCharacterSpacingDefault())
                dsh.setCharSpacing(pta.getCharacterSpacing());  // Tc
            if (!pta.isWordSpacingDefault())
                dsh.setWordSpacing(pta.getWordSpacing());  // Tw
            if (!pta.isHorizontalScalingDefault())
                dsh.setTextHorizontalScalePercentage(pta.getHorizontalScaling()); // Tz
            if (!pta.isLeadingDefault())
                dsh.setTextLeading(pta.getLeading());  // TL
            if (!pta.isRiseDefault())
                dsh.setTextRise(pta.getRise());  // Ts
            if (!pta.isRenderModeDefault())
                dsh.setTextRenderingMode(pta.getRenderMode().toMLTextRenderMode());  // Tr
            if (pta.needsStrokeColor())
                dsh.setStrokeColor(pta.getStrokeColor()); // SC, RG, K, CS, SCN
            if (pta.needsFillColor())
                dsh.setColor(pta.getFillColor()); // sc, rg, k, cs, scn
            // The font name passes through the mapping function, so the emitted font operator uses
            // the mapped name rather than the appearance's own name.
            String daFontName = smf.map(pta.getFontName());
            dsh.setFont(daFontName, pta.getFontSize()); // Tf

            if (!pta.getMatrix().isIdentity())
                dsh.transform(pta.getMatrix()); // cm
        } catch (Exception e) {
            // Any exception from the writes is rethrown unchanged, checked ones included, without
            // wrapping.
            throw rethrow(e);
        }
        dsh.endText();

        MemoryImageOutputStream mios = new MemoryImageOutputStream();
        try {
            dsh.internalToStream(mios);
            mios.seek(0L);
        } catch (IOException e) {
            PdfExceptions.exception(e);
        }
        byte[] daBytes = mios.toArray();
        
        // Bytes are decoded with the charset named by table entry 0.
        String s = new String(daBytes, Charset.forName(strings[0]));
        // Starts two characters past the first match of entry 2; if there is no match, indexOf
        // gives -1 and begin is 1.
        int begin = s.indexOf(strings[2]) + 2;
        // The end index is one past the start of the last match of entry 1, so the result keeps
        // that match's first character and nothing after it.
        s = s.substring(begin, s.lastIndexOf(strings[1]) + 1);
        return s;
    }
    
	/**
	 * The unchecked cast lets a checked exception escape without a throws clause; the
	 * RuntimeException return type lets callers write throw so the compiler treats that branch as
	 * ending.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T)e;
	}
	
    /**
     * Filled once when the class loads; indexes 0 to 5 are used by the constructor and toDAString.
     */
    private static final String[] strings;
    
    static {
        String[] values = new String[6];
        String[] target = values;
        String encoded = "";
        int stage = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            do {
                // Calculate key
                int k;
                // Each character is XORed with a key chosen by its position modulo 5, so the five
                // keys repeat every five characters.
                switch (pos % 5) {
                case 0:
                    k = 76;
                    break;
                case 1:
                    k = 73;
                    break;
                case 2:
                    k = 105;
                    break;
                case 3:
                    k = 68;
                    break;
                default:
                    k = 11;
                }
                chars[pos] = (char) (chars[pos] ^ k);
                pos++;
            } while (pos < length);
            String decoded = new String(chars).intern();
            // Stages run from -1 up to 4 and write slots 0 to 5 in order; stage 4 writes the last
            // slot and leaves the loop.
            switch (stage) {
            case 0:
                target[slot] = decoded;
                target = values;
                slot = 2;
                encoded = "";
                stage = 1;
                break;
            case 1:
                target[slot] = decoded;
                target = values;
                slot = 3;
                encoded = "";
                stage = 2;
                break;
            case 2:
                target[slot] = decoded;
                target = values;
                slot = 4;
                encoded = "";
                stage = 3;
                break;
            case 3:
                target[slot] = decoded;
                target = values;
                slot = 5;
                encoded = "";
                stage = 4;
                break;
            case 4:
                target[slot] = decoded;
                break decode;
            default:
                target[slot] = decoded;
                target = values;
                slot = 1;
                encoded = "";
                stage = 0;
            }
        }
        strings = values;
    }

}
