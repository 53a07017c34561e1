package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.FlateDecodeFilter;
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
 * Central point for writing a PDF document.
 */
@AtalaInternal
public class PdfFileWriter {
    /** The file stream where the bytes will be written. */
    private ImageOutputStream outputStream;
    /** The writer used to write bytes to the stream. */
    private PdfTextWriter writer;
    /** The table of xref entries being managed by the document. */
    private XrefTable2 xrefTable;
    /** The offset where the xref has been written. */
    private long xrefOffset;
    /**
     * A hash of references.
     */
    private HashMap<Object, PdfObjectContext> references = new HashMap<Object, PdfObjectContext>();
    /** The PDF version to write. */
    private double version;
    /**
     * The document information to write.
     */
    private DocumentInformation documentInformation = null;
    /**
     * Did referenced objects change since the last pass?  If so we need to make another pass to make sure all
     * the referenced objects got written.  This flag is set to false before starting the writing, then set to 
     * true when a new object is added to the reference list.  After processing the last object, if this flag is true then another loop is made over the references.
     */
    private boolean referencesChanged = false;
    /** The offset in the stream where the header was written. */
    private long headerOffset = -1;
    /**
     * The document descriptor describing all of the stylistic requirements for the
     * document.
     */
    private DocumentDescriptor documentDescriptor;
    /**
     * The output color profile to be used.
     */
    private ColorSpaceType globalColorspace = ColorSpaceType.NONE;
    private PdfTrailer trailer = null;
    /**
     * The encryption dictionary, if it has been created.
     */
    private EncryptionDictionary encryption;
    /**
     * Nesting count of suspended encryption; encryption is only applied while
     * this is zero.
     */
    int encryptionSuspendCount = 0;
    /**
     * The characters written after the '%' on the line following the header.
     */
    private static char[] headerBytes = new char[0];
    /**
     * This contains the list of peer documents that if this document references
     * a given object already exists in, we will use the reference from there 
     * instead of making a new one.  
     */
    private List<PdfDocument> peerDocuments;
    
    private CloneServices cloneServices;
    
    private EnumSet<Permission> permissions = Permission.getDefault();
    private boolean encryptMetadata = true;

    private VersionMismatchAction versionMismatchAction = VersionMismatchAction.THROW;

    private URI baseUri;

    OutputIntentProvider outputIntentProvider;
    private boolean usePeerDocumentsForReferences;
    private DateTime signingTime;

    /** Encoded strings, decoded once when the class is loaded. */
    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Creates a writer for the given stream.
     * @param outputStream the stream to write to
     * @param documentDescriptor the document descriptor describing the PDF document
     */
    public PdfFileWriter(ImageOutputStream outputStream, DocumentDescriptor documentDescriptor) {
    	this.outputStream = outputStream;
        writer = new PdfTextWriter(this.outputStream);
    	xrefTable = new XrefTable2();
    	xrefTable.add();
    	this.documentDescriptor = documentDescriptor;
    	initVersion();
    	setPeerDocuments(new ArrayList<PdfDocument>());
    	cloneServices = new CloneServices();
    	
    }
    /**
     * Creates a writer for the given stream.  The document descriptor is
     * defaulted when using this constructor.
     * @param outputStream the stream to write to
     */
    public PdfFileWriter(ImageOutputStream outputStream) {
        this.outputStream = outputStream;
        writer = new PdfTextWriter(this.outputStream);
        xrefTable = new XrefTable2();
        xrefTable.add(); // add the first (0, 0xFFFF) entry
        documentDescriptor = new DefaultDocumentDescriptor();
        initVersion();
        setPeerDocuments(new ArrayList<PdfDocument>());
        cloneServices = new CloneServices();
    }
    
    /**
     * Creates a writer for the given stream that uses an existing xref table.
     * This constructor simply uses the default document descriptor.
     * @param outputStream the stream to write to
     * @param xrefTable the incoming xref table for objects that this document
     * will update.
     */
    public PdfFileWriter(ImageOutputStream outputStream, XrefTable2 xrefTable) {
        this.outputStream = outputStream;
        writer = new PdfTextWriter(this.outputStream);
        this.xrefTable = xrefTable;
        documentDescriptor = new DefaultDocumentDescriptor();
        initVersion();
        setPeerDocuments(new ArrayList<PdfDocument>());
        cloneServices = new CloneServices();
    }
    
