package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.actions.AnnotationAdditionalActions;
import com.ixleza.pdfdoc.actions.PdfActionList;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.SiblingObjectsManager;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.AnnotationFlag;
import com.ixleza.pdfdoc.midlevel.MLLinkAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

import java.awt.geom.Rectangle2D;

/**
 * An annotation of a page of a generated document: where it stands, how it looks (its
 * appearances by state), its colour, the flags that say whether it is printed, hidden or locked,
 * and its additional actions. A locked annotation refuses changes to its properties.
 */
public abstract class BaseAnnotation {
	/**
	 * A read annotation without a Rect keeps these empty bounds.
	 */
	private PdfBounds bounds = PdfBounds.empty();
	private AppearanceSet appearance = new AppearanceSet();
	private PdfColor color;
	private String contents;
	private boolean print;
	private boolean hidden;
	private boolean locked;
	private PdfGeneratedPage parentPage;
	private final AnnotationAdditionalActions additionalActions = new AnnotationAdditionalActions();
	private PdfActionList clickActions = new PdfActionList();

	protected BaseAnnotation() {
	}

	/** The midlevel annotation object this annotation is written as. */
	@AtalaInternal
	public abstract Annotation makeFinalAnnot();

	/** Takes the properties of an annotation read from a document. */
	@AtalaInternal
	public void initializeFromMLAnnot(PdfGeneratedPage parentPage, GlobalResources globalResources,
			PdfDocument2 parentDocument, PdfMidlevelPage parentMidlevelPage, Annotation annot,
			ImportedObjectManager importedObjects) {
		setParentPage(parentPage);
		Rectangle2D rect = annot.getRect();
		if (rect != null)
			bounds = new PdfBounds(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		contents = annot.getContents();
		// Only PRINT, HIDDEN and LOCKED are read. The fields are set directly, not through the
		// guarded setters, so reading does not depend on the lock.
		print = annot.getF().contains(AnnotationFlag.PRINT);
		hidden = annot.getF().contains(AnnotationFlag.HIDDEN);
		locked = annot.getF().contains(AnnotationFlag.LOCKED);
		// Only link annotations bring click actions; other kinds keep the current list.
		if (annot instanceof MLLinkAnnotation)
			clickActions = PdfActionList.fromMLPdfLinkAnnot(parentDocument, (MLLinkAnnotation) annot);
	}

	/** Gives the properties of this annotation to the midlevel object it is written as. */
	@AtalaInternal
	public void projectProperties(Annotation annot, PdfPageRenderer renderer, SiblingObjectsManager siblingObjectsManager) {
		// The Rect is written from the left, bottom, width and height of the bounds.
		annot.setRect(new Rectangle2D.Double(bounds.getLeft(), bounds.getBottom(), bounds.getWidth(), bounds.getHeight()));
		annot.setContents(contents);
		setFlag(annot, AnnotationFlag.PRINT, print);
		setFlag(annot, AnnotationFlag.HIDDEN, hidden);
		setFlag(annot, AnnotationFlag.LOCKED, locked);
	}

	/**
	 * Adds or removes just this flag, so the other flags of the written annotation are kept.
	 */
	private static void setFlag(Annotation annot, AnnotationFlag flag, boolean value) {
		if (value)
			annot.getF().add(flag);
		else
			annot.getF().remove(flag);
	}

	/** Adds the problems of this annotation's properties; the base has no rule of its own. */
	protected void validateProperties(ProblemList problems, PageRepairContext context) {
	}

	/** Refuses a midlevel annotation of another kind than this annotation is written as. */
	protected static void throwOnIncorrectAnnotationType(Annotation annot, Class<?> expectedType) {
		// A null annotation also fails, since isInstance is false for null; the message then says
		// "null".
		if (!expectedType.isInstance(annot))
			throw new PdfException("Expected a " + expectedType.getSimpleName() + " but got "
					+ (annot == null ? "null" : annot.getClass().getSimpleName()));
	}

	/** Lets a new property value through, unless the annotation is locked. */
	protected <T> T throwIfReadOnly(T value) {
		// Checked before the setter assigns, so a refused value leaves the property unchanged.
		// Returning the value lets a setter check and assign in one expression.
		if (locked)
			throw new UnsupportedOperationException("The annotation is locked");
		return value;
	}

	public final PdfBounds getBounds() {
		return bounds;
	}

	public final void setBounds(PdfBounds value) {
		bounds = throwIfReadOnly(value);
	}

	public final AppearanceSet getAppearance() {
		return appearance;
	}

	public final void setAppearance(AppearanceSet value) {
		appearance = throwIfReadOnly(value);
	}

	/** The text of the annotation, or a description of it. */
	public final String getContents() {
		return contents;
	}

	public final void setContents(String value) {
		contents = throwIfReadOnly(value);
	}

	public final PdfColor getColor() {
		return color;
	}

	public final void setColor(PdfColor value) {
		color = throwIfReadOnly(value);
	}

	public final boolean getPrint() {
		return print;
	}

	public final void setPrint(boolean value) {
		print = throwIfReadOnly(value);
	}

	public final boolean getHidden() {
		return hidden;
	}

	public final void setHidden(boolean value) {
		hidden = throwIfReadOnly(value);
	}

	public final boolean getLocked() {
		return locked;
	}

	/**
	 * Not guarded, so a locked annotation can always be unlocked. Of the setters here, only this
	 * one and setParentPage work while locked.
	 */
	public final void setLocked(boolean value) {
		locked = value;
	}

	/** The page the annotation stands on. */
	public final PdfGeneratedPage getParentPage() {
		return parentPage;
	}

	@AtalaInternal
	public final void setParentPage(PdfGeneratedPage value) {
		parentPage = value;
	}

	/** The actions run when the annotation is clicked. */
	public final PdfActionList getClickActions() {
		return clickActions;
	}

	public final AnnotationAdditionalActions getAdditionalActions() {
		return additionalActions;
	}
}
