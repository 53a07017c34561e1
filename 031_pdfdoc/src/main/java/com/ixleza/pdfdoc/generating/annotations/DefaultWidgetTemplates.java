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

/** This is a collection of default appearance streams/templates for the form
    controls in the PDF spec.
*/
public class DefaultWidgetTemplates {
    private static PdfColor normalColor;
    private static PdfColor activatedColor;
    private static PdfColor rolloverColor;
    private static PdfColor activatedHilightColor;

    static {
        String[] names = new String[18];
        names[0] = decode("");
        names[1] = decode("");
        names[2] = decode("");
        names[3] = decode("");
        names[4] = decode("");
        names[5] = decode("");
        names[6] = decode("");
        names[7] = decode("");
        names[8] = decode("");
        names[9] = decode("");
        names[10] = decode("");
        names[11] = decode("");
        names[12] = decode("");
        names[13] = decode("");
        names[14] = decode("");
        names[15] = decode("");
        names[16] = decode("");
        names[17] = decode("");
        appearanceNames = names;
        setNormalColor(PdfColorFactory.fromRgb(0.0D, 0.0D, 0.0D));
        setActivatedColor(PdfColorFactory.fromRgb(0.0D, 0.0D, 0.0D));
        setActivatedHilightColor(PdfColorFactory.fromRgb(0.5D, 0.5D, 0.5D));
        setRolloverColor(PdfColorFactory.fromRgb(0.0D, 0.0D, 0.0D));
    }

    // Strings are stored XOR-encoded and decoded when the class is loaded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** Installs all the default PdfWidget appearances into a GlobalResources
        object.
        @param globals The GlobalResources object to install the definitions
                       into.
        @param overwrite If true, will replace existing entries with the same
                         name, otherwise if there are the same entry names
                         they will not be re-registered.
    */
    public static void installDefaultAppearances(GlobalResources globals,
        boolean overwrite) {
        installAppearances(globals, overwrite, getCheckAppearances(
            getNormalColor(), getActivatedColor(), getActivatedHilightColor(),
            getRolloverColor()));
        installAppearances(globals, overwrite, getRadioAppearances(
            getNormalColor(), getActivatedColor(), getActivatedHilightColor(),
            getRolloverColor()));
    }

    /** Registers an Iterable list of name/template mappings for
        appearance definitions.
        @param globals The GlobalResources to install the appearances into.
        @param overwrite If true will replace existing items with the same
                         name, otherwise duplicates will be ignored and left
                         alone.
        @param appearances An Iterable list of DrawingTemplates and
                           the names they should be used as.
    */
    public static void installAppearances(GlobalResources globals,
        boolean overwrite,
        Iterable<StringDrawingTemplatePair> appearances) {
        for (StringDrawingTemplatePair appearance: appearances) {
            if (overwrite) {
                if (globals.getTemplates().contains(
                    appearance.getName())) {
                    globals.getTemplates().remove(
                        appearance.getName());
                }

                globals.getTemplates().add(appearance.getName(),
                    appearance.getTemplate());
            }
            else {
                if (!globals.getTemplates().contains(
                    appearance.getName())) {
                    globals.getTemplates().add(
                        appearance.getName(),
                        appearance.getTemplate());
                }
            }
        }
    }

    /** Color to use for the stroking of drawn items for non-selected/default
        states.
    */
    public static PdfColor getNormalColor() {
        return DefaultWidgetTemplates.normalColor;
    }
    /** Color to use for the stroking of drawn items for non-selected/default
        states.
    */
    public static void setNormalColor(PdfColor value) {
        DefaultWidgetTemplates.normalColor = value;
    }

    /** Color to use for the stroking of the widget in activated state.
    */
    public static PdfColor getActivatedColor() {
        return DefaultWidgetTemplates.activatedColor;
    }
    /** Color to use for the stroking of the widget in activated state.
    */
    public static void setActivatedColor(PdfColor value) {
        DefaultWidgetTemplates.activatedColor = value;
    }

    /** Color to use for the stroking of the widget in rollover state.
    */
    public static PdfColor getRolloverColor() {
        return DefaultWidgetTemplates.rolloverColor;
    }
    /** Color to use for the stroking of the widget in rollover state.
    */
    public static void setRolloverColor(PdfColor value) {
        DefaultWidgetTemplates.rolloverColor = value;
    }

    /** Color to use for the background of the widget while activated.
    */
    public static PdfColor getActivatedHilightColor() {
        return DefaultWidgetTemplates.activatedHilightColor;
    }
    /** Color to use for the background of the widget while activated.
    */
    public static void setActivatedHilightColor(PdfColor value) {
        DefaultWidgetTemplates.activatedHilightColor = value;
    }

