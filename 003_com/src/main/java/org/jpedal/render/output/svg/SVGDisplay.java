/*
 * Writes one PDF page as a standalone SVG document. init writes the XML prolog, doctype and
 * opening svg tag, so it must run first. Each writeOutTextBlock call then turns a text block into
 * a <text> element that is buffered in svgBuilder, and it records the block's style in
 * textStyleStore under a shared class name. completeOutput runs last: it emits the defs (page
 * clip, clip paths, CSS), background fill and images, the buffered content, font shapes, an
 * optional border, font faces and the closing tag.
 */
package org.jpedal.render.output.svg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.jpedal.external.ExternalHandlers;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.output.FontMapper;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputModeOptions;
import org.jpedal.render.output.OutputUtils;
import org.jpedal.render.output.SVGShapeStyleStore;
import org.jpedal.render.output.TextBlock;
import org.jpedal.render.output.TextStyleStore;
import org.jpedal.render.output.io.DefaultIO;
import org.jpedal.render.output.io.ImageFileType;
import org.jpedal.render.output.io.ImageType;
import org.jpedal.utils.LogWriter;

public class SVGDisplay extends OutputDisplay {

    /**
     * Build number read from the version.num resource once, when the class loads; it stays an
     * empty string if the resource or its buildNumber key is absent.
     */
    public static String SVGversion;

    static {
        InputStream is = ExternalHandlers.class.getClassLoader().getResourceAsStream("version.num");
        Properties props = new Properties();
        // A missing resource leaves props empty, and a load failure is only logged, so both cases
        // fall through to the empty version.
        if (is != null){
            try {
                props.load(is);
            } catch (IOException ex) {
                LogWriter.writeLog("Exception: " + ex.getMessage());
            }
        }
        String versionSet = props.getProperty("buildNumber");
        if (versionSet != null) SVGversion = versionSet;
        else SVGversion = "";
    }
    /**
     * Collects each distinct text style used on the page and hands out its class name;
     * completeOutput reads it back to write the CSS rules.
     */
    private final TextStyleStore textStyleStore;
    private final boolean addBorder;

    public SVGDisplay(String rootDir, int pageNumber, int pageCount, PdfPageData pageData, SVGConversionOptions settings, OutputModeOptions outputModeOptions, ObjectStore objectStore){
        super(5, rootDir, pageNumber, pageCount, pageData, settings, outputModeOptions, objectStore);

        // Both style stores are told whether the document has a single page.
        this.svgShapeStyleStore = new SVGShapeStyleStore(pageCount == 1);
        this.textStyleStore = new TextStyleStore(pageCount == 1);

        this.addBorder = settings.getAddBorder();

        // The custom annotation list is only created for this build type and stays unset
        // otherwise.
        if (isEposBuild) {
            annotationsAsJsonCustom = new ArrayList<>();
        }

    }

    /**
     * Convert font color to HEX code, rgba or transparent
     */
    private static String fontColorToString(int fontColor) {
        // A zero alpha gives TRANSPARENT and a partial alpha gives rgba with alpha as a two-place
        // fraction, e.g. alpha 128 gives 128/255, about 0.50. Only a fully opaque colour becomes a
        // hex code.
        int[] argb = OutputUtils.argbToIntArray(fontColor);
        if (argb[3] == 0) return "TRANSPARENT";
        if (argb[3] < 255) return "rgba(" + argb[0] + ", " + argb[1] + ", " + argb[2] + ", " + OutputUtils.round2DP((float) argb[3] / 255) + ')';
        return OutputUtils.convertRGBtoHex(fontColor);
    }

