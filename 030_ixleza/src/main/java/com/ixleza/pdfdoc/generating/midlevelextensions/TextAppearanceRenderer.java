/*
 * Renders PDF text appearance in two directions. An instance wraps a fragment of content-stream
 * operators between two table strings. It renders that in-memory stream through a PageRenderer and
 * keeps the graphics state left in the resulting display list, which getGState returns after run.
 * The static toDAString works the other way: it writes a text object holding only the text
 * settings that differ from their defaults, serializes it, and cuts a substring out of the output
 * between two table markers.
 */
package com.ixleza.pdfdoc.generating.midlevelextensions;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.StringMappingFunc;
import com.ixleza.pdfdoc.midlevel.DisplayListCollector;
import com.ixleza.pdfdoc.midlevel.GraphicsState;
import com.ixleza.pdfdoc.midlevel.ContentStream;
import com.ixleza.pdfdoc.midlevel.PageRenderer;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.RenderingContext;
import com.ixleza.pdfdoc.midlevel.ImageStreamSource;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@AtalaInternal
public class TextAppearanceRenderer {
    /**
     * Holds the wrapped operator bytes; it is built once in the constructor and re-read by every
     * run call.
     */
    private ByteArrayImageInputStream input;
    private GraphicsState gState;
    /**
     * Shared table filled by the static block; the code uses its entries by index as charset
     * names, as wrapper text and as search markers.
     */
    private static final String[] strings;

    // decodes the XOR-obfuscated string table
    static {
        String[] decoded = new String[6];
        int i = 0;
        String[] encoded = new String[]{"", "", "", "", "", ""};
        char[] s;
        int j;
        int n = -1;
        do {
            String value = encoded[++n];
            s = value.toCharArray();
            j = s.length;
            boolean multiChar = j > 1;
            // XORs each char with one of five keys chosen by its index modulo 5, so the key
            // sequence repeats every five chars.
            for (int k = 0; (!multiChar?(k - 1 < 0):(k - j < 0)); k ++) {
                s[k] ^= ((k % 5 == 4) ? 10 : (k % 5 == 3) ? 39 : (k % 5 == 2) ? 63 : (k % 5 == 1) ? 102 : 105);
            }
            value = new String(s);
            value = value.intern();
            decoded[i++] = value;
        } while (n < encoded.length - 1);
        strings = decoded;
    }

    public TextAppearanceRenderer(String code) {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[1]).append( code).append(strings[2]);
                                     
        // Stays empty if the charset named by strings[0] is unsupported, because the exception is
        // ignored below.
        byte[] data = new byte[]{ };
        try {
            data = sb.toString().getBytes(strings[0]);
        }
        catch (UnsupportedEncodingException ignored) { }
        input = new ByteArrayImageInputStream( data);
    }

    public void run(PdfDocument doc, RenderingContext resources) {
        try {
            // Rewinds first, because the renderer reads the shared stream forward; without this a
            // second run would start at the end.
            input.seek(0);
            PageRenderer pr = new PageRenderer(doc, resources,input, new ImageStreamSource(input));
            pr.run();
            DisplayListCollector dlc = new DisplayListCollector();
            // Replays the rendered display list into the collector, whose current graphics state
            // becomes gState. If any step throws IOException, gState keeps its earlier value,
            // which is null before the first successful run.
            pr.getGraphics().getDisplayList().rip(dlc);
            this.setGState(dlc.getGS().getCurrent());
        } catch (IOException e) {
            // all IO here is in-memory
        }
    }

    public final GraphicsState getGState() {
        return gState;
    }

    public final void setGState(GraphicsState gState) {
        this.gState = gState;
    }

    /**
     * Serialize the contents of a {@link PdfTextAppearance} object to its PDF equivalent
     */
    public static String toDAString(PdfTextAppearance textAppearance, StringMappingFunc stringMappingFunc) {
        // Each optional operator is written only when the appearance differs from its default or
        // needs a color, so the result holds just what must be restated. The font operator is
        // always emitted, with its name passed through stringMappingFunc.
        ContentStream cs = new ContentStream();
        try {
            cs.beginText();

            if (!textAppearance.isCharacterSpacingDefault()) {
                cs.setCharSpacing(textAppearance.getCharacterSpacing());
            }
            if (!textAppearance.isWordSpacingDefault()) {
                cs.setWordSpacing(textAppearance.getWordSpacing());
            }
            if (!textAppearance.isHorizontalScalingDefault()) {
                cs.setTextHorizontalScalePercentage(textAppearance.getHorizontalScaling());
            }
            if (!textAppearance.isLeadingDefault()) {
                cs.setTextLeading(textAppearance.getLeading());
            }
            if (!textAppearance.isRiseDefault()) {
                cs.setTextRise(textAppearance.getRise());
            }
            if (!textAppearance.isRenderModeDefault()) {
                cs.setTextRenderingMode(textAppearance.getRenderMode().toMLTextRenderMode());
            }

            if (textAppearance.needsStrokeColor()) {
                cs.setStrokeColor(textAppearance.getStrokeColor());
            }

            if (textAppearance.needsFillColor()) {
                cs.setColor(textAppearance.getFillColor());
            }

            //fontname and size are necessary.
            cs.setFont(stringMappingFunc.map( textAppearance.getFontName()),textAppearance.getFontSize());

            if(!textAppearance.getMatrix().isIdentity()) {
                cs.transform(textAppearance.getMatrix());
            }
            cs.endText();
        } catch (IOException e) {
            // sneakyThrow rethrows the IOException unchanged; the throw keyword only tells the
            // compiler that this path ends.
            throw sneakyThrow(e);
        }

        MemoryImageOutputStream textStream = new MemoryImageOutputStream();
        try {
            cs.internalToStream(textStream);
            textStream.seek(0);
        } catch (IOException e) {
            PdfExceptions.exception(e);
        }
        byte[] bytes = textStream.toArray();
        String content = new String(bytes, Charset.forName( strings[5]));
        // extract the text state operators from the serialized stream
        int btIndexPlusTwo = content.indexOf(strings[4]) + 2;
        int endIndex = content.lastIndexOf(strings[3]);
        // The substring runs from two chars past the first strings[4] match through the first char
        // of the last strings[3] match, inclusive. For example, a start match at 0 and an end
        // match at 20 give begin 2, size 19, substring(2, 21).
        int returnStringSize = (endIndex - btIndexPlusTwo) + 1;
        return content.substring(btIndexPlusTwo, btIndexPlusTwo + returnStringSize);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens. The checked exception
        // propagates even though callers infer T as an unchecked type.
        throw (T) thrown;
    }
}
