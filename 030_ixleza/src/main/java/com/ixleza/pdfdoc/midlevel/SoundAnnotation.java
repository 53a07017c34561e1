package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The class for a Sound annotation. It holds a sound object and the name of
 * the icon to display.
 * 
 */
@AtalaInternal
public class SoundAnnotation extends AnnotationObject
{
    /**
     * The sound object for the annotation.
     */
    private SoundObject sound;
    /**
     * The name of the icon to display.
     */
    private String name;

    private static final String TEXT;

    // The string is stored XOR-masked with a rolling five-value key.
    static
    {
        char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        TEXT = new String(chars).intern();
    }
    
    public SoundAnnotation()
    {
        setAnnotSubType(AnnotationSubType.SOUND);
    }
    
    /**
     * Get the sound object.
     * 
     * @return the sound
     */
    @PdfEntry(flags = 1)
    public final SoundObject getSound()
    {
        return sound;
    }

    /**
     * Set the sound object
     * 
     * @param sound
     *            the sound to set
     */
    public final void setSound(SoundObject sound)
    {
        this.sound = sound;
    }

    /**
     * Get the icon name.
     * 
     * @return the name
     */
    @PdfEntry(flags = 12)
    public final String getName()
    {
        return name;
    }

    /**
     * Set the icon name.
     * 
     * @param name
     *            the name to set
     */
    public final void setName(String name)
    {
        this.name = name;
    }

    /**
     * Get the default icon name.
     * @return the default icon name
     */
    public static String defaultName()
    {
        return TEXT;
    }
}
