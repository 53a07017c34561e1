/*
 * Holds the parameters used when drawing text: character and word spacing, horizontal scale,
 * leading, font name and size, render mode, rise, a knockout flag, and three PdfTransform
 * matrices. Each property is a private field with a final getter and setter that store and return
 * values with no checks or side effects, so callers may set any value, including null or negative
 * ones. A new instance starts with zeros, a null font, FILL mode, scale 100 and identity matrices;
 * the copy constructor duplicates another state.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.products.AtalaInternal;

/**
 * Encapsulates text matrices and text properties.
 */
@AtalaInternal
public class TextState {
	public TextState() {
	}
	
	/**
	 * Scalars and the enum are copied by value, but the font reference is shared with the source;
	 * a null clone throws NullPointerException on its first field read.
	 */
	public TextState(TextState clone) {
		charSpacing = clone.charSpacing;
		wordSpacing = clone.wordSpacing;
		horizontalScale = clone.horizontalScale;
		leading = clone.leading;
		font = clone.font;
		fontSize = clone.fontSize;
		renderMode = clone.renderMode;
		rise = clone.rise;
		knockout = clone.knockout;
		
		// Field initializers run before this body, so identity matrices are built first and then
		// replaced by new PdfTransform objects made from the source's matrices.
		textMatrix = new PdfTransform(clone.textMatrix);
		lineMatrix = new PdfTransform(clone.lineMatrix);
		renderMatrix = new PdfTransform(clone.renderMatrix);
	}
	
	private double charSpacing = 0;
	public final double getTc() {
		return charSpacing;
	}
	
	public final void setTc(double value) {
		charSpacing = value;
	}
	
	private double wordSpacing = 0;
	public final double getTw() {
		return wordSpacing;
	}
	
	public final void setTw(double value) {
		wordSpacing = value;
	}
	
	private double horizontalScale = 100;
	
	public final double getTh() {
		return horizontalScale;
	}
	
	public final void setTh(double value) {
		horizontalScale = value;
	}
	
	private double leading = 0;
	
	public final double getTl() {
		return leading;
	}
	
	public final void setTl(double value) {
		leading = value;
	}
	
	private PdfName2 font = null;
	
	public final PdfName2 getTf() {
		return font;
	}
	
	public final void setTf(PdfName2 value) {
		font = value;
	}
	
	private double fontSize = 0;
	
	public final double getTfs() {
		return fontSize;
	}
	
	public final void setTfs(double value) {
		fontSize = value;
	}
	
	private TextRenderMode renderMode = TextRenderMode.FILL;
	
	public final TextRenderMode getTMode() {
		return renderMode;
	}
	
	public final void setTMode(TextRenderMode value) {
		renderMode = value;
	}
	
	private double rise = 0;
	
	public final double getTRise() {
		return rise;
	}
	
	public final void setTRise(double value) {
		rise = value;
	}
	
	private boolean knockout = false;
	
	public final boolean getTk() {
		return knockout;
	}
	
	public final void setTk(boolean value) {
		knockout = value;
	}
	
	private PdfTransform textMatrix = PdfTransform.identity();
	
	public final PdfTransform getTm() {
		return textMatrix;
	}
	
	public final void setTm(PdfTransform value) {
		textMatrix = value;
	}
	
	private PdfTransform lineMatrix = PdfTransform.identity();
	
	public final PdfTransform getTlm() {
		return lineMatrix;
	}
	
	public final void setTlm(PdfTransform value) {
		lineMatrix = value;
	}
	
	private PdfTransform renderMatrix = PdfTransform.identity();
	
	public final PdfTransform getTrm() {
		return renderMatrix;
	}
	
	public final void setTrm(PdfTransform value) {
		renderMatrix = value;
	}
}
