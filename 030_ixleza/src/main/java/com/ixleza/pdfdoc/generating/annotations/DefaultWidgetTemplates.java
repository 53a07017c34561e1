/*
 * Builds and registers default appearance templates for checkbox and radio-button form widgets.
 * The static block sets four shared colours. getCheckAppearances and getRadioAppearances turn
 * those colours into six name/template pairs each, covering checked and cleared states in normal,
 * activated and rollover modes. installDefaultAppearances passes both lists to installAppearances,
 * which writes them into the templates of a GlobalResources object, either overwriting or keeping
 * entries already there. Templates take their colours when they are built, so colour setters must
 * be called before installing.
 */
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

public class DefaultWidgetTemplates
{
	/**
	 * Shared static state read only when templates are built, so changing a colour affects later
	 * installs but not templates already added to a resource set.
	 */
	private static PdfColor normalColor;
	private static PdfColor activatedColor;
	private static PdfColor rolloverColor;
	private static PdfColor activatedHilightColor;
	
	/**
	 * Eighteen entries: indexes 3 to 11 and 15 to 17 serve as template names through the getters
	 * below, and 0 to 2 and 12 to 14 serve as exception messages. Reordering the array silently
	 * changes which template gets which name.
	 */
	private final static String[] names = new String[]{decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode("")};
	/**
	 * Runs after the names array is filled, because static initialisers run in textual order;
	 * normal, activated and rollover default to black and the activated highlight to mid gray
	 * (0.5, 0.5, 0.5).
	 */
	static
	{
		setNormalColor(com.ixleza.pdfdoc.generating.color.PdfColorFactory.fromRgb(0,0,0));
		setActivatedColor(com.ixleza.pdfdoc.generating.color.PdfColorFactory.fromRgb(0,0,0));
		setActivatedHilightColor(com.ixleza.pdfdoc.generating.color.PdfColorFactory.fromRgb(0.5,0.5,0.5));
		setRolloverColor(com.ixleza.pdfdoc.generating.color.PdfColorFactory.fromRgb(0,0,0));			
	}

	// Reverses the XOR encoding of the stored name strings.
	private static String decode(String encoded)
	{
		// toCharArray gives a fresh array, so the argument string itself is never altered.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// The key depends only on position modulo 5, so the pattern repeats every five
			// characters; for example index 7 gives 7 % 5 = 2 and takes the case 2 key.
			switch (i % 5)
			{
				case 0:
					key = 70;
					break;
				case 1:
					key = 106;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 36;
					break;
			}
			// XOR with the same key is its own inverse, so running a string through this loop
			// twice returns the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded names share one String instance.
		return new String(chars).intern();
	}

	/**
	 * Builds fresh templates from the current colours on every call and installs the checkbox set
	 * before the radio set, passing replace through unchanged.
	 */
	public static void installDefaultAppearances(GlobalResources resources, boolean replace)
	{
		installAppearances(resources, replace, getCheckAppearances(getNormalColor(), getActivatedColor(), getActivatedHilightColor(), getRolloverColor()));
		installAppearances(resources, replace, getRadioAppearances(getNormalColor(), getActivatedColor(), getActivatedHilightColor(), getRolloverColor()));
	}

	/**
	 * With replace true each name ends up mapped to the new template; with replace false only
	 * names not yet present are added and existing entries are kept. If the iterable repeats a
	 * name, the last one wins when replacing and the first one wins otherwise.
	 */
	public static void installAppearances(GlobalResources resources, boolean replace, Iterable<StringDrawingTemplatePair> appearances)
	{
		for (StringDrawingTemplatePair appearance : appearances)
		{
			if (replace)
			{
				// Removing first means add is only ever called for a name absent from the
				// collection.
				if (resources.getTemplates().contains(appearance.getName()))
					resources.getTemplates().remove(appearance.getName());
				resources.getTemplates().add(appearance.getName(), appearance.getTemplate());
			}
			else
			{
				if (!resources.getTemplates().contains(appearance.getName()))
					resources.getTemplates().add(appearance.getName(), appearance.getTemplate());
			}
		}
	}
	public static PdfColor getNormalColor ()
	{
		return normalColor;
	}
	public static void setNormalColor (PdfColor value)
	{
		normalColor = value;
	}

	public static PdfColor getActivatedColor ()
	{
		return activatedColor;
	}
	public static void setActivatedColor (PdfColor value)
	{
		activatedColor = value;
	}

