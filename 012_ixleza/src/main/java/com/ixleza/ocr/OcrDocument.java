package com.ixleza.ocr;

import java.util.HashMap;

import org.joda.time.DateTime;

/**
 * Represents an OCR document.
 */
public class OcrDocument {
    private OcrPageCollection pages;
    private HashMap<OcrDocumentMetadataKey, HashMap<Object, Object>> metadata;

    /**
     * Initializes a new instance of the OcrDocument class.
     */
  public OcrDocument() 
   throws OcrException
   {
         pages = new OcrPageCollection();
        metadata = new HashMap<OcrDocumentMetadataKey, HashMap<Object, Object>>();
        initDocumentInfo();
    }

    private void initDocumentInfo() 
     throws OcrException  
   {
        try {
            if (metadata == null) {
                throw new OcrException(strings[1]);
            }
        } catch (OcrException e) {
			throw e; 
		}
        HashMap<Object, Object> documentInfo = createDocumentInfo();
        try {
            if (documentInfo == null) {
                throw new OcrException(strings[0]);
            }
        } catch (OcrException e) {
			throw e; 
		}
        metadata.put(OcrDocumentMetadataKey.DOCUMENT_INFO, documentInfo);
    }

    private HashMap<Object, Object> createDocumentInfo() {
        HashMap<Object, Object> documentInfo = new HashMap<Object, Object>();
        documentInfo.put(OcrDocumentInfoKey.CREATION_DATE, DateTime.now());
        return documentInfo;
    }

    protected HashMap<Object, Object> getDocumentInfo() 
     throws OcrException  
   {
        HashMap<Object, Object> documentInfo = metadata.get(OcrDocumentMetadataKey.DOCUMENT_INFO);
        try {
            if (documentInfo == null) {
                return null;
            } else {
                return documentInfo;
            }
        } catch (OcrException e) {
	throw e;
    }
    
  }

    protected Object getDocumentInfoValue(OcrDocumentInfoKey key) 
     throws OcrException  
   {
        HashMap<Object, Object> documentInfo = getDocumentInfo();
        try {
            if (documentInfo == null) {
                throw new OcrException(strings[3]);
            }
        } catch (OcrException e) {
			throw e; 
		}
        return documentInfo.get(key);
    }

    protected void setDocumentInfoValue(OcrDocumentInfoKey key, Object value) 
     throws OcrException {
        HashMap<Object, Object> documentInfo = getDocumentInfo();
        try {
            if (documentInfo == null) {
                throw new OcrException(strings[2]);
            }
        } catch (OcrException e) {
			throw e;
		}
        try {
            if (value == null) {
                documentInfo.remove(key);
            } else {
                documentInfo.put(key, value);
            }
        } catch (OcrException e) {
	throw e;
    }
    
    }

  /**
     * Gets the complete text of the document.
     * This property gets the complete text of the document, which includes the text for each <see cref="Pages"/>.
     * @param keepLayout Specifies whether the text should be formatted to mimic the spatial layout of the document.
     * @return The complete text of the document.
     */
    public final String getTextString(boolean keepLayout) {
        try {
            if (pages == null || pages.size() == 0) {
                return "";
            } else {
                StringBuilder text = new StringBuilder();
                for (OcrPage page :pages) {
                    text.append(page.getTextString(keepLayout));
                }
                return text.toString();
            }
        } catch (OcrException e) {
	throw e;
    }
    
    }
    
    /**
     * Gets the pages of the document.
     * @return A <see cref="OcrPageCollection"/> object.
     */
    public final OcrPageCollection getPages() {
        return pages;
    }
    
    /**
     * Gets the metadata of the document.
     * @return A <see cref="HashMap"/> object.
     */
    public final HashMap<OcrDocumentMetadataKey, HashMap<Object, Object>> getMetadata() {
        return metadata;
    }

    /**
     * Gets the document's title.
     * @return The document's title.
     */
   public final String getTitle() throws OcrException {
        return (String)getDocumentInfoValue(OcrDocumentInfoKey.TITLE);
    }