    /** The default resource name for checkbox checked in non-selected/default
        states.  See the PDF spec for the actual way resource dictionaries
        for AP entries are represented.
    */
    public static String getCheckboxCheckedNormalName() {
        return appearanceNames[16];
    }
    /** The default resource name for checkbox cleared in non-selected/default
        states.  See the PDF spec for the actual way resource dictionaries
        for AP entries are represented.
    */
    public static String getCheckboxClearedNormalName() {
        return appearanceNames[4];
    }

    /** The default resource name for checkbox checked in activated state.
        See the PDF spec for the actual way resource dictionaries for AP
        entries are represented.
    */
    public static String getCheckboxCheckedActivatedName() {
        return appearanceNames[12];
    }
    /** The default resource name for checkbox cleared in activated state.
        See the PDF spec for the actual way resource dictionaries for AP
        entries are represented.
    */
    public static String getCheckboxClearedActivatedName() {
        return appearanceNames[0];
    }

    /** The default resource name for checkbox checked in rollover state.
        See the PDF spec for the actual way resource dictionaries for AP
        entries are represented.
    */
    public static String getCheckboxCheckedRolloverName() {
        return appearanceNames[11];
    }
    /** The default resource name for checkbox cleared in rollover state.
        See the PDF spec for the actual way resource dictionaries for AP
        entries are represented.
    */
    public static String getCheckboxClearedRolloverName() {
        return appearanceNames[1];
    }

    /** The default resource name for radio button checked in non-selected/default
        states.  See the PDF spec for the actual way resource dictionaries
        for AP entries are represented.
    */
    public static String getRadioButtonCheckedNormalName() {
        return appearanceNames[15];
    }
    /** The default resource name for radio button cleared in non-selected/default
        states.  See the PDF spec for the actual way resource dictionaries
        for AP entries are represented.
    */
    public static String getRadioButtonClearedNormalName() {
        return appearanceNames[2];
    }

    /** The default resource name for radio button checked in activated state.
        See the PDF spec for the actual way resource dictionaries for AP
        entries are represented.
    */
    public static String getRadioButtonCheckedActivatedName() {
        return appearanceNames[17];
    }
    /** The default resource name for radio button cleared in activated state.
        See the PDF spec for the actual way resource dictionaries for AP
        entries are represented.
    */
    public static String getRadioButtonClearedActivatedName() {
        return appearanceNames[3];
    }

    /** The default resource name for radio button checked in rollover state.
        See the PDF spec for the actual way resource dictionaries for AP
        entries are represented.
    */
    public static String getRadioButtonCheckedRolloverName() {
        return appearanceNames[14];
    }
    /** The default resource name for radio button cleared in rollover state.
        See the PDF spec for the actual way resource dictionaries for AP
        entries are represented.
    */
    public static String getRadioButtonClearedRolloverName() {
        return appearanceNames[13];
    }

    /** Gets an Iterable list of StringDrawingTemplatePair objects for
        each of the checkbox-based widget appearances.  Each item gets
        its own drawing template.
        @param normalColor Color to use for default states.
        @param activatedColor Color to use in the activated state.
        @param activatedHilightColor Color to use to fill controls in the
                                     activated state.
        @param rolloverColor Color to use in the rollover state.
    */
    public static Iterable<StringDrawingTemplatePair> getCheckAppearances(
        PdfColor normalColor,
        PdfColor activatedColor,
        PdfColor activatedHilightColor,
        PdfColor rolloverColor) {
        if (normalColor == null) {
            throw new IllegalArgumentException(appearanceNames[10]);
        }

        if (activatedColor == null) {
            throw new IllegalArgumentException(appearanceNames[8]);
        }

        if (rolloverColor == null) {
            throw new IllegalArgumentException(appearanceNames[9]);
        }

        ArrayList<StringDrawingTemplatePair> items =
            new ArrayList<StringDrawingTemplatePair>();

        DrawingTemplate checkdt = new DrawingTemplate(PdfBounds.empty());
        checkdt = drawCheckmark2(normalColor, checkdt);
        items.add(new StringDrawingTemplatePair(
            getCheckboxCheckedNormalName(), checkdt));

        DrawingTemplate cleardt = new DrawingTemplate(PdfBounds.empty());
        cleardt = drawBox2(normalColor, cleardt);
        items.add(new StringDrawingTemplatePair(
            getCheckboxClearedNormalName(), cleardt));

        DrawingTemplate actdt = new DrawingTemplate(PdfBounds.empty());
        actdt = drawCheckmarkWithBorder(activatedColor,
            activatedHilightColor, actdt);
        items.add(new StringDrawingTemplatePair(
            getCheckboxCheckedActivatedName(), actdt));

        DrawingTemplate acleardt = new DrawingTemplate(PdfBounds.empty());
        acleardt = drawBoxWithBorder(activatedColor,
            activatedHilightColor, acleardt);
        items.add(new StringDrawingTemplatePair(
            getCheckboxClearedActivatedName(), acleardt));

        DrawingTemplate rcheckdt = new DrawingTemplate(PdfBounds.empty());
        rcheckdt = drawCheckmark(rolloverColor, rcheckdt);
        items.add(new StringDrawingTemplatePair(
            getCheckboxCheckedRolloverName(), rcheckdt));

        DrawingTemplate rcleardt = new DrawingTemplate(PdfBounds.empty());
        rcleardt = drawBox(rolloverColor, rcleardt);
        items.add(new StringDrawingTemplatePair(
            getCheckboxClearedRolloverName(), rcleardt));

        return items;
    }