	public static PdfColor getRolloverColor ()
	{
		return rolloverColor;
	}
	public static void setRolloverColor (PdfColor value)
	{
		rolloverColor = value;
	}
	public static PdfColor getActivatedHilightColor ()
	{
		return activatedHilightColor;
	}
	public static void setActivatedHilightColor (PdfColor value)
	{
		activatedHilightColor = value;
	}
	
	/**
	 * Each name getter returns a fixed slot of the names array; these twelve indexes are the ones
	 * the appearance lists register under.
	 */
	public static String getCheckboxCheckedNormalName ()
	{
		return names[5];
	}
	public static String getCheckboxClearedNormalName ()
	{
		return names[17];
	}
	public static String getCheckboxCheckedActivatedName ()
	{
		return names[4];
	}
	public static String getCheckboxClearedActivatedName ()
	{
		return names[11];
	}
	public static String getCheckboxCheckedRolloverName ()
	{
		return names[7];
	}
	public static String getCheckboxClearedRolloverName ()
	{
		return names[16];
	}
	public static String getRadioButtonCheckedNormalName ()
	{
		return names[10];
	}
	public static String getRadioButtonClearedNormalName ()
	{
		return names[6];
	}
	public static String getRadioButtonCheckedActivatedName ()
	{
		return names[3];
	}
	public static String getRadioButtonClearedActivatedName ()
	{
		return names[9];
	}
	public static String getRadioButtonCheckedRolloverName ()
	{
		return names[15];
	}
	public static String getRadioButtonClearedRolloverName ()
	{
		return names[8];
	}
	
