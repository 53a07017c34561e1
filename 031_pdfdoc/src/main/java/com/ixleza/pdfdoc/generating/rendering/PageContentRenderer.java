package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorValue;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceResource;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfGraphicsWriter;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.products.AtalaInternal;

import java.util.Stack;

/**
 * Renders the contents of a page (or a Drawing Template) into PDF.
 * 
 */
@AtalaInternal
public class PageContentRenderer extends PdfPageRenderer {
    /** A partial name. */
    private static final String emptyPrefix = "";
    private static final String emptySuffix = "";

    private static final String[] stringTable;

    /** Contains all of the drawing operations. */
    private PdfGraphicsWriter graphics;

    /** Graphics state stack; the top is the current graphics state. */
    private Stack<PdfGraphicsState> graphicsStates;

    /**
     * Holds information about the resources used by the contents rendered by
     * this renderer object.
     */
    private LocalResources localResources;

    /** Information about the actual page. */
    private PdfMidlevelPage mlPdfPage;

    /** The top-level information. */
    private PdfDocumentWriter context;

    /** Whether generated content should be embedded. */
    private boolean embedGeneratedContent;

    /**
     * Creates the <code>PageContentRenderer</code>.
     * 
     * @param globals
     *            the global resources
     * @param locals
     *            the resources used; must not be <code>null</code>
     * @param context
     *            the top-level information about the document; must not be
     *            <code>null</code>
     * @param mlPage
     *            the actual page object; must not be <code>null</code>
     * @param neverEmbed
     *            the initial value of the embed-generated-content flag
     * @throws IllegalArgumentException
     *             if <code>locals</code>, <code>mlPage</code> or
     *             <code>context</code> is <code>null</code>
     */
    public PageContentRenderer(GlobalResources globals, LocalResources locals,
            PdfDocumentWriter context, PdfMidlevelPage mlPage, boolean neverEmbed)
            throws IllegalArgumentException {

        super(globals);

        if (locals == null) {
            throw new IllegalArgumentException(stringTable[12]);
        }
        setLocalResources(locals);

        if (mlPage == null) {
            throw new IllegalArgumentException(stringTable[11]);
        }
        setMLPdfPage(mlPage);

        if (context == null) {
            throw new IllegalArgumentException(stringTable[10]);
        }
        setContext(context);

        setDrawingSurface(new ContentStreamDrawingSurface(this));

        setTextSurface(new PdfTextSurface(this));

        setGraphics(new PdfGraphicsWriter());
        // Set precision
        getGraphics().setMatrixPrecision(5);
        getGraphics().setLinePrecision(5);
        getGraphics().setFontPrecision(5);
        getGraphics().setColorPrecision(5);

        graphicsStates = new Stack<PdfGraphicsState>();
        graphicsStates.push(new PdfGraphicsState());

        setEmbedGeneratedContent(neverEmbed);
    }

    /**
     * Returns the name, optionally qualified.
     * 
     * @param name
     *            the name to qualify
     * @param qualify
     *            if <code>true</code>, qualify the name
     * @return the name, possibly qualified
     */
    private String qualifyName(String name, boolean qualify)
            throws IllegalArgumentException {
        if (qualify) {
            return emptyPrefix + name + emptySuffix;
        } else {
            return emptyPrefix + name;
        }
    }

    /**
     * Returns the local name of the specified font resource within this page.
     * 
     * @param globalFontName
     *            the global resource name of a font; must not be
     *            <code>null</code>
     * @param qualifyFont
     *            if <code>true</code>, qualify the font for use as part of a
     *            local name
     * @return the local resource name for the font
     * @throws PdfException
     *             if <code>globalFontName</code> is not the name of a font
     *             resource in this context's global resources
     */
    @AtalaInternal
    public String referToFont(String globalFontName, boolean qualifyFont)
            throws IllegalArgumentException, PdfException {

        if (!getGlobalResources().getFonts().contains(globalFontName)) {
            throw new PdfException(stringTable[8] + globalFontName + stringTable[9]);
        }

        String result = getLocalResources().getFonts()
                .localResourceNameForGlobalResource(globalFontName,
                        getGlobalResources());

        return qualifyName(result, qualifyFont);
    }

