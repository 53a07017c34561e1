/*
 * Writes an ICC-profile color space to the PDF output. toStream wraps the profile's raw bytes in a
 * PdfStream, attaches the component count and the alternate color space to that stream as extra
 * entries, then writes a name followed by the stream as a referenced object. When the write
 * context holds a reference for this object, the output is wrapped in reference definition begin
 * and end markers. Any IOException is rethrown as a PdfException.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

//////////////////////////////////////////////////
/// Uses an ICC profile to define color space characteristics.
//////////////////////////////////////////////////
class IccBasedColorSpace extends PdfObjectWriter
{
	ColorProfile colorProfile;
	/**
	 * Number of color components, written as an integer entry of the profile stream.
	 */
	int componentCount;
	ColorSpaceType alternate;
	final PdfImage owner;
	
	private static final String[] strings;
	
	//////////////////////////////////////////////////
	/// Initialize the ICC colormanagement info
	//////////////////////////////////////////////////
	public IccBasedColorSpace(PdfImage owner, ColorProfile colorProfile, ColorSpaceType alternate, int componentCount)
	{
		this.owner = owner;
		this.colorProfile = colorProfile;
		this.alternate = alternate;
		this.componentCount = componentCount;
	}
	
	public void toStream(PdfWriter pdfWriter, ObjectWriteContext objectWriteContext)
	{
		try {
			//Create the stream
			ByteArrayImageInputStream bais = new ByteArrayImageInputStream(colorProfile.getProfileBytes());
	    	// The stream reads straight from the profile's byte array, so colorProfile must be
	    	// non-null before toStream runs; a new stream is built on every call.
	    	PdfStream rawProfileData = new PdfStream(bais);
	    	
			//Need to add the metadata about the profile itself
			rawProfileData.getExtraEntries().put("", new PdfInteger(this.componentCount));
			rawProfileData.getExtraEntries().put(strings[0], alternate);
			
	        // Begin here and end below use the same hasReference test, so both markers are written
	        // or neither is; the answer must not change in between.
	        if(objectWriteContext.hasReference(this))
	        {
	        	writeReferenceDefinitionBegin(this, pdfWriter, objectWriteContext);
	        }
	        
	        objectWriteContext.getWriter().println("");
	        // This indent is undone by printlnExdent after the stream, keeping nested output
	        // aligned.
	        objectWriteContext.getWriter().indent();

	        writeName(strings[2], pdfWriter, objectWriteContext);
	    	writeReferencedObject(rawProfileData, pdfWriter, objectWriteContext);
	    	
	        objectWriteContext.getWriter().printlnExdent("");
        
	        if(objectWriteContext.hasReference(this))
	        {
	            writeReferenceDefinitionEnd(this, pdfWriter, objectWriteContext);
	        }
		} catch (IOException e) {
			throw new PdfException(strings[1] + e.getMessage());
		}
	}

	public final ColorSpaceType getAlternate() {
		return this.alternate;
	}

	public final ColorProfile getColorProfile() {
		return colorProfile;
	}
	
	static {
		// Each entry is decoded by XOR with a repeating five-value key.
		String[] encoded = { "", "", "" };
		int[] key = { 127, 119, 99, 84, 114 };
		String[] strs = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
			}
			strs[n] = new String(chars).intern();
		}
		strings = strs;
	}

}
