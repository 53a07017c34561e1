/*
 * Holds the properties shared by markup annotations: author name, transparency, creation date,
 * rich text, intent, popup link and reply relation. initializeFromMLAnnot copies them in from a
 * mid-level MarkupAnnotation, and projectProperties writes them back out. In both, the type check
 * comes first, then the base class runs, then the markup fields are handled. The stored
 * transparency is the inverse of the mid-level opacity value CA. Validation adds one check: a
 * linked popup must be on the same page.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.MidLevelDocument;
import com.ixleza.pdfdoc.midlevel.Annotation2;
import com.ixleza.pdfdoc.midlevel.MarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.MidLevelPage;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.w3c.dom.Document;

/**
 * This is the base class for all markup annotations. It implements properties that are common to all such
 * annotations (like author name and rich text content).
 */
public abstract class BaseMarkupAnnotation extends BaseAnnotation {
	/**
	 * Sets defaults for a fresh annotation: fully opaque, created now, no intent, and printable.
	 * When the annotation is loaded, initializeFromMLAnnot overwrites all of these except the
	 * print flag.
	 */
	protected BaseMarkupAnnotation() {
		this.setTransparency(0.0);
		this.setCreationDate(DateTime.now());
		this.setIntent(AnnotationIntent.NONE);
		this.setPrint(true);
	}

	/**
	 * Checks the annotation type before the base class runs, so a wrong type fails before any base
	 * state is set. Every setter here runs after the base initialization. A CA outside [0,1] makes
	 * setTransparency throw; for example, CA 1.2 gives -0.2. A null RT value reaches
	 * setInReplyToRelation, which also throws.
	 */
	@Override
	@AtalaInternal
	public void initializeFromMLAnnot(PdfGeneratedPage parentPage, GlobalResources resources, MidLevelDocument containerDoc,
	        MidLevelPage mlPage, Annotation2 annot, ImportedObjectManager owner) {
		throwOnIncorrectAnnotationType(annot, MarkupAnnotation.class);

		super.initializeFromMLAnnot(parentPage, resources, containerDoc, mlPage, annot, owner);
		MarkupAnnotation mlMa = (MarkupAnnotation) com.ixleza.internals.reflection.CastUtil.as(annot, MarkupAnnotation.class);

		this.setAuthorName(mlMa.getT());
		// CA is opacity, but this class stores transparency, so CA 0.75 becomes transparency 0.25.
		this.setTransparency(1.0 - mlMa.getCA());
		this.setRichTextContent(TextWidgetAnnotation.getRichText(mlMa.getRC(), mlMa.getRCStream()));
		this.setIntent(AnnotationIntent.fromMLAnnotIntent(mlMa.getIT()));
		this.setCreationDate(mlMa.getCreationDate());
		this.setInReplyToRelation(ReplyRelation.fromMLAnnotRelation(mlMa.getRT()));
	}

	/**
	 * Adds a problem only when a popup is set and the page's annotation list does not contain it.
	 * The repair attached to the problem is a DetachedPopupRepair for this annotation. An
	 * annotation without a popup passes this check.
	 */
	@Override
	protected void validateProperties(ProblemList problems, PageRepairContext scope) {
		super.validateProperties(problems, scope);
		if (this.getPopup() != null) {
			if (!scope.getPage().getAnnotations().contains(this.getPopup())) {
				problems.add(new AnnotationPropertyProblem(this, strings[2], strings[4], PdfRepairConsequences.benign(
				        strings[3]), scope, new DetachedPopupRepair(this)));
			}
		}
	}

	/**
	 * Maps to and from the mid-level T entry; it can be null.
	 */
	private String authorName;

	/**
	 * Text label for the annotation.
	 */
	public String getAuthorName() {
		return authorNameValue();
	}

	public void setAuthorName(String value) {
		setAuthorNameField(throwIfReadOnly(value));
	}

	private final String authorNameValue() {
		return this.authorName;
	}

