package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.shapes.PdfArc;
import com.ixleza.pdfdoc.generating.shapes.PdfCircle;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.pdfdoc.generating.shapes.PdfRectangle;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.util.ArrayList;

/**
 * A collection of default appearance streams for use with check box and radio
 * button widgets.
 */
public class DefaultWidgetTemplates {
	private static PdfColor normalColor;
	private static PdfColor activatedColor;
	private static PdfColor rolloverColor;
	private static PdfColor activatedHilightColor;

	private static final String[] appearanceNames = new String[] { "",
			"", "", "", "",
			"", "", "",
			"",
			"",
			"",
			"",
			"",
			"", "", "", "", "" };

	// Default widget colors.
	static {
		setNormalColor(PdfColorFactory.fromRgb(0.0, 0.0, 0.0));
		setActivatedColor(PdfColorFactory.fromRgb(0.0, 0.0, 0.0));
		setActivatedHilightColor(PdfColorFactory.fromRgb(0.5, 0.5, 0.5));
		setRolloverColor(PdfColorFactory.fromRgb(0.0, 0.0, 0.0));
	}

	/**
	 * Installs a number of preset appearance streams into the supplied
	 * GlobalResources object.
	 * 
	 * @param resources
	 *            The global resources object for the PDF document.
	 * @param overwrite
	 *            If true, existing resources with the same name as a default
	 *            appearance resource will be overwritten. If false, they will
	 *            not.
	 */
	public static void installDefaultAppearances(GlobalResources resources,
			boolean overwrite) {
		installAppearances(resources, overwrite, getCheckAppearances(
				getNormalColor(), getActivatedColor(),
				getActivatedHilightColor(), getRolloverColor()));
		installAppearances(resources, overwrite, getRadioAppearances(
				getNormalColor(), getActivatedColor(),
				getActivatedHilightColor(), getRolloverColor()));
	}

	public static void installAppearances(GlobalResources resources,
			boolean overwrite, Iterable<StringDrawingTemplatePair> checked) {
		for (StringDrawingTemplatePair pair : checked) {
			if (overwrite) {
				if (resources.getTemplates().contains(pair.getName())) {
					resources.getTemplates().remove(pair.getName());
				}
				resources.getTemplates().add(pair.getName(), pair.getTemplate());
			} else {
				if (!resources.getTemplates().contains(pair.getName())) {
					resources.getTemplates().add(pair.getName(),
							pair.getTemplate());
				}
			}
		}
	}

	/**
	 * Gets the color to use for widgets in their normal state. For check boxes
	 * and radio buttons, this is the color used to draw boxes, check marks and
	 * radio rings and dots.
	 * 
	 * @return The normal widget color.
	 */
	public static PdfColor getNormalColor() {
		return normalColor;
	}

	/**
	 * Sets the color to use for widgets in their normal state. For check boxes
	 * and radio buttons, this is the color used to draw boxes, check marks and
	 * radio rings and dots.
	 * 
	 * @param normalColor
	 *            The normal widget color.
	 */
	public static void setNormalColor(PdfColor normalColor) {
		DefaultWidgetTemplates.normalColor = normalColor;
	}

	/**
	 * Gets the color to use for widgets when activated.
	 * 
	 * @return The activated state widget color.
	 */
	public static PdfColor getActivatedColor() {
		return activatedColor;
	}

	/**
	 * Sets the color to use for widgets when activated.
	 * 
	 * @param activatedColor
	 *            The activated state widget color.
	 */
	public static void setActivatedColor(PdfColor activatedColor) {
		DefaultWidgetTemplates.activatedColor = activatedColor;
	}

	/**
	 * Gets the color to use for widgets when the user hovers over them.
	 * 
	 * @return The color used for hover-over appearances.
	 */
	public static PdfColor getRolloverColor() {
		return rolloverColor;
	}

	/**
	 * Sets the color to use for widgets when the user hovers over them.
	 * 
	 * @param rolloverColor
	 *            The color used for hover-over appearances.
	 */
	public static void setRolloverColor(PdfColor rolloverColor) {
		DefaultWidgetTemplates.rolloverColor = rolloverColor;
	}

	/**
	 * Gets the color used to hilight when the widget is activated.
	 * 
	 * @return The activated hilight color.
	 */
	public static PdfColor getActivatedHilightColor() {
		return activatedHilightColor;
	}

	public static void setActivatedHilightColor(PdfColor color) {
		activatedHilightColor = color;
	}

	/**
	 * Gets the name used for the checked state of a check box.
	 * 
	 * @return The name used for a checked check box.
	 */
	public static String getCheckboxCheckedNormalName() {
		return appearanceNames[2];
	}

