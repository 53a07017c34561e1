package org.jpedal.render.output.svg;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.jpedal.external.ExternalHandlers;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.OutputModeOptions;
import org.jpedal.render.output.OutputUtils;
import org.jpedal.render.output.SVGShapeStyleStore;
import org.jpedal.render.output.TextBlock;
import org.jpedal.render.output.io.ImageFileType;
import org.jpedal.render.output.io.ImageType;
import org.jpedal.utils.LogWriter;

/**
 * Writes each page as a standalone SVG document: header, defs, background, clipped content,
 * optional border and font faces.
 */
public class SVGDisplay extends OutputDisplay {

    private final boolean addBorder;
    public static String SVGversion;

    static {
        // Reads the "release" property from /version.num on the classpath. If the resource or the
        // key is missing, SVGversion is left as an empty string.
        InputStream is = ExternalHandlers.class.getResourceAsStream("/version.num");

        Properties props = new Properties();
        if (is != null) {
            try {
                props.load(is);
            } catch (IOException ex) {
                LogWriter.writeLog("Exception: " + ex.getMessage());
            }
        }

        String versionSet = props.getProperty("release");

        if (versionSet != null)
            SVGversion = versionSet;
        else //we need something
            SVGversion = "";
    }
    
    public SVGDisplay(String rootDir,
            int pageNumber, int pageCount,
            PdfPageData pageData, SVGConversionOptions settings,
            OutputModeOptions outputModeOptions, ObjectStore objectStore) {

        super(5, rootDir, pageNumber, pageCount, pageData, settings, outputModeOptions, objectStore);

        svgShapeStyleStore = new SVGShapeStyleStore((pageCount == 1));
        addBorder = settings.getAddBorder();

    }

