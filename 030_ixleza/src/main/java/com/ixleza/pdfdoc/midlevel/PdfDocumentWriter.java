package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.OutputIntentList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

import org.joda.time.DateTime;

/**
 * allows finer grained control of writing PDF documents
 * than just saving a Document to a stream.
 */
@AtalaInternal
public class PdfDocumentWriter
{
    private ImageOutputStream outputStream_;
    private IndentedWriter writer_;
    private long xrefOffset_;
    private RenderingContext xrefTable_;
    private HashMap<Object, XrefEntry> entries_ = new HashMap<Object, XrefEntry>();
    private double version_;
    private DocumentInfo documentInformation_ = null;
    private boolean hasNewReferences_ = false;
    private long headerOffset_ = -1;
    private DocumentDescriptor documentDescriptor_;
    private ColorSpaceType globalColorspace_ = ColorSpaceType.NONE;
    private PdfTrailer trailer_ = null;
    private EncryptionDictionary encryption_;
    int encryptionSuspendDepth_ = 0;
    private static char[] binaryHeaderChars = new char[] {};
    private List<PdfDocument> peerDocuments_;
    private CloneServices cloneServices_;
    private EnumSet<DocumentPermission> permissions_ = DocumentPermission.getDefault();
    private boolean encryptMetadata_ = true;
    private VersionMismatchAction versionMismatchAction_ = VersionMismatchAction.THROW;
    private URI baseUri_;
    OutputIntentProvider outputIntentProvider_;
    private boolean usePeerDocumentsForReferences_;
    private DateTime signingTime_;

    /**
     * constructor where you provide a stream and the
     * document descriptor
     * @param outputStream
     * @param descriptor
     */
    public PdfDocumentWriter(ImageOutputStream outputStream, DocumentDescriptor descriptor)
    {
        outputStream_ = outputStream;
        writer_ = new IndentedWriter(outputStream_);
        xrefTable_ = new RenderingContext();
        xrefTable_.add(); // insert initial free entry 0
        documentDescriptor_ = descriptor;
        initVersion();
        setPeerDocuments(new ArrayList<PdfDocument>());
        cloneServices_ = new CloneServices();
    }

    /**
     * constructor that only takes a stream
     * @param outputStream
     */
    public PdfDocumentWriter(ImageOutputStream outputStream)
    {
        outputStream_ = outputStream;
        writer_ = new IndentedWriter(outputStream_);
        xrefTable_ = new RenderingContext();
        xrefTable_.add(); // insert initial free entry 0
        documentDescriptor_ = new DefaultDocumentDescriptor();
        initVersion();
        setPeerDocuments(new ArrayList<PdfDocument>());
        cloneServices_ = new CloneServices();
    }

    /**
     * constructor where you provide a stream and the
     * next available xref index
     * @param outputStream
     * @param table
     */
    public PdfDocumentWriter(ImageOutputStream outputStream, RenderingContext table)
    {
        outputStream_ = outputStream;
        writer_ = new IndentedWriter(outputStream_);
        xrefTable_ = table;
        documentDescriptor_ = new DefaultDocumentDescriptor();
        initVersion();
        setPeerDocuments(new ArrayList<PdfDocument>());
        cloneServices_ = new CloneServices();
    }

    /**
     * constructor where you provide a stream and the
     * next available xref index, plus a document descriptor
     * @param outputStream
     * @param xrefTable
     * @param documentDescriptor
     */
    public PdfDocumentWriter(ImageOutputStream outputStream,
                             RenderingContext xrefTable,
                             DocumentDescriptor documentDescriptor)
    {
        writer_ = new IndentedWriter(outputStream);
        outputStream_ = outputStream;
        xrefTable_ = xrefTable;
        documentDescriptor_ = documentDescriptor;
        initVersion();
        setPeerDocuments(new ArrayList<PdfDocument>());
        cloneServices_ = new CloneServices();
    }

    public String getHeaderString()
    {
        return strings[0] + Double.toString(this.version_);
    }

    public void writeDocumentHeader()
            throws IOException
    {
        headerOffset_ = this.writer_.getBaseStream().getStreamPosition();
        this.writeCommentNoSpace(this.getHeaderString());
        this.getWriter().print('%');
        // write the binary marker characters
        for (char c : binaryHeaderChars)
            this.getWriter().print(c);
        this.getWriter().println();
    }

