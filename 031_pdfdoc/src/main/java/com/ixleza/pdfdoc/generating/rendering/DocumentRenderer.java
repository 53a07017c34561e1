package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;

import java.util.Collection;

import javax.swing.event.EventListenerList;

/**
 * The business logic for rendering a {@code PdfDocument} to a renderer-specific
 * format is encapsulated in the {@code DocumentRenderer} object.
 */
public abstract class DocumentRenderer {
// Note: {@link PdfPageRenderer} is used as an API within the base to abstract implementation in sub-types.

	/** List of registered event listeners. */
	private EventListenerList listeners = new EventListenerList();

	/** Flag indicating an error occurred during rendering. */
	private boolean errorOccurred;

	/** Number of pages being rendered. */
	private int pageCount = 0;

	/** Index of currently rendering page. */
	private int pageIndex = 0;

	/**
	 * Every page rendering sequence leads to the generation of commands using a
	 * {@link PdfPageRenderer}. The only time this page renderer is requested is when a {@code DocumentRenderer} needs a
	 * page renderer in order to drive the generation of commands for a page. The {@code PdfPageRenderer} of the appropriate type
	 * is created using this {@link #makePageRenderer(PdfGeneratedDocument, BasePage)} method.
	 * 
	 * @param page
	 *            The page for which a page renderer is being requested.
	 * @param document
	 *            The document the page belongs to.
	 * @return A page renderer that can be used to generate primitives for this page.
	 */
	protected abstract PdfPageRenderer makePageRenderer(PdfGeneratedDocument document, BasePage page);

	/**
	 * Send event to listeners whenever rendering begins, ends, progresses, or an error occurs.
	 */
	protected void fireDocumentProgress(RenderProgressEvent event) {
		/*
		 * Guaranteed to return a non-null array.
		 */
		Object[] listenersList = listeners.getListenerList();

		/*
		 * Process the listener list in reverse, notifying those registered for this event type.
		 */
		for (int i = listenersList.length - 2; i >= 0; i -= 2) {
			if (listenersList[i] == RenderProgressEventListener.class) {
				((RenderProgressEventListener) listenersList[i + 1]).renderProgressOccurred(event);
			}
		}
	}

	/**
	 * Adds the specified listener to receive document generation events from this generator.
	 */
	public final void addDocumentProgressListener(RenderProgressEventListener listener) {
		listeners.add(RenderProgressEventListener.class, listener);
	}

	/**
	 * Removes the specified listener so it no longer receives document generation events from this generator.
	 */
	public final void removeDocumentProgressListener(RenderProgressEventListener listener) {
		listeners.remove(RenderProgressEventListener.class, listener);
	}

	/**
	 * Whether or not an error occured during rendering.
	 * 
	 * @return {@code true} if an error occured, {@code false} otherwise
	 */
	protected final boolean getErrorOccurred() {
		return errorOccurred;
	}

	/**
	 * Sets whether or not an error occured during rendering.
	 * 
	 * @param value
	 *            {@code true} if an error occured, {@code false} otherwise
	 */
	protected final void setErrorOccurred(boolean value) {
		errorOccurred = value;
	}

	/**
	 * Invoked prior to rendering a document. Also used to indicate that rendering is just beginning.
	 */
	private void startDocument(PdfGeneratedDocument document) {
		setErrorOccurred(false);
		fireDocumentProgress(new RenderProgressEvent(this, pageIndex, pageCount, strings[0]));
		llBeginDoc(document);
	}

	/**
	 * Invoked at the end of rendering a document. Also indicates rendering is complete.
	 */
	private void endDocument(PdfGeneratedDocument document) {
		fireDocumentProgress(new RenderProgressEvent(this, pageCount, pageCount, strings[4]));
		llEndDoc(document);
	}

	/**
	 * Render the specified document.
	 * 
	 * @param document
	 *            The document to be processed.
	 */
	public void render(PdfGeneratedDocument document) {
		render(document, document.getPages());
	}

