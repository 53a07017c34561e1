/*
 * Models a PDF link target in one of three forms: a destination name, a byte string, or an
 * explicit page with a fit mode and coordinates. The reading constructor dereferences the source
 * object and branches on its type. Arrays fill the page, fit mode and coordinates; names and
 * strings fill the name or the bytes; dictionaries copy the destination returned by their getD.
 * toStream writes back whichever single form is set and throws if more than one is set. A page
 * given as a plain integer is resolved later by a resolver queued on the catalog, so page can
 * still be null right after construction.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.ExceptionHandler;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.NullableValue;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The coordinate fields are public, yet the setters replace the whole NullableValue wrapper. Code
 * holding an old wrapper from a getter will not see later changes.
 */
@AtalaInternal
public class PdfDestination implements PdfStreamable {
    public NullableValue<Double> _bottom;
    public NullableValue<Double> _left;
    public NullableValue<Double> _right;
    public NullableValue<Double> _top;
    public NullableValue<Double> _zoom;
    private byte[] destBytes;
    private String destName;
    private PdfFitMode fitMode;
    private PdfPageReference page;

    /**
     * Starts as XYZ with every coordinate empty and no page, name or bytes. isNullDestination
     * therefore reports true until one of those three is set.
     */
    public PdfDestination() {
        this.fitMode = PdfFitMode.XYZ;
        this._top = new NullableValue<>(null);
        this._left = new NullableValue<>(null);
        this._bottom = new NullableValue<>(null);
        this._right = new NullableValue<>(null);
        this._zoom = new NullableValue<>(null);
    }

