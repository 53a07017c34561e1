/*
 * Shows pages in JavaFX by decoding them through the decoder inherited from BasePageDisplay.
 * displayPage decodes a page only the first time it is requested, records it in pagesDrawn, and
 * then asks the FxDecoderPane to redraw at the given width. stopRendering does nothing, so a
 * decode already in progress runs to completion.
 */
package org.jpedal.display.javafx;

import org.jpedal.AcroRenderer;
import org.jpedal.FxDecoderPane;
import org.jpedal.ViewerState;
import org.jpedal.display.BasePageDisplay;
import org.jpedal.display.DisplayState;
import org.jpedal.display.ScaleHelper;
import org.jpedal.gui.AppWindow;
import org.jpedal.io.ResourceStore;
import org.jpedal.objects.Viewport;
import org.jpedal.objects.acroforms.FormRenderer;
import org.jpedal.parser.ParserState;
import org.jpedal.render.PageRenderer;
import org.jpedal.render.RenderEngine;
import org.jpedal.utils.DebugUtils;

class JavaFxPageDisplay extends BasePageDisplay {

	JavaFxPageDisplay(AppWindow pageComponents, ViewerState viewerState,
			Viewport layoutHelper, ScaleHelper scaleHelper,
			DisplayState displayState, RenderEngine renderer, int pageCount,
			AcroRenderer acroRenderer, ResourceStore resourceStore,
			FormRenderer formRenderer, ParserState parsg) {

		super(pageComponents, viewerState, layoutHelper, scaleHelper,
				displayState, renderer, pageCount, acroRenderer, resourceStore,
				formRenderer, parsg);
	}

	@Override
	public void stopRendering() {
		
	}

	@Override
	public RenderEngine createRenderer(int pageNumber) {
		
		// Each call builds a new PageRenderer over the decoder's current store.
		return new PageRenderer(pageNumber, decoder.getStore(), false);
	}

	@Override
	public void renderPage(int pageNumber, int pageWidth, int pageHeight) {

		// Any decode exception is swallowed and is logged only when debug is enabled, so the
		// caller cannot see the failure.
		try {
			decoder.decodePage(pageNumber);
		} catch (Exception e) {
			
			if(DebugUtils.isDebugEnabled()){
				String logPrefix = "";
				DebugUtils.log(logPrefix + e);
			}
			
		}
	}

	@Override
	public void displayPage(int pageNumber, int pageWidth, int pageHeight) {

		if (pagesDrawn.get(pageNumber) == null) {
				renderPage(pageNumber, pageWidth, pageHeight);
		}
		// The page is marked as drawn even if decoding failed, so a failed page is not decoded
		// again; the view update then requires the decoder to be an FxDecoderPane.
		pagesDrawn.put(pageNumber, "");
		
		((FxDecoderPane)decoder).updateView(pageWidth);
	}
}
