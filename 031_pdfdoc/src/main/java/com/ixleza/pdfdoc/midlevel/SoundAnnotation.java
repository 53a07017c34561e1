/*
 * Sound annotation holding a sound object and a name; the constructor sets the subtype to SOUND,
 * and defaultName() returns a constant fixed when the class loads.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class SoundAnnotation extends Annotation
{
	private SoundObject sound;
	private String name;
	private static final String defaultName;
	
	//Decodes the string constant.
	static
	{
		char[] dst = "".toCharArray();
		int len = dst.length;
		int i = 0;
		do
		{
			switch (i % 5)
			{
			case 0:
				dst[i] = (char)(dst[i] ^ 56);
				break;
			case 1:
				dst[i] = (char)(dst[i] ^ 59);
				break;
			case 2:
				dst[i] = (char)(dst[i] ^ 91);
				break;
			case 3:
				dst[i] = (char)(dst[i] ^ 91);
				break;
			default:
				dst[i] = (char)(dst[i] ^ 115);
			}
			i++;
		}
		while (i < len);
		defaultName = new String(dst).intern();
	}

	public SoundAnnotation()
	{
		this.setAnnotSubType(AnnotationSubtype.SOUND);
	}

	@PdfProperty(flags=1)
	public final SoundObject getSound()
	{
		return this.sound;
	}
	public final void setSound(SoundObject value)
	{
		this.sound = value;
	}

	@PdfProperty(flags=12)
	public final String getName()
	{
		return this.name;
	}
	
	public final void setName(String value)
	{
		this.name = value;
	}
	
	/**
	 * The instance name is not set to this value, so getName returns null until setName is called.
	 */
	public static String defaultName()
	{
		return SoundAnnotation.defaultName;
	}

}
