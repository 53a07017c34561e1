package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * An entry of the cross-reference table: the object number and generation of an indirect object,
 * where it stands (a byte offset, or the object stream holding it), whether it is free, and the
 * object once it has been read.
 */
@AtalaInternal
public class XrefEntry {
    private int id;
    private int generation;
    /**
     * add() sets this to -1 for an object not yet written, and isUnwritten() tests for a negative
     * value.
     */
    private long offset;
    private boolean isFree;
    /**
     * -1 means the object is not in an object stream.
     */
    private int streamID = -1;
    private int indexInStream;
    private PdfObject obj;

    public XrefEntry(int id, long offset, int generation) {
        this.id = id;
        this.offset = offset;
        this.generation = generation;
    }

    /** An entry of an object that stands in an object stream. */
    public XrefEntry(int id, int streamID, int indexInStream, boolean inStream) {
        this.id = id;
        this.streamID = streamID;
        this.indexInStream = indexInStream;
        // The offset stays 0 and isFree stays false. The inStream flag does not change anything.
        this.generation = 0;
    }

    public final int getID() {
        return id;
    }

    public final void setID(int value) {
        id = value;
    }

    public final int getGeneration() {
        return generation;
    }

    public final void setGeneration(int value) {
        generation = value;
    }

    public final long getOffset() {
        return offset;
    }

    public final void setOffset(long value) {
        offset = value;
    }

    public final boolean getIsFree() {
        return isFree;
    }

    public final void setIsFree(boolean value) {
        isFree = value;
    }

    /** The object number of the object stream that holds this object, or -1. */
    public final int getStreamID() {
        return streamID;
    }

    public final int getIndexInStream() {
        return indexInStream;
    }

    public final PdfObject getObj() {
        return obj;
    }

    public final void setObj(PdfObject value) {
        obj = value;
    }

    /** True while the object of an entry in use has not been written (its offset is unknown). */
    public final boolean isUnwritten() {
        // For example, an entry from add() with offset -1 is unwritten until its offset is set.
        // Free entries and entries in object streams never count as unwritten.
        return !isFree && streamID == -1 && offset < 0;
    }

    @Override
    public String toString() {
        // Gives the reference syntax, for example "12 0 R".
        return id + " " + generation + " R";
    }
}