	/**
	 * Returns a new list in the order checked normal, cleared normal, checked activated, cleared
	 * activated, checked rollover, cleared rollover. Every template starts with empty bounds and
	 * takes its bounds from the checkmark path; the activated pair also gets a filled background
	 * in the activatedHilight colour.
	 */
	public static Iterable<StringDrawingTemplatePair> getCheckAppearances(PdfColor normal, PdfColor activated, PdfColor activatedHilight, PdfColor rollover)
	{
		if (normal == null)
			throw new IllegalArgumentException(names[14]);
		if (activated == null)
			throw new IllegalArgumentException(names[12]);
		if (rollover == null)
			throw new IllegalArgumentException(names[13]);
		java.util.ArrayList<StringDrawingTemplatePair> result = new java.util.ArrayList<StringDrawingTemplatePair>();
		result.add(new StringDrawingTemplatePair(getCheckboxCheckedNormalName(), addCheckPath(normal, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		result.add(new StringDrawingTemplatePair(getCheckboxClearedNormalName(), addBoxPath(normal, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		result.add(new StringDrawingTemplatePair(getCheckboxCheckedActivatedName(), drawCheckOnBackground(activated, activatedHilight, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		result.add(new StringDrawingTemplatePair(getCheckboxClearedActivatedName(), drawBoxOnBackground(activated, activatedHilight, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		result.add(new StringDrawingTemplatePair(getCheckboxCheckedRolloverName(), drawCheckOutline(rollover, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		result.add(new StringDrawingTemplatePair(getCheckboxClearedRolloverName(), drawBoxOutline(rollover, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		return result;	
	}
	/**
	 * Same six-state order as the checkbox list; every radio template ends up with bounds 0,0 to
	 * 218,218 set by addRadioOuterRing.
	 */
	public static Iterable<StringDrawingTemplatePair> getRadioAppearances(PdfColor normal, PdfColor activated, PdfColor activatedHilight, PdfColor rollover)
	{
		if (normal == null)
			throw new IllegalArgumentException(names[1]);
		if (activated == null)
			throw new IllegalArgumentException(names[0]);
		if (rollover == null)
			throw new IllegalArgumentException(names[2]);
		java.util.ArrayList<StringDrawingTemplatePair> result = new java.util.ArrayList<StringDrawingTemplatePair>();
		result.add(new StringDrawingTemplatePair(getRadioButtonCheckedNormalName(), addRadioDot(normal, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		result.add(new StringDrawingTemplatePair(getRadioButtonClearedNormalName(), addRadioOuterRing(normal, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		result.add(new StringDrawingTemplatePair(getRadioButtonCheckedActivatedName(), addRadioDotOnBackground(activated, activatedHilight, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		result.add(new StringDrawingTemplatePair(getRadioButtonClearedActivatedName(), addRadioBackground(activated, activatedHilight, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		result.add(new StringDrawingTemplatePair(getRadioButtonCheckedRolloverName(), drawRadioChecked(rollover, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		result.add(new StringDrawingTemplatePair(getRadioButtonClearedRolloverName(), drawRadioOutline(rollover, new DrawingTemplate(com.ixleza.pdfdoc.geometry.PdfBounds.empty()))));
		return result;
	}
	/**
	 * Box outline and checkmark share one path, so its bounds are those of the whole box. The
	 * checkmark points stay within x 31 to 136 and y 18 to 143, inside the inner square of the
	 * box. Each curveTo takes two control points and an end point.
	 */
	private static PdfPath buildCheckmarkPath(PdfColor lineColor)
	{
		// The checkmark is added to the path of the form box
		PdfPath check = buildBoxPath(lineColor);
		check.moveTo(61.1665,57.49902);
		check.curveTo(61.1665,57.49902,77.83301,87.16699,84.6665,97.83301);
		check.curveTo(91.5,108.49902,112.6665,138.33301,119.6665,140.66602);
		check.curveTo(126.6665,142.99902,135.1665,141.66602,135.1665,141.66602);
		check.curveTo(125.8335,129.99902,101.1665,92.16602,95.6665,82.16602);
		check.curveTo(90.60059,72.95508,67.0,28.49902,62.8335,18.66602);
		check.curveTo(62.8335,18.66602,57.68848,16.86035,52.8335,23.33301);
		check.curveTo(51.3335,25.33301,51.0415,26.12305,48.3335,33.66602);
		check.curveTo(46.0,40.16602,42.16699,49.33301,38.3335,56.33301);
		check.curveTo(34.5,63.33301,31.0,68.83301,31.0,68.83301);
		check.curveTo(31.0,68.83301,36.33789,77.43652,44.6665,76.99902);
		check.curveTo(51.0,76.66602,52.3335,71.83301,54.5,68.83301);
		check.curveTo(56.6665,65.83301,61.1665,57.49902,61.1665,57.49902);
		check.close();
		return check;
	}

	/**
	 * The outer square runs top-right, top-left, bottom-left, bottom-right, and the inner one is
	 * traced the opposite way, so under a nonzero winding fill the inner square is a hole. That
	 * leaves a frame about 10 units wide: 9.8335 left, 11 bottom, 9.834 right, 10.166 top.
	 */
	private static PdfPath buildBoxPath (final PdfColor lineColor)
	{
		// Draw the outer ring of the form box
		double p1 = 0;
		double p2 = 165.834;
		double p3 = 166.166;
		PdfPath outerPath = new PdfPath(lineColor);
		outerPath.moveTo(p2, p3);
		outerPath.lineTo(p1, p3);
		outerPath.lineTo(p1, p1);
		outerPath.lineTo(p2, p1);
		outerPath.close();
		// Delete the inner ring of the form box
		outerPath.moveTo(156.0,11.0);
		outerPath.lineTo(9.8335,11.0);
		outerPath.lineTo(9.8335,156.0);
		outerPath.lineTo(156.0,156.0);
		outerPath.close();
		return outerPath;
	}

	/**
	 * The rollover and outline variants delegate to the same builders as the normal state, so they
	 * differ from normal appearances only by the colour passed in.
	 */
	private static DrawingTemplate drawBoxOutline (final PdfColor lineColor, DrawingTemplate result)
	{
		return addBoxPath(lineColor, result);
	}

	private static DrawingTemplate drawCheckOutline (final PdfColor lineColor, DrawingTemplate result)
	{
		return addCheckPath(lineColor, result);
	}

	/**
	 * The box path must be added first so that result.getBounds() is already the checkmark bounds
	 * when the background rectangle is sized; inserting at index 0 puts the background beneath the
	 * outline.
	 */
	private static DrawingTemplate drawBoxOnBackground (final PdfColor lineColor, final PdfColor backgroundColor, DrawingTemplate result)
	{
		addBoxPath(lineColor, result);
		PdfRectangle background = new PdfRectangle(result.getBounds(), backgroundColor);
		result.getDrawingList().add(0, background);
		return result;		
	}

	private static DrawingTemplate drawCheckOnBackground (final PdfColor lineColor, final PdfColor backgroundColor, DrawingTemplate result)
	{
		addCheckPath(lineColor, result);
		PdfRectangle background = new PdfRectangle(result.getBounds(), backgroundColor);
		result.getDrawingList().add(0, background);
		return result;		
	}

	private static DrawingTemplate addBoxPath (final PdfColor lineColor, DrawingTemplate result)
	{
		PdfPath path = buildBoxPath(lineColor);
		// Use the same bounds as the checked appearance
		PdfPath other = buildCheckmarkPath(lineColor);
		// Giving the cleared box the checked template's bounds keeps the two states the same size,
		// so switching state does not shift or rescale the widget.
		result.setBounds(other.getBounds());
		result.getDrawingList().add(path);
		return result;		
	}

	private static DrawingTemplate addCheckPath (final PdfColor lineColor, DrawingTemplate result)
	{
		PdfPath path = buildCheckmarkPath(lineColor);
		result.setBounds(path.getBounds());
		result.getDrawingList().add(path);
		return result;		
	}

	// Various methods to generate the ring and dot for Radio buttons.
	private static DrawingTemplate addRadioOuterRing (final PdfColor lineColor, DrawingTemplate result)
	{
		// In a 218 by 218 square centred on (109, 109), the ring's centreline radius is 109 - 6 =
		// 103 with width 12, so the stroke spans radii 97 to 109 and touches the bounds edge. Both
		// arcs use radius 109 - 12 - 6 = 91, spanning radii 85 to 97 just inside the ring. They
		// split the circle at 45 and 225 degrees, one in gray 0.25 and one in gray 0.75.
		double lineWidth = 12.0;
		double halfWidth = 6.0;
		double bbDim = 218.0;
		double bbRadius = 109;
		PdfBounds bblbbrLine = new PdfBounds(0, 0, bbDim, bbDim);
		result.setBounds(bblbbrLine);
		PdfPoint ctrPoint = new PdfPoint(bbRadius + 0, bbRadius + 0);
		// Draw the outer ring
		PdfCircle outerRing = new PdfCircle(ctrPoint, bbRadius - halfWidth, lineColor, lineWidth);
		result.getDrawingList().add(outerRing);
		// Draw the boost to the highlighting
		PdfArc outer1Arc = new PdfArc(ctrPoint, bbRadius - lineWidth - halfWidth, 360.0 / 8.0, (5.0 * 360.0) / 8.0, PdfColorFactory.fromGray(0.25), lineWidth);
		result.getDrawingList().add(outer1Arc);
		// Draw the boost to the shadowing
		PdfArc outer2Arc = new PdfArc(ctrPoint, bbRadius - lineWidth - halfWidth, (5.0 * 360.0) / 8.0, 360.0 / 8.0, PdfColorFactory.fromGray(0.75), lineWidth);
		result.getDrawingList().add(outer2Arc);
		return result;		
	}

	private static DrawingTemplate addRadioDot (final PdfColor lineColor, DrawingTemplate result)
	{
		// The ring is drawn first so the dot, added later, sits on top of it; the dot is a filled
		// circle of radius 48 on the same centre.
		addRadioOuterRing(lineColor, result);
		double bbRadius = 109;
		PdfPoint ctrPoint = new PdfPoint(bbRadius + 0, bbRadius + 0);   
		PdfCircle inner = new PdfCircle(ctrPoint, 48.0, lineColor);
		result.getDrawingList().add(inner);
		return result;
	}

	private static DrawingTemplate drawRadioOutline (final PdfColor lineColor, DrawingTemplate result)
	{
		return addRadioOuterRing(lineColor, result);
	}

	private static DrawingTemplate drawRadioChecked (final PdfColor lineColor, DrawingTemplate result)
	{
		return addRadioDot(lineColor, result);
	}

	private static DrawingTemplate addRadioBackground (final PdfColor lineColor, final PdfColor backgroundColor, DrawingTemplate result)
	{
		final double halfWidth = 6.0;
		final double bbRadius = 109;
		addRadioOuterRing(lineColor, result);
		PdfPoint ctrPoint = new PdfPoint(bbRadius + 0, bbRadius + 0);           
		// The background disc has radius 103, the ring's centreline, so the inner half of the
		// 12-wide stroke covers its edge; inserting at index 0 draws it beneath the ring and arcs.
		PdfCircle background = new PdfCircle(ctrPoint, bbRadius - halfWidth, backgroundColor);
		result.getDrawingList().add(0, background);
		return result;		
	}

	private static DrawingTemplate addRadioDotOnBackground (final PdfColor lineColor, final PdfColor backgroundColor, DrawingTemplate result)
	{
		final double halfWidth = 6.0;
		final double bbRadius = 109;
		// After addRadioDot the list holds ring, two arcs and dot; inserting the background at
		// index 0 yields background, ring, arcs, dot, so the dot stays visible above the fill.
		addRadioDot(lineColor, result);
		PdfPoint ctrPoint = new PdfPoint(bbRadius + 0, bbRadius + 0);
		PdfCircle background = new PdfCircle(ctrPoint, bbRadius - halfWidth, backgroundColor);
		result.getDrawingList().add(0, background);
		return result;		
	}

}