    @Override
    protected void completeOutput() {
        // These shared files are written only once, while page 1 is output, and only for their own
        // view mode.
        if (viewMode == 0 && outputPageNumber == 1) {
            writeOutPropertiesJSON();
        }
        if (viewMode == 12 && outputPageNumber == 1) {
            writeOutIDRViewerAssets();
        }

        // Finish the builder before its clips (read in writeDefsSection) and its body output are
        // taken below.
        svgBuilder.finishPage();

        // Write out the dtd file if validation has been requested.
        if (outputPageNumber == 1 && "true".equalsIgnoreCase(System.getProperty("svgValidation"))) {
            // Written once into rootDir; every page's doctype points at it when svgValidation is
            // "true".
            customIO.writeFileFromStream(rootDir, "/svg11.dtd", getClass().getResourceAsStream("/org/jpedal/examples/svg/svg11.dtd"));
        }

        StringBuilder pageContent = new StringBuilder();

        // Add the xml header to the content
        pageContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");

        // Add the svg dtd
        pageContent.append("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\"\n");
        if ("true".equalsIgnoreCase(System.getProperty("svgValidation"))) {
            /**
             * This optional bit of code points the doctype at the local dtd
             * file if validation has been requested.
             */
            String dtdFile = rootDir;

            // Replace '[]' with an escape in the output
            dtdFile = dtdFile.replaceAll("\\[", "%5B");
            // The doctype system id is a URI, so square brackets are percent-encoded, e.g.
            // "out[1]" becomes "out%5B1%5D".
            dtdFile = dtdFile.replaceAll("\\]", "%5D");

            pageContent.append('\"').append(dtdFile).append("/svg11.dtd\">\n");
        } else {
            pageContent.append("\"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n");
        }

        // Add in the page number comment
        pageContent.append("\n\n<!-- Page ").append(outputPageNumber).append(" -->\n");

        // Add in the svg header
        pageContent.append("<svg x=\"0\" y=\"0\" width=\"").append(canvasWidthScaled).append("\" height=\"").append(canvasHeightScaled).append("\" viewBox=\"0 0 ").append(canvasWidthScaled).append(' ').append(canvasHeightScaled).append("\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"\n");
        pageContent.append("style=\"display: block;margin-left: auto;margin-right: auto;\">\n");

        // add style lines to head section of svg
        writeDefsSection(pageContent);

        // Draw the page background
        drawWhiteBackground(pageContent);

        // Clips all page content to the canvas rectangle defined as c_<page> in defs. The page
        // number keeps the id distinct between pages.
        pageContent.append("<g clip-path=\"url(#c_").append(outputPageNumber).append(")\">\n");
        // The background image goes first inside the group, so the vector content drawn after it
        // paints on top.
        if (isRedecode || !isSVGMode) { //add in background image
            writeBackgroundImage(pageContent);
        }

        StringBuilder svgContent = svgBuilder.getOutput();
        if (svgContent.length() != 0) {
            pageContent.append(svgContent).append('\n');
        }
        pageContent.append("</g>\n");

        // The border is appended after the clipped group closes, so the canvas clip does not apply
        // to it.
        if (addBorder) {
            drawPageBorder(pageContent);
        }

        // Write out the font faces.
        writeFontFacesSection(pageContent);

        pageContent.append("</svg>\n");

        // Optionally write the output out as a gzipped file or a plain file.
        if (compressSVG) {
            // compressSVG selects a gzipped .svgz file, otherwise a plain .svg file.
            customIO.writeGZIPCompressedFile(rootDir, fileName + ".svgz", pageContent);
        } else {
            customIO.writePlainTextFile(rootDir, fileName + ".svg", pageContent);
        }
    }

    private void writeDefsSection(StringBuilder pageContent) {
        final StringBuilder textStyles = OutputUtils.getSvgTextCssStyles(svgTextStyleStore);
        final StringBuilder shapeStyles = SVGShapeStyleStore.getSvgCssStyles(svgShapeStyleStore);
        final String svgClips = svgBuilder.getClips();
        pageContent.append("<defs>\n");

        // Canvas-sized clip rectangle, e.g. 600x800 gives "M0,0H600V800H0Z".
        pageContent.append("<clipPath id=\"c_").append(outputPageNumber).append("\"><path d=\"M0,0H").append(canvasWidthScaled).append('V').append(canvasHeightScaled).append("H0Z\"/></clipPath>\n");
        if (!svgClips.isEmpty()) {
            pageContent.append(svgClips).append('\n');
        }

        // The style block is emitted only when some styles exist. Selection rules are added only
        // alongside text styles.
        if (shapeStyles.length() > 0 || textStyles.length() > 0) {
            pageContent.append("<style type=\"text/css\"><![CDATA[\n");

            if (textStyles.length() > 0) {
                pageContent.append("text { white-space: pre; }\n");
                pageContent.append("path, image { pointer-events: none; }\n");

                // Set selection mode
                if (!isRealText && isTextSelectable && !debugDisableSelectionInvisibility) {
                    // Make text used for purely selection purposes transparent
                    pageContent.append("text::-moz-selection {\n");   // Firefox prefix
                    pageContent.append("\tcolor: transparent;\n");
                    pageContent.append("\tbackground: rgba(0, 106, 173, 0.4);\n");
                    pageContent.append("}\n");
                    pageContent.append("text::selection {\n");
                    pageContent.append("\tcolor: transparent;\n");
                    pageContent.append("\tbackground: rgba(0, 106, 173, 0.4);\n");
                    pageContent.append("}\n");
                }

                pageContent.append(textStyles).append('\n');
            }

            // Add in any required styles
            pageContent.append(shapeStyles).append('\n');
            pageContent.append("\n]]></style>\n\n");
        }

        // Write out any reused shape definitions
        if (shapeTextDefinitions.length() > 0) {
            pageContent.append(shapeTextDefinitions).append('\n');
        }

        pageContent.append("</defs>\n");
    }

    private void drawWhiteBackground(StringBuilder pageContent) {
        // Create a new hex color using the supplied background color (only the rgb part, not alpha)
        final String bgColor = Integer.toHexString(backgroundColor.getRGB() & 0xffffff | 0x1000000).substring(1).toUpperCase();

        // Prepare a path element that covers the dimensions of the page and fills it with the background color
        pageContent.append("<path d=\"M0,0\n").append("L0,").append(canvasHeightScaled).append('\n').append('L').append(canvasWidthScaled).append(',').append(canvasHeightScaled).append('\n').
                append('L').append(canvasWidthScaled).append(",0 Z \" \n").
                append("fill=\"#").append(bgColor).append('\"');
        pageContent.append(" stroke=\"none\"/>\n");
    }

    private void writeFontFacesSection(StringBuilder pageContent) {
        final List<String> fontFaces = fontHelper.getFontFaces(false);
        // We're using a custom font so we need to add it into the SVG as a font
        if (!fontFaces.isEmpty()) {
            pageContent.append("\n<!-- Any embedded fonts defined here -->\n").append("<style type=\"text/css\" ><![CDATA[\n\n");
            for (final String fontFace : fontFaces) {
                pageContent.append(fontFace).append('\n');
            }
            pageContent.append("]]></style>\n\n");
        }
    }

    private void writeBackgroundImage(StringBuilder pageContent) {
        // The image type decides the file extension used for the href below.
        final ImageType imageType = isRedecode ? ImageType.SVG_ALPHA_NOT_REQUIRED : ImageType.BACKGROUND;
        final ImageFileType imageFileType = customIO.getImageTypeUsed(imageType);
        String imgSrc;

        if (embedImageAsBase64) {
            // Get the image as a base64 string
            imgSrc = customIO.createBase64ImageStream(backgroundImage, imageFileType);
        } else {
            // A redecoded page's image goes under fileName at "/img/1"; otherwise it is named
            // after the page number.
            final String imagePath = isRedecode ? "/img/1" : "/" + outputPageNumber;

            // Write it out as an image and get the filename
            customIO.writeImage(rootDir, fileName + imagePath, backgroundImage, ImageType.SVG_ALPHA_NOT_REQUIRED);

            imgSrc = fileName + imagePath + imageFileType.getFileExtension();
        }
        // An explicit opacity attribute is added only when not in SVG mode.
        final String opacity = !isSVGMode ? " opacity=\"1.0\"" : "";
        pageContent.append("<image x=\"0\" y=\"0\" width=\"").append(canvasWidthScaled).append("\" height=\"").append(canvasHeightScaled).append('\"').append(opacity).append(" xlink:href=\"").append(imgSrc).append("\"/>\n");
    }

    /**
     * Delegates the writing out of a TextBlock to the appropriate method. See {@link OutputDisplay#writeOutTextBlock}.
     */
    @Override
    protected void writeOutTextBlock(TextBlock textBlock) {
        writeOutSvgTextBlock(textBlock);
    }

    /**
     * Draw a border around the page if requested.
     */
    private void drawPageBorder(StringBuilder pageContent) {
        // Closed rectangle along the canvas edges, starting at the bottom-left corner, stroked 1.0
        // wide in black with no fill.
        pageContent.append("<path d=\"M0,").append(canvasHeightScaled).append('\n');
        pageContent.append("L0,0\n");
        pageContent.append('L').append(canvasWidthScaled).append(",0\n");
        pageContent.append('L').append(canvasWidthScaled).append(',').append(canvasHeightScaled).append(" z \"\n");
        pageContent.append("fill=\"none\"\n");
        pageContent.append("stroke-width=\"1.0\"\n");
        pageContent.append("stroke-linecap=\"butt\"\n");
        pageContent.append("stroke-linejoin=\"miter\"\n");
        pageContent.append("stroke=\"#000000\"/>\n");
    }

}
