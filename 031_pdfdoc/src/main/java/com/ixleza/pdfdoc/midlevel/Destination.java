package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.NullableValue;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class that represents a PDF destination.
 * Destinations are where on a page a display should focus when the destination is reached.
 * Destinations can be clicked on or used in navigation commands in a PDF document.
 */
@AtalaInternal
public class Destination implements StreamWritable {

    private byte[] _destBytes;
    private String _destName;
    private AnnotationProxy _page;
    private FitMode _fitMode = FitMode.XYZ;
    public NullableValue<Double> _top;
    public NullableValue<Double> _left;
    public NullableValue<Double> _bottom;
    public NullableValue<Double> _right;
    public NullableValue<Double> _zoom;


    /**
     * Constructor
     */
    public Destination() {
        _top = new NullableValue<Double>(null);
        _left = new NullableValue<Double>(null);
        _bottom = new NullableValue<Double>(null);
        _right = new NullableValue<Double>(null);
        _zoom = new NullableValue<Double>(null);
    }

    /*
            The PDF spec provides several, somewhat ambiguous, mechanisms for defining
            where a click on a link goes. Sometimes, the specification of the click destination
            is simply an alphanumeric string name, and sometimes it is a encoded
            byte array. It is also entirely possible to define the click location as entirely
            explicitly, which leads to this class. This divergence of specification makes
            the implementation of the Destination class a little awkward.
            
            A destination is a location on a page that can be specified by page #, location on
            that page, and magnification. It is essentially a view on a PDF page. A Destination
            can also be encoded as a string or a byte[], it is up to the file that we're reading the
            PDF data to determine which type of destination they're choosing to provide.
        */
    /**
     * Constructor that creates a Destination and initializes its values
     * from a PdfObject that represents the destination to create.
     * This is a convenient/simple way to create a Destination from a PDF file.
     * @param obj PdfObject to create a destination from
     * @param doc document that has <code>obj</code> in it
     * @param parentXref xref that <code>obj</code> came from originally
     * @exception PdfException thrown if the destination object is malformed or of an unknown type
     */
    public Destination(PdfObject obj, PdfDocument2 doc, XrefEntry parentXref) {
        this();

        AtomicReference<XrefEntry> xref = new AtomicReference<XrefEntry>(parentXref);
        PdfObject ndst = doc.dereferenceFileObjectIfNeeded(obj, xref);
        parentXref = xref.get();
        if (ndst instanceof PdfArray) {
            PdfArray opl = (PdfArray) ndst;

            if (opl.get(0) instanceof PdfNull) {
                setPage(AnnotationProxy.emptyPage(doc));
            }
            else if (opl.get(0) instanceof PdfIndirectRef) {
                PdfIndirectRef r = (PdfIndirectRef) opl.get(0);

                XrefEntry x = doc.getXrefTable().get(r.getId(), r.getGeneration());
                AnnotationProxy page = doc.getProxyCache().getProxy(x);
                setPage(page);
            }
            else {
                if (opl.get(0) instanceof PdfNumber) {
                    PdfNumber num = (PdfNumber) opl.get(0);
                    try {
                        if (!num.isInt()) {
                            throw new PdfException(strings[8]);
                        }
                    } catch (PdfException exception) {
                        throw exception;
                    }
                    Catalog cat = doc.getCatalog();
                    if (cat != null) {
                        int pageNumber = num.getIValue();
                        // the page is resolved later, when the catalog works off its to-do list
                        PageDestinationTask pdt = new PageDestinationTask(this, cat, pageNumber, doc, this);

                        cat.getToDo().add(pdt);
                    }
                }
                else {
                    throw new PdfException(strings[9] + opl.get(0).getClass().getName());
                }
            }

            {
                // If the Destination is a PdfArray, then we're in one of the explicit
                // cases from the PDF spec.
                // Get the fit mode and create properties as necessary
                String mode = null;
                PdfName modeName = (PdfName) ReflectionUtil.as(opl.get(1), PdfName.class);

                if (modeName == null) {
                    PdfString modeString = (PdfString) ReflectionUtil.as(opl.get(1), PdfString.class);
                    try {
                        if (modeName == null) {
                            throw new PdfException(strings[11]);
                        }
                    } catch (PdfException exception2) {
                        throw exception2;
                    }
                }
                else {

                    mode = modeName.getValue();
                }
                try {
                    setFitMode((FitMode) FitMode.XYZ.valueof(mode));


                    // which coordinates follow depends on the fit mode
                    switch (FitModeMap.caseNumbers[getFitMode().ordinal()])
                    {

                        case 1:
                        {
                            setLeft(parseCoordinate(opl.get(2)));
                            setTop(parseCoordinate(opl.get(3)));
                            setZoom(parseCoordinate(opl.get(4)));
                            break;
                        }
                        case 4:
                        case 5:
                        {
                            setTop(parseCoordinate(opl.get(2)));
                            break;
                        }
                        case 6:
                        {
                            setLeft(parseCoordinate(opl.get(2)));
                            break;
                        }
                        case 7:
                        {
                            setLeft(parseCoordinate(opl.get(2)));
                            setTop(parseCoordinate(opl.get(5)));
                            setRight(parseCoordinate(opl.get(4)));
                            setBottom(parseCoordinate(opl.get(3)));
                            break;
                        }
                        default:
                            break;
                    }
                } catch (PdfException exception4) {
                    throw exception4;
                }
            }
        }
        else {
            if (ndst instanceof PdfName) {
                PdfName nam = (PdfName) ndst;
                setDestName(nam.getValue());
            }
            else {
                if (ndst instanceof PdfHexString) {
                    PdfHexString string = (PdfHexString) ndst;

                    DestinationBytes destBytes = (DestinationBytes) ObjectCodec.fromFilePdfObject(doc, string, null, true, parentXref);

                    setDestBytes(destBytes.getData());
                }
                else {
                    if (ndst instanceof PdfString) {
                        String temp = (String) ObjectCodec.fromFilePdfObject(doc, ndst, null, true, parentXref);

                        setDestName(temp);
                    }
                    else {
                        if (ndst instanceof PdfDictionary) {
                            PdfDictionary dict = (PdfDictionary) ndst;

                            DestinationDict packer = (DestinationDict) DictCodec.fromFilePdfDict(doc, dict, DestinationDict.class, parentXref);

                            try {
                                if (packer == null) {
                                    throw new PdfException(strings[10] + ndst.getClass().getName());
                                }
                            } catch (PdfException exception15) {
                                throw exception15;
                            }
                            copyFrom(packer.getD());
                        }
                        else {
                            try {
                                // a null destination is accepted and left empty
                                if (ndst.getType() == ObjectType.NULL) {
                                    return;
                                }
                            } catch (PdfException exception17) {
                                throw exception17;
                            }
                            throw new PdfException(strings[12] + ndst.getClass().getName());
                        }
                    }
                }
            }
        }
    } /*ctor*/

