package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.CloneEvent;
import com.ixleza.pdfdoc.midlevel.CloneServices;
import com.ixleza.pdfdoc.midlevel.ClonePhase;
import com.ixleza.pdfdoc.midlevel.CloneTask;

/**
 * Sets the annotation targets of a hide action while the document is written: at the start of
 * each page, and finally at the end of the document, where a target still missing is an error.
 */
class HideTaskHandler implements CloneTask<HideTargets> {
	final PdfShowHideAction action;
	final Object context;

	HideTaskHandler(PdfShowHideAction action, Object context) {
		this.action = action;
		this.context = context;
	}

	@Override
	public boolean task(CloneServices services, CloneEvent<HideTargets> event) {
		// At a page start a failed patch is no error, since the target's page may still come
		// later.
		if (event.eventType == ClonePhase.BEGIN_WRITE_PAGE)
			return event.memo.patch();
		if (event.eventType == ClonePhase.END_DOCUMENT) {
			// By the end every page is written, so a target still missing will never be found.
			if (!event.memo.patch())
				throw new PdfException("A hide action's target annotation was not written");
			return true;
		}
		// Other phases leave the task alone.
		return false;
	}
}