    public void rewriteDocumentHeader()
            throws IOException
    {
        if (this.headerOffset_ == -1)
            throw new PdfException(strings[20]);
        long pos = this.writer_.getBaseStream().getStreamPosition();
        String headerString = this.getHeaderString();
        this.writer_.getBaseStream().seek(headerOffset_ + headerString.length());
        byte flag = (byte)headerString.charAt(headerString.length() - 1);
        this.writer_.getBaseStream().writeByte(flag);
        this.writer_.getBaseStream().seek(pos);
    }
    /**
     * writes out the document, optionally with header.
     *
     * @param doc
     * @param writeHeader
     * @throws IOException
     */
    public void writeDocument(Document doc, boolean writeHeader)
            throws IOException
    {
        prepareDocument(doc);
        if (writeHeader)
            writeDocumentHeader();
        XrefEntry docRef = createReference(doc);
        // make sure the docMdp delay writing is false so that it
        // does the final write
        if (doc.getPerms() != null && doc.getPerms().getDocMDP() != null)
            doc.getPerms().getDocMDP().setDelayWriting(false);
        doc.toStream(docRef, this);
        // make sure the info and encryption objects
        // have references by now
        if (this.getDocumentInformation() != null)
            createReference(this.getDocumentInformation());
        if (this.getEncryption() != null)
            createReference(this.getEncryption());
        writePendingReferences();
        // write the xref table
        this.getXrefTable().toStream(null,  this);
        // footer
        // trailer
        writer_.println(strings[8]);
        PdfTrailer trailer = trailer_ != null ?
                trailer_ : new PdfTrailer();
        if (this.documentDescriptor_.getEnforceDocumentID()) {
            if (trailer.getID() == null)
                trailer.generateAndAssignDocumentID();
        }
        trailer.setInfo(this.documentInformation_);
        trailer.setRoot(doc);
        trailer.setSize(this.getXrefTable().getCount());
        trailer.toStream(null, this);
        // write the xref offset
        writer_.println(strings[6]);
        writer_.println(this.getXrefOffset());
        writeCommentNoSpace(strings[7]);
        this.getCloneServices().processTasks(CloneEvent.END_EOF, this);
    }

    private void initVersion()
    {
        version_ = this.documentDescriptor_.getPdfVersion();
    }

    /**
     * ensure compatibility with the desired rules
     * @param doc
     */
    private void prepareDocument(Document doc)
    {
        if (!(this.documentDescriptor_ instanceof DefaultDocumentDescriptor)) {
            // they've overridden it, so we make sure
            // the version and the value in doc is ok
            if (this.getVersion() != this.documentDescriptor_.getPdfVersion())
                throw new PdfException(strings[2] + this.getVersion() +
                                                strings[1] +
                                                this.documentDescriptor_.getPdfVersion());
        }
        if (this.documentDescriptor_.getMakeOutputIntentAnICCColorSpace() &&
        		this.globalColorspace_ != ColorSpaceType.NONE)
        {
        	doc.setOutputIntents(new OutputIntentList());
        	OutputIntent oi = this.getOutputIntentProvider().provideIntent(this.globalColorspace_);
        	doc.getOutputIntents().add(oi);
        }
        if (this.documentDescriptor_.getPdfDocumentInformationMustMatchXMP())
        {
            doc.setMetadata(new XmpMetadata(this.getDocumentInformation()));
        }
        if (this.documentDescriptor_.getVisibleFontsMustBeEmbedded())
        {
        }
    }
    /**
     * if some objects must be written to the stream early
     * before the xref, use this method.
     *
     * @param writable
     * @throws IOException
     */
    public void writeObjectEarly(IntConverter writable)
            throws IOException
    {
        XrefEntry entry = this.getReference(writable);
        if (entry.isUnwritten())
        {
            writable.toStream(entry, this);
        }
        writePendingReferences();
    }
    /**
     * if some objects must be written to the stream early
     * before the xref, use this method.
     *
     * @param writable
     * @throws IOException
     */
    public void writeObjectEarly(PdfWritable2 writable)
            throws IOException
    {
        XrefEntry entry = this.getReference(writable);
        if (entry.isUnwritten())
        {
            writable.toStream(entry, this);
        }
        writePendingReferences();
    }
    /**
     * writes out a comment, with no space between it and the comment char
     * @param comment
     * @throws IOException
     */
    public final void writeCommentNoSpace(String comment)
            throws IOException
    {
        writer_.print("%");
        writer_.println(comment);
    }

