/*
 * Implements PdfDisplay by putting a PageViewPane into the viewer's split pane in place of the
 * page container; restoreView undoes that swap. Scaling stays with the decoder: setScale copies
 * the decoder's scaling into the pane when the two differ, and showPages only shows the start
 * page. Most other PdfDisplay methods do nothing, return 0, null or an empty array, or throw
 * UnsupportedOperationException.
 */
package org.jpedal.display.javafx;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

import org.jpedal.FxDecoderPane;
import org.jpedal.ViewerState;
import org.jpedal.display.DisplayArgs;
import org.jpedal.display.DisplayHandler;
import org.jpedal.display.DisplayListener;
import org.jpedal.display.PageViewPane;
import org.jpedal.display.PdfDisplay;
import org.jpedal.examples.viewer.gui.ViewerGui;
import org.jpedal.exception.DecoderException;
import org.jpedal.gui.AppWindow;
import org.jpedal.objects.acroforms.FormRenderer;
import org.jpedal.render.RenderEngine;
import org.jpedal.text.TextSelection;
import org.jpedal.utils.TextLookup;

public class JavaFxViewport implements PdfDisplay {
	
	/**
	 * The pane that takes the page container's place in the split pane until restoreView puts the
	 * container back.
	 */
	final PageViewPane viewNode;
	
	final ViewerGui viewer;

	public JavaFxViewport(AppWindow appWindow, ViewerState viewerState) {
		
		// The constructor requires appWindow to be a ViewerGui and viewerState to be an
		// FxDecoderPane; otherwise the casts throw ClassCastException.
		this.viewer = (ViewerGui)appWindow;
		
		viewNode = new PageViewPane(viewerState, true);
		
		viewNode.scaleProperty().addListener(new ScaleListener(this));
		
		viewNode.applySettings(viewer.getProperties().getValue(1), viewer.getProperties().getValue(2));
		
		FxDecoderPane dest = (FxDecoderPane)viewerState;
		
		dest.getChildren().clear();
		
		// The listener is registered before the items are changed below, so it receives those
		// changes.
		SplitItemsListener lch = new SplitItemsListener(this);
		
		viewer.getSplitPane().getItems().addListener(lch);

		// Reads the size of the split pane's second item, which throws IndexOutOfBoundsException
		// if there are fewer than two items, so the new pane can take at least the space of the
		// item it replaces.
		double width = ((Node)viewer.getSplitPane().getItems().get(1)).getBoundsInLocal().getWidth();
		double height = ((Node)viewer.getSplitPane().getItems().get(1)).getBoundsInLocal().getHeight();
		
		viewNode.setMinSize(width, height);
		
		try {
		// The new pane is added before the page container is removed.
		viewer.getSplitPane().getItems().add(viewNode);
		viewer.getSplitPane().getItems().remove(viewer.getPageContainer());

		viewer.updateToolbar(true, false);
		viewer.updateMenus(true, true);
		viewer.setPages(new int[] {});
		}
		catch (IllegalArgumentException e) {
			viewer.showMessage(TextLookup.getMessage(messages[1]) + e);
			if(Platform.isFxApplicationThread()) {
				appWindow.switchMode(1, 2);
			}
			else {
				Platform.runLater(new ModeResetTask(this, appWindow));
			}
		}
	}
	
	/**
	 * Entries are picked by index for the exception texts and the error message; indexes 0 to 5
	 * are used.
	 */
	private final static String[] messages = {"", //$NON-NLS-1$
	"", //$NON-NLS-1$
	"", //$NON-NLS-1$
	"", //$NON-NLS-1$
	"", //$NON-NLS-1$
	""}; //$NON-NLS-1$

	@Override
	public double getDisplayWidth() {

		throw new UnsupportedOperationException(messages[0]);
	}

	@Override
	public Rectangle getVisibleRectangle() {

		throw new UnsupportedOperationException(messages[3]);
	}

	@Override
	public int[] getPageBounds() {

		throw new UnsupportedOperationException(messages[5]);
	}

	@Override
	public void updateArea(Rectangle rectangle, boolean redraw) {

		throw new UnsupportedOperationException(messages[2]);
	}