    /**
     * Generate the style section with all class styles to be inserted into the SVG header section
     */
    private static StringBuilder getTextCssStyles(TextStyleStore textStyleStore) {

        // Builds one CSS rule per stored style, keyed by its class name. An empty store yields an
        // empty builder, which makes completeOutput skip the text rules.
        StringBuilder textCSS = new StringBuilder();

        for (Map.Entry<TextStyleStore.Style, String> styleEntry : textStyleStore.getStyles().entrySet()) {

            TextStyleStore.Style style = styleEntry.getKey();

            String fontSize = style.getFontSize();
            String fontFamily = style.getFontFamily();
            int fontColor = style.getFontColor();
            String fontWeight = style.getFontWeight();
            String fontStyle = style.getFontStyle();
            String strokeColor = style.getStrokeColor();
            String strokeWidth = style.getStrokeWidth();
            String styleName = styleEntry.getValue();

            textCSS.append("\n.").append(styleName).append('{');
            // The size string is already formatted to two decimals by getTextStyleClass, e.g.
            // "15.00px".
            textCSS.append("\nfont-size: ").append(fontSize).append("px;");

            // Normal weight and style are the CSS defaults, so they are left out to keep the rule
            // short.
            if (!fontWeight.equals("normal")) textCSS.append("\nfont-weight: ").append(fontWeight).append(';');

            if (!fontStyle.equals("normal")) textCSS.append("\nfont-style: ").append(fontStyle).append(';');

            textCSS.append("\nfont-family: ").append(fontFamily).append(';');
            textCSS.append("\nfill: ").append(fontColorToString(fontColor)).append(';');

            // Stroke values are only non-null when getTextStyleClass found a visible stroke of
            // non-zero rounded width.
            if (strokeColor != null) textCSS.append("\nstroke: ").append(strokeColor).append(';');
            if (strokeWidth != null) textCSS.append("\nstroke-width: ").append(strokeWidth).append(';');

            textCSS.append("\n}");
        }
        return textCSS;
    }