    /**
     * writes out a comment with a space between it and the comment char
     * @param comment
     * @throws IOException
     */
    public final void writeComment(String comment)
            throws IOException
    {
        writer_.print(strings[11]);
        writer_.println(comment);
    }

    /**
     * writes out any referenced objects that have their objects
     * set, but are still unwritten.
     *
     * @throws IOException
     */
    public void writePendingReferences()
            throws IOException
    {
        boolean keepGoing = false;
        WriteContext context = new WriteContext();
        do {
            keepGoing = false;
            hasNewReferences_ = false;
            for (Object obj : entries_.keySet()) {
                XrefEntry entry = this.findReference(obj);
                // now check if we can write its stream
                if (entry.isUnwritten() && isReadyToWrite(obj))
                {
                    keepGoing = true;
                    IntConverter.writeObject(obj, entry, this, context);
                    if (hasNewReferences_)
                        break;
                }
            }
        } while (keepGoing);
    }

    public List<PdfDocument> getPeerDocuments()
    {
        return this.peerDocuments_;
    }

    public void setPeerDocuments(List<PdfDocument> peers)
    {
        peerDocuments_ = peers;
    }

    private boolean isReferencedByPeer(Object obj)
    {
        for (PdfDocument doc : this.getPeerDocuments())
        {
            if (doc.isReferencedObject(obj))
                return true;
        }
        return false;
    }

    public final CloneServices getCloneServices()
    {
        return cloneServices_;
    }
    
    public void setCloneServices(CloneServices value)
    {
    	cloneServices_ = value;
    }

    private boolean isReadyToWrite(Object obj)
    {
        if (!(obj instanceof ConfigurableObject))
            return true;
        ConfigurableObject cObj = (ConfigurableObject)obj;
        return !cObj.getDelayWriting();
    }

    /**
     * appends the new objects of a PdfDocument to the end of the stream,
     * causing an incremental update with a new xref table and trailer.
     * @param doc
     * @throws IOException
     */
    public void appendNewObjects(PdfDocument doc)
            throws IOException
    {
        appendNewObjects(doc, true);
    }

    /**
     * appends the new objects of a PdfDocument to the end of the stream,
     * causing an incremental update with a new xref table and trailer.
     * The size and prev entries of the new trailer are set here.
     * @param doc
     * @param autoLinkReferences
     * @throws IOException
     */
    public void appendNewObjects(PdfDocument doc, boolean autoLinkReferences)
            throws IOException
    {
        if (autoLinkReferences)
            doc.copyReferencedObjects(entries_);
        // there must be a previous xref table to append to
        if (xrefTable_.getNext() == null)
            throw new RuntimeException(strings[14]);
        // go to the end...
        getWriter().getBaseStream().seek(getWriter().getBaseStream().length());
        getWriter().println();
        writePendingReferences();
        // setup trailer
        PdfTrailer trailer = this.createTrailer(doc);
        // write the xref
        if (xrefTable_.fromXrefStream())
        {
            XrefStream stream = XrefStream.createFrom(this, trailer);
            getReference(stream);
            xrefTable_.removeRootLink();
            stream.toStream(null, this);
        }
        else {
            xrefTable_.toStream(null, this);
            getWriter().println(strings[15]);
            trailer.toStream(null, this);
        }
        getWriter().println(strings[13]);
        getWriter().println(getXrefOffset());
        writeCommentNoSpace(strings[16]);
        this.getCloneServices().processTasks(CloneEvent.END_EOF, this);
    }