    /**
     * docID names the cross-reference entry the object was read under. It is passed on to every
     * decode call, so strings and dictionaries are read in the context of that entry.
     */
    public PdfDestination(PdfObject obj, MidLevelDocument document, CrossRefEntry docID) {
        this.fitMode = PdfFitMode.XYZ;
        this._top = new NullableValue<>(null);
        this._left = new NullableValue<>(null);
        this._bottom = new NullableValue<>(null);
        this._right = new NullableValue<>(null);
        this._zoom = new NullableValue<>(null);
        // dereferenceFileObjectIfNeeded may swap in the entry of the object a reference points to.
        // The holder carries that new entry back, and the later decode steps use it.
        AtomicReference<CrossRefEntry> docIDHolder = new AtomicReference<>(docID);
        PdfObject pdfObject = document.dereferenceFileObjectIfNeeded(obj, docIDHolder);
        docID = docIDHolder.get();
        if (pdfObject instanceof PdfArray) {
            PdfArray destination = (PdfArray) pdfObject;
            PdfObject firstObject = destination.get(0);
            try {
                // A PdfNull first element still gets a placeholder page built from the document,
                // not a null page. toStream then treats the destination as an explicit page
                // target, not a null destination.
                if (firstObject instanceof PdfNull) {
                    setPage(PdfPageReference.emptyPage(document));
                } else if (firstObject instanceof PdfReference) {
                    PdfReference pr = (PdfReference) firstObject;
                    // Goes through the document's proxy cache, keyed by the referenced id and
                    // generation. Pages reached by the same reference should therefore share the
                    // proxy the cache hands back.
                    setPage(document.getProxyCache().getProxy(document.getXrefTable().get(pr.getId(), pr.getGeneration())));
                } else if (firstObject instanceof PdfNumber) {
                    PdfNumber pn = (PdfNumber) destination.get(0);
                    try {
                        // Only an integer page index is accepted. A value such as 2.5 throws
                        // before anything is queued.
                        if (!pn.isInt()) {
                            throw new PdfException(strings[10]);
                        }
                        OutlineContext catalog = document.getCatalog();
                        // The page is not set here. The queued resolver receives this object and
                        // the index and sets the page later. With no catalog nothing is queued and
                        // page stays null.
                        if (catalog != null) {
                            catalog.getToDo().add(new PendingDestinationResolver(this, catalog, pn.getIValue(), document, this));
                        }
                    } catch (PdfException e) {
                        throw e;
                    }
                } else {
                    throw new PdfException(strings[12] + firstObject.getClass().getName());
                }
                // Element 1 names the fit mode. A second element that is not a PdfName ends
                // construction with an exception, including when that element is a literal string.
                PdfName pdfName = (PdfName) TypeCast.as(destination.get(1), PdfName.class);
                String fitModeString = pdfName != null ? pdfName.getValue() : null;
                if (pdfName == null) {
                    PdfLiteralString pls = (PdfLiteralString) TypeCast.as(destination.get(1), PdfLiteralString.class);
                    try {
                        if (pdfName == null) {
                            throw new PdfException(strings[14]);
                        }
                    } catch (PdfException e2) {
                        throw e2;
                    }
                }
                // The name is converted by the enum's valueof. The default XYZ set earlier is
                // overwritten whatever the array holds.
                setFitMode((PdfFitMode) PdfFitMode.XYZ.valueof(fitModeString));
                switch (getFitMode()) {
                    case XYZ:
                        // Slot layout follows the fit mode. For example, [page /XYZ 72 720 null]
                        // gives left 72, top 720 and an empty zoom, because toCoordinate maps
                        // PdfNull to an empty value.
                        setLeft(toCoordinate(destination.get(2)));
                        setTop(toCoordinate(destination.get(3)));
                        setZoom(toCoordinate(destination.get(4)));
                        return;
                    case FITH:
                    case FITBH:
                        setTop(toCoordinate(destination.get(2)));
                        return;
                    case FITV:
                        setLeft(toCoordinate(destination.get(2)));
                        return;
                    case FITR:
                        // FitR arrays list left, bottom, right, top. For example, [page /FitR 10
                        // 20 300 400] gives left 10, bottom 20, right 300 and top 400. toStream
                        // writes them back in the same order.
                        setLeft(toCoordinate(destination.get(2)));
                        setTop(toCoordinate(destination.get(5)));
                        setRight(toCoordinate(destination.get(4)));
                        setBottom(toCoordinate(destination.get(3)));
                        return;
                    default:
                        return;
                }
            } catch (PdfException e3) {
                throw e3;
            }
        } else if (pdfObject instanceof PdfName) {
            setDestName(((PdfName) pdfObject).getValue());
        } else if (pdfObject instanceof PdfHexString) {
            // A hex string is decoded to raw bytes and kept as destBytes. A literal string below
            // becomes destName instead.
            PdfRawStream stream = (PdfRawStream) PdfObjectCodec.fromFilePdfObject(document, (PdfHexString) pdfObject, null, true, docID);
            setDestBytes(stream.getData());
        } else if (pdfObject instanceof PdfLiteralString) {
            setDestName((String) PdfObjectCodec.fromFilePdfObject(document, pdfObject, null, true, docID));
        } else if (pdfObject instanceof PdfDictionary) {
            // The dictionary is decoded as a PdfDestinationDictionary. A null result throws;
            // otherwise the destination returned by its getD is copied field by field into this
            // one.
            PdfDestinationDictionary d = (PdfDestinationDictionary) Annotation.fromFilePdfDict(document, (PdfDictionary) pdfObject, PdfDestinationDictionary.class, docID);
            try {
                if (d == null) {
                    throw new PdfException(strings[13] + pdfObject.getClass().getName());
                }
                copyFrom(d.getD());
            } catch (PdfException e4) {
                throw e4;
            }
        } else {
            try {
                // Any other type is accepted only if it reports PdfType.NULL. All fields then keep
                // their defaults, making this a null destination.
                if (pdfObject.getType() != PdfType.NULL) {
                    throw new PdfException(strings[11] + pdfObject.getClass().getName());
                }
            } catch (PdfException e5) {
                throw e5;
            }
        }
    }

    /**
     * Copies all nine properties through the setters. The coordinate wrappers and the bytes array
     * are assigned as the getters return them.
     */
    private void copyFrom(PdfDestination dest) {
        setBottom(dest.getBottom());
        setDestBytes(dest.getDestBytes());
        setDestName(dest.getDestName());
        setFitMode(dest.getFitMode());
        setLeft(dest.getLeft());
        setPage(dest.getPage());
        setRight(dest.getRight());
        setTop(dest.getTop());
        setZoom(dest.getZoom());
    }

