package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.MLTrapSetting;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.DocumentInformation;
import com.ixleza.pdfdoc.midlevel.Trailer;
import com.ixleza.pdfdoc.midlevel.PdfSyntax;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.joda.time.DateTime;

/**
 * The document metadata portion of a PdfDocument instance
 */
public class PdfDocumentMetadata {
	public PdfDocumentMetadata() 
    {
		this.clear();
	}

	public PdfDocumentMetadata(String title, String author, String subject, String keywords, String creator, String producer, DateTime creationDate, DateTime modificationDate) 
    {
		this.setTitle(title);
		this.setAuthor(author);
		this.setSubject(subject);
		this.setKeywords(keywords);
		this.setCreator(creator);
		this.setProducer(producer);
		this.setCreationDate(creationDate);
		this.setModificationDate(modificationDate);
	}

    /**
	 * The title of the document.
     */
	private String title = null;

    
    /**
	 * The title of the document.
     */
	public final String getTitle() 
    {
		return title;
	}

    /**
	 * The title of the document.
     */
	public final void setTitle(String value)
    {
		title = value;
	}
	
	/**
	 * The subject of the document.
	 */
	private String subject = null;
	
	/**
	 * The subject of the document.
	 */
	public final String getSubject()
	{
		return subject;
	}
	/**
	 * The subject of the document.
	 */
	public final void setSubject(String value)
	{
		subject = value;
	}

	/**
	 * The author of the document.
     */
	private String author = null;

    
    /**
	 * The author of the document.
     */
	public final String getAuthor() 
    {
		return author;
	}

    /**
	 * The author of the document.
     */
	public final void setAuthor(String value)
    {
		author = value;
	}
	

	/**
	 * The keywords of a document.
	 */
	private String keywords = null;
	
	/**
	 * The keywords of a document.
	 */
	public final String getKeywords()
	{
		return keywords;
	}
	
	/**
	 * The keywords of a document.
	 */
	public final void setKeywords(String value)
	{
		keywords = value;
	}

	/**
	 * The creator of the document.
     */
	private String creator = null;

    
    /**
	 * The creator of the document.
     */
	public final String getCreator() 
    {
		return creator;
	}

    /**
	 * The creator of the document.
     */
	public final void setCreator(String value)
    {
		creator = value;
	}
	
	/**
	 * The producer of the document.
     */
	private String producer = null;
	
	/**
	 * The producer of the document.
     */
	public final String getProducer()
	{
		return producer;
	}
	
	/**
	 * The producer of the document.
     */
	public final void setProducer(String value)
	{
		producer = value;
	}