    private void copyFrom(Destination cpy) {
        setBottom(cpy.getBottom());
        setDestBytes(cpy.getDestBytes());
        setDestName(cpy.getDestName());
        setFitMode(cpy.getFitMode());
        setLeft(cpy.getLeft());
        setPage(cpy.getPage());
        setRight(cpy.getRight());
        setTop(cpy.getTop());
        setZoom(cpy.getZoom());
    }

    private NullableValue<Double> parseCoordinate(PdfObject dispobj) {
        try {
            if (dispobj == null) {
                return new NullableValue<Double>(null);
            }
        } catch (PdfException exception) {
            throw exception;
        }
        try {
            if (dispobj instanceof PdfNull) {
                return new NullableValue<Double>(null);
            }
        } catch (PdfException exception1) {
            throw exception1;
        }
        try {
            if (!(dispobj instanceof PdfNumber)) {
                throw new PdfException(strings[14] + dispobj.getType().toString());
            }
        } catch (PdfException exception3) {
            throw exception3;
        }
        PdfNumber nu = (PdfNumber) dispobj;
        return new NullableValue<Double>(nu.getValue());
    }

    /**
     * Output the destination to the document in <code>doc</code> with reference <code>xref</code>.
     * This routine takes care of all the specified destination formats.
     * @param xref reference that this object needs to be written with
     * @param doc document to write this object into
     * @exception PdfException thrown if the destination is inconsistent or its page cannot be identified
     */
    @Override
    public void toStream(XrefEntry xref, PdfDocumentWriter doc) {
        try {
            if (isNullDestination()) {
                try {
                    ObjectCodec.writeObject(null, xref, doc, null);
                } catch (IOException exception1) {
                    PdfErrors.exception(strings[7], exception1);
                }
                return;
            }
            if (getDestName() == null && getDestBytes() == null && getPage() != null) // write out page as explicit destination.
            {
                if (doc.hasReference(this)) {
                    try {
                        xref = doc.getReference(this); // start reference for the object
                        ObjectCodec.writeReferenceDefinitionBegin(this, xref, doc);
                    } catch (IOException exception3) {
                        PdfErrors.exception(strings[4], exception3);
                    }
                }
                {
                    try {
                        doc.getWriter().println("");
                        doc.getWriter().indent();
                        if (getPage().getXrefEntry() != null) {
                            doc.getWriter().print(getPage().getXrefEntry().getID() + " " + getPage().getXrefEntry().getGeneration() + strings[3]);
                        }
                        else {
                            if (getPage().getPage() != null) {
                                ObjectCodec.writeReferencedObject(getPage().getPage(), xref, doc); // write out an indirect reference 
                            }
                            else {
                                throw new PdfException(strings[2]);
                            }
                        }
                        ObjectCodec.writeObject(getFitMode(), xref, doc, new PropertyInfo());
                    } catch (IOException exception4) {
                        PdfErrors.exception(strings[0], exception4);
                    }
                    {
                        try {
                            // which coordinates follow depends on the fit mode
                            switch (FitModeMap.caseNumbers[getFitMode().ordinal()]) {

                                case 1:
                                    ObjectCodec.writeObject(getLeft().get(), xref, doc, new PropertyInfo());
                                    ObjectCodec.writeObject(getTop().get(), xref, doc, new PropertyInfo());
                                    ObjectCodec.writeObject(getZoom().get(), xref, doc, new PropertyInfo());
                                    break;

                                case 4:
                                case 5:
                                    ObjectCodec.writeObject(getTop().get(), xref, doc, new PropertyInfo());
                                    break;

                                case 6:
                                    ObjectCodec.writeObject(getLeft().get(), xref, doc, new PropertyInfo());
                                    break;

                                case 7:
                                    ObjectCodec.writeObject(getLeft().get(), xref, doc, new PropertyInfo());
                                    ObjectCodec.writeObject(getBottom().get(), xref, doc, new PropertyInfo());
                                    ObjectCodec.writeObject(getRight().get(), xref, doc, new PropertyInfo());
                                    ObjectCodec.writeObject(getTop().get(), xref, doc, new PropertyInfo());
                                    break;

                                default:
                                    break;
                            }
                            doc.getWriter().exdent();
                            doc.getWriter().println("");
                            if (doc.hasReference(this)) {
                                ObjectCodec.writeReferenceDefinitionEnd(this, xref, doc);
                            }
                        } catch (IOException exception5)
                        {
                            PdfErrors.exception(strings[6], exception5);
                        }
                    }
                } /*else*/
            }
            else {
                if (getDestName() == null && getDestBytes() != null && getPage() == null) {
                    // write out the bytes.
                    DestinationBytes bytes = new DestinationBytes();
                    bytes.setData(this.getDestBytes());
                    bytes.toStream(xref, doc);
                }
                else {
                    if (getDestName() != null && getDestBytes() == null && getPage() == null) {
                        // write out the name.
                        try {
                            ObjectCodec.writeName(getDestName(), xref, doc);
                        } catch (IOException exception7) {
                            PdfErrors.exception(strings[5], exception7);
                        }
                    }
                    else {
                        throw new PdfException(strings[1]);
                    }
                }
            }
        } catch (PdfException e) {
            throw e;
        }
    } /*toStream*/

