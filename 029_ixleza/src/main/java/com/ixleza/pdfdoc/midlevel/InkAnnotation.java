package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.FlateDecodeFilter;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * This class represents appearance and behavior of Ink Annotations in PDF
 * documents
 */
@AtalaInternal
public class InkAnnotation extends MarkupAnnotation {
	private FlateDecodeFilter inkList = null;

	// strings are stored XOR-encoded and decoded once at class load
	private static final String[] STRINGS = {
		decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")
	};

	private static String decodeString(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 27;
				break;
			case 1:
				mask = 75;
				break;
			case 2:
				mask = 92;
				break;
			case 3:
				mask = 54;
				break;
			default:
				mask = 69;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public InkAnnotation() {
		inkList = new FlateDecodeFilter();
		setAnnotSubType(AnnotationSubtype.INK);
	}

	/**
	 * Overrides for some property writer to cover some special cases that
	 * an attribute wouldn't cover on its own.
	 * 
	 * @param name - property name
	 * @param value - property value to output
	 * @param fieldDescriptor
	 * @param writeMask
	 * @param context - object context key structure
	 * @param writer - document writer obj
	 * 
	 * @return - true if written, false if not
	 */
	@Override
	protected boolean writeCustomProperty(String name, Object value,
			PdfObjectType fieldDescriptor, HashMap<String, PdfValue> writeMask,
			PdfObjectContext context, PdfDocumentWriter writer)
			throws IOException {
		if (name.equals(STRINGS[3])) {
			DestinationIo.writeName(name, context, writer);
			if (inkList.size() == 0) {
				writer.getWriter().print(STRINGS[4]);
				return true;
			}
			writer.getWriter().indent();
			writer.getWriter().println("");
			for (int i = 0; i < inkList.size(); i++) {
				double[] pts = (double[]) inkList.get(i);
				DestinationIo.writeArray(pts, context, writer, fieldDescriptor);
				if (i < inkList.size()-1)
					writer.getWriter().println();
				else
					writer.getWriter().printlnExdent();
			}
			writer.getWriter().print(STRINGS[2]);
			return true;
		}
		return super.writeCustomProperty(name, value, fieldDescriptor, writeMask,
				context, writer);
	}

	/**
	 * This function will run through each element of the inkList and make sure
	 * it is a double array, and if it isn't, will attempt to convert it to one.
	 */
	private void normalizeInkList() {
		FlateDecodeFilter newInkList = new FlateDecodeFilter();
		for (Object obj : inkList) {
			Class<?> objType = obj.getClass();
			if (objType.isArray()) {
				double[] pts = new double[Array.getLength(obj)];
				for (int i = 0; i < pts.length; i++) {
					Object pt = Array.get(obj, i);
					PdfInteger ptObj = toPoint(pt);
					pts[i] = ptObj.getValue();
				}
				newInkList.add(pts);
			} else
				throw new PdfException(STRINGS[1] + obj.getClass().getName());
		}
		inkList = newInkList;
	}

	/**
	 * Converts an object to a type of PdfInteger
	 * 
	 * @param objToConvert - object we want to return as PdfInteger
	 * @return PdfInteger type object
	 */
	private PdfInteger toPoint(Object objToConvert) {
		if (objToConvert instanceof PdfInteger)
			return (PdfInteger) objToConvert;
		if (objToConvert instanceof Double) {
			return new PdfInteger(((Double) objToConvert).doubleValue());
		}
		if (objToConvert instanceof Integer) {
			return new PdfInteger(((Integer) objToConvert).doubleValue());
		}
		throw new PdfException(STRINGS[0] + objToConvert.getClass().getName());
	}

	/**
	 * Get the ink list property
	 * 
	 * @return ink list collection
	 */
	@PdfFlags(flags = 2)
	public final FlateDecodeFilter getInkList() {
		return inkList;
	}

	/**
	 * Set the ink list property
	 * 
	 * @param list - new list to set
	 */
	public final void setInkList(FlateDecodeFilter list) {
		inkList = list;
		normalizeInkList();
	}
}
