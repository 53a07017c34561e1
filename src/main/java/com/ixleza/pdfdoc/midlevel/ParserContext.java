/*
 * Keeps one shared table from keyword text to the procedure the PostScript interpreter runs for
 * it, filled once by the static block and read through the resolver. Each procedure works on the
 * interpreter's operand stack. The opening delimiters push a mark, and the closing ones pop back
 * to it and push the built dictionary or array. R and obj pop two integers, and endobj joins a
 * definition with its body. The stream procedure also moves the scanner past the data, either by
 * the Length entry or by searching for the endstream keyword.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

/**
 * Holds the procedures the PostScript interpreter runs for the keywords and delimiters of PDF
 * syntax: dictionaries, arrays, null, indirect references and definitions, and streams.
 */
@AtalaInternal
public final class ParserContext {
    /**
     * Guarded by synchronizing on the map itself, both in register and in the resolver.
     */
    private static final Map<String, PdfObject> procs = new HashMap<String, PdfObject>();

    private static final ObjectResolver resolver = new ObjectResolver() {
        @Override
        public PdfObject get(String keyword) {
            synchronized (procs) {
                return procs.get(keyword);
            }
        }
    };

    static {
        register("<<", new PostScriptProcedure(false) {
            @Override
            public void execute(PostScriptInterpreter interp) {
                interp.push(new PostScriptMark(MarkType.DICTIONARY));
            }
        });
        register(">>", new PostScriptProcedure(false) {
            @Override
            public void execute(PostScriptInterpreter interp) {
                PdfObject[] items = interp.popThroughMark(MarkType.DICTIONARY);
                // Keys and values alternate, so an odd count means a key lacks its value: << /A 1
                // /B >> yields three items and fails.
                if ((items.length & 1) != 0)
                    throw new PdfParseException("odd number of dictionary items");
                PdfDictionary dict = new PdfDictionary();
                for (int i = 0; i < items.length; i += 2) {
                    if (items[i].getType() != ObjectType.NAME)
                        throw new PdfParseException("dictionary key is no name");
                    // A repeated key keeps the later value, since put replaces the earlier entry.
                    dict.put((PdfName) items[i], items[i + 1]);
                }
                interp.push(dict);
            }
        });
        register("[", new PostScriptProcedure(false) {
            @Override
            public void execute(PostScriptInterpreter interp) {
                interp.push(new PostScriptMark(MarkType.ARRAY));
            }
        });
        register("]", new PostScriptProcedure(false) {
            @Override
            public void execute(PostScriptInterpreter interp) {
                interp.push(new PdfArray(interp.popThroughMark(MarkType.ARRAY)));
            }
        });
        register("null", new PostScriptProcedure(false) {
            @Override
            public void execute(PostScriptInterpreter interp) {
                interp.push(PdfNull.NULL);
            }
        });
        register("R", new PostScriptProcedure(false) {
            @Override
            public void execute(PostScriptInterpreter interp) {
                // The generation is on top: for 12 0 R the stack holds 12 then 0, so gen is popped
                // first.
                int gen = popInt(interp);
                int id = popInt(interp);
                interp.push(new PdfIndirectRef(id, gen));
            }
        });
        register("obj", new PostScriptProcedure(false) {
            @Override
            public void execute(PostScriptInterpreter interp) {
                int gen = popInt(interp);
                int id = popInt(interp);
                // The object is left null here; endobj sets it once the body has been parsed.
                interp.push(new PdfIndirectRef(id, gen, null));
            }
        });
        register("endobj", new PostScriptProcedure(true) {
            @Override
            public void execute(PostScriptInterpreter interp) {
                // For 12 0 obj << ... >> endobj the body is on top, and the definition pushed by
                // obj lies beneath it.
                PdfObject obj = interp.pop();
                PdfObject def = interp.pop();
                if (def.getType() != ObjectType.OBJECT_DEF)
                    throw new PdfParseException("endobj without obj");
                ((PdfIndirectRef) def).setObject(obj);
                interp.push(def);
            }
        });
        register("stream", new PostScriptProcedure(false) {
            @Override
            public void execute(PostScriptInterpreter interp) {
                // Reads the top item without popping it, so the dictionary stays on the stack as
                // the stream object.
                PdfObject obj = interp.index(0);
                if (obj.getType() != ObjectType.DICTIONARY)
                    throw new PdfParseException("stream without dictionary");
                PdfDictionary dict = (PdfDictionary) obj;
                try {
                    PdfSyntax scan = interp.getScanner();
                    long start = scan.scanThroughNextNewline();
                    PdfObject len = dict.get("Length");
                    // A missing or non-number Length gives -1 and forces the search below.
                    long length = len instanceof PdfNumber ? ((PdfNumber) len).getIValue() : -1;
                    dict.setIsStream(true);
                    dict.setStreamStart(start);
                    AtomicReference<Boolean> stopped = new AtomicReference<Boolean>(false);
                    // Length is used only when the data ends inside the file. With start 100,
                    // Length 50 and a 120-byte file, 150 > 120, so the keyword is searched for
                    // instead. An unknown stream length (length() returns -1) also leads to the
                    // search.
                    if (length >= 0 && start + length <= scan.getStream().length())
                        scan.seekTo(start + length);
                    else
                        findStreamLength(scan, start, length, stopped);
                } catch (IOException e) {
                    throw new PdfParseException(e.getMessage());
                }
            }
        });
        // Does nothing, because the stream procedure has already moved the scanner past the data.
        register("endstream", new PostScriptProcedure(false) {
            @Override
            public void execute(PostScriptInterpreter interp) {
            }
        });
    }