    /**
     * Maps a Java null or a PdfNull to an empty value and a PdfNumber to its double value. Any
     * other type throws, naming that type.
     */
    private NullableValue<Double> toCoordinate(PdfObject pdfObject) {
        try {
            if (pdfObject == null) {
                return new NullableValue<>(null);
            }
            if (pdfObject instanceof PdfNull) {
                return new NullableValue<>(null);
            }
            if (!(pdfObject instanceof PdfNumber)) {
                throw new PdfException(strings[0] + pdfObject.getType().toString());
            }
            try {
                PdfNumber number = (PdfNumber) pdfObject;
                return new NullableValue<>(Double.valueOf(number.getValue()));
            } catch (PdfException e) {
                throw e;
            }
        } catch (PdfException e2) {
            throw e2;
        }
    }

    @Override
    public void toStream(CrossRefEntry docID, PdfDocumentWriter writer) {
        // A destination with no page, name or bytes is written as a null object and nothing else.
        if (isNullDestination()) {
            try {
                PdfObjectCodec.writeObject(null, docID, writer, null);
            } catch (IOException e) {
                ExceptionHandler.exception(strings[8], e);
            }
            return;
        }
        // only one of name, bytes and page may be set
        if ((getDestBytes() != null && (getDestName() != null || getPage() != null))
                || (getDestName() != null && getPage() != null)) {
            throw new PdfException(strings[2]);
        }
        if (getDestName() != null) {
            try {
                PdfObjectCodec.writeName(getDestName(), docID, writer);
            } catch (IOException e) {
                ExceptionHandler.exception(strings[6], e);
            }
            return;
        }
        // Bytes are written by wrapping them in a new PdfRawStream and letting it write itself.
        if (getDestBytes() != null) {
            PdfRawStream prs = new PdfRawStream();
            prs.setData(getDestBytes());
            prs.toStream(docID, writer);
            return;
        }
        // If the writer has already assigned this destination a reference, docID is replaced with
        // that entry. The array is then bracketed by a reference definition begin and end.
        if (writer.hasReference(this)) {
            try {
                docID = writer.getReference(this);
                PdfObjectCodec.writeReferenceDefinitionBegin(this, docID, writer);
            } catch (IOException e2) {
                ExceptionHandler.exception(strings[5], e2);
            }
        }
        try {
            writer.getWriter().println("");
            writer.getWriter().indent();
            // An indirect page is written as its id and generation. A page with neither an xref
            // entry nor a page object cannot be written and throws.
            if (getPage().getXrefEntry() != null) {
                writer.getWriter().print(getPage().getXrefEntry().getID() + " " + getPage().getXrefEntry().getGeneration() + strings[4]);
            } else if (getPage().getPage() == null) {
                throw new PdfException(strings[3]);
            } else {
                PdfObjectCodec.writeReferencedObject(getPage().getPage(), docID, writer);
            }
            // The fit mode goes first, then only the coordinates that mode uses, in the same slot
            // order the reading constructor expects. Each write gets a fresh ObjectCopyTracker.
            PdfObjectCodec.writeObject(getFitMode(), docID, writer, new ObjectCopyTracker());
        } catch (IOException e4) {
            ExceptionHandler.exception(strings[1], e4);
        }
        try {
            switch (getFitMode()) {
                case XYZ:
                    PdfObjectCodec.writeObject(getLeft().get(), docID, writer, new ObjectCopyTracker());
                    PdfObjectCodec.writeObject(getTop().get(), docID, writer, new ObjectCopyTracker());
                    PdfObjectCodec.writeObject(getZoom().get(), docID, writer, new ObjectCopyTracker());
                    break;
                case FITH:
                case FITBH:
                    PdfObjectCodec.writeObject(getTop().get(), docID, writer, new ObjectCopyTracker());
                    break;
                case FITV:
                    PdfObjectCodec.writeObject(getLeft().get(), docID, writer, new ObjectCopyTracker());
                    break;
                case FITR:
                    PdfObjectCodec.writeObject(getLeft().get(), docID, writer, new ObjectCopyTracker());
                    PdfObjectCodec.writeObject(getBottom().get(), docID, writer, new ObjectCopyTracker());
                    PdfObjectCodec.writeObject(getRight().get(), docID, writer, new ObjectCopyTracker());
                    PdfObjectCodec.writeObject(getTop().get(), docID, writer, new ObjectCopyTracker());
                    break;
                default:
                    break;
            }
            writer.getWriter().exdent();
            writer.getWriter().println("");
            // Checked again so the end marker is written only when the begin marker was written
            // above.
            if (writer.hasReference(this)) {
                PdfObjectCodec.writeReferenceDefinitionEnd(this, docID, writer);
            }
        } catch (IOException e3) {
            ExceptionHandler.exception(strings[7], e3);
        }
    }

