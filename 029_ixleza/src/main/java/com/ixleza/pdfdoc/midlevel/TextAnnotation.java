package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A text annotation.
 */
@AtalaInternal
public class TextAnnotation extends MarkupAnnotation {

    private boolean open;
    private String name = defaultNameValue;
    private String state;
    private String stateModel;

    /**
     * Construct a text annotation.
     */
    public TextAnnotation() {
        super();
        setAnnotSubType(AnnotationSubtype.TEXT);
    }

    /**
     * Construct a text annotation with contents and a title.
     * @param contents the text of the annotation.
     * @param title the title of the annotation.
     */
    public TextAnnotation(String contents, String title) {
        this();
        setContents(contents);
        setT(title);
    }

    /**
     * Construct a text annotation with contents and no title.
     * @param contents the text of the annotation.
     */
    public TextAnnotation(String contents) {
        this(contents, null);
    }

    /**
     * Whether the annotation should be shown open.
     * If no setter was called, the initial state is false.
     */
    @PropertySpec(flags=4)
    public final boolean getOpen() {
        return open;
    }
    /**
     * Set the open property.
     */
    public final void setOpen(boolean value) {
        open = value;
    }
    
    public static boolean defaultOpen() {
        return false;
    }

    /**
     * The name of this annotation.
     */
    @PropertySpec(flags=12)
    public final String getName() {
        return name;
    }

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
                    key = 53;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The current Annotation State.
     */
    @PropertySpec(version=1.5d, flags=4)
    public final String getState() {
        return state;
    }

    public final void setState(String value) {
        state = value;
    }

    /**
     * The State model.
     */
    @PropertySpec(version=1.5d, flags=4)
    public final String getStateModel() {
        return stateModel;
    }

    public final void setStateModel(String value) {
        stateModel = value;
    }
}
