package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * A property of an annotation of a generated page that is out of its range, with the repair
 * that sets it right.
 */
public class AnnotationPropertyProblem extends Problem<BaseAnnotation, PageRepairContext> {
	/**
	 * The repair is passed raw, so a mechanism of any declared types fits; the suppressions cover
	 * the unchecked call this makes.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AnnotationPropertyProblem(BaseAnnotation annotation, String name, String description,
			PdfRepairConsequences consequences, PageRepairContext context, ReparationMechanism repair) {
		super(annotation, name, description, consequences, context, repair);
	}
}
