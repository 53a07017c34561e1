package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.Destination;
import com.ixleza.pdfdoc.midlevel.DestinationDict;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

/**
 * Goes to a view of a page (a GoTo action): the page and how to fit it in the window.
 */
public class PdfGoToViewAction extends PdfAction {
	private PdfDestination destination;

	public PdfGoToViewAction(PdfDestination destination) {
		// Never null, because toMLPdfAction reads the destination without a check.
		if (destination == null)
			throw new IllegalArgumentException("destination");
		this.destination = destination;
	}

	public final PdfDestination getDestination() {
		return destination;
	}

	public final void setDestination(PdfDestination value) {
		if (value == null)
			throw new IllegalArgumentException("destination");
		destination = value;
	}

	@Override
	public PdfActionType getActionType() {
		return PdfActionType.GO_TO_VIEW;
	}

	/** Adds the GoTo action and the actions chained to it to the list. */
	@AtalaInternal
	public static void fromMLPdfGotoAction(PdfDocument2 doc, DestinationDict action, PdfActionList actionList) {
		if (action == null)
			return;
		// A destination that goes nowhere adds no GoTo action, but the chained Next actions are
		// still added after it.
		PdfGoToViewAction goTo = fromMLPdfDestination(doc, action.getD());
		if (goTo != null)
			actionList.add(goTo);
		if (action.getNext() != null) {
			// Next entries that are not actions are skipped.
			for (Object next : action.getNext()) {
				if (next instanceof Action)
					FromMLPdfAction(doc, (Action) next, actionList);
			}
		}
	}

	/** The action going to a destination, or null when the destination goes nowhere. */
	@AtalaInternal
	public static PdfGoToViewAction fromMLPdfDestination(PdfDocument2 doc, Destination dest) {
		// A missing destination and a null destination both give null, so callers need not tell
		// them apart.
		if (dest == null || dest.isNullDestination())
			return null;
		PdfDestination destination = PdfDestination.fromMLPdfDestination(doc, dest);
		return destination == null ? null : new PdfGoToViewAction(destination);
	}

	@Override
	@AtalaInternal
	public Action toMLPdfAction(Catalog cat, PdfDocumentWriter writer) {
		DestinationDict result = new DestinationDict();
		// The destination's page is resolved against the catalog being written.
		result.setD(getDestination().toMLPdfDestination(new IndexedPageResolver(this, cat)));
		return result;
	}
}