    /**
     * Returns the local resource name of the image, which can be used to
     * display the image on this page.
     * 
     * @param globalImageName
     *            the global image name to look up
     * @return the name of the local resource; may be <code>null</code>
     * @throws PdfException
     *             if <code>globalImageName</code> is not the name of an image
     *             in this context's global resources
     */
    @AtalaInternal
    public String referToImage(String globalImageName)
            throws PdfException, IllegalArgumentException {

        if (!getGlobalResources().getImages().contains(globalImageName)) {
            throw new PdfException(stringTable[2] + globalImageName + stringTable[3]);
        }

        @SuppressWarnings("unused")
        PdfImageResource imageResource = getGlobalResources().getImages().get(
                globalImageName);

        String result = getLocalResources()
                .getImages()
                .localResourceNameForGlobalResource(globalImageName,
                        getGlobalResources());

        return result;
    }

    /**
     * Returns the local resource name of the template, which can be used to
     * display the template on this page.
     * 
     * @param globalTemplateName
     *            the global template name to look up
     * @return the name of the local resource; may be <code>null</code>
     * @throws PdfException
     *             if <code>globalTemplateName</code> is not the name of a
     *             template in this context's global resources
     */
    @AtalaInternal
    String referToTemplate(String globalTemplateName)
            throws PdfException, IllegalArgumentException {

        if (!getGlobalResources().getTemplates().contains(globalTemplateName)) {
            throw new PdfException(stringTable[7] + globalTemplateName + stringTable[6]);
        }

        @SuppressWarnings("unused")
        PdfTemplateResource templateResource = getGlobalResources()
                .getTemplates().get(globalTemplateName);

        String result = getLocalResources()
                .getTemplates()
                .localResourceNameForGlobalResource(globalTemplateName,
                        getGlobalResources());

        return result;
    }

    /**
     * Returns the local resource name for the color space.
     * 
     * @param globalColorSpaceName
     *            the global resource name of the color space to get
     * @return the local name of the resource; <code>null</code> if
     *         <code>globalColorSpaceName</code> is <code>null</code>
     * @throws PdfException
     *             if <code>globalColorSpaceName</code> is not the name of a
     *             colorspace in this context's global resources
     */
    @AtalaInternal
    public String referToColorSpace(String globalColorSpaceName)
            throws PdfException, IllegalArgumentException {

        if (globalColorSpaceName == null) {
            return null; // no color space resource
        }

        if (!getGlobalResources().getColorSpaces()
                .contains(globalColorSpaceName)) {
            throw new PdfException(stringTable[15] + globalColorSpaceName + stringTable[16]);
        }

        @SuppressWarnings("unused")
        PdfColorSpaceResource colorSpaceResource = getGlobalResources()
                .getColorSpaces().get(globalColorSpaceName);

        String result = getLocalResources()
                .getColorSpaces()
                .localResourceNameForGlobalResource(globalColorSpaceName,
                        getGlobalResources());

        return result;
    }