	/**
	 * Gets the name used for the cleared state of a check box.
	 * 
	 * @return The name used for a cleared check box.
	 */
	public static String getCheckboxClearedNormalName() {
		return appearanceNames[14];
	}

	/**
	 * Gets the name used for the checked and activated state of a check box.
	 * 
	 * @return The name used for a checked and activated check box.
	 */
	public static String getCheckboxCheckedActivatedName() {
		return appearanceNames[5];
	}

	/**
	 * Gets the name used for the cleared and activated state of a check box.
	 * 
	 * @return The name used for a cleared and activated check box.
	 */
	public static String getCheckboxClearedActivatedName() {
		return appearanceNames[16];
	}

	/**
	 * Gets the name used for the checked and rollover state of a check box.
	 * 
	 * @return The name used for a checked and rollover check box.
	 */
	public static String getCheckboxCheckedRolloverName() {
		return appearanceNames[6];
	}

	/**
	 * Gets the name used for the cleared and rollover state of a check box.
	 * 
	 * @return The name used for a cleared and rollover check box.
	 */
	public static String getCheckboxClearedRolloverName() {
		return appearanceNames[4];
	}

	/**
	 * Gets the name used for the checked state of a radio button.
	 * 
	 * @return The name used for a checked radio button.
	 */
	public static String getRadioButtonCheckedNormalName() {
		return appearanceNames[3];
	}

	/**
	 * Gets the name used for the cleared state of a radio button.
	 * 
	 * @return The name used for a cleared radio button.
	 */
	public static String getRadioButtonClearedNormalName() {
		return appearanceNames[0];
	}

	/**
	 * Gets the name used for the checked and activated state of a radio button.
	 * 
	 * @return The name used for a checked and activated radio button.
	 */
	public static String getRadioButtonCheckedActivatedName() {
		return appearanceNames[1];
	}

	/**
	 * Gets the name used for the cleared and activated state of a radio button.
	 * 
	 * @return The name used for a cleared and activated radio button.
	 */
	public static String getRadioButtonClearedActivatedName() {
		return appearanceNames[13];
	}

	/**
	 * Gets the name used for the checked and rollover state of a radio button.
	 * 
	 * @return The name used for a checked and rollover radio button.
	 */
	public static String getRadioButtonCheckedRolloverName() {
		return appearanceNames[17];
	}

	/**
	 * Gets the name used for the cleared and rollover state of a radio button.
	 * 
	 * @return The name used for a cleared and rollover radio button.
	 */
	public static String getRadioButtonClearedRolloverName() {
		return appearanceNames[15];
	}

	/**
	 * Constructs a collection of check box appearance streams based on the
	 * supplied colors.
	 * 
	 * @param normalColor
	 *            The color used for the normal appearances.
	 * @param activatedColor
	 *            The color used to draw the activated appearances.
	 * @param activatedHilightColor
	 *            The background fill color of the activated appearances.
	 * @param rolloverColor
	 *            The color used for the rollover appearances.
	 * @return A collection of StringDrawingTemplatePair pairs.
	 */
	public static Iterable<StringDrawingTemplatePair> getCheckAppearances(
			PdfColor normalColor, PdfColor activatedColor,
			PdfColor activatedHilightColor, PdfColor rolloverColor) {
		if (normalColor == null) {
			throw new IllegalArgumentException(appearanceNames[11]);
		}
		if (activatedColor == null) {
			throw new IllegalArgumentException(appearanceNames[12]);
		}
		if (rolloverColor == null) {
			throw new IllegalArgumentException(appearanceNames[10]);
		}
		ArrayList<StringDrawingTemplatePair> retval = new ArrayList<StringDrawingTemplatePair>();
		DrawingTemplate grouper = new DrawingTemplate(PdfBounds.empty());
		addCheckPath(normalColor, grouper);
		retval.add(new StringDrawingTemplatePair(getCheckboxCheckedNormalName(),
				grouper));

		grouper = new DrawingTemplate(PdfBounds.empty());
		addBoxPath(normalColor, grouper);
		retval.add(new StringDrawingTemplatePair(
				getCheckboxClearedNormalName(), grouper));

		grouper = new DrawingTemplate(PdfBounds.empty());
		addFilledCheckTemplate(activatedColor, activatedHilightColor, grouper);
		retval.add(new StringDrawingTemplatePair(
				getCheckboxCheckedActivatedName(), grouper));

		grouper = new DrawingTemplate(PdfBounds.empty());
		addFilledBoxTemplate(activatedColor, activatedHilightColor, grouper);
		retval.add(new StringDrawingTemplatePair(
				getCheckboxClearedActivatedName(), grouper));

		grouper = new DrawingTemplate(PdfBounds.empty());
		addCheckTemplate(rolloverColor, grouper);
		retval.add(new StringDrawingTemplatePair(
				getCheckboxCheckedRolloverName(), grouper));

		grouper = new DrawingTemplate(PdfBounds.empty());
		addBoxTemplate(rolloverColor, grouper);
		retval.add(new StringDrawingTemplatePair(
				getCheckboxClearedRolloverName(), grouper));

		return retval;
	}

