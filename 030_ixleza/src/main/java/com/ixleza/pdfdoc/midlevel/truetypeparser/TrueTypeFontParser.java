package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.imageio.stream.ImageInputStream;

/**
 * A utility for parsing the contents of a TrueType font file.
 * This parser extracts the table directories and some special
 * tables.
 */
@AtalaInternal
public class TrueTypeFontParser {
    private OffsetTable offsetTable;
    private TableDirectoryList tableDirectories = new TableDirectoryList();
    
    // 'name' table directory and header
    private TTTableEntry nameDirectory = null;  
    private NameTableHeader nameTableHeader = null;

    // A list of name records.
    private NameRecordList nameRecords = new NameRecordList();
    
    // Several frequently used font names
    private NameRecord fontFamily;
    private NameRecord fontSubfamily;
    private NameRecord fontFullName;
    private NameRecord 	fontPostScriptNameRecord;

    private static final String[] strings;

    static {
        // Each entry is XOR-encoded with a repeating five character key.
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 82;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 2;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
    }
    
    /**
     * Gets the offset table of the font.
     */
    public final OffsetTable getOffsetTable() {
        return offsetTable;
    }
    
    /**
     * @return The table directories in the font.
     */
    public final TableDirectoryList getTableDirectories() {
        return tableDirectories;
    }
    
    /**
     * Gets the name table directory from the list of directories in the font.
     */
    public final TTTableEntry getNameDirectory() {
    	return this.nameDirectory;
    }
    
    /**
     * Gets the header of the name table.
     */
    public final NameTableHeader getNameTableHeader() {
    	return this.nameTableHeader;
    }
    
    /**
     * @return List of the name records in the name table.
     */
    public final NameRecordList getNameRecords() {
    	return this.nameRecords;
    }
    
    /**
     * Gets font family name in the name table.
     */
    public final NameRecord getFontFamily() {
        return this.fontFamily;
    }

    /**
     * Gets the font subfamily name in the name table.
     */
    public final NameRecord getFontSubfamily() {
        return this.fontSubfamily;
    }
    
    /**
     * Gets font full name in the name table.
     */
    public final NameRecord getFontFullName() {
        return this.fontFullName;
    }
    
    /**
     * Gets the font PostScript name in the name table.
     */
    public final NameRecord getFontPostScriptNameRecord() {
    	return this.fontPostScriptNameRecord;
    }
    
