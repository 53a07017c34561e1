/*
 * Serializes a PDF object graph to an ImageOutputStream, either as a complete new document or as
 * objects appended after the end of an existing one. Every referenced object gets an XrefEntry in
 * the references map. writePendingReferences keeps writing unwritten entries until a pass writes
 * nothing. writeDocument runs header, catalog, pending objects, cross-reference table, trailer and
 * end marker in that order; appendNewObjects does the same after the current end of the stream,
 * linking the new section to the previous one through addNewXrefTable and the trailer's Prev
 * value. Version, color-space and encryption settings made on the writer shape what later calls
 * emit.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

import org.joda.time.DateTime;

@SuppressWarnings("javadoc")
@AtalaInternal
public class PdfDocumentWriter {
    private ImageOutputStream stream;
    private PdfObjectWriter writer;
    /**
     * Head of a chain of cross-reference sections: addNewXrefTable puts a new index in front and
     * links the older one as its next.
     */
    private XrefIndex xrefIndex;
    private long xrefOffset;
    /**
     * Maps each referenced object to its cross-reference entry; findReference, createReference and
     * addReference all store a PdfGraphicsWriter under its deferred stream, so the two resolve to
     * one entry.
     */
    private HashMap<Object, XrefEntry> references = new HashMap<Object, XrefEntry>();
    private double version;
    private DocumentInformation documentInformation = null;
    /**
     * Set by createReference and addReference; writePendingReferences clears it before each pass
     * and checks it after each object to detect that the map changed.
     */
    private boolean referencesChanged = false;
    /**
     * Stream position of the header comment, -1 until writeDocumentHeader runs;
     * rewriteDocumentHeader refuses to run while it is still -1.
     */
    private long headerOffset = -1;
    private DocumentDescriptor descriptor;
    private ColorSpaceType globalColorspace = ColorSpaceType.NONE;
    private Trailer trailer = null;
    
    private EncryptionDictionary encryption;
    /**
     * Nesting depth of suspendEncryption calls; encryption is active only while this is zero and
     * an encryption dictionary exists.
     */
    int encryptionSuspendCount = 0;
    /**
     * Characters printed after '%' on the second header line, set once in the static initializer.
     */
    private static char[] headerBytes;
    /**
     * Message and keyword texts, filled once by the static initializer through decode.
     */
    private static final String[] strings;

    private List<PdfDocument2> peerDocuments;
    private CloneServices cloneServices;
    private EnumSet<DocumentPermission> permissions = DocumentPermission.getDefault();
    private boolean encryptMetadata = true;

    private VersionMismatchAction versionMismatchAction = VersionMismatchAction.THROW;
    private URI baseUri;
    OutputIntentProvider outputIntentProvider;
    /**
     * When true, createReference first asks each peer document for an existing entry, and
     * hasReference reports peer objects without registering them here.
     */
    private boolean usePeerDocumentsForReferences;

    private DateTime signingTime;

    /**
     * Starts a new document: the fresh index takes its first entry before any object's reference
     * is created.
     */
    public PdfDocumentWriter(ImageOutputStream outputStream, DocumentDescriptor descriptor) {
        this.stream = outputStream;
        this.writer = new PdfObjectWriter(outputStream);
        this.xrefIndex = new XrefIndex();
        this.xrefIndex.add(); // make the first entry
        this.descriptor = descriptor;
        setVersionFromDescriptor();
        this.setPeerDocuments(new ArrayList<PdfDocument2>());
        this.cloneServices = new CloneServices();
        
    }
    
    /**
     * Same as the descriptor constructor but with a DefaultDocumentDescriptor, which also exempts
     * this writer from the version check in prepareCatalog.
     */
    public PdfDocumentWriter(ImageOutputStream outputStream) {
        this.stream = outputStream;
        this.writer = new PdfObjectWriter(outputStream);
        this.xrefIndex = new XrefIndex();
        this.xrefIndex.add(); 
        this.descriptor = new DefaultDocumentDescriptor();
        setVersionFromDescriptor();
        this.setPeerDocuments(new ArrayList<PdfDocument2>());
        this.cloneServices = new CloneServices();

    }

    /**
     * Works against a caller-supplied index; no first entry is added, so the index is used exactly
     * as given.
     */
    public PdfDocumentWriter(ImageOutputStream outputStream, XrefIndex xrefIndex) {
        this.stream = outputStream;
        this.writer = new PdfObjectWriter(outputStream);
        this.xrefIndex = xrefIndex;
        this.descriptor = new DefaultDocumentDescriptor();
        setVersionFromDescriptor();
        this.setPeerDocuments(new ArrayList<PdfDocument2>());
        this.cloneServices = new CloneServices();

    }

    /**
     * Combines a caller-supplied index with an explicit descriptor; the version comes from that
     * descriptor and must still equal it when prepareCatalog runs.
     */
    public PdfDocumentWriter(ImageOutputStream outputStream, XrefIndex xrefIndex, DocumentDescriptor descriptor) {
        this.writer = new PdfObjectWriter(outputStream);
        this.stream = outputStream;
        this.xrefIndex = xrefIndex;
        this.descriptor = descriptor;
        setVersionFromDescriptor();
        this.setPeerDocuments(new ArrayList<PdfDocument2>());
        this.cloneServices = new CloneServices();

    }
    
    /**
     * The version is appended with Double.toString, so 1.4 gives "1.4" and 2.0 gives "2.0".
     */
    public String getHeaderString() {
        return strings[10] + Double.toString(this.version);
    }
    
    public void writeDocumentHeader() throws IOException {
        // Remembered so rewriteDocumentHeader can patch the header in place later.
        this.headerOffset = writer.getBaseStream().getStreamPosition();
        writeCommentNoSpace(getHeaderString());
        
        // a second comment line holding the header bytes
        getWriter().print('%');
        for (char b: headerBytes) {
            getWriter().print(b);
        }
        getWriter().println();
    }
    
    /**
     * Rewrites the header of a PDF document, for example in case an upconvert is desired.
     */
    public void rewriteDocumentHeader() throws IOException {
        if (headerOffset == -1) {
            throw new PdfException(strings[20]);
        }
        long currentPosition = writer.getBaseStream().getStreamPosition();
        String headerString = getHeaderString();
        // The header line is '%' followed by the header string, so the string's last character
        // sits at headerOffset + length. Only that single byte is overwritten, which covers a
        // change such as 1.4 to 1.7, while every earlier character stays as first written.
        writer.getBaseStream().seek(headerOffset + headerString.length());
        byte header = (byte) headerString.charAt(headerString.length() - 1);
        writer.getBaseStream().writeByte(header);
        // Return to where writing left off so the patch does not disturb later output.
        writer.getBaseStream().seek(currentPosition);
    }
        

    public void writeDocument(Catalog root, boolean writeHeaders) throws IOException {
        // The catalog is adjusted before anything is written so the output intents and metadata it
        // gains become part of the catalog object.
        prepareCatalog(root);
        
        if (writeHeaders) {
            writeDocumentHeader();
        }

        // make sure the root gets written first!
        XrefEntry rootRef = createReference(root);

        // the DocMDP object is written together with the catalog
        if (root.getPerms() != null) {
            if (root.getPerms().getDocMDP() != null) {
                root.getPerms().getDocMDP().setDelayWriting(false);
            }
        }
        root.toStream(rootRef, this);

        // Creating references for the information and encryption dictionaries queues them, so the
        // pending pass below writes them along with everything else.
        if (this.getDocumentInformation() != null) {
            createReference(this.getDocumentInformation());
        }
        if (this.getEncryption() != null) {
            createReference(this.getEncryption());
        }
        writePendingReferences();
        // The cross-reference table comes after all objects, since it needs each object's recorded
        // offset.
        this.getXrefTable().toStream(null, this);

        writer.println(strings[14]);
        Trailer trailer;
        // A trailer prepared by setPassword carries the document ID and the Encrypt entry, so it
        // is reused instead of a fresh one.
        if (this.trailer != null) {
            trailer = this.trailer;
        } else {
            trailer = new Trailer();
        }
        
        // An ID already present, such as the one setPassword generated, is kept, since the
        // encryption keys were computed with that trailer.
        if (descriptor.getEnforceDocumentID()) {
            if (trailer.getID() == null) {
                trailer.generateAndAssignDocumentID();
            }
        }   

        trailer.setInfo(this.documentInformation);
        trailer.setRoot(root);
        trailer.setSize(this.getXrefTable().getCount());
        trailer.toStream(null, this);

        writer.println(strings[12]);
        // Prints the offset stored through setXrefOffset; writeDocument itself never sets it.
        writer.println(getXrefOffset());
        writeCommentNoSpace(strings[13]);
        // Clone tasks for the end-of-file phase run only after the end marker has been written.
        this.getCloneServices().processTasks(ClonePhase.END_EOF, this);
    }
    
    private void setVersionFromDescriptor() {
        // This is the original version, it may be replaced later
        this.version = descriptor.getPdfVersion();
    }

    private void prepareCatalog(Catalog root) {
        // Only a caller-supplied descriptor enforces the version: if setVersion or a REWRITE
        // mismatch changed it since construction, writing fails here.
        if (!(descriptor instanceof DefaultDocumentDescriptor)) {
            // if the descriptor is default, ignore this check
            if (this.getVersion() != descriptor.getPdfVersion()) {
                throw new PdfException(strings[23] + this.getVersion() + strings[22] + descriptor.getPdfVersion());
            }
        }

        // The output intent is built only once a global color space has been chosen, and it
        // replaces any output-intent list the catalog already had.
        if (this.descriptor.getMakeOutputIntentAnICCColorSpace() ) {
            if (this.globalColorspace != ColorSpaceType.NONE) {
                root.setOutputIntents(new MLActionList<OutputIntent>());
                OutputIntent intent = this.getOutputIntentProvider().provideIntent(this.globalColorspace);
                root.getOutputIntents().add(intent);

            }

        }
        
        // Metadata is built from the current document information, so setDocumentInformation must
        // be called before writing for the two to agree.
        if (descriptor.getPdfDocumentInformationMustMatchXMP()) {
            root.setMetadata(new XmpMetadata((getDocumentInformation())));
        }
        
        if(descriptor.getVisibleFontsMustBeEmbedded()) {
        }

    }

    // Writes an object to the stream right away, not at the end, right before the XrefTable
    public void writeObjectEarly(DictCodec obj)  throws IOException
    {
        // getReference creates an entry if none exists, so an object not yet referenced still gets
        // a number here.
        XrefEntry entry = this.getReference(obj);
        if (entry.isUnwritten()) {
            obj.toStream(entry, this);
        }
        // Also writes every other pending object, including any referenced while obj was written.
        writePendingReferences();
    }
    
    /**
     * Same as the DictCodec overload, for objects that stream themselves.
     */
    public void writeObjectEarly(StreamWritable obj) throws IOException {
        XrefEntry entry = this.getReference(obj);
        if (entry.isUnwritten()) {
            obj.toStream(entry, this);
        }
        writePendingReferences();

    }

    public final void writeCommentNoSpace(String comment) throws IOException {
        // unlike writeComment, no space is written between the '%' and the text,
        // e.g. for the "%PDF-1.x" header line
        writer.print("%");
        writer.println(comment);
    }

    public final void writeComment(String comment) throws IOException {
        writer.print(strings[4]);
        writer.println(comment);
    }

    // Writes every referenced object that has not been written yet.
    // Writing an object may add new references, so a pass is restarted
    // whenever that happens, until a pass writes nothing.
    public void writePendingReferences() throws IOException {
        boolean isPass = false;

        // One PropertyInfo is shared by every object written during this call.
        PropertyInfo info = new PropertyInfo();
        do {
            isPass = false;
            this.referencesChanged = false;
            // A delayed object is skipped on every pass, so it stays unwritten until its delay
            // flag is cleared and this method runs again.
            for (Object obj : this.references.keySet()) {
                XrefEntry entry = findReference(obj);
                if (entry.isUnwritten() && shouldWriteNow(obj)) {
                    isPass = true;
                    DictCodec.writeObject(obj, entry, this, info);
                    // if in the middle of writing this object another reference
                    // was added, then we can't be sure we have the complete list
                    // of pending references -- so start over
                    if (this.referencesChanged) {
                        // Breaking also avoids advancing a HashMap key-set iterator after the map
                        // gained a key, which fails with ConcurrentModificationException; since
                        // isPass is true, the outer loop starts over with a fresh iterator.
                        break;
                    }
                }
            }
        } while (isPass);
    }

    public List<PdfDocument2> getPeerDocuments() {
        return peerDocuments;
    }

    public void setPeerDocuments(List<PdfDocument2> peerDocuments) {
        this.peerDocuments = peerDocuments;
    }
    
    private boolean isInPeerDocuments(Object obj) {
        // Peers are asked in list order and the search stops at the first one that holds obj.
        for (PdfDocument2 doc: this.getPeerDocuments()) {
            if (doc.isReferencedObject(obj)) {
                return true;
            }
        }
        return false;
    }

    public final CloneServices getCloneServices() {
        return cloneServices;
    }

    public void setCloneServices(CloneServices services) {
        cloneServices = services;
    }

    private boolean shouldWriteNow(Object obj) {
        // Objects that do not implement DelayedWritable are never delayed.
        if (obj instanceof DelayedWritable) {
            DelayedWritable dict = (DelayedWritable)obj;
            return !dict.getDelayWriting();
        } else {
            return true;
        }
    }

    public void appendNewObjects(PdfDocument2 document) throws IOException {
        appendNewObjects(document, true);
    }

    public void appendNewObjects(PdfDocument2 document, boolean copyReferences) throws IOException {
        if (copyReferences) {
            document.copyReferencedObjects(this.references);
        }

                
        // A previous section is required for the Prev link, so addNewXrefTable, or a constructor
        // given a linked index, must come before this call.
        if (this.xrefIndex.getNext() == null) {
            throw new RuntimeException(strings[17]);
        }
        
        // New content goes after the last existing byte, leaving the earlier bytes of the file
        // untouched.
        writer.getBaseStream().seek(writer.getBaseStream().length());
        // make sure that there will be a newline between any new content
        // and the prior content
        writer.println();
        
        this.writePendingReferences();

        Trailer writerTrailer = buildTrailer(document);
        
        // The new section takes the form of the one it follows, which addNewXrefTable copies from
        // the previous index.
        if (this.xrefIndex.fromXrefStream()) {
            XrefStream xs = XrefStream.createFrom(this, writerTrailer);
            // The cross-reference stream is itself an object, so it needs its own entry before it
            // is written.
            getReference(xs);
            xrefIndex.removeRootLink();
            xs.toStream(null, this);
            
        } else {
            this.xrefIndex.toStream(null, this);
            writer.println(strings[19]);
            writerTrailer.toStream(null, this);
        }
        
        writer.println(strings[16]);
        writer.println(getXrefOffset());
        writeCommentNoSpace(strings[18]);
        this.getCloneServices().processTasks(ClonePhase.END_EOF, this);
    }

    private Trailer buildTrailer(PdfDocument2 document) {
        Trailer writerTrailer = null;
        Trailer doc2Trailer = document.getTrailer();
        
        // With a peer trailer, a clone of it is the base and gets a newly generated document ID;
        // when its extra entries hold a value under one key, the entry under a second key is
        // dropped.
        if (doc2Trailer != null) {
            // use the peer's trailer
            writerTrailer = (Trailer)doc2Trailer.clone();
            writerTrailer.generateAndAssignDocumentID();
            if (writerTrailer.getExtraEntries().get(strings[7]) != null) {
                writerTrailer.getExtraEntries().remove(strings[9]);
            }
        } else {
            // use this trailer, if present
            if (this.trailer != null) {
                writerTrailer = this.trailer;
            } else {
                writerTrailer = new Trailer();
            }
        }

        // Document information is set only when present, so otherwise a peer-based trailer keeps
        // whatever Info it had.
        if (this.documentInformation != null) {
            writerTrailer.setInfo(this.documentInformation);
        }
        writerTrailer.setRoot(document.getCatalog());
        writerTrailer.setSize(this.getXrefTable().getCount());
        long origOffset;
        // Prev points at the previous section's offset in the original stream; an offset of zero
        // or less is treated as unknown and the append is refused.
        if ((origOffset = xrefIndex.getNext().getOriginalStreamOffset()) > 0) {
            writerTrailer.setPrev((int) origOffset);
        } else {
            throw new RuntimeException(strings[8]);
        }
        return writerTrailer;
    }

    public boolean hasReference(Object o) {
        // Local entries answer first. With peer lookup enabled, a peer hit returns true without
        // registering anything here; otherwise a peer hit also creates a local entry, so
        // writePendingReferences will write the object through this writer.
        if (findReference(o) != null) {
            return true;
        }
        if (this.getUsePeerDocumentsForReferences()) {
            return isInPeerDocuments(o);
        }
        if (isInPeerDocuments(o)) {
            getReference(o);
            return true;
        } else {
            return false;
        }
    }

    public void beginWritingReferenceableObject(Object obj) throws IOException {
        // Marks where obj's bytes begin; each object may start only once, and a second start
        // throws with its class, ID and generation.
        XrefEntry entry = getReference(obj);
        if (entry.isUnwritten()) {
            long position = writer.getBaseStream().getStreamPosition();
            entry.setOffset(position);
        } else {
            throw new IllegalArgumentException(strings[1] + obj.getClass().getName() + strings[2] + entry.getID() + strings[3]
                    + entry.getGeneration());
        }
    }

    public final XrefEntry getReference(Object o) {
        // Looking up before creating keeps one entry per object, so repeated references to the
        // same object share one number.
        XrefEntry entry = findReference(o);
        if (entry == null) {
            entry = createReference(o);
        }
        return entry;
    }

    /** Look for a given object in the reference list */
    private final XrefEntry findReference(Object o) {
        if (o instanceof PdfGraphicsWriter) {
            o = ((PdfGraphicsWriter)o).getDeferredStream();
        }
        
        return references.get(o);
    }
    
    /** Creates a reference in the cross-ref table for the given object,
     * unless a peer document already has one.
     * This call will replace any prior reference.
     * @param o Object we want to reference
     * @return The reference created.
     */
    private final XrefEntry createReference(Object o) {
        // Peers are asked with the original object, before a PdfGraphicsWriter is swapped for its
        // deferred stream, and a peer's entry is returned without being added to references or
        // setting referencesChanged.
        if (this.getUsePeerDocumentsForReferences()) {
            for (PdfDocument2 doc: this.getPeerDocuments()) {
                XrefEntry result = doc.getXrefEntry(o);
                if (result != null) {
                    return result;
                }
            }
        }
        
        if (o instanceof PdfGraphicsWriter) {
            o = ((PdfGraphicsWriter)o).getDeferredStream();
        }
        
        // The new entry is marked in use with offset -1 until beginWritingReferenceableObject
        // records its real position.
        XrefEntry entry = xrefIndex.add();
        entry.setIsFree(false);
        entry.setOffset(-1);
        this.references.put(o, entry);
        this.referencesChanged = true;
        return entry;
    }
    
    public final XrefEntry addReference(Object o, XrefEntry entry) {
        if (o instanceof PdfGraphicsWriter) {
            o = ((PdfGraphicsWriter)o).getDeferredStream();
        }
        
        // Unlike createReference, the caller supplies the entry, so its ID and generation are
        // kept; it is still added to the current index, its offset is reset to -1, and any prior
        // mapping for the object is replaced.
        xrefIndex.add(entry);
        entry.setIsFree(false);
        entry.setOffset(-1);
        this.references.put(o, entry);
        this.referencesChanged = true;
        return entry;
    }


    public void conditionallyThrowOnBadVersion(double version) throws IOException {
        // Only a request above the current version matters. With the version at 1.4 and a request
        // for 1.6, THROW fails, REWRITE sets 1.6 and patches the header's last byte from 4 to 6,
        // and any other action changes nothing; a current version of 0 or less disables the check.
        if (getVersionMismatchAction() == VersionMismatchAction.IGNORE) {
            return;
        }
        if (this.version > 0) {
            if (version > this.version) {
                if (getVersionMismatchAction() == VersionMismatchAction.THROW) {
                    throw new IllegalArgumentException(strings[5] + version + strings[6] + this.version);
                } else if (getVersionMismatchAction() == VersionMismatchAction.REWRITE) {
                    this.setVersion(version);
                    this.rewriteDocumentHeader();
                }
            }
        }
    }


    public void addNewXrefTable() {
        // Starts a new section for an incremental update: the new index gets its own first entry
        // and keeps the old index as next, which buildTrailer reads for the Prev offset.
        XrefIndex newXrefTable = new XrefIndex();
        newXrefTable.add();
        newXrefTable.setNext(xrefIndex);
        newXrefTable.setFromXrefStream(xrefIndex.fromXrefStream());
        xrefIndex = newXrefTable;
    }

    public final ColorSpaceType getGlobalColorspace() {
        return globalColorspace;
    }

    public final void setGlobalColorspace(ColorSpaceType globalColorspace) {
        this.globalColorspace = globalColorspace;
    }

    private boolean isProfileKind(ColorSpaceType colorSpace) {
        switch (colorSpace) {
            case DEVICE_GRAY:
            case DEVICE_RGB:
            case DEVICE_CMYK:
                return true;
         default:return false;
        }
    }
    
    public boolean areColorSettingsAcceptable(ColorSpaceType colorSpace) {
        // With enforcement off, every value passes. NONE is rejected, and the three device kinds
        // pass at the isProfileKind check. Any other value passes only if it equals the global
        // color space; otherwise a PdfException is thrown.
        if (!this.descriptor.getEnforceColorProfileSettings()) {
            // just allow it
            return true;
        }
        if (colorSpace == ColorSpaceType.NONE) {
            return false;
        }
        // if the colorspace is a profile specifier, allow it
        if (isProfileKind(colorSpace)) {
            return true;
        }
        if (this.globalColorspace == ColorSpaceType.NONE) {
            if (colorSpace == ColorSpaceType.DEVICE_CMYK || colorSpace == ColorSpaceType.DEVICE_RGB) {
                this.globalColorspace = colorSpace;
            }
        }
        if (this.globalColorspace == colorSpace) {
            return true;
        } else if (colorSpace == ColorSpaceType.DEVICE_RGB || colorSpace == ColorSpaceType.DEVICE_CMYK) {
            return false;
        } else if (colorSpace == ColorSpaceType.DEVICE_GRAY) {
            return true;
        } else {
            throw new PdfException(strings[11] + colorSpace.nameString()); 
        }
    }

    public static <T> T replaceReferencedObject(T oldEntry, T newEntry, PdfDocument2 doc, PdfDocumentWriter writer) {
        // If the writer already references newEntry, nothing changes; otherwise newEntry takes
        // over the ID and generation doc uses for oldEntry, so it is written under the old
        // object's number.
        if (writer.hasReference(newEntry)) {
            // the writer already references this object
            return newEntry;
        }
        XrefEntry oldXrefEntry = doc.getXrefEntry(oldEntry);
        return replaceReferencedObject(oldEntry, newEntry, oldXrefEntry, writer);
        
    }

    public static <T> T replaceReferencedObject(T oldEntry, T newEntry, XrefEntry oldXrefEntry,
            PdfDocumentWriter writer) {
        // Only the ID and generation carry over from the old entry; the new entry is marked in use
        // and registered through addReference.
        XrefEntry newEntry2 = new XrefEntry(oldXrefEntry.getID(), 0, oldXrefEntry.getGeneration());
        newEntry2.setIsFree(false);
        writer.addReference(newEntry, newEntry2);
        return newEntry;
    }
    
    
    public void setPassword(String openPW, String ownerPW) {
        // A null owner password falls back to the open password; a null open password drops the
        // prepared trailer, and writeDocument then builds a plain one.
        if (ownerPW == null) {
            ownerPW = openPW;
        }
        if (openPW == null) {
            this.trailer = null;
        } else {
            this.trailer = new Trailer();
            // The ID is assigned before the keys are computed, since computeEncryptionKeys
            // receives this trailer.
            this.trailer.generateAndAssignDocumentID();
            this.encryption = createEncryptionDictionary();
            EncryptionKeys.computeEncryptionKeys(ownerPW, openPW, this.encryption, this.trailer);            
            this.trailer.setEncrypt(encryption);
            
        }
    }
    
    private EncryptionDictionary createEncryptionDictionary() {
        EncryptionDictionary dict = new EncryptionDictionary();
        dict.setFilter(strings[0]);
        
        // V=2, R=3: RC4 with a 128-bit key
        dict.setV(2);
        dict.setLength(128);
        dict.setR(3);
        // Working on a copy keeps the reserved bits out of the permissions field, so
        // getPermissions still returns what the caller set.
        EnumSet<DocumentPermission> permissionsToSet = EnumSet.copyOf(getPermissions());
        // the reserved bits of the P mask are always set
        permissionsToSet.addAll(DocumentPermission.getAllReserved());
        dict.setP(permissionsToSet);
        dict.setEncryptMetadata(getEncryptMetadata());
        
        return dict;
    }
    
    public boolean isEncrypting() {
        return this.encryption != null && this.encryptionSuspendCount == 0;
    }

    public void suspendEncryption() {
        // Calls nest: two suspends need two resumes before isEncrypting can return true again.
        this.encryptionSuspendCount++;
    }
    
    public void resumeEncryption() {
        this.encryptionSuspendCount--;
        if (this.encryptionSuspendCount < 0) {
            // Thrown when resume has been called more often than suspend.
            throw new PdfException(strings[21]);
        }
    }

    public EncryptionDictionary getEncryption() {
        return this.encryption;
    }

    public final EnumSet<DocumentPermission> getPermissions() {
        return permissions;
    }

    public final void setPermissions(EnumSet<DocumentPermission> permissions) {
        // The set is copied, so later changes to the caller's set do not reach this writer.
        this.permissions = EnumSet.copyOf(permissions);
    }

    public final boolean getEncryptMetadata() {
        return encryptMetadata;
    }

    public final void setEncryptMetadata(boolean encryptMetadata) {
        this.encryptMetadata = encryptMetadata;
    }

    public final XrefIndex getXrefTable() {
        return xrefIndex;
    }

    public final PdfObjectWriter getWriter() {
        return writer;
    }

    public final long getXrefOffset() {
        return xrefOffset;
    }

    public final void setXrefOffset(long xrefOffset) {
        this.xrefOffset = xrefOffset;
    }

    public final double getVersion() {
        return version;
    }

    public final void setVersion(double pdfVersion) {
        // Versions below 1, including 0 and negatives, are rejected.
        if (pdfVersion < 1) {
            throw new IllegalArgumentException(strings[15]);
        }
        this.version = pdfVersion;
    }

    public final DocumentInformation getDocumentInformation() {
        return documentInformation;
    }

    public final void setDocumentInformation(DocumentInformation documentInformation) {
        this.documentInformation = documentInformation;
    }

    public final DocumentDescriptor getDocumentDescriptor() {
        return this.descriptor;
    }
    
    public final VersionMismatchAction getVersionMismatchAction() {
        return this.versionMismatchAction;
    }
    
    public final void setVersionMismatchAction(VersionMismatchAction action) {
        this.versionMismatchAction = action;
    }

    public final URI getBaseUri() {
        return this.baseUri;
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

    public final void setSigningTime(DateTime signingTime) {
        this.signingTime = signingTime;
    }

    public final DateTime getSigningTime() {
        return signingTime;
    }

    // the texts are stored masked with a five-value XOR key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The value cycles with the index: for example, index 7 takes the value for remainder
            // 2.
            switch (index % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        // Each entry is decoded once at class load, so strings[i] always corresponds to
        // encoded[i].
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
        // Fixed here for the life of the class; writeDocumentHeader prints these characters after
        // '%' on the second header line.
        headerBytes = new char[] {};

    }
}