    private ParserContext() {
    }

    private static int popInt(PostScriptInterpreter interp) {
        PdfObject o = interp.pop();
        // Any other object fails, and the message names the object found.
        if (!(o instanceof PdfNumber))
            throw new PdfParseException("number expected, found " + o);
        return ((PdfNumber) o).getIValue();
    }

    /** The resolver of the registered keyword procedures. */
    public static ObjectResolver getProcs() {
        return resolver;
    }

    /** Registers the object a keyword stands for. */
    public static void register(String keyword, PdfObject procedure) {
        synchronized (procs) {
            procs.put(keyword, procedure);
        }
    }

    /**
     * Finds where stream data that starts at a position ends, by searching for "endstream", and
     * leaves the scanner at that keyword (or at the end of the file when there is none).
     * @param stopped set to true when the keyword was found
     * @return the length of the data, without the end-of-line before the keyword
     */
    public static long findStreamLength(PdfSyntax scan, long start, long length, AtomicReference<Boolean> stopped)
            throws IOException {
        ImageInputStream in = scan.getStream();
        byte[] key = "endstream".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        in.seek(start);
        long pos = start;
        int matched = 0;
        int c;
        while ((c = in.read()) >= 0) {
            pos++;
            // On a mismatch, matching restarts at 1 when the byte is the keyword's first letter
            // 'e', and at 0 otherwise.
            matched = c == key[matched] ? matched + 1 : (c == key[0] ? 1 : 0);
            if (matched == key.length) {
                // end is the offset of the keyword's 'e'. With start 100 and the data abc CR LF
                // endstream, the final 'm' leaves pos at 114, so end is 105.
                long end = pos - key.length;
                in.seek(end);
                long dataEnd = end;
                // Strips one end-of-line before the keyword. LF is checked before CR, so a CR LF
                // pair is removed whole: in the example, dataEnd drops to 103 and the length is 3.
                // The dataEnd > start guard keeps the result non-negative.
                if (dataEnd > start && byteAt(in, dataEnd - 1) == '\n')
                    dataEnd--;
                if (dataEnd > start && byteAt(in, dataEnd - 1) == '\r')
                    dataEnd--;
                // byteAt moved the stream, so the position is put back at the keyword for the
                // scanner to read next.
                in.seek(end);
                stopped.set(true);
                return dataEnd - start;
            }
        }
        // Without the keyword, the stream is left at end of file and every byte after start counts
        // as data.
        stopped.set(false);
        return pos - start;
    }

    private static int byteAt(ImageInputStream in, long pos) throws IOException {
        // Moves the stream's position as a side effect, so callers must seek back afterwards.
        in.seek(pos);
        return in.read();
    }
}