    /* Helper method to decode strings */
    private static String decodeString(byte[] bytes, boolean isUnicode) {
    	try {
			return new String(bytes, isUnicode ? strings[19] : strings[18]);
		} 
    	catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(strings[17]);
		}
    }
    
    /* Resets the font parsed data. */
    private void reset() {
    	this.offsetTable = null;
    	this.tableDirectories.clear();
    	this.nameRecords.clear();
    	this.nameDirectory = null;
    	this.nameTableHeader = null;
    	this.fontFamily = null;
    	this.fontSubfamily  = null;
    	this.fontFullName = null;
    	this.fontPostScriptNameRecord = null;
    }
    
    /**
     * Parses a given true type font file and extracts the font related information required for 
     * rendering the true type font in a PDF document. <br> <br>If the TrueType file is valid and can
     * be parsed then the method sets various properties on success. On success calling
     * <code>getOffsetTable()</code> returns a valid <code>OffsetTable</code> object.
     * 
     * @param fontStream the source true font file input stream.
     * @return true if the TrueType font file can be parsed successfully.
     * 
     * @exception IOException
     * @exception IllegalArgumentException if fontStream is null.
     */
    public boolean parse(ImageInputStream fontStream) throws IOException {
    	// Validate the image input stream
    	if(fontStream == null) {
    		throw new IllegalArgumentException(strings[20]);
    	}
    	
    	// Reset the fields
    	reset();
    	
    	// Seek the image input stream
    	fontStream.seek(0);
    	
    	// Read the offset table
    	this.offsetTable = OffsetTable.fromStream(fontStream);
    	
    	// Invalid file. Return parse failure.
    	if(this.offsetTable == null) {
    		return false;
    	}
    	
    	// Unsupported major and minor version
    	if(offsetTable.majorVersion != 1 || offsetTable.minorVersion != 0) {
    		return false;
    	}
    	
    	fontStream.seek(12);
    	
    	// Get the table directories
    	for(int i = 0; i < this.offsetTable.tableCount; ++i) {
    		
    		// Read the current table directory.
    		TTTableEntry tableEntry = TTTableEntry.fromStream(fontStream);
    		
    		// Stream error, return parse failure
    		if(tableEntry == null) {
    			return false;
    		}
    		
    		// Save the table directory for name table for later use.
    		if(tableEntry.isNameEntry()) {
    			this.nameDirectory = tableEntry;
    		}
    		
    		// Add to the list of table directories.
    		this.tableDirectories.add(tableEntry);
    	}
    	
    	// Didn't find the name table directory.
    	if(this.nameDirectory == null) {
    		return false;
    	}
    	
    	// Read the name table header.
    	fontStream.seek(nameDirectory.offset);
    	this.nameTableHeader = NameTableHeader.fromStream(fontStream);

    	// Stream error, return parse failure
		if(this.nameTableHeader == null) {
			return false;
		}
		
		// Read the name records.
		for(int i = 0; i < this.nameTableHeader.nrCount; i++) {
			
			// Read the current name record.
			NameRecord nameRecord = NameRecord.fromStream(fontStream);
			
			// Stream error, return parse failure
			nameRecords.add(nameRecord);
			if(nameRecord == null) {
				return false;
			}
			
			// Save current stream position.
			long currentStreamPosition = fontStream.getStreamPosition();
			
			// Set the stream position to the beginning of the string.
			long stringStreamPos = (long) this.nameDirectory.offset 
								   + nameRecord.stringOffset 
								   + this.nameTableHeader.storageOffset;
					
			// Set the stream position in the name table
			fontStream.seek(stringStreamPos);
				
			// Read the string from the stream.
			byte[] buffer = new byte[nameRecord.stringLength];
			int bytesRead = fontStream.read(buffer, 0, buffer.length);
			
			// Buffer count mismatch.
			if(bytesRead != buffer.length) {
				return false;
			}
			
			// Whether string is in unicode.
			boolean isUnicode = (nameRecord.platformID == 0) || 
								(nameRecord.platformID == 3 && nameRecord.encodingID == 1);
			
			// Set the value of the string from the buffer
			nameRecord.value = decodeString(buffer, isUnicode);

			// Save the font name 
			if(fontFamily == null && (nameRecord.platformID == 1 || nameRecord.platformID == 3)) {
				if(nameRecord.nameID == 1) {
					fontFamily = nameRecord;
				}
			}
			
			if(fontSubfamily == null && (nameRecord.platformID == 1 || nameRecord.platformID == 3)) {
				if(nameRecord.nameID == 2) {
					fontSubfamily = nameRecord;
				}
			}
			
			if(fontFullName == null && (nameRecord.platformID == 1 || nameRecord.platformID == 3)) {
				if(nameRecord.nameID == 4) {
					fontFullName = nameRecord;
				}
			}
			
			if(fontPostScriptNameRecord == null && (nameRecord.platformID == 1 || nameRecord.platformID == 3)) {
				if(nameRecord.nameID == 6) {
					fontPostScriptNameRecord = nameRecord;
				}
			}
			
			// Set stream position to where we left it before.
			fontStream.seek(currentStreamPosition);
		}
    	
    	// Parsed successfully
    	return true;
    }
    
    /**
     * Gets a <code>TTTableEntry</code> for a specified tag in the font.
     * 
     * @param tag Four character tag to indicate a table.
     * @return <code>TTTableEntry</code> object representing a tag in a font if tag is present,
     * null otherwise.
     * @throws IllegalArgumentException if tag is null or tag length is not 4.
     */
    public TTTableEntry getTableDirectory(String tag) {
    	if(tag == null) {
    		throw new IllegalArgumentException(strings[34]);
    	}
    	if(tag.length() != 4) {
    		throw new IllegalArgumentException(strings[33]);
    	}
    	
    	// Make sure table directories have been parsed.
    	ensureParsed();

    	// Find the table entry.
    	for(TTTableEntry tableEntry : tableDirectories) {
			if(tableEntry.tagString.equals(tag)) {
				return tableEntry;
			}
		}
		
		return null;
    }
    
    private void ensureParsed() {
    	if(this.offsetTable == null) {
    		throw new IllegalArgumentException(strings[16]);
    	}
	}
    
    /**
     * Checks if a specified tag is present in the font. 
     * @param tag Four character tag.
     * @return true if tag is present, false otherwise.
     */
    public boolean containsTableDirectory(String tag) {
    	return getTableDirectory(tag) != null;
    }
    
    /** 
     * Checks if all of the tags are available in the font.
     * @param tags a list of tags.
     * @return true if all of the tags are available, false if any one of the tags is not available.
     */
    public boolean containsAllTableDirectories(String... tags) {
    	for(String tag : tags) {
    		if(!containsTableDirectory(tag)) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Reads an instance of the given class from a table in the font.
     * @param fontStream font data input stream.
     * @param tag Four character tag.
     * @param cls Class of the object.
     * @return instance of the class read from the specified table.
     * @throws IOException
     */
    public <T> T getTableDirectoryAs(ImageInputStream fontStream, String tag, Class<T> cls) throws IOException {

    	if(fontStream == null) {
    		throw new IllegalArgumentException(strings[31]);
    	}
    	
    	// Make sure the header is already parsed.
    	ensureParsed();
    	
    	// Find the table directory.
    	TTTableEntry tableDirectory = getTableDirectory(tag);
    	
    	// Table Directory not found.
    	if(tableDirectory == null) {
    		throw new IllegalArgumentException(strings[30] + tag);
    	}
    	
    	// Save the stream position
    	long currentStreamPos = fontStream.getStreamPosition();
    	
    	try {
    		
    		// Seek to the beginning of the table.
    		fontStream.seek(tableDirectory.offset);
    		
    		// Look up the static factory method taking the stream.
    		Method method = cls.getMethod(strings[26], ImageInputStream.class);
    		
    		if(method == null) {
    			throw new IllegalArgumentException(strings[29] + cls.getName());
    		}
    		
    		// Invoke the method.
    		Object result = method.invoke(null, fontStream);
    		
    		// Check class compatibility.
    		if(result != null && result.getClass() != cls) {
    			throw new IllegalArgumentException(strings[23] 
    			   + cls.getName() 
    		       + strings[25] 
    		       + result.getClass().getName());
    		}
    		
    		// Cast and return the object.
    	    return cls.cast(result);
    	}
    	catch(NoSuchMethodException exception) {
    		throw new IllegalArgumentException(strings[21] 
    				+ cls.getName() + strings[24] + exception.getMessage());
    	}
    	catch(InvocationTargetException exception) {
    		throw new IllegalArgumentException(strings[28] 
    				+ cls.getName() 
    				+ strings[27] + exception.getMessage());
    	}
    	catch(IllegalAccessException exception) {
    		throw new IllegalArgumentException(strings[32] 
    				+ cls.getName() 
    				+ strings[22] + exception.getMessage());
    	}
    	finally {
    		// Restore stream position.
    		fontStream.seek(currentStreamPos);
    	}
    }
    
    /**
     * Gets the table listing the horizontal metrics of each glyph in the TrueType font file.
     * The method returns null if the table is not present in the font file.
     * 
     * @param fontStream <code>ImageInputStream</code> containing raw data of the font file.
     * @return <code>HmtxTable</code> if the font contains the table, null otherwise.
     * @exception IOException
     */
    public HmtxTable getHorizontalMetrics(ImageInputStream fontStream) throws IOException {
    	
    	// Get the HheaTable.
    	HheaTable hheaTab = getTableDirectoryAs(fontStream, strings[2], HheaTable.class);
    	
    	if(hheaTab == null) {
    		return null;
    	}
    	
    	// Get the MaximumProfile.
    	MaximumProfile maxProf = getTableDirectoryAs(fontStream, strings[1], MaximumProfile.class);
    	
    	if(maxProf == null) {
    		return null;
    	}
    	
    	// Find the table directory.
    	TTTableEntry tableDirectory = getTableDirectory(strings[0]);
    	
    	// Table Directory not found.
    	if(tableDirectory == null) {
    		return null;
    	}
    	
        // Create and return a new HmtxTable.
    	return new HmtxTable(fontStream, tableDirectory, hheaTab.numberOfHMetrics, maxProf.numGlyphs);
    }
    
    /**
     * Gets the mapping of location of each glyph in the font file. The method returns null if
     * index to location is not present in the file.
     * 
     * @param fontStream <code>ImageInputStream</code> containing raw data of the font file.
     * @return <code>TTGlyphLocations</code> if the font contains the table, null otherwise.
     * @exception IOException
     */
    public TTGlyphLocations getGlyphLocations(ImageInputStream fontStream) throws IOException {
    	
    	// Get the FontHeader.
    	FontHeader fontHead = getTableDirectoryAs(fontStream, strings[13], FontHeader.class);
    	
    	if(fontHead == null) {
    		return null;
    	}
    	
    	// Get the MaximumProfile.
    	MaximumProfile maxProf = getTableDirectoryAs(fontStream, strings[15], MaximumProfile.class);
    	
    	if(maxProf == null) {
    		return null;
    	}
    	
    	// Find the table directory.
    	TTTableEntry tableDirectory = getTableDirectory(strings[14]);
    	
    	// Table Directory not found.
    	if(tableDirectory == null) {
    		return null;
    	}
    	
    	// Check the format of the locations table and read glyph locations accordingly.
    	if(fontHead.indexToLocFormat == 0) {
    		return TTGlyphLocations.fromStream(fontStream, tableDirectory, maxProf.numGlyphs, true);
    	}
    	else if(fontHead.indexToLocFormat == 1) {
    		return TTGlyphLocations.fromStream(fontStream, tableDirectory, maxProf.numGlyphs, false);
    	}
    	
    	throw new IllegalArgumentException(strings[12] + fontHead.indexToLocFormat);
    }
    
    /** 
     * Returns a string describing the parsed font data.
     */
    String describe() {
    	StringBuilder builder = new StringBuilder();
    	
    	// Font family name
    	builder.append(strings[6]);
    	builder.append(strings[8]);
    	builder.append(fontFamily).append("\n");
  
    	// Font sub-family name
    	builder.append(strings[11]);
    	builder.append(fontSubfamily).append("\n");
    	
    	// Font full name
    	builder.append(strings[7]);
    	builder.append(fontFullName).append("\n");
   
    	// Offset table string
    	builder.append(strings[5]);
    	builder.append(offsetTable).append("\n");
    	
    	// Table directories string
    	builder.append(strings[4]);
    	builder.append(tableDirectories).append("\n");
    	
    	// Name directory string.
    	builder.append(strings[10]);
    	builder.append(nameDirectory).append("\n");
    	
    	// Name Table Header string.
    	builder.append(strings[9]);
    	builder.append(nameTableHeader).append("\n");
    	
    	// Name records.
    	builder.append(strings[3]);
    	builder.append(nameRecords);
    	
    	return builder.toString();
    }
}