    @Override
    protected void completeOutput() {

        // The properties JSON and the viewer assets go out only once, while the first page is
        // written, and each only in its own view mode.
        if (viewMode == 0 && outputPageNumber == 1) writeOutPropertiesJSON();
        if (viewMode == 12 && outputPageNumber == 1) writeOutIDRViewerAssets();

        // Called before the clips and page content are read from svgBuilder further down.
        svgBuilder.finishPage();

        StringBuilder textStyles = getTextCssStyles(textStyleStore);
        StringBuilder shapeStyles = SVGShapeStyleStore.getSvgCssStyles(svgShapeStyleStore);

        String svgClips = svgBuilder.getClips();

        writeCustom(0, "<defs>");

        //write out the clip region for the whole page
        writeCustom(0, "<clipPath id=\"c_" + outputPageNumber + "\"><path d=\"M0,0H" + canvasWidthScaled + 'V' + canvasHeightScaled + "H0Z\"/></clipPath>");

        if (!svgClips.isEmpty()){
            writeCustom(0, svgClips);
        }

        // The style element is written only if text or shape rules exist, so an unstyled page gets
        // no empty CDATA block.
        if (shapeStyles.length() > 0 || textStyles.length() > 0) {
            writeCustom(0, "<style type=\"text/css\"><![CDATA[");

            if (textStyles.length() > 0) {

                // pre keeps runs of spaces in text, and images and paths ignore the pointer so
                // clicks and selection fall through to the text beneath.
                writeCustom(0, "text { white-space: pre; }");
                writeCustom(0, "path, image { pointer-events: none; }");

                // When glyphs are not drawn as real text, the text layer only serves selection, so
                // the selected glyphs stay transparent and only the blue highlight shows; the
                // Mozilla and standard selectors are both written.
                if (!isRealText && isTextSelectable && !debugDisableSelectionInvisibility) {

                    writeCustom(0, "text::-moz-selection {");
                    writeCustom(0, "\tcolor: transparent;");
                    writeCustom(0, "\tbackground: rgba(0, 106, 173, 0.4);"); //Blue background colour for selection
                    writeCustom(0, "}");

                    writeCustom(0, "text::selection {");
                    writeCustom(0, "\tcolor: transparent;");
                    writeCustom(0, "\tbackground: rgba(0, 106, 173, 0.4);"); //Blue background colour for selection
                    writeCustom(0, "}");
                }
                writeCustom(0, textStyles.toString());
            }
            writeCustom(0, shapeStyles.toString());
            writeCustom(0, "\n]]></style>\n");
        }

        writeCustom(0, "</defs>");

        //write out start of the content block
        writeCustom(0, "<g clip-path=\"url(#c_" + outputPageNumber + ")\">");


        // Masking drops alpha, and OR-ing in 0x1000000 forces seven hex digits whose leading 1 is
        // cut off, so the result always has six digits. E.g. 0x00FF00 becomes 100ff00, then
        // "00FF00".
        String bgColor = Integer.toHexString(backgroundColor.getRGB() & 0xffffff | 0x1000000).substring(1).toUpperCase();
        // Full-canvas background rectangle, written first inside the clipped group so every later
        // element paints over it.
        writeCustom(0, "<path d=\"M0,0\nL0," + canvasHeightScaled + '\n' + 'L' + canvasWidthScaled + ',' + canvasHeightScaled + '\n' + 'L' + canvasWidthScaled + ",0 Z \" \nfill=\"#" + bgColor + "\" stroke=\"none\"/>");

        // On redecode, an image fills the canvas either as base64 data or as a reference to img/1
        // under the output name.
        if (isRedecode) {
            String imgSrc;
            ImageFileType imageFileType = customIO.getImageTypeUsed(ImageType.SVG);
            if (embedImageAsBase64) {
                imgSrc = customIO.createBase64ImageStream(backgroundImage, imageFileType);
            } else {
                imgSrc = fileName + "/img/1" + imageFileType.getFileExtension();
            }
            writeCustom(0, "<image x=\"0\" y=\"0\" width=\"" + canvasWidthScaled + "\" height=\"" + canvasHeightScaled + "\" xlink:href=\"" + imgSrc + "\"/>");
        }

        // The page background image is referenced as fileName, "/", the page number and the
        // extension; for page 3 the path is fileName + "/3" + extension. In SVG mode it is neither
        // embedded nor written.
        ImageFileType imageFileType = customIO.getImageTypeUsed(ImageType.BACKGROUND);

        String imgSrc = fileName + '/' + outputPageNumber + imageFileType.getFileExtension();
        if (embedImageAsBase64 && !isSVGMode) imgSrc = customIO.createBase64ImageStream(backgroundImage, imageFileType);

        if (!isSVGMode) writeCustom(0, "<image x=\"0\" y=\"0\" width=\"" + canvasWidthScaled + "\" height=\"" + canvasHeightScaled + "\" opacity=\"1.0\" xlink:href=\"" + imgSrc + "\"/>");

        // Buffered page content comes after the backgrounds so it is drawn on top of them.
        String pageContent = svgBuilder.toString();
        if (!pageContent.isEmpty()) writeCustom(0, pageContent);

        writeCustom(0, "</g>");

        //write out definitions of fonts drawn as shapes if present
        if (fonts_as_shapes.length() > 0) {
            // Shape-drawn font definitions go after the content group, in their own defs block.
            writeCustom(0, "<defs>");
            writeCustom(0, fonts_as_shapes.toString());
            writeCustom(0, "</defs>");
        }

        //draw a border if requested
        if (addBorder) drawPageBorder();

        //write out any custom font-faces if required
        List<String> fontFaces = fontHelper.getFontFaces();

        // Font faces are only needed when the text can be selected, so they are skipped otherwise
        // even if present.
        if (!fontFaces.isEmpty() && isTextSelectable) {
            writeCustom(0, "\n<!-- Any embedded fonts defined here -->\n<style type=\"text/css\" ><![CDATA[\n");

            for (String fontFace : fontFaces) {
                writeCustom(0, fontFace);
            }

            writeCustom(0, "]]></style>\n");
        }
        //write the SVG file end element
        writeCustom(0, "</svg>");
    }

