/*
 * Serves as the base for markup annotations, holding title, popup, opacity, rich content, creation
 * date, reply link, subject, reply type and intent, each behind a PdfProperty getter and a setter.
 * Rich content is kept either as text or as a stream and never both, because each rich-content
 * setter clears the other form when given a non-null value. writeCustomProperty and
 * initializePropertyFromRealizedObject depend on that split to write or read whichever form is
 * present. On cloning, onEndClone queues a deferred task for the destination, and static
 * package-level accessors let other classes read and replace the popup and reply links.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyInfo;
import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

import org.joda.time.DateTime;

@AtalaInternal
public class MarkupAnnotation extends Annotation2
{
    private String title = null;
    private PopupAnnotation popup;
    private double opacity = 1.0;
    private String richContentText = null;
    private PdfStream richContentStream = null;
    private DateTime creationDate = null;
    private Annotation inReplyTo = null;
    private String subject;
    /**
     * Defaults to R, matching defaultRT.
     */
    private ReplyType replyType = ReplyType.R;
    private IntentType intent;
    
    @Override
    protected boolean writeCustomProperty(String key, Object value, ObjectCopyTracker tracker, HashMap<String, PdfValue> dict, CrossRefEntry parent, PdfDocumentWriter writer) throws IOException
    {
        // For the rich-content key, returning false when neither form is set reports that nothing
        // was written; text is checked first, though the setters keep at most one of the two
        // non-null.
        if (key.equals(strings[2]))
        {
            if ((this.richContentText == null) && (this.richContentStream == null))
                return false;
            else
            {
                PdfObjectCodec.writeName(key, parent, writer);
                if (this.richContentText != null)
                    PdfObjectCodec.stringWriter(this.richContentText, parent, writer, tracker);
                else
                    PdfObjectCodec.writeObject(this.richContentStream, parent, writer, tracker);
            }
        }
        else if (key.equals(strings[1]))
        {
            // The reply-type entry is written only when the annotation replies to another one, so
            // the default R on an unlinked annotation produces no output.
            if (inReplyTo == null)
                return false;
            PdfObjectCodec.writeName(key, parent, writer);
            PdfObjectCodec.writeName(replyType.nameString(), parent, writer);
        }
        else
            return super.writeCustomProperty(key, value, tracker, dict, parent, writer);
        return true;
    }
    
    @Override
    protected boolean initializePropertyFromRealizedObject(MidLevelDocument doc, String name, PropertyInfo info, ObjectCopyTracker tracker, Object obj)
    {
        // When reading, a String fills the text form and a PdfStream the stream form through the
        // setters, which clear the other form; any other type returns false and leaves the
        // property unset.
        if (name.equals(strings[0]))
        {
            if (obj instanceof String)
                setRC((String)obj);
            else if (obj instanceof PdfStream)
                setRCStream((PdfStream)obj);
            else
                return false;
        }
        else
            return super.initializePropertyFromRealizedObject(doc, name, info, tracker, obj);
        return true;
    }
    
    @PdfProperty(flags = 4, version = 1.1)
    public String getT() { return title; }
    public void setT(String value) { title = value; }
    
    @PdfProperty(flags = 5, version = 1.3)
    public final PopupAnnotation getPopup() { return popup; } 
    
    public final void setPopup(PopupAnnotation value) { popup = value; }
    
    @PdfProperty(flags = 4, version = 1.4)
    public final double getCA() { return opacity; }
    public final void setCA(double value) { opacity = value; }
    public static double defaultCA() { return 1.0; }

    public final PdfStream getRCStream() { return richContentStream; }
    
    public final void setRCStream(PdfStream value)
    {
        // Only a non-null stream clears the text, so passing null drops the stream and keeps any
        // text.
        if (value != null)
            richContentText = null;
        richContentStream = value;
    }
    
    @PdfProperty(flags = 6)
    public final String getRC() { return richContentText; }
    
    public final void setRC(String value)
    {
        if (value != null)
            richContentStream = null;
        richContentText = value;
    }

    @PdfProperty(flags = 4, version = 1.5)
    public final DateTime getCreationDate() { return creationDate; }
    
    public final void setCreationDate(DateTime value) { creationDate = value; }
    
    @PdfProperty(flags = 4, version = 1.5)
    public final Annotation getIRT() { return inReplyTo; }
    
    public final void setIRT(Annotation value) { inReplyTo = value; }
    
    @PdfProperty(flags = 4, version = 1.5)
    public final String getSubj() { return subject; }
    
    public final void setSubj(String value) { subject = value; }
    
    @PdfProperty(flags = 28, version = 1.6)
    public final ReplyType getRT() { return replyType; }
    public final void setRT(ReplyType value) { replyType = value; }
    public static ReplyType defaultRT() { return ReplyType.R; }
    
    /// <summary>Indicates what intent this annotation has</summary>
    @PdfProperty(flags = 28, version = 1.6)
    public final IntentType getIT() { return intent; }
    public final void setIT(IntentType value) { intent = value; }
    
    @Override
    protected void onEndClone(CloneContext context, Annotation src, Annotation dest)
    {
        // Only a non-null result gets the deferred CloneTask, built from this object and bound to
        // the destination, and is flagged with setDelayWriting(true); the parent's onEndClone runs
        // in both cases.
        MarkupAnnotation me = (MarkupAnnotation)TypeCast.as(dest, MarkupAnnotation.class);
        
        if (me != null)
        {
            context.registerDeferredTask(new DeferredTask<MarkupAnnotation>(new CloneTask(this, null), me));
            me.setDelayWriting(true);            
        }
            
        super.onEndClone(context, src, dest);
    }

    /**
     * Static package-level access to the popup and reply fields, bypassing the final instance
     * setters; each set variant returns the value it assigned.
     */
    static PopupAnnotation getPopupOf(MarkupAnnotation target)
    {
    	return target.popup;
    }

    static PopupAnnotation setPopupOf(MarkupAnnotation target, PopupAnnotation value)
    {
    	return target.popup = value;
    }

    static Annotation getInReplyToOf(MarkupAnnotation target)
    {
    	return target.inReplyTo;
    }

    static Annotation setInReplyToOf(MarkupAnnotation target, Annotation value)
    {
    	return target.inReplyTo = value;
    }

    // Encoded string constants, decoded once when the class is loaded.
    private static final String[] strings;
    static {
        String[] s = new String[3];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        strings = s;
    }
    
    /**
     * Each character is XORed with one of five values chosen by its position modulo 5, and the
     * decoded string is interned.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
        {
            int b;
            switch (pos % 5)
            {
                case 0:
                    b = 104;
                    break;
                case 1:
                    b = 72;
                    break;
                case 2:
                    b = 34;
                    break;
                case 3:
                    b = 60;
                    break;
                default:
                    b = 107;
                    break;
            }
            chars[pos] = (char)(chars[pos] ^ b);
        }
        return new String(chars).intern();
    }
}
