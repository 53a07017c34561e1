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
				if(pg == null || !(pg.getAnnots().contains(ev.memo)))
					return false;
			}

			final MarkupAnnotation annotation = ev.memo;
			if(MarkupAnnotation.getPopup(annotation) != null)
			{
				// Fix up popup references
				Popup p = (Popup)((svc.getObject(MarkupAnnotation.getPopup(annotation)) instanceof Popup) ? svc.getObject(MarkupAnnotation.getPopup(annotation)) : null);
				if(p != MarkupAnnotation.getPopup(annotation))
				{
					MarkupAnnotation.setPopup(annotation, p);
				}
				else
				{
					MarkupAnnotation.setPopup(annotation, null);
				}
			}
			if(MarkupAnnotation.getParent(annotation) != null)
			{
				// Fix up Parent references
				Annotation a = (Annotation)((svc.getObject(MarkupAnnotation.getParent(annotation)) instanceof Annotation) ? svc.getObject(MarkupAnnotation.getParent(annotation)) : null);
				if(a != MarkupAnnotation.getParent(annotation))
				{
					MarkupAnnotation.setParent(annotation, a);
				}
				else
				{
					MarkupAnnotation.setParent(annotation, null);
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
