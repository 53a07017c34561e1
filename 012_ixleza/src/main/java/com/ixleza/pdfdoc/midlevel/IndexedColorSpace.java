/*
 * Writes an indexed color space as a base color space, the highest palette index, and the
 * palette's colors packed into one byte string. The base is the attached IccBasedColorSpace when
 * setIccProfile has supplied one, and a default name otherwise. The same profile's color space
 * sets how many bytes each palette entry takes: 1 for gray, 3 for RGB and 4 for CMYK, with 3 when
 * there is no profile. As in the ICC class, the output is indented and wrapped in reference
 * definition markers when the context holds a reference.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.CmykColor;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.colormanagement.support.ColorSpace;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

//////////////////////////////////////////////////
/// Indexed color space represents an indexed palette, possibly in combination
/// with an ICC Color Profile to consistently map colors.
//////////////////////////////////////////////////
class IndexedColorSpace extends PdfObjectWriter
{
	Palette palette;
	/**
	 * Stays null unless setIccProfile is called; it decides both the base that is written and the
	 * byte width of each palette entry.
	 */
	IccBasedColorSpace iccProfile;
	final PdfImage owner;
    
	private static final String[] strings;
	
	//////////////////////////////////////////////////
	/// Sets up the indexed color space for an image with a palette
	//////////////////////////////////////////////////
	public IndexedColorSpace(PdfImage owner, Palette palette) {
		this.owner = owner;
		this.palette = palette;
	}
	
	public void toStream(PdfWriter pdfWriter, ObjectWriteContext objectWriteContext) {
		try {
			if (objectWriteContext.hasReference(this))
			{
	    		writeReferenceDefinitionBegin(this, pdfWriter, objectWriteContext);
			}

			objectWriteContext.getWriter().println("");
			objectWriteContext.getWriter().indent();
			
			String colour_space_type;

			writeName(strings[7], pdfWriter, objectWriteContext);

			objectWriteContext.getWriter().println();
			
			// With a profile, the base is the IccBasedColorSpace object itself, written through
			// writeReferencedObject.
			if (iccProfile != null) {
				writeReferencedObject(iccProfile, pdfWriter, objectWriteContext);
			} else {
				if((iccProfile != null) && (iccProfile.getColorProfile() != null)) {
				    ColorSpace colour_space_code = iccProfile.getColorProfile().getProfileInfo().getColorSpace();
				    switch(colour_space_code)
				    {
				        case RGB:
				        	colour_space_type = strings[3];
				            break;
				        case CMYK:
				        	colour_space_type = strings[5];
				            break;
				        case GRAY:
				        	colour_space_type = strings[2];
				            break;
				        default:
				            throw new IllegalArgumentException(strings[8] + colour_space_code.toColorSpaceString());
				    }
				} else { //Default
	        		colour_space_type = strings[4];
				}
	    		
	    		writeName(colour_space_type, pdfWriter, objectWriteContext);
			}
			objectWriteContext.getWriter().println();
	    	// The highest valid index, not the count: a 256-entry palette writes 255 and a 2-entry
	    	// palette writes 1, while an empty palette writes -1.
	    	intWriter(palette.getColors() - 1, pdfWriter, objectWriteContext, new PdfWriteSettings());
			objectWriteContext.getWriter().println();
		    writePaletteData(pdfWriter, objectWriteContext);
			objectWriteContext.getWriter().printlnExdent("");
			
			if (objectWriteContext.hasReference(this))
			{
		        writeReferenceDefinitionEnd(this, pdfWriter, objectWriteContext);
			}
		} catch (IOException e) {
			throw new PdfException(strings[6] + e.getMessage());
		}
	}

	// For saving the palette to the stream
	private void writePaletteData(PdfWriter pdfWriter, ObjectWriteContext objectWriteContext) {
		// The whole palette goes out as a single byte string directly after the index.
		byte[] flated = buildPaletteBytes();
		
    	PdfByteString flatedData = new PdfByteString();
    	flatedData.setData(flated);
    	flatedData.toStream(pdfWriter, objectWriteContext);
	}
	
    private byte[] buildPaletteBytes() {
		ColorProfile cp = (iccProfile != null) ? iccProfile.getColorProfile() : null;

    	// Use this method to define how many bytes are needed to represent each color.         
    	int bytes_per_color_value = bytesPerColor(cp);
        // Each entry gets a fixed-width slot; for example, 16 colors with an RGB profile take 16*3
        // = 48 bytes, and entry i starts at offset i*3.
        byte[] bytes = new byte[palette.getColors()*bytes_per_color_value];
        
        // Byte buffers reused for each color
        byte[] one_byte = new byte[1];
        // These buffers can be reused across iterations because each one is fully overwritten and
        // then copied out by arraycopy before the next entry.
        byte[] three_byte = new byte[3];
        byte[] four_byte = new byte[4];
        
        // Fill the byte array with the color values
        for (int i=0; i<palette.getColors(); ++i)
        {
            Color current_color = palette.getEntry(i);
            CmykColor color_to_serialize = null;
            
            byte[] byte_rep = null;
            if(bytes_per_color_value == 1)
            {
                // Gray output stores the index of the closest match in a new GRAYSCALE palette,
                // which is built again for every entry.
                one_byte[0] = (byte) new Palette(PaletteType.GRAYSCALE).getClosestPaletteIndex(current_color);
                byte_rep = one_byte;
            }
            else if(bytes_per_color_value == 3)
            {
            	// The (byte) casts keep the low 8 bits, so components are expected in 0..255; for
            	// example, 200 is stored as byte -56, which reads back as 200 unsigned.
            	three_byte[0] = (byte)current_color.getR();
            	three_byte[1] = (byte)current_color.getG();
            	three_byte[2] = (byte)current_color.getB();
            	byte_rep = three_byte;
            }
            else if(bytes_per_color_value == 4)
            {
                // CmykColor converts the palette color, and each of its four channels is narrowed
                // to one byte in the same way.
                color_to_serialize = new CmykColor(current_color);

            	four_byte[0] = (byte)color_to_serialize.getC();
            	four_byte[1] = (byte)color_to_serialize.getM();
            	four_byte[2] = (byte)color_to_serialize.getY();
            	four_byte[3] = (byte)color_to_serialize.getK();
            	byte_rep = four_byte;
            }else throw new IllegalArgumentException(strings[0]);
              
            /* Save the byte representation into the output byte array */
            System.arraycopy(byte_rep, 0, bytes, i *bytes_per_color_value, byte_rep.length);
        }
        
        return bytes;
    }

    // A utility for picking a useful space
    private int bytesPerColor( ColorProfile cp) {
    	// Without a profile, each entry is written as three bytes: R, G and B.
    	if (cp == null) { //Default
    		return 3;
    	} 
    	ColorSpace space = cp.getProfileInfo().getColorSpace();
    	
        switch(space)
        {
             case CMYK:
                return 4;
             case GRAY:
                return 1;
             case RGB:
                return 3;
             default: 
                // Any color space other than CMYK, GRAY or RGB is rejected, and the message names
                // the profile's color space.
                throw new IllegalArgumentException(strings[1] + cp.getProfileInfo().getColorSpace().toColorSpaceString());

        }
    }
    
	public final IccBasedColorSpace getIccProfile() {
		return iccProfile;
	}
	
	/**
	 * Must be called before toStream to take effect, since the base and the palette byte width are
	 * both read from it while writing.
	 */
	public final void setIccProfile(IccBasedColorSpace value) {
		this.iccProfile = value;
	}
	
	static {
		// Each entry is decoded by XOR with a repeating five-value key.
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		int[] key = { 51, 79, 53, 64, 23 };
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