    /**
     * Sets the document's title.
     * @param title The document's title.
     * @throws OcrException if the method fails.
     */
    public final void setTitle(String title) throws OcrException {
        setDocumentInfoValue(OcrDocumentInfoKey.TITLE, title);
    }

    /**
     * Gets the document's subject.
     * @return The document's subject.
     * @throws OcrException if the method fails.
     */
   public final String getSubject() throws OcrException {
        return (String)getDocumentInfoValue(OcrDocumentInfoKey.SUBJECT);
    }

    /**
     * Sets the document's subject.
     * @param subject The document's subject.
     * @throws OcrException if the method fails.
     */
    public final void setSubject(String subject) throws OcrException {
        setDocumentInfoValue(OcrDocumentInfoKey.SUBJECT, subject);
    }

    /**
     * Gets the document's author.
     * @return The document's author.
     * @throws OcrException if the method fails.
     */
   public final String getAuthor()  throws OcrException{
        return (String)getDocumentInfoValue(OcrDocumentInfoKey.AUTHOR);
    }

    /**
     * Sets the document's author.
     * @param author The document's author.
     * @throws OcrException if the method fails.
     */
    public final void setAuthor(String author)  throws OcrException{
        setDocumentInfoValue(OcrDocumentInfoKey.AUTHOR, author);
    }

    /**
     * Gets document's creator
     * @return The document's creator.
     * @throws OcrException if the method fails.
     */
   public final String getCreator() throws OcrException {
        return (String)getDocumentInfoValue(OcrDocumentInfoKey.CREATOR);
    }

    /**
     * Sets the document's creator.
     * @param creator The document's creator.
     * @throws OcrException if the method fails.
     */
    public final void setCreator(String creator) throws OcrException {
        setDocumentInfoValue(OcrDocumentInfoKey.CREATOR, creator);
    }

    /**
     * Gets the document's producer.
     * @return The document's producer.
     * @throws OcrException if the method fails.
     */
    public final String getProducer() throws OcrException {
        return (String)getDocumentInfoValue(OcrDocumentInfoKey.PRODUCER);
    }

    /**
     * Sets the document's producer.
     * @param producer The document's producer.
     * @throws OcrException if the method fails.
     */
    public final void setProducer(String producer) throws OcrException {
        setDocumentInfoValue(OcrDocumentInfoKey.PRODUCER, producer);
    }

    /**
     * Gets the document's keywords.
     * @return The document's keywords.
     * @throws OcrException if the method fails.
     */
    public final String getKeywords() throws OcrException {
        return(String)getDocumentInfoValue(OcrDocumentInfoKey.KEYWORDS);
    }

    /**
     * Sets the document's keywords.
     * @param keywords The document's keywords.
     * @throws OcrException if the method fails.
     */
    public final void setKeywords(String keywords) throws OcrException {
        setDocumentInfoValue(OcrDocumentInfoKey.KEYWORDS, keywords);
    }

    /**
     * Gets the date on which the document was created.
     * @return The date on which the document was created.
     * @throws OcrException if the method fails.
     */
   public final DateTime getCreationDate() throws OcrException {
        return (DateTime)getDocumentInfoValue(OcrDocumentInfoKey.CREATION_DATE);
    }

    /**
     * Sets the date on which the document was created.
     * @param creationDate The date on which the document was created.
     * @throws OcrException if the method fails.
     */
    public final void setCreationDate(DateTime creationDate) throws OcrException{
        setDocumentInfoValue(OcrDocumentInfoKey.CREATION_DATE, creationDate);
    }

    private static final String[] strings;

    // Decodes the string table, one character per pass.
    static {
        String[] table = new String[4];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int state = -1;
        decode: while (true) {
            int currentState = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int slot = position;
                    while (true) {
                        char ch = work[slot];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 93;
                                break;
                            case 1:
                                key = 62;
                                break;
                            case 2:
                                key = 95;
                                break;
                            case 3:
                                key = 54;
                                break;
                            default:
                                key = 48;
                                break;
                        }
                        work[slot] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= position) {
                    String decoded = new String(buffer).intern();
                    switch (currentState) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
        strings = table;
    }
}
