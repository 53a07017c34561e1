package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.DocumentTrapped;
import com.ixleza.pdfdoc.midlevel.MidLevelDocument;
import com.ixleza.pdfdoc.midlevel.DocumentInformation;
import com.ixleza.pdfdoc.midlevel.PdfTrailer;
import com.ixleza.pdfdoc.midlevel.ContentScanner;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.joda.time.DateTime;

/// <summary>
/// A class that represents metadata on a PDF document, such as title, author,
/// creation date, etc.
/// </summary>
public class PdfDocumentMetadata {

	private String title = null;
	private String subject = null;
	private String author = null;
	private String keywords = null;
	private String creator = null;
	private String producer = null;
	private DateTime creationDate;
	private DateTime modificationDate;
	private PdfTrapSetting documentTrapping;
	private HashMap<String, String> customFields = new HashMap<String, String>();

	/// <summary>
	/// Constructor.
	/// </summary>
	public PdfDocumentMetadata() {
		clear();
	}
	
	/// <summary>
	/// Constructor.
	/// </summary>
	/// <param name="title">The value for the PdfDocumentMetadata.Title property.</param>
	/// <param name="author">The value for the PdfDocumentMetadata.Author property.</param>
	/// <param name="subject">The value for the PdfDocumentMetadata.Subject property.</param>
	/// <param name="keywords">The value for the PdfDocumentMetadata.Keywords property.</param>
	/// <param name="creator">The value for the PdfDocumentMetadata.Creator property.</param>
	/// <param name="producer">The value for the PdfDocumentMetadata.Producer property.</param>
	/// <param name="creationDate">The value for the PdfDocumentMetadata.CreationDate property.</param>
	/// <param name="modDate">The value for the PdfDocumentMetadata.ModificationDate property.</param>
	public PdfDocumentMetadata(String title, String author, String subject,
			String keywords, String creator, String producer,
			DateTime creationDate, DateTime modDate) {
		setTitle(title);
		setAuthor(author);
		setSubject(subject);
		setKeywords(keywords);
		setCreator(creator);
		setProducer(producer);
		setCreationDate(creationDate);
		setModificationDate(modDate);
	}

	/// <summary>
	/// Property for the title.
	/// </summary>
	public final String getTitle() {
		return title;
	}

	public final void setTitle(String value) {
		title = value;
	}

	/// <summary>
	/// Property for the subject.
	/// </summary>
	public final String getSubject() {
		return subject;
	}

	public final void setSubject(String value) {
		subject = value;
	}

	/// <summary>
	/// Property for the author.
	/// </summary>
	public final String getAuthor() {
		return author;
	}

	public final void setAuthor(String value) {
		author = value;
	}

	/// <summary>
	/// Property for the keywords.
	/// </summary>
	public final String getKeywords() {
		return keywords;
	}

	public final void setKeywords(String value) {
		keywords = value;
	}

	/// <summary>
	/// Property for the product that created the original of this document.
	/// </summary>
	public final String getCreator() {
		return creator;
	}

	public final void setCreator(String value) {
		creator = value;
	}

	/// <summary>
	/// Property for the product that converted the original into a PDF file.
	/// </summary>
	public final String getProducer() {
		return producer;
	}

	public final void setProducer(String value) {
		producer = value;
	}

	/** 
	 Convert DateTime used in PdfDocumentMetaData to one that stores
	 * precision to seconds; e.g., the Pdf Format specification.
	 * @param d The originating DateTime value.
	 * @return A DateTime that only spans seconds precision (not milliseconds).
	 */
	public static DateTime toSecondsPrecision(DateTime d) {
		if (d == null) {
			return null;
		}

		return new DateTime(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(), d
				.getHourOfDay(), d.getMinuteOfHour(), d.getSecondOfMinute(), d
				.getZone());
	}

	/// <summary>
	/// Property for the creation date.
	/// </summary>
	public final DateTime getCreationDate() {
		return creationDate;
	}

	public final void setCreationDate(DateTime value) {
		creationDate = toSecondsPrecision(value);
	}

	/// <summary>
	/// Property for the time when the document was last modified.
	/// </summary>
	public final DateTime getModificationDate() {
		return modificationDate;
	} 

	/// <summary>
	/// Property for the time when the document was last modified.
	/// </summary>
	public final void setModificationDate(DateTime value) {
		modificationDate = toSecondsPrecision(value);
	}

	public final PdfTrapSetting getDocumentTrapping() {
		return documentTrapping;
	}

	public final void setDocumentTrapping(PdfTrapSetting value) {
		documentTrapping = value;
	}