    /**
     * Creates a writer for the given stream that uses an existing xref table.
     * @param outputStream the stream to write to
     * @param xrefTable the incoming xref table for objects that this document
     * will update.
     * @param documentDescriptor the document descriptor describing the PDF document
     */
    public PdfFileWriter(ImageOutputStream outputStream, XrefTable2 xrefTable,
    		DocumentDescriptor documentDescriptor) {
        writer = new PdfTextWriter(outputStream);
        this.outputStream = outputStream;
        this.xrefTable = xrefTable;
    	this.documentDescriptor = documentDescriptor;
    	initVersion();
    	setPeerDocuments(new ArrayList<PdfDocument>());
    	cloneServices = new CloneServices();
    }
    
    public String getHeaderString() {
    	return STRINGS[11] + Double.toString(version);
    }
    
    public void writeDocumentHeader() throws IOException {
    	headerOffset = writer.getBaseStream().getStreamPosition();
    	writeCommentNoSpace(getHeaderString());
        // second comment line carrying the header bytes
        getWriter().print('%');
        for (char ch : headerBytes) {
        	getWriter().print(ch);
        }
        getWriter().println();
    }
    
    /**
     * Overwrites the final character of the previously written header with the
     * one for the current PDF version.
     * @throws IOException if there is an error writing to the stream
     */
    public void rewriteDocumentHeader() throws IOException {
    	if (headerOffset == -1) {
    		throw new PdfException(STRINGS[9]);
    	}
    	long insertBackTo = writer.getBaseStream().getStreamPosition();
    	String header = getHeaderString();
    	// seek into the old header, write the single version byte, then return
    	// to where writing left off
    	writer.getBaseStream().seek(headerOffset + header.length());
    	byte newValue = (byte)header.charAt(header.length() - 1); // last char in header
    	writer.getBaseStream().writeByte(newValue);
    	writer.getBaseStream().seek(insertBackTo);
    }
    
    /**
     * Write the document, EOF and all.
     * @param catalog the catalog that is the root of the file
     * @param writeHeader true if the header should be written, false otherwise.
     * @throws java.io.IOException if there is an error writing the document
     */
    public void writeDocument(PdfCatalog catalog, boolean writeHeader) throws IOException {
        prepareDocument(catalog);
    	if (writeHeader)
    		writeDocumentHeader();
    	PdfObjectContext catalogReference = createReference(catalog);
        if (catalog.getPerms() != null && catalog.getPerms().getDocMDP() != null)
            catalog.getPerms().getDocMDP().setDelayWriting(false);
        catalog.toStream(catalogReference, this);
    	if (getDocumentInformation() != null)
    		createReference(getDocumentInformation());
    	if (getEncryption() != null) {
    		createReference(getEncryption());
    	}
    	writePendingReferences();
        getXrefTable().toStream(null, this);
        writer.println(STRINGS[7]);
        PdfTrailer t = (trailer != null) ? trailer : new PdfTrailer();
        if (documentDescriptor.getEnforceDocumentID()) {
        	if (t.getID() == null)
        		t.generateAndAssignDocumentID();
        }
        t.setInfo(documentInformation);
        t.setRoot(catalog);
        t.setSize(getXrefTable().getCount());
        t.toStream(null, this);
        writer.println(STRINGS[5]);
        writer.println(getXrefOffset());
        writeCommentNoSpace(STRINGS[6]);
        getCloneServices().processTasks(CloneEvent.END_EOF, this);
    }
        
    private void initVersion() {
    	version = documentDescriptor.getPdfVersion();
    }
    