    /**
     * Create a the equivalent explicit destination from a a named destination. (named destinations look up the explicit destination)
     * @param cat catalog to look into for this destination by name
     * @return Returns a new explicit destination, null if the explicit destination could not be found
     * @exception PdfException is thrown if object is not a name destination
     */
    public final Destination flattenNamedDestination(Catalog cat) {
        Destination ret = null;
        try {
            if (getDestName() == null) {
                throw new PdfException(strings[13]);
            }
        } catch (PdfException exception) {
            throw exception;
        }
        if (cat.getDests() != null) {
            ret = cat.getDests().lookUp(getDestName());
            if (ret != null) {
                return ret;
            }
        }
        try {
            if (cat.getNames() == null) {
                return null;
            }
            try {
                if (cat.getNames().getDests() != null) {
                    return cat.getNames().getDests().lookUp(getDestName());
                }
            } catch (PdfException exception2) {
                throw exception2;
            }
        } catch (PdfException exception1) {
            throw exception1;
        }
        return null;
    }

    /**
     * Return true if the Destination has neither destination bytes, a destination name nor a page destination.
     * @return if true then this is a null destination
     */
    public final boolean isNullDestination() {
        try {
            if (getDestBytes() != null) {
                return false;
            }
            try {
                if (getDestName() == null && getPage() == null) {
                    return true;
                }
            } catch (PdfException exception1) {
                throw exception1;
            }
            return false;
        } catch (PdfException exception) {
            throw exception;
        }
    }

