/*
 * Reads name records from a TrueType file with TrueTypeFontParser and packages them as a FontInfo
 * of species TRUE_TYPE for the given path. A missing file, a failed parse, an I/O error, or a font
 * without a family or a usable name yields null rather than an exception. The stream is closed in
 * the finally block whenever it was opened.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.fonts.FontInfo;
import com.ixleza.fonts.FontInfoProvider;
import com.ixleza.fonts.FontSpecies;
import com.ixleza.pdfdoc.midlevel.truetypeparser.TrueTypeFontParser;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;

/**
 * TTFontInfoProvider is FontInfoProvider implementation that reads basic font properties from ttf file.
 */
public class TTFontInfoProvider implements FontInfoProvider
{
    // A subfamily equal to this is not appended to the family name
    private static final String skippedSubfamily = "";

    @Override
    public FontInfo getInfo(String fileName) 
    {
        FileImageInputStream fs = null;
        try 
        {
            File currentFile = new File(fileName);
            // Checked before opening so that a missing path returns null instead of an exception.
            if (!currentFile.exists())
                return null;
            
            fs = new FileImageInputStream(currentFile);
            
            TrueTypeFontParser parser = new TrueTypeFontParser();
            String name = null;
            String familyName = null;
            String subfamilyName = null;
            String postscriptName = null;

            if (!parser.parse(fs))
                return null;

            if (parser.getFontFamily() != null)
                familyName = parser.getFontFamily().value;

            if (parser.getFontSubfamily() != null)
                subfamilyName = parser.getFontSubfamily().value;

            if (parser.getFontFullName() != null)
            {
                name = parser.getFontFullName().value;
            }
            else
            {
                // With no full-name record the name is assembled, e.g. family Serif and subfamily
                // Bold give "Serif Bold"; a missing or skipped subfamily leaves just the family.
                if (familyName != null && subfamilyName != null && !subfamilyName.equals(skippedSubfamily))
                    name = familyName + " " + subfamilyName;
                else
                    name = familyName;
            }

            if (parser.getFontPostScriptNameRecord() != null)
                postscriptName =parser.getFontPostScriptNameRecord().value;

            // Subfamily and PostScript name may be null in the result; name and family may not.
            if (name != null && familyName != null)
                return new FontInfo(name, familyName, subfamilyName, postscriptName, FontSpecies.TRUE_TYPE, fileName);
            else 
                return null;
        }
        catch (IOException ex)
        {
            // I/O failures while reading are reported as no info rather than propagated.
            return null;
        }
        finally
        {
            // Close failures are swallowed so they cannot replace the result already being
            // returned.
            try
            {
                if (fs != null)
                    fs.close();
            }
            catch (IOException ex )
            {
            }

        }
    }
}