    /**
     * Returns <code>true</code> if the specified local font name represents a
     * Unicode-mapped font.
     * 
     * @param fontName
     *            the font name to check
     * @return <code>true</code> if the font is Unicode mapped
     */
    @AtalaInternal
    public boolean isUnicodeLocalFontName(String fontName) {

        if (fontName.startsWith(emptyPrefix)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a font and the text that will be drawn using the font, and
     * records the characters of the text as used by the font.
     * 
     * @param fontName
     *            the global resource name of the font
     * @param text
     *            the text about to be drawn using the font
     * @return the local font name, qualified if the text or the current font
     *         is Unicode-mapped; never <code>null</code>
     */
    @AtalaInternal
    public String reportGlobalCharactersUsed(String fontName, String text) {

        boolean mapToLatin1 = true;
        if (getTextSurface().textIsUnicode(text)
                || isUnicodeLocalFontName(getGState().getLocalFontName())) {
            // If the text can NOT be mapped to Latin1 or the current font NAME
            // itself is a Unicode font name, then use a 16-bit number as the
            // character ID.
            mapToLatin1 = false;
        }

        String localFontName = getLocalResources().getFonts()
                .localResourceNameForGlobalResource(fontName,
                        getGlobalResources());

        int len = text.length();
        for (int i = 0; i < len; ++i) {
            recordGlyphUsage(localFontName, text.charAt(i));
        }
        return qualifyName(localFontName, !mapToLatin1);
    }

    private void recordGlyphUsage(String localFontName, char ch) {
        getLocalResources().getFonts().getGlyphUsage(localFontName).add(ch);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void gSave() {

        // Copy and push a copy onto the graphics state stack
        PdfGraphicsState prev = graphicsStates.peek();
        PdfGraphicsState copy = new PdfGraphicsState(prev);
        graphicsStates.push(copy);

        getGraphics().gSave();
    }

    @Override
    public void gRestore() {

        // Pop the graphics state stack
        graphicsStates.pop();

        getGraphics().gRestore();
    }

    public void drawingSurfaceBegun() {
    }

    public void drawingSurfaceEnded() {
        // not required
    }

    /**
     * Returns the graphics surface.
     * 
     * @return the graphics surface
     */
    public final PdfGraphicsWriter getGraphics() {
        return graphics;
    }

    /**
     * Sets the drawing surface to the specified value.
     * 
     * @param graphicsWriter
     *            the <code>PdfGraphicsWriter</code> to use for the drawing
     *            surface; must not be <code>null</code>
     */
    public final void setGraphics(PdfGraphicsWriter graphicsWriter) {
        graphics = graphicsWriter;
    }

    public void wipeOutExistingGraphics() {
        setGraphics(new PdfGraphicsWriter());
    }

    public PdfGraphicsState getGState() {
        return graphicsStates.peek();
    }

    /**
     * Returns a <code>LocalResources</code> object describing local resources.
     * 
     * @return the local resources object; never <code>null</code>
     */
    public final LocalResources getLocalResources() {
        return localResources;
    }

    /**
     * Sets the local resources to the specified value.
     * 
     * @param localResources
     *            a <code>LocalResources</code> object describing local
     *            resources; must not be <code>null</code>
     */
    private final void setLocalResources(LocalResources localResources) {
        this.localResources = localResources;
    }

    /**
     * Returns the <code>PdfMidlevelPage</code> object.
     * 
     * @return the <code>PdfMidlevelPage</code> object; never <code>null</code>
     */
    public final PdfMidlevelPage getMLPdfPage() {
        return mlPdfPage;
    }

    /**
     * Sets the <code>PdfMidlevelPage</code> object.
     * 
     * @param mlPage
     *            the <code>PdfMidlevelPage</code> object; must not be
     *            <code>null</code>
     */
    private final void setMLPdfPage(PdfMidlevelPage mlPage) {
        this.mlPdfPage = mlPage;
    }

    /**
     * Returns the <code>PdfDocumentWriter</code> associated with this object.
     * 
     * @return the <code>PdfDocumentWriter</code> associated with this object;
     *         may be <code>null</code>
     */
    public final PdfDocumentWriter getContext() {
        return context;
    }

    /**
     * Sets the <code>PdfDocumentWriter</code> associated with this object.
     * 
     * @param context
     *            the <code>PdfDocumentWriter</code> associated with this object;
     *            may be <code>null</code>
     */
    public final void setContext(PdfDocumentWriter context) {
        this.context = context;
    }

    /**
     * Returns whether generated content should be embedded.
     * 
     * @return the embed-generated-content flag
     */
    public final boolean getEmbedGeneratedContent() {
        return embedGeneratedContent;
    }

    /**
     * Sets whether generated content should be embedded.
     * 
     * @param embedContent
     *            the new value of the flag
     */
    public final void setEmbedGeneratedContent(boolean embedContent) {
        this.embedGeneratedContent = embedContent;
    }

    /**
     * Indicates whether the two <code>PdfColorValue</code>s have a differing
     * <code>PdfColorSpace</code> or different color space resource names.
     * 
     * @param colorValue1
     *            the first color value to compare
     * @param colorValue2
     *            the second color value to compare
     * @return <code>true</code> if the two color spaces are different, else
     *         <code>false</code>
     */
    private boolean colorSpaceDiffers(PdfColorValue colorValue1,
            PdfColorValue colorValue2) {
        if (colorValue1.getColorSpaceResourceName() != null
                || colorValue2.getColorSpaceResourceName() != null) {
            return !colorValue1.getColorSpaceResourceName().equals(
                    colorValue2.getColorSpaceResourceName());
        } else {
            return (colorValue1.getColorSpace() != colorValue2.getColorSpace());
        }
    }

    /**
     * Sets the color space to the specified value.
     * 
     * @param colorValue
     *            the color value to apply; must not be <code>null</code>
     * @param forStroke
     *            if <code>true</code>, set the stroke color space, else set
     *            the fill color space
     */
    private void applyColorSpace(PdfColorValue colorValue, boolean forStroke) {

        String colorSpaceResourceName = referToColorSpace(colorValue
                .getColorSpaceResourceName());

        if (colorSpaceResourceName != null) {
            // Set the color space by referencing the color space resource
            getGraphics().setColorSpace(colorSpaceResourceName, forStroke);
        } else {
            // Set the color space by specifying a device color space
            getGraphics().setColorSpace(colorValue.getColorSpace(), forStroke);
        }
    }

    /**
     * Indicates whether the values in the two <code>PdfColorValue</code>s
     * differ.
     * 
     * @param colorValue1
     *            the first color value to compare
     * @param colorValue2
     *            the second color value to compare
     * @return <code>true</code> if the two color values have different values,
     *         else <code>false</code>
     */
    private boolean channelsDiffer(PdfColorValue colorValue1,
            PdfColorValue colorValue2) {
        return doubleArraysDiffer(colorValue1.getChannels(), colorValue2
                .getChannels());
    }

    /**
     * Apply the given color to the graphic operation.
     * 
     * @param color
     *            A PDFColor object. Must not be null.
     * @throws IllegalArgumentException
     *             Thrown if color is null.
     */
    @Override
    public void applyFillColorToGraphics(PdfColor color)
            throws IllegalArgumentException {
        if (color == null) {
            throw new IllegalArgumentException(stringTable[13]);
        }

        PdfColorValue colorValue = (PdfColorValue) ReflectionUtil.as(color,
                PdfColorValue.class);
        if (colorValue == null) {
            throw new PdfException(String.format(stringTable[14], color.getClass()
                    .getName()));
        }

        // A device color is set directly; the checks below then run against
        // the updated graphics state
        if (colorValue.isDeviceColorSpace()
                && (!getGState().getFillColor().isDeviceColorSpace()
                        || channelsDiffer(colorValue, getGState().getFillColor()))) {
            setFillColorChannels(colorValue);
        }

        if (colorSpaceDiffers(colorValue, getGState().getFillColor())) {
            applyColorSpace(colorValue, /* isStroke= */false);
            setFillColorChannels(colorValue);
        } else if (channelsDiffer(colorValue, getGState().getFillColor())) {
            setFillColorChannels(colorValue);
        }
    }

    /**
     * Sets the fill color channels to the specified values.
     * 
     * @param colorValue
     *            the color value to apply; must not be <code>null</code>
     */
    private void setFillColorChannels(PdfColorValue colorValue) {
        getGState().setFillColor(new PdfColorValue(colorValue));
        boolean isDeviceColor = colorValue.isDeviceColorSpace();

        switch (colorValue.getChannels().length) {
            case 1:
                if (isDeviceColor) {
                    // Use DeviceGray color operator
                    getGraphics().setColor(colorValue.getChannels()[0]);
                } else {
                    // Need to use overload for setting CS color space
                    // to distinguish it from DeviceGray
                    getGraphics().setColor1(colorValue.getChannels()[0]);
                }
                break;

            case 3:
                if (isDeviceColor) {
                    // Use RGB color operator
                    getGraphics().setColor(colorValue.getChannels()[0],
                            colorValue.getChannels()[1],
                            colorValue.getChannels()[2]);
                } else {
                    // Need to use overload for setting color space
                    // to distinguish it from RGB
                    getGraphics().setColor3(colorValue.getChannels()[0],
                            colorValue.getChannels()[1],
                            colorValue.getChannels()[2]);
                }
                break;

            case 4:
                if (isDeviceColor) {
                    // Use CMYK color operator
                    getGraphics().setColor(colorValue.getChannels()[0],
                            colorValue.getChannels()[1],
                            colorValue.getChannels()[2],
                            colorValue.getChannels()[3]);
                } else {
                    // Need to use overload for setting color space
                    // to distinguish it from CMYK
                    getGraphics().setColor4(colorValue.getChannels()[0],
                            colorValue.getChannels()[1],
                            colorValue.getChannels()[2],
                            colorValue.getChannels()[3]);
                }
                break;

            default:
                throw new PdfException(stringTable[1]);
        }
    }

    /**
     * Apply the given color to the graphic operation as the stroke color.
     * 
     * @param color
     *            the color must not be null
     * @throws IllegalArgumentException
     *             Thrown if color is null.
     */
    @Override
    public void applyStrokeColorToGraphics(PdfColor color)
            throws IllegalArgumentException {
        if (color == null) {
            throw new IllegalArgumentException(stringTable[5]);
        }

        PdfColorValue colorValue = (PdfColorValue) ReflectionUtil.as(color,
                PdfColorValue.class);
        if (colorValue == null) {
            throw new PdfException(String.format(stringTable[4], color.getClass()
                    .getName()));
        }

        if (colorValue.isDeviceColorSpace()) {
            if (getGState().getStrokeColor().isDeviceColorSpace()
                    && channelsDiffer(colorValue, getGState().getStrokeColor()) == false) {
                return;
            }
            setStrokeColorChannels(colorValue);
        } else if (colorSpaceDiffers(colorValue, getGState().getStrokeColor())) {
            applyColorSpace(colorValue, /* isStroke= */true);
            setStrokeColorChannels(colorValue);
        } else if (channelsDiffer(colorValue, getGState().getStrokeColor())) {
            setStrokeColorChannels(colorValue); // The color space is present and
            // just changes the colors
        }
    }

    /**
     * Indicates whether the values in two <code>double[]</code>s differ.
     * 
     * @param array1
     *            the first color value array to compare
     * @param array2
     *            the second color value array to compare
     * @return <code>true</code> if the two arrays have different values, else
     *         <code>false</code>
     */
    private boolean doubleArraysDiffer(double[] array1, double[] array2) {
        if (array1.length != array2.length) {
            return true;
        }

        for (int i = 0; i < array2.length; ++i) {
            if (array1[i] != array2[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the stroke color channels to the specified values.
     * 
     * @param colorValue
     *            the color value to apply; must not be <code>null</code>
     */
    private void setStrokeColorChannels(PdfColorValue colorValue) {

        getGState().setStrokeColor(new PdfColorValue(colorValue));
        boolean isDeviceColor = colorValue.isDeviceColorSpace();

        switch (colorValue.getChannels().length) {
            case 1:
                if (isDeviceColor) {
                    // Use DeviceGray color operator
                    getGraphics().setStrokeColor(colorValue.getChannels()[0]);
                } else {
                    // Need to use overload for setting CS color space
                    // to distinguish it from DeviceGray
                    getGraphics().setStrokeColor1(colorValue.getChannels()[0]);
                }
                break;

            case 3:
                if (isDeviceColor) {
                    // Use RGB color operator
                    getGraphics().setStrokeColor(colorValue.getChannels()[0],
                            colorValue.getChannels()[1],
                            colorValue.getChannels()[2]);
                } else {
                    // Need to use overload for setting color space
                    // to distinguish it from RGB
                    getGraphics().setStrokeColor3(colorValue.getChannels()[0],
                            colorValue.getChannels()[1],
                            colorValue.getChannels()[2]);
                }
                break;

            case 4:
                if (isDeviceColor) {
                    // Use CMYK color operator
                    getGraphics().setStrokeColor(colorValue.getChannels()[0],
                            colorValue.getChannels()[1],
                            colorValue.getChannels()[2],
                            colorValue.getChannels()[3]);
                } else {
                    // Need to use overload for setting color space
                    // to distinguish it from CMYK
                    getGraphics().setStrokeColor4(colorValue.getChannels()[0],
                            colorValue.getChannels()[1],
                            colorValue.getChannels()[2],
                            colorValue.getChannels()[3]);
                }
                break;

            default:
                throw new PdfException(stringTable[0]);
        }
    }

    @Override
    protected PdfPageRenderer llMakeDrawingTemplateRenderer(
            DrawingTemplate drawingTemplate) {

        LocalResources childLocals = new LocalResources(getLocalResources()
                .getDocumentResourceMap(), drawingTemplate
                .getImportResourceInfo());

        PageContentRenderer result = new PageContentRenderer(
                getGlobalResources(), childLocals, getContext(), getMLPdfPage(),
                getEmbedGeneratedContent());

        return result;
    }

    static {
        // Decodes the message strings, each XORed with a five-value key
        String[] tempArray = new String[17];
        String screwString = "";
        int screwNum = -1;
        outerscrewupdoneloop: while (true) {
            char[] toscrewWith = screwString.toCharArray();
            for (int i = 0, len = toscrewWith.length; i < len; i++) {
                int ch = toscrewWith[i];
                switch (i % 5) {
                    case 0:
                        ch ^= 0x29;
                        break;
                    case 1:
                        ch ^= 0x5e;
                        break;
                    case 2:
                        ch ^= 0x3e;
                        break;
                    case 3:
                        ch ^= 0x7d;
                        break;
                    default:
                        ch ^= 0x64;
                        break;
                }
                toscrewWith[i] = (char) ch;
            }
            String s = new String(toscrewWith).intern();
            switch (screwNum) {
                case 0:
                    tempArray[1] = s;
                    screwString = "";
                    screwNum = 1;
                    continue;
                case 1:
                    tempArray[2] = s;
                    screwString = "";
                    screwNum = 2;
                    continue;
                case 2:
                    tempArray[3] = s;
                    screwString = "";
                    screwNum = 3;
                    continue;
                case 3:
                    tempArray[4] = s;
                    screwString = "";
                    screwNum = 4;
                    continue;
                case 4:
                    tempArray[5] = s;
                    screwString = "";
                    screwNum = 5;
                    continue;
                case 5:
                    tempArray[6] = s;
                    screwString = "";
                    screwNum = 6;
                    continue;
                case 6:
                    tempArray[7] = s;
                    screwString = "";
                    screwNum = 7;
                    continue;
                case 7:
                    tempArray[8] = s;
                    screwString = "";
                    screwNum = 8;
                    continue;
                case 8:
                    tempArray[9] = s;
                    screwString = "";
                    screwNum = 9;
                    continue;
                case 9:
                    tempArray[10] = s;
                    screwString = "";
                    screwNum = 10;
                    continue;
                case 10:
                    tempArray[11] = s;
                    screwString = "";
                    screwNum = 11;
                    continue;
                case 11:
                    tempArray[12] = s;
                    screwString = "";
                    screwNum = 12;
                    continue;
                case 12:
                    tempArray[13] = s;
                    screwString = "";
                    screwNum = 13;
                    continue;
                case 13:
                    tempArray[14] = s;
                    screwString = "";
                    screwNum = 14;
                    continue;
                case 14:
                    tempArray[15] = s;
                    screwString = "";
                    screwNum = 15;
                    continue;
                case 15:
                    tempArray[16] = s;
                    break outerscrewupdoneloop;
                default:
                    tempArray[0] = s;
                    screwString = "";
                    screwNum = 0;
                    continue;
            }
        }
        stringTable = tempArray; // and now the strings are in place
    }
}