    /**
     * Encoded byte data that defines this destination
     * @return encoded destination data
     */
    public final byte[] getDestBytes() {
        return _destBytes;
    }

    /**
     * Encoded byte data that defines this destination
     * @param value encoded destination data
     */
    public final void setDestBytes(byte[] value) {
        _destBytes = value;
    }

    /**
     * Name of the named destination for this Destination
     * @return name of the named destination for this Destination
     */
    public final String getDestName() {
        return _destName;
    }

    /**
     * Name of the named destination for this Destination
     * @param value name of the named destination for this Destination
     */
    public final void setDestName(String value) {
        _destName = value;
    }

    /**
     * Page for this destination (not set if this was created from a Named destination)
     * @return page for this destination (not set if this was created from a Named destination)
     */
    public final AnnotationProxy getPage() {
        return _page;
    }

    /**
     * Page for this destination (not set if this was created from a Named destination)
     * @param value page for this destination (not set if this was created from a Named destination)
     */
    public final void setPage(AnnotationProxy value) {
        _page = value;
    }

    /**
     * Fit mode for this Destination
     * @return fit mode for this Destination
     */
    public final FitMode getFitMode() {
        return _fitMode;
    }

    /**
     * Fit mode for this Destination
     * @param value fit mode for this Destination
     */
    public final void setFitMode(FitMode value) {
        _fitMode = value;
    }

    /**
     * Top coordinate to focus on (can be null), usage depends on FitMode.
     * @return top coordinate to focus on
     */
    public final NullableValue<Double> getTop() {
        return _top;
    }

    /**
     * Top coordinate to focus on (can be null), usage depends on FitMode.
     * @param value top coordinate to focus on
     */
    public final void setTop(NullableValue<Double> value) {
        _top = value;
    }

    /**
     * Left coordinate to focus on (can be null), usage depends on FitMode.
     * @return left coordinate to focus on
     */
    public final NullableValue<Double> getLeft() {
        return _left;
    }