	private void setAuthorNameField(String value) {
		this.authorName = value;
	}

	/**
	 * Optional popup annotation associated with this one.
	 */
	public final PopupAnnotation getPopup() {
		return popupField();
	}

	/**
	 * Sets the optional popup annotation associated with this one. Note that the popup annotation needs to be added to the
	 * same page as this annotation. Otherwise, validation reports a problem.
	 */
	public final void setPopup(PopupAnnotation value) {
		setPopupField(throwIfReadOnly(value));
	}

	private final PopupAnnotation popupField() {
		return this.popup;
	}

	private void setPopupField(PopupAnnotation value) {
		this.popup = value;
	}

	/**
	 * Stored reference only; nothing here adds the popup to a page. validateProperties is what
	 * catches a popup that was never added.
	 */
	private PopupAnnotation popup;

	/**
	 * The transparency of the annotation for the renderer. [0.0 to 1.0]
	 */
	public final double getTransparency() {
		return this.transparency;
	}

	/**
	 * Checks the read-only state before the range check. Both bounds are inclusive, and a rejected
	 * value leaves the old transparency in place.
	 */
	public final void setTransparency(double value) {
		throwIfReadOnly(value);
		if (value < 0.0 || value > 1.0) {
			throw new IllegalArgumentException(strings[0]);
		}
		this.transparency = value;
	}

	/**
	 * Ranges over [0.0, 1.0], where 0.0 means fully opaque. projectProperties writes it back as
	 * 1.0 minus this value.
	 */
	private double transparency;

	/**
	 * The date and time when this annotation was created.
	 */
	public final DateTime getCreationDate() {
		return this.creationDate;
	}

	public final void setCreationDate(DateTime value) {
		this.creationDate = value;
	}

	/**
	 * Set to the current time by the constructor, and replaced by the loaded date during
	 * initialization.
	 */
	private DateTime creationDate;

	/**
	 * The optional rich text content of the annotation.
	 */
	public final Document getRichTextContent() {
		return richTextContentField();
	}

	/**
	 * Sets the optional rich text content of the annotation.
	 */
	public final void setRichTextContent(Document value) {
		setRichTextContentField(throwIfReadOnly(value));
	}

	private final Document richTextContentField() {
		return this.richTextContent;
	}

	private void setRichTextContentField(Document value) {
		this.richTextContent = value;
	}

	/**
	 * Parsed XML content. projectProperties serializes it into the RC string with toXmlString.
	 */
	private Document richTextContent;

	/**
	 * The intent of the annotation.
	 */
	public final AnnotationIntent getIntent() {
		return this.intent;
	}

	public final void setIntent(AnnotationIntent value) {
		this.intent = value;
	}

	/**
	 * Defaults to NONE in the constructor. projectProperties calls toMLAnnotIntent on it directly.
	 */
	private AnnotationIntent intent;

	/**
	 * Returns the annotation previously replied-to.
	 */
	public final BaseAnnotation getInReplyTo() {
		return inReplyToField();
	}

	/**
	 * Sets the annotation previously replied-to.
	 */
	public final void setInReplyTo(BaseAnnotation value) {
		setInReplyToField(throwIfReadOnly(value));
	}

	private final BaseAnnotation inReplyToField() {
		return this.inReplyTo;
	}

	private void setInReplyToField(BaseAnnotation value) {
		this.inReplyTo = value;
	}

	/**
	 * Stored reference only; projectProperties writes the relation type but not this target.
	 */
	private BaseAnnotation inReplyTo;

	/**
	 * Returns the type of relation between this annotation and the one it replies to.
	 */
	public final ReplyRelation getInReplyToRelation() {
		return inReplyToRelationField();
	}

	/**
	 * Sets the reply relationship between this annotation and the one it replies to.
	 */
	public final void setInReplyToRelation(ReplyRelation value) {
		// Rejects null before the read-only check, so a null value always fails with this message.
		if (value == null) {
			throw new IllegalArgumentException(strings[1]);
		}
		setInReplyToRelationField(throwIfReadOnly(value));
	}