    /** Gets an Iterable list of StringDrawingTemplatePair objects for
        each of the radio button widget appearances.  Each item gets
        its own drawing template.
        @param normalColor Color to use for default states.
        @param activatedColor Color to use in the activated state.
        @param activatedHilightColor Color to use to fill controls in the
                                     activated state.
        @param rolloverColor Color to use in the rollover state.
    */
    public static Iterable<StringDrawingTemplatePair> getRadioAppearances(
        PdfColor normalColor,
        PdfColor activatedColor,
        PdfColor activatedHilightColor,
        PdfColor rolloverColor) {
        if (normalColor == null) {
            throw new IllegalArgumentException(appearanceNames[7]);
        }

        if (activatedColor == null) {
            throw new IllegalArgumentException(appearanceNames[6]);
        }

        if (rolloverColor == null) {
            throw new IllegalArgumentException(appearanceNames[5]);
        }

        ArrayList<StringDrawingTemplatePair> items =
            new ArrayList<StringDrawingTemplatePair>();

        DrawingTemplate radioCheckdt = new DrawingTemplate(PdfBounds.empty());
        radioCheckdt = drawRadioDot(normalColor, radioCheckdt);
        items.add(new StringDrawingTemplatePair(
            getRadioButtonCheckedNormalName(), radioCheckdt));

        DrawingTemplate radioClear = new DrawingTemplate(PdfBounds.empty());
        radioClear = drawRadioRing(normalColor, radioClear);
        items.add(new StringDrawingTemplatePair(
            getRadioButtonClearedNormalName(), radioClear));

        DrawingTemplate checkat = new DrawingTemplate(PdfBounds.empty());
        checkat = drawDotWithBackground(activatedColor,
            activatedHilightColor, checkat);
        items.add(new StringDrawingTemplatePair(
            getRadioButtonCheckedActivatedName(), checkat));

        DrawingTemplate clearat = new DrawingTemplate(PdfBounds.empty());
        clearat = drawRingWithBackground(activatedColor,
            activatedHilightColor, clearat);
        items.add(new StringDrawingTemplatePair(
            getRadioButtonClearedActivatedName(), clearat));

        DrawingTemplate checkro = new DrawingTemplate(PdfBounds.empty());
        checkro = drawRadioChecked(rolloverColor, checkro);
        items.add(new StringDrawingTemplatePair(
            getRadioButtonCheckedRolloverName(), checkro));

        DrawingTemplate clearro = new DrawingTemplate(PdfBounds.empty());
        clearro = drawRadioCleared(rolloverColor, clearro);
        items.add(new StringDrawingTemplatePair(
            getRadioButtonClearedRolloverName(), clearro));

        return items;
    }

    private static final String[] appearanceNames;

    private static PdfPath checkmarkPath(PdfColor color) {
        PdfPath checkMark = boxPath(color);
        checkMark.moveTo(61.1665, 57.49902);
        checkMark.curveTo(61.1665, 57.49902, 77.83301, 87.16699, 84.6665, 97.83301);
        checkMark.curveTo(91.5, 108.49902, 112.6665, 138.33301, 119.6665, 140.66602);
        checkMark.curveTo(126.66650, 142.99902, 135.1665, 141.66602, 135.1665, 141.66602);
        checkMark.curveTo(125.8335, 129.99902, 101.1665, 92.16602, 95.6665, 82.16602);
        checkMark.curveTo(90.60059, 72.95508, 67.0, 28.49902, 62.8335, 18.66602);
        checkMark.curveTo(62.8335, 18.66602, 57.68848, 16.86035, 52.8335, 23.33301);
        checkMark.curveTo(51.3335, 25.33301, 51.0415, 26.12305, 48.3335, 33.66602);
        checkMark.curveTo(46.0, 40.16602, 42.16699, 49.33301, 38.3335, 56.33301);
        checkMark.curveTo(34.5, 63.33301, 31.0, 68.83301, 31.0, 68.83301);
        checkMark.curveTo(31.0, 68.83301, 36.33789, 77.43652, 44.6665, 76.99902);
        checkMark.curveTo(51.0, 76.66602, 52.3335, 71.83301, 54.5, 68.83301);
        checkMark.curveTo(56.6665, 65.83301, 61.1665, 57.49902, 61.1665, 57.49902);
        checkMark.close();
        return checkMark;
    }