	/// <summary>
	/// A property for the HashMap object with the custom metadata
	/// fields. The key is the name (case-sensitive) of the field, while the value 
	/// is the value of the field.
	/// </summary>
	public HashMap<String, String> getCustomFields() {
		return customFields;
	}
    
    /// <summary>
    /// Adds a custom metadata field to this object.
    /// </summary>
    /// <param name="key">The key, which is an arbitrary String can
    /// indicate the type of metadata (e.g. "company name"). Key strings are case-sensitive.</param>
    /// <param name="value">The value of the metadata item.</param>
    /// <exception cref="IllegalArgumentException">argument is null</exception>
    /// <remarks>
    /// <para>Note: if the key already exists, its value is replaced.</para>
    /// <para>
    /// <b>Removing Custom Fields:</b> To remove a custom field with the key 
    /// "FELINE.COLOR" that was previously in place (either stored in the PDF 
    /// file before being loaded by <see cref="PdfDocumentMetadata.FromStream(ImageInputStream)"/>, 
    /// or added via <see cref="PdfDocumentMetadata.AddCustomField"/>,
    /// simply call <see cref="PdfDocumentMetadata.RemoveCustomField"/>(FELINE.COLOR).
    /// </para>
    /// </remarks>
	public final void addCustomField(String key, String value) {
        if (key == null)
            throw new IllegalArgumentException(strings[8]);
        if (value == null)
            throw new IllegalArgumentException(strings[9]);
        customFields.put(key, value);		
	}
	    
    public String getCustomField(String key) {
        if (key == null) {
            throw new IllegalArgumentException(strings[1]);
        }
        // If the key isn't present, this just returns null.
        return customFields.get(key);
    }
    
   	public void removeCustomField(String key) {
        if (key == null) {
        	throw new IllegalArgumentException(strings[4]);
        }
        if (!customFields.containsKey(key)) {
        	throw new IllegalArgumentException(strings[2] + key + strings[3]);
        }
        customFields.remove(key);
    }
    
