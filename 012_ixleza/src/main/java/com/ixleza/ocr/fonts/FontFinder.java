package com.ixleza.ocr.fonts;

import com.ixleza.fonts.FontAggregator;
import com.ixleza.fonts.FontInfo;
import com.ixleza.fonts.FontMatcher;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.FileSystemFontAggregator;
import com.ixleza.shared.IterableHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Used to translate families into OS specific filenames.
 */
public class FontFinder
{
    protected final String[] _boldNames =
    {
        FontFinder.messages[7],
        FontFinder.messages[9]
    };
    protected final String[] _italicNames =
    {
        FontFinder.messages[8],
        FontFinder.messages[6]
    };
    static FontAggregator defaultFontAggregator;
    static FontFinder defaultFontFinder;

    // must be initialized before the default font finder is created below
    private static final String[] messages =
    {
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

    static
    {   
    	try 
    	{
    		defaultFontAggregator = FileSystemFontAggregator.makeOSDependentAggregator();
            setDefaultFontFinder(new FontFinder());
        } catch (RuntimeException ex) {
            defaultFontAggregator = new FileSystemFontAggregator(new String[0]);
        }
    }

    protected FontFinder()
    {
    }

    /**
     * Restores a message text that is stored XOR-masked with a five-value key.
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * This gets the filename based on the style using the default font aggregator.
     *
     * @param font the font family
     * @param style the font style
     *
     */
    public String findFont(FontFamily font, EnumSet<FontStyle> style) 
    {
    	if (font == null) {
			throw new IllegalArgumentException(FontFinder.messages[0]);
		}
    	
    	if (style == null) {
			throw new IllegalArgumentException(FontFinder.messages[2]);
		}
		
		if (font.isGeneric()) {
			throw new IllegalArgumentException(FontFinder.messages[1]);
		}
    	
        List<String> fontNameList = this.toFontNames(font, style);
        
        for (String fontName : fontNameList)
        {
            String filename = FontFinder.getFontFilename(FontFinder.getDefaultFontAggregator(), fontName);
            if (filename != null)
            {
                return filename;
            }
        }
        return null;
    }

    /**
     *
     * Converts the font family more specifically to the OS format using the style and
     * name of the font.
     *
     * @param	genericFont
     * 			The font family whose name is used; it must not be generic.
     *
     * @throws	IllegalArgumentException
     *
     */
    public List<String> toFontNames(FontFamily genericFont, EnumSet<FontStyle> style)
    {
        if (genericFont == null)
        {
            throw new IllegalArgumentException(messages[4]);
        }
    	
        if (style == null)
        {
            throw new IllegalArgumentException(messages[5]);
        }

        if (genericFont.isGeneric())
        {
            throw new IllegalArgumentException(messages[3]);
        }

        ArrayList<String> retval = new ArrayList<String>();
        if (style.contains(FontStyle.BOLD) || style.contains(FontStyle.ITALIC))
        {
            if (style.contains(FontStyle.BOLD))
            {
                for (String bold : this._boldNames)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(genericFont.getName());
                    sb.append(" ");
                    sb.append(bold);

                    if (style.contains(FontStyle.ITALIC))
                    {
                        for (String italic : this._italicNames)
                        {
                            retval.add(sb.toString() + " " + italic);
                        }
                    }
                    else
                    {
                        retval.add(sb.toString());
                    }
                }
            }
            else
            {
                // we do not have bold
                for (String italic : this._italicNames)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(genericFont.getName());
                    sb.append(" ");
                    sb.append(italic);
                    retval.add(sb.toString());
                }
            }
        }

        retval.add(genericFont.getName());

        return retval;
    }

    /**
     *
     * Gets the font filename from a font aggregator.
     *
     * @param aggregator
     * 			the font aggregator
     * @param fontPath
     * 			the full font name to match
     */
    public static String getFontFilename(FontAggregator aggregator, String fontPath)
    {
        FontInfo info = (FontInfo) IterableHelper.firstOrNull(FontMatcher.match(aggregator, FontMatcher.matchFullNamePredicate(fontPath)));

        return (info != null) ? info.getPath() : null;
    }

    /**
	 * This method gets the default font aggregator.
	 */
	public static FontAggregator getDefaultFontAggregator() 
	{
		return defaultFontAggregator;
	}
	
	/**
	 * This method sets the default font aggregator.
	 * 
	 * @param fontAggregator
	 * 			the font aggregator
	 */
	public static void setDefaultFontAggregator(FontAggregator fontAggregator) 
	{
		defaultFontAggregator = fontAggregator;
	}
    
    public static FontFinder getDefaultFontFinder()
    {
        return defaultFontFinder;
    }

    public static void setDefaultFontFinder(FontFinder fontFinder)
    {
        defaultFontFinder = fontFinder;
    }

}