	/**
	 * Constructs a collection of radio button appearance streams based on the
	 * supplied colors.
	 * 
	 * @param normalColor
	 *            The color used for the normal appearances.
	 * @param activatedColor
	 *            The color used to draw the activated appearances.
	 * @param activatedHilightColor
	 *            The background fill color of the activated appearances.
	 * @param rolloverColor
	 *            The color used for the rollover appearances.
	 * @return A collection of StringDrawingTemplatePair pairs.
	 */
	public static Iterable<StringDrawingTemplatePair> getRadioAppearances(
			PdfColor normalColor, PdfColor activatedColor,
			PdfColor activatedHilightColor, PdfColor rolloverColor) {
		if (normalColor == null) {
			throw new IllegalArgumentException(appearanceNames[7]);
		}
		if (activatedColor == null) {
			throw new IllegalArgumentException(appearanceNames[8]);
		}
		if (rolloverColor == null) {
			throw new IllegalArgumentException(appearanceNames[9]);
		}
		ArrayList<StringDrawingTemplatePair> retval = new ArrayList<StringDrawingTemplatePair>();

		DrawingTemplate grouper = new DrawingTemplate(PdfBounds.empty());
		addRadioDotTemplate(normalColor, grouper);
		retval.add(new StringDrawingTemplatePair(
				getRadioButtonCheckedNormalName(), grouper));

		grouper = new DrawingTemplate(PdfBounds.empty());
		addRadioRingTemplate(normalColor, grouper);
		retval.add(new StringDrawingTemplatePair(
				getRadioButtonClearedNormalName(), grouper));

		grouper = new DrawingTemplate(PdfBounds.empty());
		addFilledRadioDotTemplate(activatedColor, activatedHilightColor,
				grouper);
		retval.add(new StringDrawingTemplatePair(
				getRadioButtonCheckedActivatedName(), grouper));

		grouper = new DrawingTemplate(PdfBounds.empty());
		addFilledRadioRingTemplate(activatedColor, activatedHilightColor,
				grouper);
		retval.add(new StringDrawingTemplatePair(
				getRadioButtonClearedActivatedName(), grouper));

		grouper = new DrawingTemplate(PdfBounds.empty());
		addRadioDotRolloverTemplate(rolloverColor, grouper);
		retval.add(new StringDrawingTemplatePair(
				getRadioButtonCheckedRolloverName(), grouper));

		grouper = new DrawingTemplate(PdfBounds.empty());
		addRadioRingRolloverTemplate(rolloverColor, grouper);
		retval.add(new StringDrawingTemplatePair(
				getRadioButtonClearedRolloverName(), grouper));
		return retval;
	}

	private static PdfPath createCheckPath(PdfColor color) {
		PdfPath retval = createBoxPath(color);
		retval.moveTo(61.1665, 57.49902);
		retval.curveTo(61.1665, 57.49902, 77.83301, 87.16699, 84.6665,
				97.83301);
		retval.curveTo(91.5, 108.49902, 112.6665, 138.33301, 119.6665,
				140.66602);
		retval.curveTo(126.6665, 142.99902, 135.1665, 141.66602, 135.1665,
				141.66602);
		retval.curveTo(125.8335, 129.99902, 101.1665, 92.16602, 95.6665,
				82.16602);
		retval.curveTo(90.60059, 72.95508, 67.0, 28.49902, 62.8335,
				18.66602);
		retval.curveTo(62.8335, 18.66602, 57.68848, 16.86035, 52.8335,
				23.33301);
		retval.curveTo(51.3335, 25.33301, 51.0415, 26.12305, 48.3335,
				33.66602);
		retval.curveTo(46.0, 40.16602, 42.16699, 49.33301, 38.3335,
				56.33301);
		retval.curveTo(34.5, 63.33301, 31.0, 68.83301, 31.0, 68.83301);
		retval.curveTo(31.0, 68.83301, 36.33789, 77.43652, 44.6665,
				76.99902);
		retval.curveTo(51.0, 76.66602, 52.3335, 71.83301, 54.5, 68.83301);
		retval.curveTo(56.6665, 65.83301, 61.1665, 57.49902, 61.1665,
				57.49902);
		retval.close();
		return retval;
	}

