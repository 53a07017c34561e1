package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class TextAnnotation extends Annotation
{
    /**
     * Whether the annotation is initially displayed open.
     */
    private boolean open;
    /**
     * The name of an icon to use in displaying the annotation.
     */
    private String name = TextAnnotation.TEXT;
    /**
     * The state to which the original annotation state is set. 
     */
    private String state;
    /**
     * The state model for this annotation.
     */
    private String stateModel;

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
                    key = 9;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        TEXT = new String(chars).intern();
    }
    
    /**
     * The constructor for a text annotation set to the default state.
     */
    public TextAnnotation()
    {
        this.setAnnotSubType(AnnotationSubType.TEXT);
    }
    
    public TextAnnotation(String contents, String author)
    {
        this();
        
        setContents(contents);
        setT(author);
    }
    
    /**
     * The constructor for a text annotation with text and no author set.
     * @param text
     */
    public TextAnnotation(String text)
    {
        this(text, null);
    }
    
    /**
     * Get the open setting.
     * @return true if the text should be shown as open otherwise false.
     */
    @PdfEntry(flags = 4)
    public final boolean getOpen()
    {
    	return open;
    }

    /**
     * Set the open setting.
     * @param open true if the text should be shown as open otherwise false.
     */
    public final void setOpen(boolean open)
    {
    	this.open = open;
    }
    
    public static boolean defaultOpen() { return false; }
    
    /**
     * Get the name of the icon to be shown.
     * @return Returns the name.
     */
    @PdfEntry(flags = 12)
    public final String getName()
    {
        return name;
    }

    /**
     * Sets the name of the icon to be shown.
     * @param name The name to set.
     */
    public final void setName(String name)
    {
        this.name = name;
    }

    /**
     * Return the state for the annotation. 
     * @return the state.
     */
    @PdfEntry(flags = 4, version = 1.5)
    public final String getState()
    {
        return state;
    }

    /**
     * Set the state for the annotation.
     * @param state the state to set.
     */
    public final void setState(String state)
    {
        this.state = state;
    }

    /**
     * Get the state model for the annotation.
     * @return the stateModel.
     */
    @PdfEntry(flags = 4, version = 1.5)
    public final String getStateModel()
    {
        return stateModel;
    }

    /**
     * Set the state model for the annotation.
     * @param stateModel the stateModel to set.
     */
    public final void setStateModel(String stateModel)
    {
        this.stateModel = stateModel;
    }

}
