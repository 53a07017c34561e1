package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Represents a sound annotation.
 */
@AtalaInternal
public class SoundAnnotation extends PdfAnnotation {

    /**
     * Constructs a sound annotation.
     */
    public SoundAnnotation() {
        super();
        setAnnotSubType(AnnotationSubtype.SOUND);
    }

    private MlSoundStream sound;

    /**
     * The sound stream of the annotation.
     */
    @PropertySpec(flags=1)
    public final MlSoundStream getSound() {
        return sound;
    }

    /**
     * Set the sound stream for the annotation.
     */
    public final void setSound(MlSoundStream value) {
        sound = value;
    }

    private String name;

    /**
     * The name of the annotation.
     */
    @PropertySpec(flags=12)
    public final String getName() {
        return name;
    }

    /**
     * Set the name of the annotation.
     */
    public final void setName(String value) {
        name = value;
    }

    private static final String defaultNameValue;
    static {
        defaultNameValue = decode("");
    }

    // strings are stored XOR-encoded with a five character key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Get the default name.
     */
    public static String defaultName() {
        return defaultNameValue;
    }
}
