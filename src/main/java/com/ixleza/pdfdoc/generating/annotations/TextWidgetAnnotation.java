package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.GenericFormField;
import com.ixleza.pdfdoc.generating.forms.TextFormField;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.DictCodec;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.FormField2;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The widget of a text field. A text value or rich text may stand in a PDF as a text string or
 * as a stream; these helpers read either.
 */
public class TextWidgetAnnotation extends BaseWidgetAnnotation {

	@Override
	@AtalaInternal
	public Annotation makeFinalAnnot() {
		// The widget is built as a field object and given FT Tx so that it reads as a text field.
		FormField2 widget = new FormField2();
		widget.setFT(FieldType.TEXT);
		return widget;
	}

	@Override
	@AtalaInternal
	public FieldType getFieldType() {
		return FieldType.TEXT;
	}

	/** The text of the field the widget shows. */
	@Override
	public String getValueAsString() {
		// Null when the parent is not a text field, e.g. a widget under a generic field.
		return getParentField() instanceof TextFormField ? ((TextFormField) getParentField()).getTextValue() : null;
	}

	@Override
	public String getDefaultValueAsString() {
		return getParentField() instanceof TextFormField ? ((TextFormField) getParentField()).getDefaultTextValue() : null;
	}

	@Override
	public boolean isValidChildOf(FormElement field) {
		// A text widget may sit under a text field or under a typeless field that groups widgets.
		return field instanceof GenericFormField || field instanceof TextFormField;
	}

	/** The text of a value that is a text string, or else the decoded text of a stream; null for neither. */
	@AtalaInternal
	public static String getTextFromStringOrStream(String text, DictCodec stream) {
		// A text string wins when both forms are present; the stream is then not read.
		if (text != null)
			return text;
		if (!(stream instanceof PdfStream))
			return null;
		try {
			// Read errors become a PdfException with the same message.
			return ((PdfStream) stream).readToEnd();
		} catch (IOException e) {
			throw new PdfException(e.getMessage());
		}
	}

	/** The rich text (an XHTML body) of a text string or a stream, as an XML document; null for neither. */
	@AtalaInternal
	public static Document getRichText(String richText, PdfStream richTextStream) {
		String xml = getTextFromStringOrStream(richText, richTextStream);
		if (xml == null)
			return null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Rich text uses the XHTML namespace, so element names must keep their namespace.
			factory.setNamespaceAware(true);
			// A document with a DOCTYPE declaration fails to parse and ends in the PdfException
			// below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Any parser setup or parse failure lands here.
			throw new PdfException("The rich text is no well-formed XML: " + e.getMessage());
		}
	}
}