    /**
     * create and return the trailer for an appended update,
     * cloned from the document's trailer when it has one
     * @param doc
     * @return
     */
    private PdfTrailer createTrailer(PdfDocument doc)
    {
        PdfTrailer trailer = null;
        PdfTrailer docTrailer = doc.getTrailer();
        if (docTrailer != null)
        {
            trailer = (PdfTrailer) docTrailer.clone();
            // ensure a new document id occurs
            trailer.generateAndAssignDocumentID();
            if (trailer.getExtraEntries().get(strings[17]) != null)
                trailer.getExtraEntries().remove(strings[19]);
        }
        else
            trailer = trailer_ != null ? trailer_ : new PdfTrailer();
        if (this.documentInformation_ != null)
            trailer.setInfo(this.documentInformation_);
        trailer.setRoot(doc.getCatalog());
        trailer.setSize(this.getXrefTable().getCount());
        long offset = xrefTable_.getNext().getOriginalStreamOffset();
        if (offset <= 0)
            throw new RuntimeException(strings[18]);
        trailer.setPrev((int)offset);
        return trailer;
    }

    /**
     * return true if this object is already referenced
     * @param obj
     * @return
     */
    public boolean hasReference(Object obj)
    {
        XrefEntry entry = findReference(obj);
        if (entry != null)
            return true;
        if (this.getUsePeerDocumentsForReferences())
            return this.isReferencedByPeer(obj);
        if (isReferencedByPeer(obj)) {
            // give the peer's object a reference in this writer
            this.getReference(obj);
            return true;
        }
        return false;
    }

    /**
     * call this before writing the entry header, if manually writing an entry (into the content stream)
     * @param obj
     * @throws IOException
     */
    public void beginWritingReferenceableObject(Object obj)
            throws IOException
    {
        XrefEntry entry = getReference(obj);
        if (entry.isUnwritten())
        {
            entry.setOffset(writer_.getBaseStream().getStreamPosition());
        }
        else
        {
            // throw an exception, entry should be unwritten
            throw new IllegalArgumentException(
                    strings[21] + obj.getClass().getName() +
                            strings[22] +
                            entry.getID() +
                            strings[23] +
                            entry.getGeneration());
        }
    }

    /**
     * gets the cross-reference entry for a savable object.
     *
     * @param key - the object to find.
     * @return a reference entry that can be applied
     */
    public final XrefEntry getReference(Object key)
    {
        XrefEntry entry = findReference(key);
        if (entry == null)
            entry = createReference(key);
        return entry;
    }

    private final XrefEntry findReference(Object key)
    {
        if (key instanceof ContentStream)
        {
            // look for the stream
            key = ((ContentStream)key).getDeferredStream();
        }
        return entries_.get(key);
    }

    private final XrefEntry createReference(Object key)
    {
        if (this.getUsePeerDocumentsForReferences())
        {
            for (PdfDocument doc : this.getPeerDocuments())
            {
                XrefEntry entry = doc.getXrefEntry(key);
                if (entry != null)
                    return entry;
            }
        }
        if (key instanceof ContentStream)
        {
            // look for the stream and use it as the key
            key = ((ContentStream)key).getDeferredStream();
        }

        XrefEntry entry = xrefTable_.add();
        entry.setIsFree(false);
        entry.setOffset(-1);
        entries_.put(key, entry);
        hasNewReferences_ = true;
        return entry;
    }

    public final XrefEntry addReference(Object key, XrefEntry entry)
    {
        if (key instanceof ContentStream)
        {
            // look for the stream and use it as the key
            key = ((ContentStream)key).getDeferredStream();
        }

        xrefTable_.add(entry);
        entry.setIsFree(false);
        entry.setOffset(-1);
        entries_.put(key, entry);
        hasNewReferences_ = true;
        return entry;
    }

    /**
     * if a read document has a version > what may be written into the header,
     * that can be detected now.  If not "IGNORE" the versionMismatchAction_,
     * then an exception is thrown,or the version is rewritten in the header.
     *
     * @param version
     * @throws IOException
     */
    public void conditionallyThrowOnBadVersion(double version)
            throws IOException
    {
        if (getVersionMismatchAction() == VersionMismatchAction.IGNORE)
            return;
        if (version_ > 0)
        {
            // we have a version - is it newer than the header version?
            if (version > version_)
            {
                // that's bad and we respond according to the action
                if (getVersionMismatchAction() == VersionMismatchAction.THROW)
                    throw new IllegalArgumentException(strings[9] + version + strings[10] + version_);
                else if (getVersionMismatchAction() == VersionMismatchAction.REWRITE)
                {
                    this.setVersion(version);
                    this.rewriteDocumentHeader();
                }
            }
        }
    }