    /**
     * Resolves a named destination against the outline context. The first lookup is in getDests.
     * If that table is missing or has no entry, the second is in the dests of getNames. The method
     * returns null when neither holds the name, and throws if this destination has no name.
     */
    public final PdfDestination flattenNamedDestination(OutlineContext oc) {
        try {
            if (getDestName() == null) {
                throw new PdfException(strings[9]);
            }
            try {
                if (oc.getDests() != null) {
                    PdfDestination dest = oc.getDests().lookUp(getDestName());
                    try {
                        if (dest != null) {
                            return dest;
                        }
                    } catch (PdfException e) {
                        throw e;
                    }
                }
                try {
                    if (oc.getNames() == null) {
                        return null;
                    }
                    try {
                        if (oc.getNames().getDests() != null) {
                            return oc.getNames().getDests().lookUp(getDestName());
                        }
                        return null;
                    } catch (PdfException e2) {
                        throw e2;
                    }
                } catch (PdfException e3) {
                    throw e3;
                }
            } catch (PdfException e4) {
                throw e4;
            }
        } catch (PdfException e5) {
            throw e5;
        }
    }

    /**
     * True only when bytes, name and page are all null. Fit mode and coordinates are ignored.
     */
    public final boolean isNullDestination() {
        try {
            if (getDestBytes() == null && getDestName() == null) {
                try {
                    if (getPage() == null) {
                        return true;
                    }
                } catch (PdfException e) {
                    throw e;
                }
            }
            return false;
        } catch (PdfException e2) {
            throw e2;
        }
    }

    public final byte[] getDestBytes() {
        return this.destBytes;
    }

    public final void setDestBytes(byte[] destBytes) {
        this.destBytes = destBytes;
    }

    public final String getDestName() {
        return this.destName;
    }

    public final void setDestName(String destName) {
        this.destName = destName;
    }

    public final PdfPageReference getPage() {
        return this.page;
    }

    public final void setPage(PdfPageReference page) {
        this.page = page;
    }

    public final PdfFitMode getFitMode() {
        return this.fitMode;
    }

    public final void setFitMode(PdfFitMode fitMode) {
        this.fitMode = fitMode;
    }

    public final NullableValue<Double> getTop() {
        return this._top;
    }

    public final void setTop(NullableValue<Double> top) {
        this._top = top;
    }

    public final NullableValue<Double> getLeft() {
        return this._left;
    }

    public final void setLeft(NullableValue<Double> left) {
        this._left = left;
    }

    public final NullableValue<Double> getBottom() {
        return this._bottom;
    }

    public final void setBottom(NullableValue<Double> bottom) {
        this._bottom = bottom;
    }

    public final NullableValue<Double> getRight() {
        return this._right;
    }

    public final void setRight(NullableValue<Double> right) {
        this._right = right;
    }

    public final NullableValue<Double> getZoom() {
        return this._zoom;
    }

    public final void setZoom(NullableValue<Double> zoom) {
        this._zoom = zoom;
    }

    /**
     * Holds the messages used by the exceptions and error-handler calls above. It is built once,
     * when the class loads, by the static block below.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XOR-ed with a five-value repeating key; the first one is always processed
            do {
                int key;
                // The key is chosen by position modulo 5, so positions 0 and 5 share a key.
                switch (position % 5) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 53;
                        break;
                    default:
                        key = 8;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            // Each decoded message is interned before being stored in strings.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
