package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;

/**
 * A drawing template and the template resource name it is installed under.
 */
public class StringDrawingTemplatePair {
	/**
	 * Name and template are fixed at construction; neither is checked for null.
	 */
	private final String name;
	private final DrawingTemplate template;

	public StringDrawingTemplatePair(String name, DrawingTemplate template) {
		this.name = name;
		this.template = template;
	}

	public final String getName() {
		return name;
	}

	public final DrawingTemplate getTemplate() {
		return template;
	}
}