	/**
	 * Render the specified pages of a document.
	 * 
	 * @param document
	 *            The document to be processed.
	 * @param pages
	 *            The pages to render.
	 */
	public void render(PdfGeneratedDocument document, Collection<BasePage> pages) {
		pageCount = pages.size();
		pageIndex = 0;

		/*
		 * Handle 0 page special case.
		 */
		if (pageCount == 0) {
			setErrorOccurred(false);
			fireDocumentProgress(new RenderProgressEvent(this, 1, 1, strings[3]));
			return;
		}

		/*
		 * Give subclasses a chance to initialize.
		 */
		startDocument(document);

		/*
		 * Try rendering all pages and fire ending events.
		 */
		try {
			for (BasePage page : pages) {
				renderPage(document, page);
				pageIndex++;
			}
		} catch (RuntimeException e) {
			setErrorOccurred(true);
			throw e;
		} finally {
			endDocument(document);
		}
	}

	/**
	 * Render the specified page.
	 * 
	 * @param document
	 *            The document the page belongs to.
	 * @param page
	 *            The page to render.
	 */
	private void renderPage(PdfGeneratedDocument document, BasePage page) {
		/*
		 * Give subclasses a chance to initialize.
		 */
		beginPage(document, page);

		/*
		 * Generate the page content through the subclass hook.
		 */
		generatePage(document, page, makePageRenderer(document, page));

		/*
		 * Give subclasses a chance to clean up.
		 */
		endPage(document, page);
	}

	/**
	 * Called when a page is done rendering. Used to indicate that a page is done rendering.
	 * 
	 * @param page
	 *            The page just rendered.
	 */
	private void endPage(PdfGeneratedDocument document, BasePage page) {
		fireDocumentProgress(new RenderProgressEvent(this, pageIndex, pageCount, strings[5] + (pageIndex)
				+ strings[6]));
		llEndPage(document, page);
	}

	/**
	 * Invoked after rendering a page. This method intended to be a hook for
	 * subclasses to use if necessary. By default this method does nothing.
	 * 
	 * @param page
	 *            The page just rendered.
	 */
	protected void llEndPage(PdfGeneratedDocument document, BasePage page) {
	}

	/**
	 * Indicator of starting page render.
	 */
	private void beginPage(PdfGeneratedDocument document, BasePage page) {
		int pageNumber = document.getPages().indexOf(page);

		fireDocumentProgress(new RenderProgressEvent(this, pageNumber, document.getPages().size(), strings[2]
				+ pageNumber + strings[1]));

		llBeginPage(document, page);
	}

	/**
	 * Invoked before rendering a page. This method is intended to be a hook for
	 * subclasses to use if necessary. By default, this method does nothing.
	 * 
	 * @param page
	 *            The page that is about to be rendered.
	 */
	protected void llBeginPage(PdfGeneratedDocument document, BasePage page) {
	}

	/**
	 * Requests that the drawing layer for this page generate commands using the {@code PdfPageRenderer}.
	 * 
	 * @param page
	 *            The page which is being rendered.
	 * @param renderer
	 *            The page renderer to be used to generate commands for this page.
	 */
	private void generatePage(PdfGeneratedDocument document, BasePage page, PdfPageRenderer renderer) {
		llGenerate(document, page, renderer);
	}

	/** Hook for subclass to initialize data. */
	protected void llBeginDoc(PdfGeneratedDocument document) {
		// Do nothing
	}

	/** Hook for subclass to clean up data. */
	protected void llEndDoc(PdfGeneratedDocument document) {
		// Do nothing
	}

	/**
	 * Subclasses override this hook to drive the generation of commands using the specified page renderer.
	 * 
	 * @param document
	 *            The document the page belongs to.
	 * @param page
	 *            The page which is being rendered.
	 * @param renderer
	 *            A page renderer to drive generation of the page.
	 */
	protected void llGenerate(PdfGeneratedDocument document, BasePage page, PdfPageRenderer renderer) {
		// Nothing to do by default.
	}

	private static final String[] strings;

	// Decodes the XOR-obfuscated string table.
	static {
		String[] encoded = { "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] data = encoded[n].toCharArray();
			for (int i = 0; i < data.length; i++) {
				int c;
				switch (i % 5) {
				case 0:
					c = 104;
					break;
				case 1:
					c = 4;
					break;
				case 2:
					c = 17;
					break;
				case 3:
					c = 100;
					break;
				default:
					c = 94;
					break;
				}
				data[i] = (char) (data[i] ^ c);
			}
			strings[n] = new String(data).intern();
		}
	}
}