    /**
	 * gets a date time with no second fractions
     * @param dateTime the date time to truncate, may be null
     */
	public static DateTime toSecondsPrecision(DateTime dateTime)
    {
		if (dateTime == null)
        {
			return null;
        }
		else
        {
			return new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), 
			                    dateTime.getDayOfMonth(), dateTime.getHourOfDay(), 
			                    dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute(), 
                                dateTime.getZone());
        }
	}
	
	/**
	 * The date and time the document was created.
	 */
	private DateTime creationDate;
	
	/**
	 * The date and time the document was created.
	 */
	public final DateTime getCreationDate()
	{
		return creationDate;
	}
	/**
	 * The date and time the document was created.
	 */
	public final void setCreationDate(DateTime value)
	{
		creationDate = PdfDocumentMetadata.toSecondsPrecision(value);
	}

	/**
	 * The date and time the document was modified.
	 */
	private DateTime modificationDate;
	
	/**
	 * The date and time the document was modified.
	 */
	public final DateTime getModificationDate()
	{
		return modificationDate;
	}
	/**
	 * The date and time the document was modified.
	 */
	public final void setModificationDate(DateTime value)
	{
		modificationDate = PdfDocumentMetadata.toSecondsPrecision(value);
	}

	private PdfTrapSetting documentTrapping;
	/**
	 * A PdfTrapSetting representing whether or not the document was trapped for printing
	 */
	public final PdfTrapSetting getDocumentTrapping() {
		return documentTrapping;
	}
	public final void setDocumentTrapping(PdfTrapSetting value) {
		documentTrapping = value;
	}
	
	/**
	 * User-defined fields for the PDF's Info dictionary.
	 */
	private HashMap<String, String> customFields = new HashMap<String, String>();
	
	/**
	 * User-defined fields for the PDF's Info dictionary.
	 */
	public HashMap<String, String> getCustomFields() {
		return customFields;	
	}
	
	/**
	 * Adds a user-defined field for this PDF's Info dictionary.
	 * @param key Key of the new field
	 * @param value String value of the new field
	 */
	public final void addCustomField(String key, String value) {
		if (key == null)
            throw new IllegalArgumentException(strings[13]);
		if (value == null)
            throw new IllegalArgumentException(strings[12]);
		customFields.put(key, value);
	}

	public String getCustomField(String key)
	{
		if (key == null) {
			throw new IllegalArgumentException(strings[7]);
		}
		return customFields.get(key);
	}
	
	/**
	 * Removes a user-defined field for this PDF's Info dictionary.
	 * @param key Key of the field that should be removed
	 */
	public void removeCustomField(String key) {
		if (key == null) {
			throw new IllegalArgumentException(strings[5]);
		} else if (!customFields.containsKey(key)) {
			throw new IllegalArgumentException(strings[6] + key + strings[4]);
		}
		customFields.remove(key);	
	}

	/**
	 * Updates a user-defined field for this PDF's Info dictionary.
	 * @param key Key of the field that should be updated.
	 * @param value New value with which the field should be updated.
	 */	
	public void updateCustomField(String key, String value) {
		if (key == null) {
			throw new IllegalArgumentException(strings[1]);
		} else if (value == null) {
			throw new IllegalArgumentException(strings[2]);
		}
		customFields.put(key, value);
	}
	

	public void clear() 
    {
		this.title = null;
		this.subject = null;
		this.author = null;
		this.keywords = null;
		this.creator = null;
        this.producer = strings[3];
		
        this.creationDate = PdfDocumentMetadata.toSecondsPrecision(DateTime.now());
		this.modificationDate = this.creationDate;
        this.documentTrapping = PdfTrapSetting.NONE;
        
        customFields.clear();
	}
	
    /**
	 * Convenience method for reading the metadata of a PDF stream.
	 * @param ii An {@link ImageInputStream} corresponding to the PDF file
	 * @return A PdfDocumentMetadata object with metadata populated with the values from the PDF's Info dictionary
	 */

	public static PdfDocumentMetadata fromStream(ImageInputStream ii) throws IOException {
		return PdfDocumentMetadata.fromStream(ii, null);
	}
	
	public static PdfDocumentMetadata fromStream(ImageInputStream ii, String password) throws IOException {
		if (ii == null)
            throw new IllegalArgumentException(strings[11]);
		PdfSyntax syntax = new PdfSyntax(ii);
		if (!syntax.isPdf())
            throw new IllegalArgumentException(strings[10]);
		
		PdfDocument2 pdf2 = new PdfDocument2(ii, password);
		Trailer trailer = pdf2.getTrailer();
		if (trailer == null)
            throw new PdfException(strings[9]);
		DocumentInformation info = trailer.getInfo();
		if (info == null)
		{
			PdfDocumentMetadata metadata = new PdfDocumentMetadata();
            metadata.setProducer(null);
            
			return metadata;
		}
		
		return fromPdfDocumentInformation(info);
	}

    /**
     * Converts a {@link DocumentInformation} object to a PdfDocumentMetadata object. The Title, Subject,
     * Author, Keywords, Creator, Producer, CreationDate and ModDate fields and the trapping setting are
     * copied over; extra entries whose key and value are strings become custom fields.
     * 
     * @param documentInformation
     *            A {@link DocumentInformation} from which the metadata will be read.
     * @return A new PdfDocumentMetadata with the metadata read from <code>documentInformation</code>.
     */
    @AtalaInternal
    public static PdfDocumentMetadata fromPdfDocumentInformation(
            DocumentInformation documentInformation) {
        if (documentInformation == null)
            throw new IllegalArgumentException(strings[8]);
        
        PdfDocumentMetadata metadata = new PdfDocumentMetadata();
        metadata.setTitle(documentInformation.getTitle());
        metadata.setSubject(documentInformation.getSubject());
        metadata.setAuthor(documentInformation.getAuthor());
        metadata.setKeywords(documentInformation.getKeywords());
        metadata.setCreator(documentInformation.getCreator());
        metadata.setProducer(documentInformation.getProducer());
        metadata.setCreationDate(documentInformation.getCreationDate());
        metadata.setModificationDate(documentInformation.getModDate());
        metadata.setDocumentTrapping(toTrapSetting(documentInformation.getTrapped()));

        for (Object o : documentInformation.getExtraEntries().keySet()) {
        	Object value = documentInformation.getExtraEntries().get(o);
            if (o instanceof String && value instanceof String)
                metadata.getCustomFields().put((String) o, (String) value);
        }

        return metadata;
    }
    
    @AtalaInternal
    static PdfTrapSetting toTrapSetting(MLTrapSetting trapped) {
        switch (trapped) {
            case Unknown:
                return PdfTrapSetting.UNKNOWN;
            case True:
                return PdfTrapSetting.TRUE;
            case False:
                return PdfTrapSetting.FALSE;
            case None:
                return PdfTrapSetting.NONE;
            default:
                break;
        }
        throw new IllegalArgumentException();
    }
    
    public void append(ImageOutputStream stream, boolean forceSave) throws IOException {
        if (stream == null) {
			throw new IllegalArgumentException(strings[0]);
		}

		PdfDocument2 document = new PdfDocument2(stream);
		PdfDocumentWriter writer = new PdfDocumentWriter(stream, document.getXrefTable());
		writer.addNewXrefTable();

		if (forceSave) {
            // the updating case
			writer.setDocumentInformation((DocumentInformation) (document.getTrailer().getInfo().clone()));
			DocumentInformation doc = DocumentInformation.fromPdfDocumentMetadata(this);
            writer.getDocumentInformation().merge(doc);
        } else {
            writer.setDocumentInformation(DocumentInformation.fromPdfDocumentMetadata(this));
        }
        // Add the document information
		writer.getReference(writer.getDocumentInformation());

        // Commit all changes
		writer.appendNewObjects(document);
		writer.getWriter().flush();
	}

    private static final String[] strings;
    
    static {
        String[] ss = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        for (int j = 0; j < ss.length; j++) {
            char[] ca = ss[j].toCharArray();
            int k = 0;
            // each character is XORed with a five-value rotating key
            do {
                int n;
                switch (k % 5) {
                    case 0:
                        n = 67;
                        break;
                    case 1:
                        n = 3;
                        break;
                    case 2:
                        n = 27;
                        break;
                    case 3:
                        n = 85;
                        break;
                    default:
                        n = 78;
                        break;
                }
                ca[k] = (char) (ca[k] ^ n);
                k++;
            } while (k < ca.length);
            ss[j] = new String(ca).intern();
        }
        strings = ss;
    }
}
