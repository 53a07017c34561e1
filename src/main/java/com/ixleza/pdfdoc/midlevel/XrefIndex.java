package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

/**
 * One cross-reference section, chained to the sections of earlier revisions of the file
 * (through {@link #getNext()}); a look-up searches the newest section first.
 */
@AtalaInternal
public class XrefIndex {
    private final List<XrefEntry> entries = new ArrayList<XrefEntry>();
    private XrefIndex next;
    private boolean fromXrefStream;
    private long originalStreamOffset = -1;

    public XrefIndex() {
    }

    /**
     * Reads a cross-reference table ("xref", then subsections of 20-byte entries) at an offset and
     * leaves the stream after the "trailer" keyword that follows it.
     */
    public XrefIndex(long offset, ImageInputStream stream) throws IOException {
        // Set before reading, so the offset is recorded even if parsing fails.
        originalStreamOffset = offset;
        stream.seek(offset);
        String line = readLine(stream);
        if (!line.trim().startsWith("xref"))
            throw new PdfParseException("no cross-reference table at " + offset);
        while (true) {
            long lineStart = stream.getStreamPosition();
            String raw = readLine(stream);
            line = raw.trim();
            // Blank lines between subsections are skipped.
            if (line.isEmpty())
                continue;
            if (line.startsWith("trailer")) {
                // 7 is the length of "trailer". The stream is left right after the keyword, even
                // when the dictionary follows on the same line.
                stream.seek(lineStart + raw.indexOf("trailer") + 7);
                return;
            }
            String[] head = line.split("\\s+");
            if (head.length < 2)
                throw new PdfParseException("bad cross-reference subsection: " + line);
            // A header that is not a number throws NumberFormatException from parseInt.
            int first = Integer.parseInt(head[0]);
            int count = Integer.parseInt(head[1]);
            for (int i = 0; i < count; i++) {
                String[] e = readLine(stream).trim().split("\\s+");
                if (e.length < 3)
                    throw new PdfParseException("bad cross-reference entry");
                // e[0] is the byte offset and e[1] is the generation. The object numbers run on
                // from the subsection's first number.
                XrefEntry entry = new XrefEntry(first + i, Long.parseLong(e[0]), Integer.parseInt(e[1]));
                // "f" marks a free entry. Anything else counts as in use.
                entry.setIsFree(e[2].startsWith("f"));
                entries.add(entry);
            }
        }
    }

    /**
     * Accepts LF, CR or CRLF as the line end. The end marker is not part of the result.
     */
    private static String readLine(ImageInputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = stream.read()) >= 0) {
            if (c == '\n')
                break;
            if (c == '\r') {
                long pos = stream.getStreamPosition();
                // Looks at the byte after CR and goes back when it is not LF, so a lone CR does
                // not swallow a byte.
                if (stream.read() != '\n')
                    stream.seek(pos);
                break;
            }
            sb.append((char) c);
        }
        // End of file with nothing read throws an error. A last line that has text but no line end
        // is returned.
        if (c < 0 && sb.length() == 0)
            throw new PdfParseException("unexpected end of file in cross-reference table");
        return sb.toString();
    }

    /** Adds an entry for a new object, numbered after every object of the chain. */
    public XrefEntry add() {
        // The new entry is numbered one past the highest number in the chain. Offset -1 keeps it
        // unwritten until its offset is set.
        XrefEntry entry = new XrefEntry(getCount(), -1, 0);
        // Object 0 is the head of the free list. It is always free, with generation 65535 and
        // offset 0.
        if (entry.getID() == 0) {
            entry.setIsFree(true);
            entry.setGeneration(65535);
            entry.setOffset(0);
        }
        entries.add(entry);
        return entry;
    }

    public void add(XrefEntry entry) {
        entries.add(entry);
    }

    /** @return the entry of an object in this section or an earlier one, or null */
    public XrefEntry get(int id, int generation) {
        for (XrefIndex x = this; x != null; x = x.next) {
            for (XrefEntry e : x.entries) {
                if (e.getID() == id)
                    return e.getGeneration() == generation || e.getStreamID() != -1 ? e : null;
            }
        }
        return null;
    }

    /** @return the newest entry of an object number in the chain, whatever its generation, or null */
    public XrefEntry find(int id) {
        for (XrefIndex x = this; x != null; x = x.next)
            for (XrefEntry e : x.entries)
                if (e.getID() == id)
                    return e;
        return null;
    }

    /** One more than the highest object number of the chain. */
    public int getCount() {
        // An empty chain gives 0, so the first add() makes object 0.
        int max = -1;
        for (XrefIndex x = this; x != null; x = x.next)
            for (XrefEntry e : x.entries)
                max = Math.max(max, e.getID());
        return max + 1;
    }

    public final XrefIndex getNext() { return next; }
    public final void setNext(XrefIndex value) { next = value; }

    public final boolean fromXrefStream() { return fromXrefStream; }
    public final void setFromXrefStream(boolean value) { fromXrefStream = value; }

    public final long getOriginalStreamOffset() { return originalStreamOffset; }
    public final void setOriginalStreamOffset(long value) { originalStreamOffset = value; }

    /** The entries of this section. */
    final List<XrefEntry> getEntries() { return entries; }

    /** Drops the entry of object 0 (the head of the free list) from this section. */
    public void removeRootLink() {
        // Runs backwards so that removing an entry does not skip the one after it.
        for (int i = entries.size() - 1; i >= 0; i--)
            if (entries.get(i).getID() == 0)
                entries.remove(i);
    }

    /** The entries of this section in the order of their object numbers. */
    final List<XrefEntry> sortedEntries() {
        List<XrefEntry> sorted = new ArrayList<XrefEntry>(entries);
        Collections.sort(sorted, new Comparator<XrefEntry>() {
            @Override
            public int compare(XrefEntry a, XrefEntry b) {
                return Integer.compare(a.getID(), b.getID());
            }
        });
        return sorted;
    }

    /** Writes this section as a cross-reference table and tells the writer where it begins. */
    public void toStream(XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        // Flushes first so the recorded offset includes the buffered text.
        writer.getWriter().flush();
        writer.setXrefOffset(writer.getWriter().getBaseStream().getStreamPosition());
        writer.getWriter().println("xref");
        List<XrefEntry> sorted = sortedEntries();
        int i = 0;
        while (i < sorted.size()) {
            int j = i;
            // Groups consecutive numbers into subsections. For example, 0,1,2,5,6 gives the
            // headers "0 3" and "5 2".
            while (j + 1 < sorted.size() && sorted.get(j + 1).getID() == sorted.get(j).getID() + 1)
                j++;
            writer.getWriter().println(sorted.get(i).getID() + " " + (j - i + 1));
            for (int k = i; k <= j; k++) {
                XrefEntry e = sorted.get(k);
                // Each line is 20 bytes: a 10-digit offset, a space, a 5-digit generation, a
                // space, f or n, a space and LF. Free entries write offset 0, and negative offsets
                // write 0.
                writer.getWriter().print(String.format("%010d %05d %c \n", e.getIsFree() ? 0 : Math.max(0, e.getOffset()),
                        e.getGeneration(), e.getIsFree() ? 'f' : 'n'));
            }
            i = j + 1;
        }
    }
}