    /**
     * starts a new xref table chained to the current one.
     */
    public void addNewXrefTable()
    {
        RenderingContext ctx = new RenderingContext();
        ctx.add(); //free block
        ctx.setNext(xrefTable_);
        ctx.setFromXrefStream(xrefTable_.fromXrefStream());
        xrefTable_ = ctx;
    }

    // property getters/setters
    public final ColorSpaceType getGlobalColorspace()
    {
        return globalColorspace_;
    }

    public final void setGlobalColorspace(ColorSpaceType value)
    {
        globalColorspace_ = value;
    }

    private boolean isDeviceColorSpace(ColorSpaceType cst)
    {
        switch (cst)
        {
        case DEVICE_GRAY:
        case DEVICE_RGB:
        case DEVICE_CMYK:
            return true;
        default:
            break;
        }
        return false;
    }
    public boolean areColorSettingsAcceptable(ColorSpaceType colorspace)
    {
        if (!documentDescriptor_.getEnforceColorProfileSettings())
            return true;
        if (colorspace == ColorSpaceType.NONE)
            return false;
        if (isDeviceColorSpace(colorspace))
            return true;
        if (this.globalColorspace_ == ColorSpaceType.NONE)
        {
            if (colorspace == ColorSpaceType.DEVICE_CMYK ||
                    colorspace == ColorSpaceType.DEVICE_RGB)
            {
                this.globalColorspace_ = colorspace;
                return true;
            }
        }
        else if (this.globalColorspace_ == colorspace)
            return true;
        if (colorspace == ColorSpaceType.DEVICE_RGB ||
                colorspace == ColorSpaceType.DEVICE_CMYK)
            return false;
        else if (colorspace == ColorSpaceType.DEVICE_GRAY)
            return true;
        throw new PdfException(strings[5] + colorspace.nameString());
    }

    /**
     * replaces the contents of a referenced object, but leaves the xref pointing
     * to the new version
     *
     * @param original
     * @param replacement
     * @param doc
     * @param writer
     * @return the replacement object
     */
    public static <T> T replaceReferencedObject(T original,
                                                T replacement,
                                                PdfDocument doc,
                                                PdfDocumentWriter writer)
    {
        // replace the object
        // if the replacement object is already referenced
        if (writer.hasReference(replacement))
            return replacement;
        XrefEntry originalEntry = doc.getXrefEntry(original);
        return replaceReferencedObject(original, replacement, originalEntry, writer);
    }

    public static <T> T replaceReferencedObject(T original,
                                                T replacement,
                                                XrefEntry originalEntry,
                                                PdfDocumentWriter writer)
    {
        XrefEntry newEntry = new XrefEntry(originalEntry.getID(), 0, originalEntry.getGeneration());
        newEntry.setIsFree(false);
        writer.addReference(replacement, newEntry);
        return replacement;
    }

    /**
     * sets up encryption with a user and owner password
     *
     * @param userPassword
     * @param ownerPassword
     */
    public void setPassword (String userPassword, String ownerPassword)
    {
        if (ownerPassword == null)
            ownerPassword = userPassword;
        if (userPassword == null)
        {
            encryption_ = null;
            trailer_ = null;
            return;
        }
        trailer_ = new PdfTrailer();
        trailer_.generateAndAssignDocumentID();
        encryption_ = createEncryptionDictionary();
        EncryptionHelper.computeEncryptionKeys(ownerPassword, userPassword, encryption_, trailer_);
        // also set up trailer
        trailer_.setEncrypt(encryption_);
    }

    private EncryptionDictionary createEncryptionDictionary()
    {
        EncryptionDictionary dict = new EncryptionDictionary();
        dict.setFilter(strings[3]);
        dict.setV(2);
        dict.setLength(128);
        dict.setR(3);
        EnumSet<DocumentPermission> p = EnumSet.copyOf(this.getPermissions());
        p.addAll(DocumentPermission.getAllReserved());
        dict.setP(p);
        dict.setEncryptMetadata(this.getEncryptMetadata());
        return dict;
    }