	@Override
	public void setPageNumber(int anotherOne) {
		
	}

	@Override
	public void initDisplay() {
		
	}

	@Override
	public void resetDisplay() {
		
	}

	@Override
	public void paintToPane(Pane spl, FormRenderer fc, TextSelection pc) {
		
	}

	@Override
	public void paintToGraphics(Graphics2D g2, FormRenderer pc, TextSelection keptPages) {
		
	}

	@Override
	public void setGaps(int[] gapAtTop, int gap, int gapAtTop2, int gapAtBottom,
			int pointer) {
		
	}

	@Override
	public void highlightArea(Rectangle posObj, Color defaultGreen, int alpha,
			int rotation, int type) {
		
	}

	@Override
	public void paintOverlay(Graphics g2, float scaling) {
		
	}

	/**
	 * Returns null, so callers must handle a missing transform.
	 */
	@Override
	public AffineTransform getTransform(Rectangle rectangle)
			throws DecoderException {
		return null;
	}

	@Override
	public AffineTransform getTransformForArea(int[] posObj) throws DecoderException {
		return null;
	}

	@Override
	public void updateRectangle(Rectangle reptangle) {
		
	}

	@Override
	public Rectangle getClipArea() {
		
		throw new UnsupportedOperationException(messages[4]);
	}

	@Override
	public int[] getPageSize(int rotation) {
		
		// Ignores rotation and takes the decoder pane's current width and height, truncated to
		// int.
		int[] i = new int[]{(int) ((FxDecoderPane)viewNode.getDecoder()).getWidth(), (int) ((FxDecoderPane)viewNode.getDecoder()).getHeight()};
		
		return i;
	}

	@Override
	public void setPageSize(int pageWidth, int pageHeight) {
		
	}

	@Override
	public void refreshDisplay() {
		
		viewNode.refresh();
		
	}

	@Override
	public void flushDisplay() {
		
	}

	@Override
	public void clearDisplay() {
		
	}

	@Override
	public void stopDisplay() {
		
	}

	@Override
	public void showPages(float maxH, int start, int end, RenderEngine renderer,
			boolean requiresNew) {
		
			// Only the start page is shown; end, maxH, renderer and requiresNew have no effect.
			viewNode.showPage(start);
		
	}

	@Override
	public void disposeDisplay() {
		
	}

	@Override
	public void setupDisplay(boolean scrollPane, DisplayHandler displayHandler) {
		
	}

	@Override
	public int getXOffset(int page) {
		return 0;
	}

	@Override
	public int getPagePosition(int pageNumber, float maxH) {
		return 0;
	}

	@Override
	public int getYOffset(int page) {
		return 0;
	}

	@Override
	public void setDisplayListener(DisplayListener listener) {
		
	}

	@Override
	public void setScale(float displayScale) {

		try{
		// displayScale is ignored. The pane's scale changes only when the decoder's scaling is not
		// exactly equal to it, and an IllegalArgumentException is thrown again unchanged.
		if(viewNode.getDecoder().getScaling()!=viewNode.scaleProperty().doubleValue())
			viewNode.updateScale(viewNode.getDecoder().getScaling());
		}
		catch(IllegalArgumentException e){
			throw(e);
		}
	}

	@Override
	public void pageChanged(int page) {
		
	}

	@Override
	public void restoreView() {
		
		// Reverses the constructor's swap, adding the page container back before the view pane is
		// removed.
		viewer.getSplitPane().getItems().add(viewer.getPageContainer());
		viewer.getSplitPane().getItems().remove(viewNode);
	}

	@Override
	public void setUsePdf(boolean usePdf) {
		
	}

	@Override
	public void setUsePdfDefault(boolean usepdf) {
		
	}

	@Override
	public void setRange(int start, Object end) {
		
	}

	@Override
	public int[] getDisplayView() {
		return new int[]{};
	}

	@Override
	public void setDisplayView(int[] displayView) {
		
	}

	@Override
	public float getDisplayScale() {
		return 0;
	}

	@Override
	public boolean isDisplayed(DisplayArgs pageLimit) {
		return false;
	}

	@Override
	public void startDisplay(DisplayArgs args, boolean threaded) {
		
	}

}