    /**
     * Prepares a PDF document for the writing process.  This does things
     * like add calculated metadata, make the output intents array, etc. 
     */
    private void prepareDocument(PdfCatalog catalog) {
    	/*
    	 * Unless the descriptor is the default one, the version being
    	 * written must match the version the descriptor requests.
    	 */
    	if (!(documentDescriptor instanceof DefaultDocumentDescriptor) &&
    			getVersion() != documentDescriptor.getPdfVersion()) {
    		throw new PdfException(STRINGS[22] +
    				getVersion() + STRINGS[23] +
    				documentDescriptor.getPdfVersion());
    	}
    	
    	if (documentDescriptor.getMakeOutputIntentAnICCColorSpace()) {
    		// an output intent is only made when a global colorspace is known
    		if (globalColorspace != ColorSpaceType.NONE) {
    		    OutputIntent outputIntent;
    		    catalog.setOutputIntents(new FlateDecodeFilter());
    			outputIntent = getOutputIntentProvider().provideIntent(globalColorspace);
    			catalog.getOutputIntents().add(outputIntent);
    		}
    	}
    	if (documentDescriptor.getPdfDocumentInformationMustMatchXMP()) {
    		catalog.setMetadata(new MetadataFromInfo(getDocumentInformation()));
    	}
    	if (documentDescriptor.getVisibleFontsMustBeEmbedded()) {
    		
    	}
    }
    
    /**
     * Writes the object now if it has not been written yet, then writes any
     * pending references.
     * @param writable the object to write.
     * @throws java.io.IOException if there is an error writing to the stream
     */
    public void writeObjectEarly(DestinationIo writable) throws IOException {
        PdfObjectContext reference = getReference(writable);
        if (reference.isUnwritten())
        	writable.toStream(reference, this);
        writePendingReferences();
    }
    
    /**
     * Writes an object early in the file, as with the other overload, but for a Destination.
     * @param destination the destination to write
     * @throws IOException if there is an error writing to the stream
     */
    public void writeObjectEarly(Destination destination) throws IOException {
    	PdfObjectContext reference = getReference(destination);
    	if (reference.isUnwritten())
    		destination.toStream(reference, this);
    	writePendingReferences();
    }
    
    /**
     * Writes a PDF comment line to the stream.
     * @param s the text to put in the comment
     * @throws java.io.IOException if there is an error writing the comment
     */
    public final void writeCommentNoSpace(String s) throws IOException {
    	writer.print("%");
    	writer.println(s);
    }
    
    public final void writeComment(String s) throws IOException {
    	writer.print(STRINGS[8]);
    	writer.println(s);
    }
    
    /**
     * This works off the assumption that there are only direct and indirect
     * references, and that everything written directly has been processed.
     * There might be other entries that got added, so we go through the list
     * again and again until nothing new was added.
     * @throws IOException if there is an error writing to the stream
     */
    public void writePendingReferences() throws IOException {
		FieldDescriptor fd = new FieldDescriptor();
		boolean processedAReference = false;
		do {
			processedAReference = false;
			referencesChanged = false;
	    	for (Object written : references.keySet()) {
	    		PdfObjectContext ref = findReference(written);
	    		if (!ref.isUnwritten())
	    			continue;
	    		if (!shouldWrite(written))
	    			continue;
	    		processedAReference = true;
	    		DestinationIo.writeObject(written, ref, this, fd);
	    		if (referencesChanged) {
	    			// the reference table changed while iterating, so start another pass
	    			break;
	    		}
	    	}
		} while (processedAReference);
    }
    
    public List<PdfDocument> getPeerDocuments() {
		return peerDocuments;
	}
    /**
     * Sets the list of documents that this document should use as a reference
     * when trying to make new references.
     * @param peerDocuments the peer documents
     */
	public void setPeerDocuments(List<PdfDocument> peerDocuments) {
		this.peerDocuments = peerDocuments;
	}
	