    @Override
    public void init(int width, int height, Color backgroundColor){
        // The header below reads the scaled canvas size, so the parent setup runs before anything
        // is written.
        super.init(width, height, backgroundColor);

        // A default IO is created only when none was supplied beforehand.
        if (customIO == null) customIO = new DefaultIO(false, useLegacyImageFileType);

        // With the svgValidation property set, the first page copies the DTD into rootDir. Every
        // page then points its doctype at that local copy, and [ and ] in the path are
        // percent-encoded as %5B and %5D to keep the URI valid. Without the property the public
        // W3C DTD URL is used.
        if (outputPageNumber == 1 && "true".equalsIgnoreCase(System.getProperty("svgValidation"))) {
            customIO.writeFileFromStream(rootDir, "/svg11.dtd", getClass().getResourceAsStream("/org/jpedal/examples/svg/svg11.dtd"));
        }

        writeCustom(0, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
        writeCustom(0, "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\"");

        if ("true".equalsIgnoreCase(System.getProperty("svgValidation"))) {
            String dtdFile = rootDir;
            dtdFile = dtdFile.replaceAll("\\[", "%5B");
            dtdFile = dtdFile.replaceAll("\\]", "%5D");
            writeCustom(0, '"' + dtdFile + "/svg11.dtd\">");
        } else {
            writeCustom(0, "\"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">");
        }

        writeCustom(0, "\n\n<!-- Page " + outputPageNumber + " -->");

        //write the SVG file header element
        writeCustom(0, "<svg x=\"0\" y=\"0\" width=\"" + this.canvasWidthScaled + "\" height=\"" + this.canvasHeightScaled + '"' +
                " viewBox=\"0 0 " + this.canvasWidthScaled + ' ' + this.canvasHeightScaled + '"' +
                " version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"");

        // Closes the svg start tag begun above; the auto side margins centre the block
        // horizontally.
        writeCustom(0, "style=\"display: block;margin-left: auto;margin-right: auto;\">");
    }

    @Override
    public synchronized void writeCustom(int section, Object str) {
        super.writeCustom(section, str);
    }

    /**
     * Generate the dx parameters based on width, letter spacing and word spacing
     */
    private static String getTextDxParameter(List<Float> spacingValues, float scaling) {

        // Index 0 is fixed at 0 and ignored; each later value is scaled and rounded to one place,
        // with the leading zero dropped ("0.5" becomes ".5", "-0.5" becomes "-.5"). If every
        // offset is "0", or the list has fewer than two values, an empty string is returned and no
        // dx attribute is written. E.g. [x, 0, 2.34] at scaling 1 gives dx="0,0,2.3".
        StringBuilder spacing = new StringBuilder(" dx=\"0"); //First position 0
        boolean isRequired = false;
        int count = spacingValues.size();

        for (int i = 1; i < count; i++) {
            String value = OutputUtils.round1DP(spacingValues.get(i) * scaling);

            if (value.startsWith("-0")) value = '-' + value.substring(2);
            else if (value.startsWith("0.")) value = value.substring(1);

            spacing.append(',').append(value);

            if (!value.equals("0")) isRequired = true;
        }

        spacing.append('"');
        return isRequired ? spacing.toString(): "";
    }

    @Override
    protected void writeOutTextBlock(TextBlock textBlock) {

        // An empty block must go through flushText instead; passing null here throws.
        if (textBlock == null) {
            throw new RuntimeException("writeOutTextBlock() called incorrectly.  Attempted to write out text with empty text block use flushText().");
        }

        float fontScaling = textBlock.getFontSize();

        // Text under size 1 is dropped without output, and textID is not advanced.
        if (fontScaling < 1) return; //exit if the text is too small

        StringBuilder textElement = new StringBuilder();
        textElement.append("<text");

        float[][] Trm = textBlock.getTrm();

        Trm = getOutputTextTrm(Trm, false);

        //check if we can write out simplified x and y otherwise write out the transform
        boolean simpleText = Trm[0][0] > 0 && Trm[1][1] > 0 && Trm[0][1] == 0 && Trm[1][0] == 0 &&
                (int) ((Trm[0][0] / fontScaling) * 100f + 0.5f) / 100f == (int) ((Trm[1][1] / fontScaling) * 100f + 0.5f) / 100f;

        // Plain x and y are used when there is no rotation or skew and both scales are positive
        // and equal after dividing by the font size and rounding to two places. E.g. 12 and 12 at
        // size 12 both give 1.00. Otherwise a matrix is written, with its scale parts divided by
        // the font size because the CSS class already carries that size; the translation is
        // truncated to int.
        if (simpleText) {
            textElement.append(" x=\"").append((int) Trm[2][0]).append('"');
            textElement.append(" y=\"").append((int) Trm[2][1]).append('"');
        }
        else {
            textElement.append(" transform=\"matrix(").append(OutputUtils.round2DP(Trm[0][0] / fontScaling))
                    .append(',').append(OutputUtils.round2DP(Trm[0][1] / fontScaling))
                    .append(',').append(OutputUtils.round2DP(Trm[1][0] / fontScaling))
                    .append(',').append(OutputUtils.round2DP(Trm[1][1] / fontScaling))
                    .append(',').append((int) Trm[2][0])
                    .append(',').append((int) Trm[2][1])
                    .append(")\"");
        }

        //extract the positions for spacing - ignore for RTL
        boolean isRtl = textBlock.isRtl();
        // Spacing offsets are multiplied by the page scaling; right-to-left text gets none.
        if (!isRtl) textElement.append(getTextDxParameter(textBlock.getSpacingValues(), scaling));

        textElement.append(" class=\"").append(getTextStyleClass(textBlock)).append('"');

        String text = textBlock.getOutputString(true);

        // The reversed string is shown with bidi-override, so the browser keeps the given order
        // instead of reordering it; anchoring at the end ties the position to the end of the text.
        if (isRtl) {
            textElement.append(" direction=\"rtl\" unicode-bidi=\"bidi-override\" text-anchor=\"end\">")
                    .append(new StringBuilder(text).reverse().toString())
                    .append("</text>");
        }
        else {
            textElement.append('>').append(text).append("</text>");
        }

        // The element is only buffered here; completeOutput writes it inside the clipped content
        // group.
        svgBuilder.drawText(textElement.toString());
        textID++;
    }

    /**
     * Tries to find the style to match in the styleStore otherwise defines a new style
     */
    private String getTextStyleClass(TextBlock textBlock) {

        // Locale.US keeps a dot as the decimal mark, e.g. size 10 at scaling 1.5 gives "15.00".
        String fontSize = String.format(Locale.US, "%.02f", textBlock.getFontSize() * scaling);

        FontMapper fontMapper = textBlock.getFontMapper();
        String fontWeight = fontMapper.getWeight();
        String fontStyle = fontMapper.getStyle();
        String fontFamily = fontHelper.getFontFamily(fontMapper);
        int fillColor;
        int strokeColor;
        // When glyphs are not real text, fill and stroke are fixed at 0xffffff instead of the
        // block's colours, so such text shares styles whatever its colour.
        if (isRealText) {
            fillColor = textBlock.getFillColor();
            strokeColor = textBlock.getStrokeColor();
        } else {
            fillColor = 0xffffff;
            strokeColor = 0xffffff;
        }

        int[] argb = OutputUtils.argbToIntArray(strokeColor);

        String strokeColorAsString = null;
        String strokeWidthAsString = null;

        // A stroke is styled only when its alpha is non-zero. Width is line width times font size
        // times scaling, to one place, e.g. 0.05 × 12 × 1 = 0.6; a width that rounds to "0" leaves
        // both stroke values null. Partial alpha gives rgba, full alpha gives hex.
        if (argb[3] != 0) {
            BasicStroke stroke = (BasicStroke) textBlock.getStroke();
            strokeWidthAsString = OutputUtils.round1DP(stroke.getLineWidth() * textBlock.getFontSize() * scaling);
            if (strokeWidthAsString.equals("0")) strokeWidthAsString = null;
            else if (argb[3] < 255) {
                strokeColorAsString = "rgba(" + argb[0] + ", " + argb[1] + ", " + argb[2] + ", " + OutputUtils.round2DP((float) argb[3] / 255) + ')';
            }
            else strokeColorAsString = OutputUtils.convertRGBtoHex(strokeColor);
        }

        // The store returns the existing class for an identical set of attributes, or registers a
        // new one for this page.
        return textStyleStore.getStyleClass(fontSize, fontFamily, fillColor, fontWeight, fontStyle, strokeColorAsString, strokeWidthAsString, outputPageNumber);
    }

    /**
     * One black, unfilled path, 1 unit wide, traced around the canvas and written in pieces; it
     * comes after the clipped content group, so it is drawn on top and outside that clip.
     */
    private void drawPageBorder() {
        writeCustom(0, "<path d=\"M0," + canvasHeightScaled);
        writeCustom(0, "L0,0");
        writeCustom(0, "L" + canvasWidthScaled + ",0");
        writeCustom(0, "L" + canvasWidthScaled + ',' + canvasHeightScaled + " z \"");

        writeCustom(0, "fill=\"none\"");
        writeCustom(0, "stroke-width=\"1.0\"");
        writeCustom(0, "stroke-linecap=\"butt\"");
        writeCustom(0, "stroke-linejoin=\"miter\"");
        writeCustom(0, "stroke=\"#000000\"/>");
    }
}
