package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

import org.joda.time.DateTime;

/**
 * <p>This class represents common properties for mark-up annotations</p>
 */
@AtalaInternal
public class MarkupAnnotation extends Annotation {
	private String title = null;
	private Popup popup = null;
	private double opacity = 1.0;
	private String richContentText = null;
	private PdfStream richContentStream = null;
	private DateTime creationDate = null;
	private Annotation inReplyTo = null;
	private String subject = null;
	private ReplyType replyType;
	private IntentType intent;

	// strings are stored XOR-encoded and decoded once at class load
	private static final String[] STRINGS = {
		decodeString(""), decodeString(""), decodeString("")
	};

	private static String decodeString(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 87;
				break;
			case 1:
				mask = 56;
				break;
			case 2:
				mask = 87;
				break;
			case 3:
				mask = 114;
				break;
			default:
				mask = 80;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public MarkupAnnotation() {
		replyType = ReplyType.R;
	}

	/**
	 * Overrides for some property writer to cover some special cases that
	 * an attribute wouldn't cover on its own.
	 * 
	 * @param name - property name
	 * @param value - property value to output
	 * @param fieldDescriptor
	 * @param writeMask
	 * @param context - object context key structure
	 * @param writer - document writer obj
	 * 
	 * @return - true if written, false if not
	 */
	@Override
	protected boolean writeCustomProperty(String name, Object value,
			PropertyInfo fieldDescriptor, HashMap<String, PdfValue> writeMask,
			XrefEntry context, PdfDocumentWriter writer)
			throws IOException {
		if (name.equals(STRINGS[0])) {
			if (inReplyTo == null)
				return false;
			else {
				ObjectCodec.writeName(name, context, writer);
				ObjectCodec.writeName(replyType.nameString(), context, writer);
				return true;
			}
		} else if (name.equals(STRINGS[1])) {
			if (richContentText == null && richContentStream == null)
				return false;
			
			ObjectCodec.writeName(name, context, writer);
			if (richContentText != null) {
				ObjectCodec.stringWriter(richContentText, context, writer, fieldDescriptor);
				return true;
			}
			
			ObjectCodec.writeObject(richContentStream, context, writer, fieldDescriptor);
			return true;
		}
		return super.writeCustomProperty(name, value, fieldDescriptor, writeMask,
				context, writer);
	}

	/**
	 * Initialize properties for Markup
	 * 
	 * @param doc - current document
	 * @param name - key name
	 * @param propInfo - info obj
	 * @param descriptor - field descriptor obj
	 * @param valObj - value obj of %name%
	 * 
	 * @return true if initialized, false otherwise
	 */
	@Override
	protected boolean initializePropertyFromRealizedObject(PdfDocument2 doc,
			String name, PropertyAccessor propInfo,
			PropertyInfo descriptor, Object valObj) {
		if (name.equals(STRINGS[2])) {
			if (valObj instanceof String) {
				setRC((String) valObj);
				return true;
			} else if (valObj instanceof PdfStream) {
				setRCStream((PdfStream)valObj);
				return true;
			}
			// something we don't understand; something we don't know how to deal with
			return false;
		}
		
		return super.initializePropertyFromRealizedObject(doc, name, propInfo,
				descriptor, valObj);
	}

	/**
	 * Get the title (T) property for mark-up annotation
	 * 
	 * @return - the title of mark-up
	 */
	@PdfProperty(flags = 4, version = 1.1)
	public String getT() {
		return title;
	}

	/**
	 * Set the title (T) property of the mark-up
	 * 
	 * @param newTitle - new title
	 */
	public void setT(String newTitle) {
		title = newTitle;
	}

	/**
	 * Get the popup annotation for markup
	 * 
	 * @return current popup annotation for markup
	 */
	@PdfProperty(flags = 5, version = 1.3)
	public final Popup getPopup() {
		return popup;
	}

	/**
	 * Sets the popup annotation for markup
	 * 
	 * @param newPopup - new Popup property for markup
	 */
	public final void setPopup(Popup newPopup) {
		popup = newPopup;
	}

	/**
	 * Get the opacity property for mark-up
	 * 
	 * @return opacity property of mark-up
	 */
	@PdfProperty(flags = 4, version = 1.4)
	public final double getCA() {
		return opacity;
	}

	/**
	 * Sets or changes the opacity property of mark-up
	 * 
	 * @param newOp - new opacity property to set
	 */
	public final void setCA(double newOp) {
		opacity = newOp;
	}

	/* opacity default value */
	public static double defaultCA() {
		return 1.0;
	}

	/**
	 * Gets the rich content guts
	 * 
	 * @return PdfStream obj that has rich content guts
	 */
	public final PdfStream getRCStream() {
		return richContentStream;
	}

	/**
	 * Set the rich content guts
	 * 
	 * @param newContent - PdfStream object with rich content guts
	 */
	public final void setRCStream(PdfStream newContent) {
		if (newContent != null)
			richContentText = null;
		richContentStream = newContent;
	}

	/**
	 * Gets the rich content guts in string format
	 * 
	 * @return string representation of rich content guts
	 */
	@PdfProperty(flags = 6)
	public final String getRC() {
		return richContentText;
	}

	/**
	 * Sets the rich content guts in string format if it isn't null
	 * 
	 * @param newText - new string representation of rich content guts
	 */
	public final void setRC(String newText) {
		if (newText != null)
			richContentStream = null;
		richContentText = newText;
	}

	/**
	 * Gets the markup creation date
	 * 
	 * @return date created
	 */
	@PdfProperty(flags = 4, version = 1.5)
	public final DateTime getCreationDate() {
		return creationDate;
	}

	/**
	 * Sets the date created for markup
	 * 
	 * @param newDate - date object set for markup creation date
	 */
	public final void setCreationDate(DateTime newDate) {
		creationDate = newDate;
	}

	/**
	 * Gets the IRT (In Reply To) property of markup
	 * 
	 * @return IRT crypt object of Markup
	 */
	@PdfProperty(flags = 4, version = 1.5)
	public final Annotation getIRT() {
		return inReplyTo;
	}

	/**
	 * Sets the IRT (In Reply To) property of markup
	 * 
	 * @param newVal - crypt object of Markup
	 */
	public final void setIRT(Annotation newVal) {
		inReplyTo = newVal;
	}

	/**
	 * Gets the subject property of Markup
	 * 
	 * @return Subject of Markup
	 */
	@PdfProperty(flags = 4, version = 1.5)
	public final String getSubj() {
		return subject;
	}

	/**
	 * Sets the subject property of Markup
	 * 
	 * @param s - new string set for markup subject
	 */
	public final void setSubj(String s) {
		subject = s;
	}

	/**
	 * Gets the ReplyType property of markup
	 * 
	 * @return the reply type of markup
	 */
	@PdfProperty(flags = 28, version = 1.6)
	public final ReplyType getRT() {
		return replyType;
	}

	/**
	 * Set the ReplyType property of the markup
	 * 
	 * @param r - new reply type for markup
	 */
	public final void setRT(ReplyType r) {
		replyType = r;
	}

	public static ReplyType defaultRT() {
		return ReplyType.R;
	}

	/**
	 * Returns the Intent property for markup
	 * 
	 * @return the intent of markup
	 */
	@PdfProperty(flags = 28, version = 1.6)
	public final IntentType getIT() {
		return intent;
	}

	/**
	 * Sets the Intent property of markup
	 * 
	 * @param newInt - new IntentType property for markup
	 */
	public final void setIT(IntentType newInt) {
		intent = newInt;
	}

	@Override
	protected void onEndClone(CloneServices cloneServices,
			DictCodec clone, DictCodec original)
	{
		MarkupAnnotation newMarkup = (MarkupAnnotation)ReflectionUtil.as(original, MarkupAnnotation.class);
		if (newMarkup != null)
		{
			cloneServices.registerDeferredTask(new DeferredTask<>(new AnnotationCleanupTask(this, null), newMarkup));
			newMarkup.setDelayWriting(true);
		}
		super.onEndClone(cloneServices, clone, original);
	}
}