	private final ReplyRelation inReplyToRelationField() {
		return this.inReplyToRelation;
	}

	private void setInReplyToRelationField(ReplyRelation value) {
		this.inReplyToRelation = value;
	}

	/**
	 * Starts as NONE, so projection always has a relation to write, even for an annotation that
	 * was never initialized.
	 */
	private ReplyRelation inReplyToRelation = ReplyRelation.NONE;

	/**
	 * Mirrors initializeFromMLAnnot in the opposite direction, converting transparency back to CA.
	 * For example, transparency 0.25 becomes CA 0.75.
	 */
	@Override
	@AtalaInternal
	public void projectProperties(Annotation2 mlAnnot, PdfPageRenderer renderer,
	        com.ixleza.pdfdoc.generating.rendering.ProjectionContext context) {
		throwOnIncorrectAnnotationType(mlAnnot, MarkupAnnotation.class);

		super.projectProperties(mlAnnot, renderer, context);
		MarkupAnnotation mlMa = (MarkupAnnotation) com.ixleza.internals.reflection.CastUtil.as(mlAnnot, MarkupAnnotation.class);

		mlMa.setT(getAuthorName());
		mlMa.setCA(1.0 - this.getTransparency());

		// When there is no rich text, RC is left untouched rather than cleared.
		if (this.getRichTextContent() != null) {
			mlMa.setRC(toXmlString(this.getRichTextContent()));
		}
		mlMa.setIT(this.getIntent().toMLAnnotIntent());
		mlMa.setCreationDate(this.getCreationDate());
		mlMa.setRT(this.getInReplyToRelation().toMLAnnotRelation());
	}

	/**
	 * Serializes the DOM with a default identity Transformer into a string. Any configuration or
	 * transformation failure returns an empty string instead of throwing, so projectProperties
	 * then writes an empty RC.
	 */
	static String toXmlString(Document document) {
		try {
			DOMSource domSource = new DOMSource(document);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (TransformerConfigurationException ex) {
			return "";
		} catch (TransformerException ex) {
			return "";
		}
	}

	/**
	 * Five messages, filled once by the static block below. Index 0 is the transparency range
	 * error and index 1 is the null relation error. Indexes 2 to 4 are the texts for the detached
	 * popup problem.
	 */
	private static final String[] strings;

	// Decodes the message strings by XOR-ing each character with a rotating five-value mask.
	static {
		String[] decoded = new String[5];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int next = -1;
		outer: while (true) {
			int step = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] current = buffer;
					int offset = position;
					while (true) {
						char ch = current[offset];
						int mask;
						switch (position % 5) {
						case 0:
							mask = 60;
							break;
						case 1:
							mask = 115;
							break;
						case 2:
							mask = 40;
							break;
						case 3:
							mask = 18;
							break;
						default:
							mask = 12;
							break;
						}
						current[offset] = (char) (ch ^ mask);
						position++;
						if (limit != 0) {
							break;
						}
						current = buffer;
						offset = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= position) {
					String value = new String(buffer).intern();
					// The step value picks the slot for each result. The first pass (step -1)
					// fills index 0, and each later case fills the next index and sets up the
					// following step. Step 3 fills index 4 and only then publishes the array to
					// strings.
					switch (step) {
					case 0:
						target[index] = value;
						target = decoded;
						index = 2;
						encoded = "";
						next = 1;
						continue outer;
					case 1:
						target[index] = value;
						target = decoded;
						index = 3;
						encoded = "";
						next = 2;
						continue outer;
					case 2:
						target[index] = value;
						target = decoded;
						index = 4;
						encoded = "";
						next = 3;
						continue outer;
					case 3:
						target[index] = value;
						strings = decoded;
						break outer;
					default:
						target[index] = value;
						target = decoded;
						index = 1;
						encoded = "";
						next = 0;
						continue outer;
					}
				}
				state = 0;
			}
		}
	}
}