    /// <summary>
    /// Updates a custom metadata field to this object.
    /// </summary>
    /// <param name="key">The name of the metadata field, e.g. "My Custom Field". This lookup is case-sensitive.</param>
    /// <param name="value">The new value of the metadata item. Must not be null.</param>
    /// <exception cref="IllegalArgumentException"><paramref name="key"/> is <see langword="null"/>, or <paramref name="value"/> is <see langword="null"/>.</exception>
	public void updateCustomField(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException(strings[7]);
        }
        if (value == null) {
        	throw new IllegalArgumentException(strings[6]);
        }        
        customFields.put(key, value);        
	}
	
	/// <summary>
    /// Clears or "resets" all data to defaults.
	/// </summary>
	public void clear() {
		title = null;
		subject = null;
		author = null;
		keywords = null;
		creator = null;
		producer = strings[10];
		creationDate = modificationDate = toSecondsPrecision(DateTime.now());
		documentTrapping = PdfTrapSetting.NONE;
		customFields.clear();
	}

	/// <summary>
	/// Static method for creating a <see cref="PdfDocumentMetadata"/> object from the
	/// metadata on a PDF file stream.
	/// </summary>
	/// <param name="docStream">The ImageInputStream for a PDF file from which to retrieve
	/// the metadata.</param>
	/// <param name="password">The user- or owner-password to the PDF document, with which to
	/// unlock the encrypted document. Pass null if no password was used to encrypt the document.</param> 
	/// <returns>A new <see cref="PdfDocumentMetadata"/> object, as
	/// read from 'docStream'. If the document has no information dictionary, an empty
	/// PdfDocumentMetadata with no producer is returned.</returns> 
	/// <exception cref="PdfException"> The document has no trailer.</exception>
	/// <exception cref="IOException"> An error encountered while trying to read or parse
	/// a PDF file from the stream.</exception>
	/// <exception cref="IllegalArgumentException"> The 'docStream' is null, or
	/// the input stream given does not represent a PDF document.</exception>
	/// <remarks>
	/// <para>
	/// This method works by constructing a mid-level document object using the given
	/// 'docStream' source and 'password' to unlock any encrypted PDF file. Then,
	/// any metadata is read from the document.
	/// </para>
	/// </remarks>
	public static PdfDocumentMetadata fromStream(ImageInputStream docStream,
			String password) throws IOException {
		if (docStream == null) {
			throw new IllegalArgumentException(strings[12]);
		}
		ContentScanner fi = new ContentScanner(docStream);
		if (!fi.isPdf()) {
			throw new IllegalArgumentException(strings[11]);
		}
		MidLevelDocument document = new MidLevelDocument(docStream, password);
		PdfTrailer trailer = document.getTrailer();
		if (trailer == null) {
			throw new PdfException(strings[13]);
		}
		DocumentInformation info = trailer.getInfo();
		if (info == null) {
			PdfDocumentMetadata meta = new PdfDocumentMetadata();
			meta.setProducer(null);
			return meta;
		}
		return fromPdfDocumentInformation(info);
	}

	public static PdfDocumentMetadata fromStream(ImageInputStream docStream)
			throws IOException {
		return fromStream(docStream, null);
	}

	@AtalaInternal
	public static PdfDocumentMetadata fromPdfDocumentInformation(
			DocumentInformation docInfo) {
		if (docInfo == null) {
			throw new IllegalArgumentException(strings[5]);
		}
		PdfDocumentMetadata meta = new PdfDocumentMetadata();

		meta.setTitle(docInfo.getTitle());
		meta.setSubject(docInfo.getSubject());
		meta.setAuthor(docInfo.getAuthor());
		meta.setKeywords(docInfo.getKeywords());
		meta.setCreator(docInfo.getCreator());
		meta.setProducer(docInfo.getProducer());
		meta.setCreationDate(docInfo.getCreationDate());
		meta.setModificationDate(docInfo.getModDate());
		meta.setDocumentTrapping(toTrapSetting(docInfo.getTrapped()));

		// load extra (custom fields)
		Set<?> entrySet = docInfo.getExtraEntries().keySet();
		Iterator<?> entriesEnum = entrySet.iterator();
		Object key;
		Object value;
		while (entriesEnum.hasNext()) {
			key = entriesEnum.next();
			value = docInfo.getExtraEntries().get(key);
			if (key instanceof String && value instanceof String) {
				meta.getCustomFields().put((String) key, (String) value);
			}
		}

		return meta;
	}

	@AtalaInternal
	static PdfTrapSetting toTrapSetting(DocumentTrapped docTrapped) {
		switch (docTrapped) {
		case NONE:
			return PdfTrapSetting.NONE;
		case FALSE:
			return PdfTrapSetting.FALSE;
		case TRUE:
			return PdfTrapSetting.TRUE;
		case UNKNOWN:
			return PdfTrapSetting.UNKNOWN;
		default:
			throw new IllegalArgumentException();
		}
	}

	/// <summary>
	/// Appends this instance of <see cref="PdfDocumentMetadata"/> to an existing PDF file 
	/// stream. This can be used to specify custom metadata fields.
	/// </summary>
	/// <param name="docStream">The stream through which the PDF file can be 
	/// read AND written.  The changes are appended to the PDF document
	/// stored in the stream.</param>
	/// <param name="mergeMetadata">If true, this object's metadata is merged into
	///  the existing metadata on the input stream. If false, this will simply
	///  overwrite any current metadata with this object's metadata.</param>
	/// <exception cref="IllegalArgumentException">The 'docStream' stream is null.</exception>
	/// <exception cref="IOException">An error occurred while reading the stream.</exception>
	public void append(ImageOutputStream docStream, boolean mergeMetadata)
			throws IOException {
    	if (docStream == null) {
    		throw new IllegalArgumentException(strings[0]);
    	}
    	MidLevelDocument document = new MidLevelDocument(docStream);
		PdfDocumentWriter writer = new PdfDocumentWriter(docStream, document.getXrefTable());
		 
		writer.addNewXrefTable();
		if (mergeMetadata) {
			// make a clone
			writer.setDocumentInformation((DocumentInformation)document.getTrailer().getInfo().clone()); 
			DocumentInformation docInfoNew = DocumentInformation.fromPdfDocumentMetadata(this);
			writer.getDocumentInformation().merge(docInfoNew);
		}
		else {
			writer.setDocumentInformation(DocumentInformation.fromPdfDocumentMetadata(this));
		}

		writer.getReference(writer.getDocumentInformation());
		writer.appendNewObjects(document);		
        writer.getWriter().flush();
	}
	
	private final static String[] strings;
    
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        for (int n = 0; n < encoded.length; n++) {
            encoded[n] = decode(encoded[n]);
        }
        strings = encoded;
    }

    // Decodes the string constants; the first character is processed before the length is checked.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 114; break;
                case 1: key = 41; break;
                case 2: key = 59; break;
                case 3: key = 14; break;
                default: key = 43; break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
