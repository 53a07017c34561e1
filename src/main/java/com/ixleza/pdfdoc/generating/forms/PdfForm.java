package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;

import java.util.ArrayList;
import java.util.List;

/**
 * The interactive form of a generated document: its top-level fields (each with its child fields
 * and widgets) and the text appearance fields without their own use.
 */
public class PdfForm {
	private final List<FormElement> fields = new ArrayList<FormElement>();
	private final ImportResourceInfo importResourceInfo = new ImportResourceInfo();
	private PdfTextAppearance defaultAppearance;

	/** The top-level fields, in order. */
	public final List<FormElement> getFields() {
		return fields;
	}

	public final PdfTextAppearance getDefaultAppearance() {
		return defaultAppearance;
	}

	public final void setDefaultAppearance(PdfTextAppearance value) {
		defaultAppearance = value;
	}

	/** Where the resources of an imported form come from. */
	public final ImportResourceInfo getImportResourceInfo() {
		return importResourceInfo;
	}

	/**
	 * The text appearance of a default appearance string (DA), e.g. "/Helv 12 Tf 0 g": the font
	 * (by the global name it was imported under, if any), the size and the fill colour. Null for a
	 * missing string.
	 */
	public static PdfTextAppearance dAStringToAPdfTextAppearance(PdfDocument2 document, ImportResourceInfo info,
			String defaultAppearance) {
		// No DA string gives null, not an empty appearance.
		if (defaultAppearance == null)
			return null;
		PdfTextAppearance appearance = new PdfTextAppearance();
		List<String> operands = new ArrayList<String>();
		// Operands collect until an operator. Each handled operator reads the last ones collected,
		// so extra leading operands are ignored: "1 /F 10 Tf" sets font F at size 10.
		for (String token : defaultAppearance.trim().split("\\s+")) {
			// Only a blank or empty string yields an empty token here.
			if (token.isEmpty())
				continue;
			if ("Tf".equals(token) && operands.size() >= 2) {
				String fontName = operands.get(operands.size() - 2);
				// The font operand is a name, so its slash is dropped before the imported-name
				// lookup.
				if (fontName.startsWith("/"))
					fontName = fontName.substring(1);
				String importedName = info == null ? null : info.getImportedNames().get(fontName);
				// A name the import mapped to a global font takes that global name; any other
				// stays as written.
				appearance.setFontName(importedName != null ? importedName : fontName);
				appearance.setFontSize(number(operands.get(operands.size() - 1)));
			} else if ("g".equals(token) && operands.size() >= 1) {
				// Several colour operators may occur; the last one sets the fill.
				appearance.setFillColor(PdfColorFactory.fromGray(number(operands.get(operands.size() - 1))));
			} else if ("rg".equals(token) && operands.size() >= 3) {
				int n = operands.size();
				appearance.setFillColor(PdfColorFactory.fromRgb(number(operands.get(n - 3)), number(operands.get(n - 2)),
						number(operands.get(n - 1))));
			} else if ("k".equals(token) && operands.size() >= 4) {
				int n = operands.size();
				appearance.setFillColor(PdfColorFactory.fromCmyk(number(operands.get(n - 4)), number(operands.get(n - 3)),
						number(operands.get(n - 2)), number(operands.get(n - 1))));
			} else if (Character.isLetter(token.charAt(0))) {
				// Any other operator, or a handled one with too few operands, just drops the
				// collected operands.
				operands.clear();
				continue;
			} else {
				operands.add(token);
				continue;
			}
			operands.clear();
		}
		// Parts the string lacks stay unset, e.g. "/F 9 Tf" gives no fill colour.
		return appearance;
	}

	private static double number(String token) {
		try {
			return Double.parseDouble(token);
		} catch (NumberFormatException e) {
			// An operand that is not a number, e.g. a name where a size is due, counts as 0.
			return 0.0;
		}
	}
}