	/**
	 * Checks all the peer documents for the object to see if one of them is
	 * referencing it.
	 * @param o the referenced object to check for
	 * @return true if a peer has a reference to it, false otherwise.
	 */
    private boolean isReferencedByPeer(Object o) {
    	for (PdfDocument peerDocument : getPeerDocuments()) {
    		if (peerDocument.isReferencedObject(o)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public final CloneServices getCloneServices() {
		return cloneServices;
	}
    
    public void setCloneServices(CloneServices cloneServices) {
		this.cloneServices = cloneServices;
	}

    /**
     * Returns true if the object in question should be written at the current state of the document.
     * A crypt filter whose writing is delayed returns false.
     * @param object the object in question to write
     * @return true if it should be written, false otherwise.
     */
    private boolean shouldWrite(Object object) {
    	if (!(object instanceof CryptFilter))
    		return true;
    	CryptFilter cf = (CryptFilter)object;
    	return !cf.getDelayWriting();
    }
    
    /**
     * Called when a writer intends to append objects to an existing PDF file.
     * Pending objects, a new xref section and trailer that refer to the previous
     * one, and an EOF marker are written at the end of the file.
     * 
     * @param sourceFile The pdf file to copy from.
     */
    public void appendNewObjects(PdfDocument sourceFile) throws IOException {
    	appendNewObjects(sourceFile, true);
    }

    public void appendNewObjects(PdfDocument sourceFile, boolean addNewXRefTable) throws IOException {
        if (addNewXRefTable)
        	sourceFile.copyReferencedObjects(references);
        if (xrefTable.getNext() == null)
            throw new RuntimeException(STRINGS[12]);
        // resume writing at the end of the existing file
        getWriter().getBaseStream().seek(getWriter().getBaseStream().length());
        getWriter().println(); // fix up in case the file was missing a trailing newline
        writePendingReferences();
        // get hold of the trailer object
        PdfTrailer t = createTrailer(sourceFile);
        if (xrefTable.fromXrefStream()) {
        	// if the old table was from an xref stream, new table should be too
        	XrefStream xs = XrefStream.createFrom(this, t);
        	getReference(xs); // this adds the xrefstream to the xref table
        	xrefTable.removeRootLink();
        	xs.toStream(null, this);
        }
        else {
        	getXrefTable().toStream(null, this);
            getWriter().println(STRINGS[15]);
        	t.toStream(null, this);
        }
        getWriter().println(STRINGS[14]);
        getWriter().println(getXrefOffset());
        writeCommentNoSpace(STRINGS[13]);
        getCloneServices().processTasks(CloneEvent.END_EOF, this);
    } 

    /**
     * Creates a pdf trailer object.
     * @param file the pdf file from which to take the trailer
     * @return a pdf trailer object
     */
    private PdfTrailer createTrailer(PdfDocument file) {
        PdfTrailer t = null;
        PdfTrailer existingTrailer = file.getTrailer();
        
        if (existingTrailer != null) {
            // Clone it so we don't modify the original.
            t = (PdfTrailer)existingTrailer.clone();
            t.generateAndAssignDocumentID();
            if (t.getExtraEntries().get(STRINGS[3]) != null) {
                t.getExtraEntries().remove(STRINGS[2]);    
            }
        }
        else {
            t = (trailer != null) ? trailer : new PdfTrailer();
        }
        
        if (documentInformation != null) {
            t.setInfo(documentInformation);
        }
        t.setRoot(file.getCatalog());
        t.setSize(getXrefTable().getCount());
    	long prevOffset = xrefTable.getNext().getOriginalStreamOffset();
    	if (prevOffset <= 0) {
    		throw new RuntimeException(STRINGS[4]);
    	}
    	t.setPrev((int)prevOffset);
        return t;
    }
   
    /**
     * Returns true if the writer already has this object in its table.
     * @param writable the object to test
     * @return true if it is in the table, false otherwise
     */
    public boolean hasReference(Object writable) {
    	if (findReference(writable) != null)
    		return true;
    	if (getUsePeerDocumentsForReferences()) {
    		// only report whether a peer references it; nothing is added here
    		return isReferencedByPeer(writable);
    	}
    	else {
            // a peer's reference is also registered with this writer
    		if (isReferencedByPeer(writable)) {
    			getReference(writable); // get this added to the writer
    			return true;
    		}
    		else
    			return false;
    	}
    }
    
    /**
     * Records the stream position where the object starts.
     * @param obj the object being written
     * @throws java.io.IOException if there is an error reading the stream position
     * @throws IllegalArgumentException if the object was already written
     */
    public void beginWritingReferenceableObject(Object obj) throws IOException {
    	PdfObjectContext r = getReference(obj);
    	if (r.isUnwritten()) {
    		r.setOffset(writer.getBaseStream().getStreamPosition());
    	}
    	else
    		throw new IllegalArgumentException(STRINGS[16] +
    				obj.getClass().getName() + STRINGS[18] +
    				r.getID() + STRINGS[17] + 
    				r.getGeneration());
    }
    
    /**
     * Finds an existing object reference for the object, or creates a new reference
     * for a ref in the document.
     * @param o the object to get a reference for
     * @return a reference
     */
    public final PdfObjectContext getReference(Object o) {
        PdfObjectContext ref = findReference(o);
        if (ref == null)
            ref = createReference(o);
        return ref;
    }
    /**
     * Just tries to look up the reference, doesn't create a new one if it isn't found.
     * @param o the object to look for
     * @return a reference, or null if not found
     */
    private final PdfObjectContext findReference(Object o) {
    	Object test = o;
    	if (o instanceof DeferredStreamHolder)
    		test = ((DeferredStreamHolder)o).getDeferredStream();
        return references.get(test);
    }
    /**
     * Creates a reference, but doesn't check the list of references first.
     * @param o the object to create a reference for
     * @return the new reference, or a peer document's existing one
     */
    private final PdfObjectContext createReference(Object o) {
    	Object test = o;
    	
    	if (getUsePeerDocumentsForReferences()) {
            // use the first reference a peer document already has for this object
    	    for (PdfDocument peer : getPeerDocuments()) {
            	PdfObjectContext ref2 = peer.getXrefEntry(o);
            	if (ref2 != null) {
            		return ref2;
            	}
    	    }
    	}
    	if (o instanceof DeferredStreamHolder)
    		test = ((DeferredStreamHolder)o).getDeferredStream();

        PdfObjectContext ref = xrefTable.add();
        ref.setIsFree(false);
        ref.setOffset(-1);
        references.put(test, ref);
        referencesChanged = true;
        return ref;
    }
    
    /**
     * Sets a reference in the file to use a predefined value.
     * @param writable the object that will be mapped to an xref entry
     * @param xref should already be populated, including the number of the
     * object, the generation, etc.
     * @return the xref passed in is simply returned.
     */
    public final PdfObjectContext addReference(Object writable, PdfObjectContext xref) {
    	Object test = writable;
    	if (writable instanceof DeferredStreamHolder)
    		test = ((DeferredStreamHolder)writable).getDeferredStream();
        xrefTable.add(xref);
        xref.setIsFree(false);
    	xref.setOffset(-1);
        references.put(test, xref);
        referencesChanged = true;
        return xref;
    }
    
    /**
     * This test encapsulates common logic around determining what to do
     * about different pdf version scenarios.
     * @param v the version writing
     * @throws java.io.IOException if the document header cannot be rewritten
     * @throws IllegalArgumentException if the version being written is newer
     * than the known version and the mismatch action is to throw
     */
    public void conditionallyThrowOnBadVersion(double v) throws IOException {
    	if (getVersionMismatchAction() == VersionMismatchAction.IGNORE)
    		return;
    	
    	// only a positive known version is compared
    	if (version > 0) {
    		// if the update's version is larger than the original's version, then
    		// it is an error
    		if (v > version) {
    			if (getVersionMismatchAction() == VersionMismatchAction.THROW) {
    				throw new IllegalArgumentException(STRINGS[20] +
    						v + STRINGS[21] +
    						version);
    			}
    			else if (getVersionMismatchAction() == VersionMismatchAction.REWRITE) {
    				setVersion(v);
    				rewriteDocumentHeader();
    			}
    		}
    	}
    }
    /**
     * Adds a new xref table that chains to the current one and makes it the
     * current table.
     */
    public void addNewXrefTable() {
    	XrefTable2 nxt = new XrefTable2();
    	nxt.add();
    	nxt.setNext(xrefTable);
    	nxt.setFromXrefStream(xrefTable.fromXrefStream());
    	xrefTable = nxt;
    }
    /**
     * Gets the global colorspace most recently seen in the file.
     * @return the globalColorspace
     */
    public final ColorSpaceType getGlobalColorspace() {
        return globalColorspace;
    }
    /**
     * Sets the global colorspace for the document.  
     * @param globalColorspace the globalColorspace to set
     */
    public final void setGlobalColorspace(ColorSpaceType globalColorspace) {
        this.globalColorspace = globalColorspace;
    }

    /**
     * True if this is a colorspace that the writer can handle.
     * @param colorSpace the colorspace to check
     * @return true if it is supported, false if not
     */
    private boolean isSupportedColorspace(ColorSpaceType colorSpace) {
    	switch (colorSpace) {
        case DEVICE_CMYK:
        case DEVICE_GRAY:
        case DEVICE_RGB:
        	return true;
        default:
        	return false;
        }
    }
    
    /**
     * Called when the PDF writer sees a colorspace, so that it can be checked
     * against the document's color settings.
     * @param colorSpace the colorspace to test
     * @return true if the settings for the colorspace work, false otherwise.
     */
    public boolean areColorSettingsAcceptable(ColorSpaceType colorSpace) {
    	if (!documentDescriptor.getEnforceColorProfileSettings())
    		return true;
    	if (colorSpace == ColorSpaceType.NONE)
    		return false;
    	if (isSupportedColorspace(colorSpace))
    		return true;
    	if (globalColorspace == ColorSpaceType.NONE && 
    			(colorSpace == ColorSpaceType.DEVICE_CMYK || 
    			colorSpace == ColorSpaceType.DEVICE_RGB)) {
    		globalColorspace = colorSpace;
    		return true;
    	}
    	// if the current global is already this value, then requestor is good
    	if (globalColorspace == colorSpace)
    		return true;
    	if (colorSpace == ColorSpaceType.DEVICE_RGB ||
    			colorSpace == ColorSpaceType.DEVICE_CMYK) {
    		// different global colorspaces requested, so refuse this one
    		return false;
    	}
    	
    	if (colorSpace != ColorSpaceType.DEVICE_GRAY)
    		throw new PdfException(STRINGS[10] + colorSpace.nameString());
    	return true;
    }
    
    public static <T> T replaceReferencedObject(T original, T newObject, PdfDocument sourceDoc, PdfFileWriter writer) {
    	if (writer.hasReference(newObject))
    		return newObject;
    	PdfObjectContext ref = sourceDoc.getXrefEntry(original);
    	return replaceReferencedObject(original, newObject, ref, writer);
    }
    
    /**
     * Maps the new object to the id and generation of an existing reference,
     * so that later references to it use that existing entry.
     * @param original the object previously referenced
     * @param newObject the object to map to the reference
     * @param reference the existing reference
     * @param writer the writer to add the reference to
     * @return the new object
     */
    public static <T> T replaceReferencedObject(T original, T newObject, PdfObjectContext reference, PdfFileWriter writer) {
    	PdfObjectContext replacement = new PdfObjectContext(reference.getID(), 0, reference.getGeneration());
    	replacement.setIsFree(false);
    	writer.addReference(newObject, replacement);
    	return newObject;
    }

    /**
     * Sets the password for the file.
     * @param userPassword the user password.  If null, encryption is turned off.
     * @param ownerPassword the owner password.  If not supplied then the owner password
     * will be the same as the user password.
     */
    public void setPassword(String userPassword, String ownerPassword) {
    	if (ownerPassword == null)
    		ownerPassword = userPassword;
    	if (userPassword == null) {
    		trailer = null;
    		return;
    	}
		trailer = new PdfTrailer();
		trailer.generateAndAssignDocumentID();
        encryption = createEncryptionDictionary();
    	PdfEncryption.computeEncryptionKeys(ownerPassword, userPassword, encryption, trailer);
        trailer.setEncrypt(encryption);
    }
    
    private EncryptionDictionary createEncryptionDictionary() {
        EncryptionDictionary enc = new EncryptionDictionary();
        enc.setFilter(STRINGS[0]);
        // version 2, revision 3, 128-bit key
        enc.setV(2);
        enc.setLength(128);
        enc.setR(3);
        EnumSet<Permission> extant = EnumSet.copyOf(getPermissions());
        // reserved permission bits are always set
        extant.addAll(Permission.getAllReserved());
        enc.setP(extant);
        enc.setEncryptMetadata(this.getEncryptMetadata());
        return enc;
    }
    
    public boolean isEncrypting() {
    	if (encryption == null)
    		return false;
    	if (encryptionSuspendCount != 0)
            return false;
    	return true;
    }
    
    public void suspendEncryption() {
    	++encryptionSuspendCount;
    }
    
    public void resumeEncryption() {
    	--encryptionSuspendCount;
    	if (encryptionSuspendCount < 0)
    		throw new PdfException(STRINGS[1]);
    }
    
    public Encryption getEncryption() {
        return encryption;
    }
	
	/**
	 * @return the permissions
	 */
	public final EnumSet<Permission> getPermissions() {
		return permissions;
	}
	/**
	 * @param permissions the permissions to set
	 */
	public final void setPermissions(EnumSet<Permission> permissions) {
		this.permissions = EnumSet.copyOf(permissions);
	}
	/**
	 * @return the encryptMetadata
	 */
	public final boolean getEncryptMetadata() {
		return encryptMetadata;
	}
	/**
	 * @param encryptMetadata the encryptMetadata to set
	 */
	public final void setEncryptMetadata(boolean encryptMetadata) {
		this.encryptMetadata = encryptMetadata;
	}
	
	/**
     * Gets the table of xrefs being managed by the writer.
     * @return the xrefTable
     */
    public final XrefTable2 getXrefTable() {
        return xrefTable;
    }

    /**
     * Gets the writer being used.
     * @return the writer
     */
    public final PdfTextWriter getWriter() {
        return writer;
    }
    
    /**
     * Gets the offset in the file where the xref was written.  This is
     * valid after the table has been written.
     * @return the xrefOffset
     */
    public final long getXrefOffset() {
        return xrefOffset;
    }
    
    /**
     * Sets the offset for the xref to be referenced in the trailer.
     * @param xrefOffset the xrefOffset to set
     */
    public final void setXrefOffset(long xrefOffset) {
        this.xrefOffset = xrefOffset;
    }
    
    /**
     * Gets the PDF version values have been set to be written in the document.
     * @return the version
     */
    public final double getVersion() {
        return version;
    }
    /**
     * The PDF version to be written.
     * @param version the version to set
     */
    public final void setVersion(double version) {
    	if (version < 1.0)
    		throw new IllegalArgumentException(STRINGS[19]);
        this.version = version;
    }
    /**
     * The info dictionary to be written in the file.
     * @return the documentInformation
     */
    public final DocumentInformation getDocumentInformation() {
        return documentInformation;
    }
    /**
     * The info dictionary to be written in the file.
     * @param documentInformation the documentInformation to set
     */
    public final void setDocumentInformation(DocumentInformation documentInformation) {
        this.documentInformation = documentInformation;
    }
	/**
	 * The document descriptor controlling the requirements for the document
	 * being written.
	 * @return the documentDescriptor
	 */
	public final DocumentDescriptor getDocumentDescriptor() {
		return documentDescriptor;
	}
	/**
	 * @return the versionMismatchAction
	 */
	public final VersionMismatchAction getVersionMismatchAction() {
		return versionMismatchAction;
	}
	/**
	 * @param versionMismatchAction the versionMismatchAction to set
	 */
	public final void setVersionMismatchAction(VersionMismatchAction versionMismatchAction) {
		this.versionMismatchAction = versionMismatchAction;
	}
	public final URI getBaseUri() {
		return baseUri;
	}
	public final void setBaseUri(URI baseUri) {
		this.baseUri = baseUri;
	}
	public final OutputIntentProvider getOutputIntentProvider() {
		return outputIntentProvider;
	}
	public final void setOutputIntentProvider(OutputIntentProvider outputIntentProvider) {
		this.outputIntentProvider = outputIntentProvider;
	}
	public final boolean getUsePeerDocumentsForReferences() {
		return usePeerDocumentsForReferences;
	}
	public final void setUsePeerDocumentsForReferences(boolean usePeerDocumentsForReferences) {
		this.usePeerDocumentsForReferences = usePeerDocumentsForReferences;
	}
	public final DateTime getSigningTime() {
		return signingTime;
	}
	public final void setSigningTime(DateTime signingTime) {
		this.signingTime = signingTime;
	}
}