    /**
     * Left coordinate to focus on (can be null), usage depends on FitMode.
     * @param value left coordinate to focus on
     */
    public final void setLeft(NullableValue<Double> value) {
        _left = value;
    }

    /**
     * Bottom coordinate to focus on (can be null), usage depends on FitMode.
     * @return bottom coordinate to focus on
     */
    public final NullableValue<Double> getBottom() {
        return _bottom;
    }

    /**
     * Bottom coordinate to focus on (can be null), usage depends on FitMode.
     * @param value bottom coordinate to focus on
     */
    public final void setBottom(NullableValue<Double> value) {
        _bottom = value;
    }

    /**
     * Right coordinate to focus on (can be null), usage depends on FitMode.
     * @return right coordinate to focus on
     */
    public final NullableValue<Double> getRight() {
        return _right;
    }

    /**
     * Right coordinate to focus on (can be null), usage depends on FitMode.
     * @param value right coordinate to focus on
     */
    public final void setRight(NullableValue<Double> value) {
        _right = value;
    }

    /**
     * Zoom factor for the destination (can be null), usage depends on FitMode.
     * @return zoom factor
     */
    public final NullableValue<Double> getZoom() {
        return _zoom;
    }

    /**
     * Zoom factor for the destination (can be null), usage depends on FitMode.
     * @param value zoom factor
     */
    public final void setZoom(NullableValue<Double> value) {
        _zoom = value;
    }

    private static final String[] strings;

    // decodes the XOR-encoded message texts
    static {
        String[] s = new String[15];
        String[] out = s;
        int state = -1;
        int idx = 0;
        String key = "";
        int off;
        int len;
        int i;
        char[] ch;
        for (;;) {
            off = 0;
            ch = key.toCharArray();
            i = -1;
            len = ch.length;
            while (len > ++i) {
                switch (i % 5) {
                    case 0:
                        off = 105;
                        break;
                    case 1:
                        off = 9;
                        break;
                    case 2:
                        off = 55;
                        break;
                    case 3:
                        off = 1;
                        break;
                    default:
                        off = 110;
                        break;
                }
                ch[i] = (char) (ch[i] ^ off);
            }
            key = new String(ch).intern();
            switch (state) {
                case 0:
                    out[idx] = key;
                    state = 1;
                    idx = 2;
                    key = "";
                    continue;
                case 1:
                    out[idx] = key;
                    state = 2;
                    idx = 3;
                    key = "";
                    continue;
                case 2:
                    out[idx] = key;
                    state = 3;
                    idx = 4;
                    key = "";
                    continue;
                case 3:
                    out[idx] = key;
                    state = 4;
                    idx = 5;
                    key = "";
                    continue;
                case 4:
                    out[idx] = key;
                    state = 5;
                    idx = 6;
                    key = "";
                    continue;
                case 5:
                    out[idx] = key;
                    state = 6;
                    idx = 7;
                    key = "";
                    continue;
                case 6:
                    out[idx] = key;
                    state = 7;
                    idx = 8;
                    key = "";
                    continue;
                case 7:
                    out[idx] = key;
                    state = 8;
                    idx = 9;
                    key = "";
                    continue;
                case 8:
                    out[idx] = key;
                    state = 9;
                    idx = 10;
                    key = "";
                    continue;
                case 9:
                    out[idx] = key;
                    state = 10;
                    idx = 11;
                    key = "";
                    continue;
                case 10:
                    out[idx] = key;
                    state = 11;
                    idx = 12;
                    key = "";
                    continue;
                case 11:
                    out[idx] = key;
                    state = 12;
                    idx = 13;
                    key = "";
                    continue;
                case 12:
                    out[idx] = key;
                    state = 13;
                    idx = 14;
                    key = "";
                    continue;
                case 13:
                    out[idx] = key;
                    break;
                default:
                    out[idx] = key;
                    state = 0;
                    idx = 1;
                    key = "";
                    continue;
            }
            break;
        }
        strings = out;
    }
}
