package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;
import com.ixleza.shared.IterableHelper;

/** Static class for generating enumerables of form fields in a more
	useful order than the declaration order. */
public class FormVisitor
{
	private static final String[] messages = new String[2];
	// Message texts are XOR-encoded and decoded once at class load.
	static
	{
		String[] encoded = { "", "" };
		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 5)
				{
					case 0: key = 6; break;
					case 1: key = 18; break;
					case 2: key = 38; break;
					case 3: key = 36; break;
					default: key = 60; break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			messages[index] = new String(chars).intern();
		}
	}

	/** Iterates the form elements depth first. */
	public static Iterable<FormElement> depthFirst(PdfForm form)
	{
		return new DepthFirstIterable(form);
	}

	/** Iterates the form elements breadth first. */
	public static Iterable<FormElement> breadthFirst(PdfForm form)
	{
		return new BreadthFirstIterable(form);
	}

	/** Iterate the form and return objects depth first. */
	public static Iterable<BaseWidgetAnnotation> widgetsDepthFirst(PdfForm form)
	{
		if(form == null)
		{
			throw new IllegalArgumentException(messages[1]);
		}

		return convertSequence(new DepthFirstIterable(form));
	}

	/** Iterate the form and return objects breadth first. */
	public static Iterable<BaseWidgetAnnotation> widgetsBreadthFirst(PdfForm form)
	{
		if(form == null)
		{
			throw new IllegalArgumentException(messages[0]);
		}

		return convertSequence(new BreadthFirstIterable(form));
	}

	public static Iterable<BaseWidgetAnnotation> convertSequence(Iterable<FormElement> ientum)
	{
		Iterable filtered = IterableHelper.filteredSequence(
			ientum, new WidgetFilter());
		return IterableHelper.convert(new WidgetConverter(), filtered);
	}
}