    private static PdfPath boxPath(PdfColor color) {
        PdfPath box = new PdfPath(color);
        box.moveTo(165.834, 166.166);
        box.lineTo(0.0, 166.166);
        box.lineTo(0.0, 0.0);
        box.lineTo(165.834, 0.0);
        box.close();
        box.moveTo(156.0, 11.0);
        box.lineTo(9.8335, 11.0);
        box.lineTo(9.8335, 156.0);
        box.lineTo(156.0, 156.0);
        box.close();
        return box;
    }

    private static DrawingTemplate drawBox(PdfColor color,
        DrawingTemplate dt) {
        return drawBox2(color, dt);
    }

    private static DrawingTemplate drawCheckmark(PdfColor color,
        DrawingTemplate dt) {
        return drawCheckmark2(color, dt);
    }

    private static DrawingTemplate drawBoxWithBorder(PdfColor baseColor,
        PdfColor backgroundColor,
        DrawingTemplate dt) {
        dt = drawBox2(baseColor, dt);
        PdfRectangle filler = new PdfRectangle(dt.getBounds(), backgroundColor);
        dt.getDrawingList().add(0, filler);
        return dt;
    }

    private static DrawingTemplate drawCheckmarkWithBorder(PdfColor baseColor,
        PdfColor backgroundColor, DrawingTemplate dt) {
        dt = drawCheckmark2(baseColor, dt);
        PdfRectangle filler = new PdfRectangle(dt.getBounds(), backgroundColor);
        dt.getDrawingList().add(0, filler);
        return dt;
    }

    private static DrawingTemplate drawBox2(PdfColor color,
        DrawingTemplate dt) {
        PdfPath box = boxPath(color);
        dt.setBounds(checkmarkPath(color).getBounds());
        dt.getDrawingList().add(box);

        return dt;
    }

    private static DrawingTemplate drawCheckmark2(PdfColor color,
        DrawingTemplate dt) {
        PdfPath checkPath = checkmarkPath(color);
        dt.setBounds(checkPath.getBounds());
        dt.getDrawingList().add(checkPath);

        return dt;
    }

    private static DrawingTemplate drawRadioRing(PdfColor color,
        DrawingTemplate dt) {
        dt.setBounds(new PdfBounds(0.0, 0.0, 218.0, 218.0));
        PdfPoint center = new PdfPoint(109.0, 109.0);
        PdfCircle ring = new PdfCircle(center,
            103.0, color, 12.0);
        dt.getDrawingList().add(ring);
        PdfArc darkArc = new PdfArc(center,
            91.0, 45.0, 225.0,
            PdfColorFactory.fromGray(0.25), 12.0);
        dt.getDrawingList().add(darkArc);
        PdfArc lightArc = new PdfArc(center, 91.0, 225.0, 45.0,
            PdfColorFactory.fromGray(0.75), 12.0);
        dt.getDrawingList().add(lightArc);

        return dt;
    }

    private static DrawingTemplate drawRadioDot(PdfColor color,
        DrawingTemplate dt) {
        dt = drawRadioRing(color, dt);
        PdfCircle dot = new PdfCircle(
            new PdfPoint(109.0,
            109.0), 48.0, color);
        dt.getDrawingList().add(dot);
        return dt;
    }

    private static DrawingTemplate drawRadioCleared(PdfColor color,
        DrawingTemplate dt) {
        return drawRadioRing(color, dt);
    }

    private static DrawingTemplate drawRadioChecked(PdfColor color,
        DrawingTemplate dt) {
        return drawRadioDot(color, dt);
    }

    private static DrawingTemplate drawRingWithBackground(PdfColor baseColor,
        PdfColor backgroundColor,
        DrawingTemplate dt) {
        dt = drawRadioRing(baseColor, dt);
        PdfCircle filler = new PdfCircle(new PdfPoint(
            109.0, 109.0), 103.0, backgroundColor);
        dt.getDrawingList().add(0, filler);
        return dt;
    }

    private static DrawingTemplate drawDotWithBackground(
        PdfColor baseColor,
        PdfColor backgroundColor,
        DrawingTemplate dt) {
        dt = drawRadioDot(baseColor, dt);
        PdfCircle filler = new PdfCircle(new PdfPoint(
            109.0, 109.0), 103.0, backgroundColor);
        dt.getDrawingList().add(0, filler);
        return dt;
    }
}
