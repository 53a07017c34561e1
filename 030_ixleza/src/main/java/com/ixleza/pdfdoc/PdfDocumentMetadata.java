package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.DocumentInfo;
import com.ixleza.pdfdoc.midlevel.ImageStreamSource;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfTrailer;
import com.ixleza.pdfdoc.midlevel.PdfTrapped;

import java.io.IOException;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.joda.time.DateTime;

/**
 * Represents the metadata associated with a PDF file. 
 */
public class PdfDocumentMetadata
{
	// Messages are stored XOR-encoded and decoded once when the class loads.
	private static final String[] MESSAGES = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	private String title;
	private String subject;
	private String author;
	private String keywords;
	private String creator;
	private String producer;
	private DateTime creationDate;
	private DateTime modificationDate;
	private PdfTrapSetting documentTrapping;
	private HashMap<String, String> customFields;
	
	private static String decode(String encoded)
	{
		int[] key = {73, 40, 59, 3, 53};
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Gets or sets the string corresponding to the /Title metadata key. 
	 * The value is initialized to <code>null</code> by default.
	 * 
	 * @return The string corresponding to the /Title metadata key.
	 */
	public final String getTitle()
	{
		return title;
	}
	
	public final void setTitle(String value)
	{
		this.title = value;
	}
	
	/**
	 * Gets or sets the string corresponding to the /Subject metadata key. 
	 * The value is initialized to <code>null</code> by default.
	 * 
	 * @return The string corresponding to the /Subject metadata key.
	 */
	public final String getSubject()
	{
		return subject;
	}
	
	public final void setSubject(String value)
	{
		subject = value;
	}
	
	/**
	 * Gets or sets the string corresponding to the /Author metadata key. 
	 * The value is initialized to <code>null</code> by default.
	 * 
	 * @return The string corresponding to the /Author metadata key.
	 */
	public final String getAuthor()
	{
		return author;
	}
	
	public final void setAuthor(String value)
	{
		author = value;
	}
	
	/**
	 * Gets or sets the string corresponding to the /Keywords metadata key. 
	 * The value is initialized to <code>null</code> by default.
	 * 
	 * @return The string corresponding to the /Keywords metadata key.
	 */
	public final String getKeywords()
	{
		return keywords;
	}
	
	public final void setKeywords(String value)
	{
		keywords = value;
	}
	
	/**
	 * Gets or sets the string corresponding to the /Creator metadata key. 
	 * The value is initialized to <code>null</code> by default.
	 * 
	 * @return The string corresponding to the /Creator metadata key.
	 */
	public final String getCreator()
	{
		return creator;
	}
	
	public final void setCreator(String value)
	{
		creator = value;
	}
	
	/**
	 * Gets or sets the string corresponding to the /Producer metadata key. 
	 * 
	 * @return The string corresponding to the /Producer metadata key.
	 */
	public final String getProducer()
	{
		return producer;
	}
	
	public final void setProducer(String value)
	{
		producer = value;
	}
	
	public static DateTime toSecondsPrecision(DateTime d)
	{
		if (d == null)
		{
			return null;
		}
		return new DateTime(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(), d.getHourOfDay(), d.getMinuteOfHour(), d.getSecondOfMinute(), d.getZone());
	}
	
	/**
	 * Gets or sets the date and time corresponding to the /CreationDate metadata key. 
	 * The value is initialized to the current date and time by default.
	 * 
	 * @return The date and time corresponding to the /CreationDate metadata key.
	 */
	public final DateTime getCreationDate()
	{
		return creationDate;
	}
	
	public final void setCreationDate(DateTime value)
	{
		creationDate = toSecondsPrecision(value);
	}
	
	/**
	 * Gets or sets the date and time corresponding to the /ModDate metadata key. 
	 * The value is initialized to the current date and time by default.
	 * 
	 * @return The date and time corresponding to the /ModDate metadata key.
	 */
	public final DateTime getModificationDate()
	{
		return modificationDate;
	}
	
	public final void setModificationDate(DateTime value)
	{
		modificationDate = toSecondsPrecision(value);
	}
	
	/**
	 * Gets or sets the setting corresponding to the /Trapped metadata key. 
	 * The value is initialized to PdfTrapSetting.NONE by default.
	 * 
	 * @return The trap setting corresponding to the /Trapped metadata key.
	 */
	public final PdfTrapSetting getDocumentTrapping()
	{
		return documentTrapping;
	}
	
	public final void setDocumentTrapping(PdfTrapSetting value)
	{
		documentTrapping = value;
	}
	
	/**
	 * Gets the collection of custom metadata fields that are not part of the PDF standard. 
	 * By default, the collection is initialized as an empty collection.
	 * 
	 * @return The collection of custom metadata fields that are not part of the PDF standard.
	 */
	public HashMap<String, String> getCustomFields()
	{
		return customFields;
	}
	
	/**
	 * Adds a new metadata field that is not part of the PDF standard. 
	 * If the key given already exists in the custom fields collection, its value is replaced.
	 * 
	 * @param key The key to add. It cannot be <code>null</code>.
	 * @param value The value to add. It cannot be <code>null</code>.
	 */
	public final void addCustomField(String key, String value)
	{
		if (key == null)
		{
			throw new IllegalArgumentException(MESSAGES[11]);
		}
		if (value == null)
		{
			throw new IllegalArgumentException(MESSAGES[10]);
		}
		this.getCustomFields().put(key, value);
	}
        
        /**
         * Gets a custom field.
         *
         * @param key The key to use. It cannot be <code>null</code>.
         * @return The custom field, or <code>null</code> if none is found.
         */
        public String getCustomField(String key)
        {
            if(key == null)
            {
                throw new IllegalArgumentException(MESSAGES[8]);
            }
            return this.getCustomFields().get(key);
        }
	
        /**
	 * Removes an existing metadata field that is not part of the PDF standard. 
	 * If the key given is not found or the custom fields collection is empty, 
         * an exception is thrown.
         *
	 * @param key The key to pull. It cannot be <code>null</code>.
	 */
	public void removeCustomField(String key)
	{
		if (key == null)
		{
			throw new IllegalArgumentException(MESSAGES[2]);
		}
                boolean containsKey = this.getCustomFields().containsKey(key);
                if(!containsKey)
                {
                    throw new IllegalArgumentException(MESSAGES[1] + key + MESSAGES[0]);
                }
                this.customFields.remove(key);
	}
        
        /**
	 * Sets the value of a custom field.
         *
	 * @param key The key to change. It cannot be <code>null</code>.
	 * @param value The value to set. It cannot be <code>null</code>.
	 */
	public void updateCustomField(String key, String value)
	{
		if (key == null)
		{
			throw new IllegalArgumentException(MESSAGES[12]);
		}
		if (value == null)
		{
			throw new IllegalArgumentException(MESSAGES[13]);
		}
                this.getCustomFields().put(key, value);                
        }
	
	/**
	 * Creates an instance of the PdfDocumentMetadata class.
	 * The resulting object does not have any metadata fields set.
	 */
	public PdfDocumentMetadata()
	{
		customFields = new HashMap<String, String>();
		clear();
	}
	
	/**
	 * Creates an instance of the PdfDocumentMetadata class.
	 * @param title The value corresponding to the /Title metadata key.
	 * @param author The value corresponding to the /Author key.
	 * @param subject The value corresponding to the /Subject key.
	 * @param keywords The value corresponding to the /Keywords key.
	 * @param creator The value corresponding to the /Creator key.
	 * @param producer The value corresponding to the /Producer key.
	 * @param creationDate The value corresponding to the /CreationDate key.
	 * @param modDate The value corresponding to the /ModDate key.
	 */
	public PdfDocumentMetadata(String title,
							   String author,
							   String subject,
							   String keywords,
							   String creator,
							   String producer,
							   DateTime creationDate,
							   DateTime modDate)
	{
		this.title = null;
		this.subject = null;
		this.author = null;
		this.keywords = null;
		this.creator = null;
		this.producer = null;
		customFields = new HashMap<String, String>();
		
		this.setTitle(title);
		this.setAuthor(author);
		this.setSubject(subject);
		this.setKeywords(keywords);
		this.setCreator(creator);
		this.setProducer(producer);
		this.setCreationDate(creationDate);
		this.setModificationDate(modDate);
	}
		
	/**
	 * Clears all of the metadata values in this PdfDocumentMetadata instance.
	 */
	public void clear()
	{
		DateTime now = DateTime.now();
		title = null;
		subject = null;
		author = null;
		keywords = null;
		creator = null;
		producer = MESSAGES[7];
		creationDate = modificationDate = toSecondsPrecision(now);
		documentTrapping = PdfTrapSetting.NONE;
		
		customFields.clear();
	}
	
	/**
	 * Creates a PdfDocumentMetadata instance using metadata values read from a PDF stream.
	 * @param input The input stream to read from, and set its position appropriately. Cannot be <code>null</code>.
	 * @param password The main or user password to use to unencrypt the PDF. Can be <code>null</code>.
	 * @return A PdfDocumentMetadata instance with metadata values from the PDF stream.
	 * @throws IOException
	 */
	public static PdfDocumentMetadata fromStream(ImageInputStream input, String password) throws IOException
	{
		if (input == null)
		{
			throw new IllegalArgumentException(MESSAGES[5]);
		}
		ImageStreamSource streamSource = new ImageStreamSource(input);
		if (!(streamSource.isPdf()))
		{
			throw new IllegalArgumentException(MESSAGES[4]);
		}
		PdfDocument document = new PdfDocument(input, password);
		PdfTrailer trailer = document.getTrailer();
		if (trailer == null)
		{
			throw new PdfException(MESSAGES[3]);
		}
		DocumentInfo metadata = trailer.getInfo();
		if (metadata == null)
		{
			PdfDocumentMetadata newMetadata = new PdfDocumentMetadata();
			newMetadata.setProducer(null);
			return newMetadata;
		}
		else
		{
			return fromPdfDocumentInformation(metadata);
		}
		
	}
	
	/**
	 * Creates a PdfDocumentMetadata instance using metadata values read from an unencrypted PDF stream.
	 * @param input The input stream to read from. Cannot be <code>null</code>.
	 * @return A PdfDocumentMetadata object with the metadata values from the PDF stream.
	 * @throws IOException
	 */
	public static PdfDocumentMetadata fromStream(ImageInputStream input) throws IOException
	{
		return fromStream(input, null);
	}
	
	@com.ixleza.products.AtalaInternal()
	public static PdfDocumentMetadata fromPdfDocumentInformation(DocumentInfo metadata)
	{
		if (metadata == null)
		{
			throw new IllegalArgumentException(MESSAGES[9]);
		}
		PdfDocumentMetadata info = new PdfDocumentMetadata();
		info.setTitle(metadata.getTitle());
		info.setSubject(metadata.getSubject());
		info.setAuthor(metadata.getAuthor());
		info.setKeywords(metadata.getKeywords());
		info.setCreator(metadata.getCreator());
		info.setProducer(metadata.getProducer());
		info.setCreationDate(metadata.getCreationDate());
		info.setModificationDate(metadata.getModDate());
		info.setDocumentTrapping(toTrapSetting(metadata.getTrapped()));
		for (Object keyObj : metadata.getExtraEntries().keySet())
		{
			Object valueObj = metadata.getExtraEntries().get(keyObj);
			if (keyObj instanceof java.lang.String && valueObj instanceof java.lang.String)
			{
				info.getCustomFields().put((String)keyObj, (String)valueObj);
			}
		}
		return info;
	}
	
	@com.ixleza.products.AtalaInternal()
	static PdfTrapSetting toTrapSetting(PdfTrapped pdfTrapped)
	{
		switch (pdfTrapped)
		{
			case TRUE:
				return PdfTrapSetting.TRUE;
			case FALSE:
				return PdfTrapSetting.FALSE;
			case UNKNOWN:
				return PdfTrapSetting.UNKNOWN;
			case NONE:
				return PdfTrapSetting.NONE;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	public void append(ImageOutputStream output, boolean append) throws IOException
	{
		if (output == null)
		{
			throw new IllegalArgumentException(MESSAGES[6]);
		}
		PdfDocument existing = new PdfDocument(output);
		PdfDocumentWriter writer = new PdfDocumentWriter(output, existing.getXrefTable());
		writer.addNewXrefTable();	
		// When appending, the existing document information is kept and
		// our metadata values are merged into it.
		if (append)
		{
			// copy the existing document information
			DocumentInfo existingMetadata = (DocumentInfo) existing.getTrailer().getInfo().clone();
			writer.setDocumentInformation(existingMetadata);
			DocumentInfo newMetadata = DocumentInfo.fromPdfDocumentMetadata(this);
			writer.getDocumentInformation().merge(newMetadata);
		}
		else
		{
			DocumentInfo newMetadata = DocumentInfo.fromPdfDocumentMetadata(this);
			writer.setDocumentInformation(newMetadata);
		}
		// set IDs and write the new trailer, appended to document.
		writer.getReference(writer.getDocumentInformation());
		writer.appendNewObjects(existing);
		writer.getWriter().flush();
	}
}
