/*
 * Holds the state of a reusable drawing: its bounds, the list of things drawn into it, a
 * transform, import details, and the kind, colour space and transparency settings. The drawing
 * list, transform, import info and hidden font set are created once per template and handed out
 * live, so callers fill and change them in place rather than replacing them. Only the bounds and
 * the plain settings have setters.
 */
package com.ixleza.pdfdoc.generating.templates;

import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingList;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfTransform;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Reusable content (a form XObject): a drawing list within bounds, placed on pages and in
 * appearances by name through the template resources.
 */
public class DrawingTemplate {
	private PdfBounds bounds;
	private final PdfDrawingList drawingList = new PdfDrawingList();
	/**
	 * Starts as the identity; getTransformationMatrix returns this same object, so concat on it
	 * changes the template's transform.
	 */
	private final PdfTransform transformationMatrix = PdfTransform.identity();
	private final ImportResourceInfo importResourceInfo = new ImportResourceInfo();
	/**
	 * Empty by default, meaning a plain template; setKind replaces the set, and a set got from
	 * getKind is changed in place.
	 */
	private EnumSet<TemplateKind> kind = EnumSet.noneOf(TemplateKind.class);
	/**
	 * DEFAULT_RGB until set; iccResourceName stays null unless setICCResourceName is called.
	 */
	private TemplateColorSpaceKind colorSpace = TemplateColorSpaceKind.DEFAULT_RGB;
	private String iccResourceName;
	/**
	 * Both transparency flags start false.
	 */
	private boolean transparencyIsIsolated;
	private boolean transparencyIsKnockout;
	private final Set<String> hiddenImportedFonts = new HashSet<String>();

	public DrawingTemplate(PdfBounds bounds) {
		this.bounds = bounds;
	}

	public final PdfBounds getBounds() {
		return bounds;
	}

	public final void setBounds(PdfBounds value) {
		bounds = value;
	}

	public final PdfDrawingList getDrawingList() {
		return drawingList;
	}

	public final PdfTransform getTransformationMatrix() {
		return transformationMatrix;
	}

	public final ImportResourceInfo getImportResourceInfo() {
		return importResourceInfo;
	}

	public final EnumSet<TemplateKind> getKind() {
		return kind;
	}

	public final void setKind(EnumSet<TemplateKind> value) {
		kind = value;
	}

	public final TemplateColorSpaceKind getColorSpace() {
		return colorSpace;
	}

	public final void setColorSpace(TemplateColorSpaceKind value) {
		colorSpace = value;
	}

	public final String getICCResourceName() {
		return iccResourceName;
	}

	public final void setICCResourceName(String value) {
		iccResourceName = value;
	}

	public final boolean getTransparencyIsIsolated() {
		return transparencyIsIsolated;
	}

	public final void setTransparencyIsIsolated(boolean value) {
		transparencyIsIsolated = value;
	}

	public final boolean getTransparencyIsKnockout() {
		return transparencyIsKnockout;
	}

	public final void setTransparencyIsKnockout(boolean value) {
		transparencyIsKnockout = value;
	}

	/** The global names of the fonts imported with the template's content, not added by the user. */
	public final Set<String> getHiddenImportedFonts() {
		// Returns the live set, so fonts are recorded by adding to it directly.
		return hiddenImportedFonts;
	}
}
