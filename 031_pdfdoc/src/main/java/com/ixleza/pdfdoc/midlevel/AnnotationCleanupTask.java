/*
 * Remaps a cloned markup annotation's popup and in-reply-to links through the clone services when
 * a page starts writing or the document ends, then lets the annotation be written.
 */
package com.ixleza.pdfdoc.midlevel;

class AnnotationCleanupTask implements CloneTask<MarkupAnnotation> {
	final MarkupAnnotation annotation;
	private AnnotationCleanupTask(MarkupAnnotation t)
	{
		this.annotation = t;
	}
	@Override
	public boolean task(CloneServices svc, CloneEvent<MarkupAnnotation> ev) {
		if(ev.eventType == ClonePhase.BEGIN_WRITE_PAGE || ev.eventType == ClonePhase.END_DOCUMENT)
		{
			if(ev.eventType == ClonePhase.BEGIN_WRITE_PAGE && (ev.sender == null || ev.sender instanceof PdfMidlevelPage))
			{
				PdfMidlevelPage pg = (PdfMidlevelPage) ev.sender; 
				// A page event applies only when that page lists the annotation; a null page
				// sender stops here too.
				if(pg == null || !(pg.getAnnots().contains(ev.memo)))
					return false;
			}

			final MarkupAnnotation annotation = ev.memo;
			if(annotation.getPopup() != null)
			{
				// Fix up popup references
				Popup p = (Popup)((svc.getObject(annotation.getPopup()) instanceof Popup) ? svc.getObject(annotation.getPopup()) : null);
				// The popup is kept only when it maps to a different Popup; a non-Popup or
				// unchanged mapping clears the link, and the in-reply-to link below works the same
				// way.
				if(p != annotation.getPopup())
				{
					annotation.setPopup(p);
				}
				else
				{
					annotation.setPopup(null);
				}
			}
			if(annotation.getIRT() != null)
			{
				// Fix up Parent references
				Annotation a = (Annotation)((svc.getObject(annotation.getIRT()) instanceof Annotation) ? svc.getObject(annotation.getIRT()) : null);
				if(a != annotation.getIRT())
				{
					annotation.setIRT(a);
				}
				else
				{
					annotation.setIRT(null);
				}
			}
			ev.memo.setDelayWriting(false);
			return true;
		}
		return false;
	}

	AnnotationCleanupTask(MarkupAnnotation t, SyntheticAccessMarker marker)
	{
		this(t);
	}
}