    public boolean isEncrypting()
    {
        if (encryption_ == null)
            return false;
        if (encryptionSuspendDepth_ == 0)
            return true;
        return false;
    }

    public void suspendEncryption()
    {
        encryptionSuspendDepth_++;
    }

    public void resumeEncryption()
    {
        encryptionSuspendDepth_--;
        if (encryptionSuspendDepth_ < 0)
            throw new PdfException(strings[4]);
    }

    public Encryption getEncryption()
    {
        return encryption_;
    }

    public final EnumSet<DocumentPermission> getPermissions()
    {
        return permissions_;
    }

    public final void setPermissions(EnumSet<DocumentPermission> p)
    {
        permissions_ = EnumSet.copyOf(p);
    }

    public final boolean getEncryptMetadata()
    {
        return encryptMetadata_;
    }

    public final void setEncryptMetadata(boolean value)
    {
        encryptMetadata_ = value;
    }


    public final RenderingContext getXrefTable()
    {
        return xrefTable_;
    }

    public final IndentedWriter getWriter()
    {
        return writer_;
    }

    public final long getXrefOffset()
    {
        return xrefOffset_;
    }

    public final void setXrefOffset(long value)
    {
        xrefOffset_ = value;
    }

    public final double getVersion()
    {
        return version_;
    }

    public final void setVersion(double value)
    {
        if (value < 1.0)
            throw new IllegalArgumentException(strings[12]);
        version_ = value;
    }

    public final DocumentInfo getDocumentInformation()
    {
        return documentInformation_;
    }

    public final void setDocumentInformation(DocumentInfo value)
    {
        documentInformation_ = value;
    }

    public final DocumentDescriptor getDocumentDescriptor()
    {
        return this.documentDescriptor_;
    }

    public final VersionMismatchAction getVersionMismatchAction()
    {
        return versionMismatchAction_;
    }

    public final void setVersionMismatchAction(VersionMismatchAction value)
    {
        versionMismatchAction_ = value;
    }

    public final URI getBaseUri()
    {
        return baseUri_;
    }

    public final void setBaseUri(URI value)
    {
        baseUri_ = value;
    }

    public final OutputIntentProvider getOutputIntentProvider()
    {
        return outputIntentProvider_;
    }

    public final void setOutputIntentProvider(OutputIntentProvider value)
    {
        outputIntentProvider_ = value;
    }

    public final boolean getUsePeerDocumentsForReferences()
    {
        return usePeerDocumentsForReferences_;
    }

    public final void setUsePeerDocumentsForReferences(boolean value)
    {
        usePeerDocumentsForReferences_ = value;
    }

    public final DateTime getSigningTime()
    {
        return signingTime_;
    }

    public final void setSigningTime(DateTime value)
    {
        signingTime_ = value;
    }

    
    private static final String[] strings = new String[24];
    static {
    	strings[0] = decode("");
    	strings[1] = decode("");
    	strings[2] = decode("");
    	strings[3] = decode("");
    	strings[4] = decode("");
    	strings[5] = decode("");
    	strings[6] = decode("");
    	strings[7] = decode("");
    	strings[8] = decode("");
    	strings[9] = decode("");
    	strings[10] = decode("");
    	strings[11] = decode("");
    	strings[12] = decode("");
    	strings[13] = decode("");
    	strings[14] = decode("");
    	strings[15] = decode("");
    	strings[16] = decode("");
    	strings[17] = decode("");
    	strings[18] = decode("");
    	strings[19] = decode("");
    	strings[20] = decode("");
    	strings[21] = decode("");
    	strings[22] = decode("");
    	strings[23] = decode("");
    }

    /**
     * removes the character mask from a stored message
     * @param masked
     * @return
     */
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 5)
            {
            case 0:
                mask = 59;
                break;
            case 1:
                mask = 124;
                break;
            case 2:
                mask = 21;
                break;
            case 3:
                mask = 87;
                break;
            default:
                mask = 92;
                break;
            }
            chars[index] = (char)(chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