	private static PdfPath createBoxPath(PdfColor color) {
		PdfPath retval = new PdfPath(color);
		retval.moveTo(165.834, 166.166);
		retval.lineTo(0.0, 166.166);
		retval.lineTo(0.0, 0.0);
		retval.lineTo(165.834, 0.0);
		retval.close();
		retval.moveTo(156.0, 11.0);
		retval.lineTo(9.8335, 11.0);
		retval.lineTo(9.8335, 156.0);
		retval.lineTo(156.0, 156.0);
		retval.close();
		return retval;
	}

	private static DrawingTemplate addBoxTemplate(PdfColor color,
			DrawingTemplate retval) {
		return addBoxPath(color, retval);
	}

	private static DrawingTemplate addCheckTemplate(PdfColor color,
			DrawingTemplate retval) {
		return addCheckPath(color, retval);
	}

	private static DrawingTemplate addFilledBoxTemplate(PdfColor normalColor,
			PdfColor fillColor, DrawingTemplate grouper) {
		addBoxPath(normalColor, grouper);
		PdfRectangle fill = new PdfRectangle(grouper.getBounds(), fillColor);
		grouper.getDrawingList().add(0, fill);
		return grouper;
	}

	private static DrawingTemplate addFilledCheckTemplate(PdfColor normalColor,
			PdfColor fillColor, DrawingTemplate grouper) {
		addCheckPath(normalColor, grouper);
		PdfRectangle fill = new PdfRectangle(grouper.getBounds(), fillColor);
		grouper.getDrawingList().add(0, fill);
		return grouper;
	}

	private static DrawingTemplate addBoxPath(PdfColor color,
			DrawingTemplate retval) {
		PdfPath boxPath = createBoxPath(color);
		PdfPath checkPath = createCheckPath(color);
		retval.setBounds(checkPath.getBounds());

		retval.getDrawingList().add(boxPath);
		return retval;
	}

	private static DrawingTemplate addCheckPath(PdfColor color,
			DrawingTemplate retval) {
		PdfPath checkPath = createCheckPath(color);
		retval.setBounds(checkPath.getBounds());
		retval.getDrawingList().add(checkPath);
		return retval;
	}

	private static DrawingTemplate addRadioRingTemplate(PdfColor color,
			DrawingTemplate grouper) {
		grouper.setBounds(new PdfBounds(0.0, 0.0, 218.0, 218.0));
		PdfPoint center = new PdfPoint(109.0, 109.0);
		PdfCircle ring = new PdfCircle(center, 103.0, color, 12.0);
		grouper.getDrawingList().add(ring);
		PdfArc shadow = new PdfArc(center, 91.0, 45.0, 225.0,
				PdfColorFactory.fromGray(.25), 12.0);
		grouper.getDrawingList().add(shadow);
		PdfArc highlight = new PdfArc(center, 91.0, 225.0, 45.0,
				PdfColorFactory.fromGray(.75), 12.0);
		grouper.getDrawingList().add(highlight);
		return grouper;
	}

	private static DrawingTemplate addRadioDotTemplate(PdfColor color,
			DrawingTemplate grouper) {
		addRadioRingTemplate(color, grouper);
		PdfCircle dot = new PdfCircle(new PdfPoint(109.0, 109.0), 48.0, color);
		grouper.getDrawingList().add(dot);
		return grouper;
	}

	private static DrawingTemplate addRadioRingRolloverTemplate(
			PdfColor rolloverColor, DrawingTemplate grouper) {
		return addRadioRingTemplate(rolloverColor, grouper);
	}

	private static DrawingTemplate addRadioDotRolloverTemplate(
			PdfColor rolloverColor, DrawingTemplate grouper) {
		return addRadioDotTemplate(rolloverColor, grouper);
	}

	private static DrawingTemplate addFilledRadioRingTemplate(
			PdfColor fillColor, PdfColor hilightColor, DrawingTemplate grouper) {
		addRadioRingTemplate(fillColor, grouper);
		PdfCircle fill = new PdfCircle(new PdfPoint(109.0, 109.0), 103.0, hilightColor);
		grouper.getDrawingList().add(0, fill);
		return grouper;
	}

	private static DrawingTemplate addFilledRadioDotTemplate(
			PdfColor fillColor, PdfColor hilightColor, DrawingTemplate grouper) {
		addRadioDotTemplate(fillColor, grouper);
		PdfCircle fill = new PdfCircle(new PdfPoint(109.0, 109.0), 103.0, hilightColor);
		grouper.getDrawingList().add(0, fill);
		return grouper;
	}

}
