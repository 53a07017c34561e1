/*
 * Renders PDF pages as receipt-printer print XML inside a SOAP envelope, built up in pageStream
 * and appended to the shared outputBuffer. init opens the envelope on the first output page, then
 * opens a page element. writeOutTextBlock, writeImage and drawNonPatternedShape collect text,
 * images and black straight lines into parallel lists, with positions already scaled.
 * writeOutAreaData turns those lists into XML, clears them and closes the page; it runs when text
 * overflows a page height, and from completeOutput. completeOutput also adds the background image
 * and, on the last page, the optional cut and the closing tags. The smallest per-character text
 * width seen before the first flush sets the horizontal scale 9/smallestFont, used for text,
 * images and lines.
 */
package org.jpedal.render.output.epos;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.output.ContentOptions;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.render.output.TextBlock;

@SuppressWarnings("boxing")
public class EPOSDisplay extends OutputDisplay {

    /**
     * Chooses how an image is converted: to 1-bit monochrome, or to a 16-level grey palette packed
     * two pixels per byte.
     */
    public enum ImageMode{
        MONOCHROME_IMAGE_MODE,
        GRAYSCALE_IMAGE_MODE
    }

    private final static boolean saveImages = false;
    /**
     * Caller-supplied buffer that the finished stream is appended to in completeOutput.
     */
    private final StringBuffer outputBuffer;
    /**
     * Collects everything written through writeCustom section 0; its whole content is appended to
     * outputBuffer in completeOutput.
     */
    private final StringBuilder pageStream = new StringBuilder();

    private final Map<String, EPosFont> fontMappings;
    private final boolean addCut;

    //should match receipt printer setting
    private final ImageMode imageMode = ImageMode.GRAYSCALE_IMAGE_MODE;

    /**
     * Same value as PAPER_80MM. Used as the area width and the limit in rescaleToWidth.
     */
    private final static int printerWidth = 512;

    /**
     * Set on the first writeOutAreaData call; from then on writeOutTextBlock stops lowering
     * smallestFont, so the scale stays fixed for the rest of this display.
     */
    private boolean scaleSet;

    private final static boolean scaleToMargins = true;

    //printer layout
    public final static int PAPER_80MM = 512;
    public final static int PAPER_58MM = 360;

    /**
     * Vertical distance subtracted from scaled y values so that positions restart near the top
     * after text overflows into a new page; it starts at 0.
     */
    private float yOffset;

    public EPOSDisplay(final String rootDir, final int pageNumber, final int  pageCount, final PdfPageData pageData, final EPOSConversionOptions conversionSettings, final StringBuffer outputBuffer, final ObjectStore objectStore) {
        super(7, rootDir,pageNumber,pageCount, pageData, conversionSettings, new ContentOptions(), objectStore);

        this.outputBuffer = outputBuffer;

        fontMappings = conversionSettings.getFontOverrides();
        addCut = conversionSettings.getAddCut();
    }


    private void writeOutAreaData() {
    	
    	scaleSet =true;

        if(!getBooleanValue(58)) {
            //Add rectangular background
            if (!textContent.isEmpty()) {
                // Area height is the last text line's y plus the last font height minus 3; for
                // example, y 400 with lastFontSize 16 gives 413. With no text, no area is written.
                writeCustom(0, "<area x=\"0\" y=\"0\" width=\""+printerWidth+"\" height=\""+((textXPos.get(textContent.size()-1).y + lastFontSize)-3) +"\"/>");
            }

            // imageContent and imageBounds are filled together in writeImage, so index i refers to
            // the same image in both.
            for (int i = 0; i != imageContent.size(); i++) {
                final BufferedImage image =imageContent.get(i);
                final String text = createBase64ImageStream(image);
                // Each image uses the bounds from its own writeImage call, with y moved
                // down by the image height.
                final int[] bounds = imageBounds.get(i);
                writeCustom(0, "<position x=\"" + bounds[0] + "\" y=\"" + (bounds[1] + image.getHeight()) + "\"/>");
                writeCustom(0, "<image width=\"" + image.getWidth() + "\" height=\"" + image.getHeight() + "\" color=\"color_1\" mode=\"mono\">");
                writeCustom(0, text);
                writeCustom(0, "</image>");
            }

            for (int i = 0; i != textContent.size(); i++) {
                // Text x is scaled here by 9/smallestFont, while y already had yOffset removed
                // when it was stored; for example, x 100 with smallestFont 6 gives 150.
                writeCustom(0, "<position x=\"" + (int)(textXPos.get(i).x * (9.0f / smallestFont)) + "\" y=\"" + textXPos.get(i).y + "\"/>");
                writeCustom(0, textContent.get(i));
            }

            // shapeContent and shapeThickness are appended together, so entry i of each describes
            // the same line.
            for (int i = 0; i != shapeContent.size(); i++) {
                final int[] coords = shapeContent.get(i);
                writeCustom(0, "<line x1=\"" + coords[0] + "\" y1=\"" + coords[1] + "\" x2=\"" + coords[2] + "\" y2=\"" + coords[3] + "\" style=\"" + shapeThickness.get(i) + "\" />");
            }

            // Emptying every list here means the next page area starts with no leftover content.
            textContent.clear();
            textXPos.clear();
            imageContent.clear();
            imageBounds.clear();
            shapeContent.clear();
            shapeThickness.clear();
            writeCustom(0, "</page>");

        }
    }


    @Override
    protected void completeOutput() {

        if(!getBooleanValue(58)) {
            writeOutAreaData();

        }

        // Written after the page's own content; a null background produces no image element
        // because grayscale conversion returns null for null input.
        drawImageMode(backgroundImage);

        // Closing tags are written only on the last page, matching the opening tags init writes on
        // the first.
        if(outputPageNumber==endPage){

            if(addCut) {
                writeCustom(0, "<cut/>");
            }

            writeCustom(0, "</epos-print>");
            writeCustom(0, "</s:Body>");
            writeCustom(0, "</s:Envelope>");
        }

        // Everything written to pageStream is appended here in one step.
        outputBuffer.append(pageStream.toString());


    }

    @Override
    protected void writeImage(final BufferedImage image, final int[] bounds, final GraphicsState gs) {
        // Adding the bounds here pairs them with the image drawEPOSImage adds next, keeping both
        // lists index-aligned.
        imageBounds.add(bounds);
    	drawEPOSImage(image);
        
    }

   
	/**
	 * Scales the image by the same 9/smallestFont factor used for text x positions, then converts
	 * it to 1-bit and caps its width at printerWidth before queuing it. For example, smallestFont
	 * 4.5 makes a 100x50 image 200x100. Before any text is measured the scale stays 1.
	 */
	private void drawEPOSImage(BufferedImage image) {
    	float scale = 1.0f;
    	
    	if (smallestFont > 0) {
    		scale = 9.0f / smallestFont;
    	}
		final Image scaled = image.getScaledInstance((int) (image.getWidth() * scale), (int) (image.getHeight() * scale), Image.SCALE_DEFAULT);
		image = new BufferedImage(scaled.getWidth(null), scaled.getHeight(null), image.getType());
		image.getGraphics().drawImage(scaled, 0, 0, null);

		image = imageToEposImage(image, ImageMode.MONOCHROME_IMAGE_MODE);
		imageContent.add(image);
		
	}
	
	/**
	 * Converts with the fixed imageMode and writes the result straight into pageStream, after the
	 * page's queued content, with a mode attribute that matches the conversion.
	 */
	private void drawImageMode(BufferedImage image){

		image = imageToEposImage(image, imageMode);

        if(image!=null) {
            String mode = "gray16";
            if(this.imageMode == ImageMode.MONOCHROME_IMAGE_MODE){
                mode = "mono";
            }
            final String text = createBase64ImageStream(image);
            writeCustom(0, "<image width=\"" + image.getWidth() + "\" height=\"" + image.getHeight() + "\" color=\"color_1\" mode=\""+mode+"\">");
            writeCustom(0, text);
            writeCustom(0, "</image>");
        }
	}
    
    @Override
	public void init(final int width, int height, final Color pageColor)
    {
        super.init(width, height, pageColor);
        // Only the first output page opens the envelope, body and print elements; later pages
        // append to the same document.
        final boolean append = outputPageNumber != 1;
        if(!append) {
            writeCustom(0, "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'>");
            writeCustom(0, "<s:Body>");
            writeCustom(0, "<epos-print xmlns='http://www.epson-pos.com/schemas/2011/03/epos-print'>");
        }

        // This page element is closed by writeOutAreaData, which checks the same flag.
        if(!getBooleanValue(58)) {
            writeCustom(0, "<page>");
        }
    }
	
	
	private int xOffset=-1;
	/**
	 * Scaled y of the most recent text block, used to set yOffset after an overflow.
	 */
	private float lastY;
	/**
	 * Height of the last text block, 8 times its reduced font size, added to the area height.
	 */
	private int lastFontSize;
	/**
	 * Holds -1 until the first text block is measured; after that, the smallest width per
	 * character seen so far.
	 */
	private float smallestFont =-1;
	
	/**
	 * Text elements and their positions are kept in the parallel lists textContent and textXPos.
	 */
	private final ArrayList<String> textContent = new ArrayList<>();
    private final ArrayList<Point> textXPos = new ArrayList<>();
    private final ArrayList<BufferedImage> imageContent = new ArrayList<>();
    private final ArrayList<int[]> imageBounds = new ArrayList<>();
    private final ArrayList<int []> shapeContent = new ArrayList<>();
    private final ArrayList<String> shapeThickness = new ArrayList<>();

	@Override
	protected void writeOutTextBlock(final TextBlock textBlock) {
		if (textBlock == null) {
			throw new RuntimeException("writeOutTextBlock() called incorrectly.  Attempted to write out text with empty text block use flushText().");
		}

		
		String text = textBlock.getOutputString(false);
		
		// Drop a trailing space
		if (text.endsWith(" ")) {
			// Only the final space is removed; endsWith guarantees that the last space is the last
			// character.
			text = text.substring(0, text.lastIndexOf(' '));
		}
		
		
		if (!scaleSet) {
			// smallestFont tracks the narrowest average character width, width divided by
			// character count; for example, a block 60 wide with 10 characters gives 6.
			if(smallestFont==-1 || textBlock.getWidth()/text.length()<smallestFont)
				smallestFont = (textBlock.getWidth()/text.length());
		}

		// The ampersand is replaced first so that the & in the later entities is not escaped
		// again.
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll("'", "&apos;");
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("\"", "&quot;");
		text = text.replaceAll("\n", "&#10;");
		text = text.replaceAll("\t", "&#9;");
		
				
        final float[][] Trm = textBlock.getTrm();

        // The position comes from the third row of the text rendering matrix.
        final double[] coords = new double[]{Trm[2][0], Trm[2][1]};

        //Have to compensate for coordinates starting from bottom left instead of top left
        correctCoords(coords);
        
        // Font size is divided by 9 and floored at 1; for example, 20 gives 2 and 6 gives 1.
        int fontSize = (int)(textBlock.getFontSize()/9f);
        if (fontSize < 1) {
        	fontSize = 1;
        }

        // Vertical positions are stretched by 1.875, the same factor drawNonPatternedShape applies
        // to line y values; for example, 100 becomes 187.5.
        coords[1] *= 1.875;
        
        lastFontSize = (int)(8*fontSize);
        
        //test line overflow
        if ((coords[1]-yOffset>1642)) {
        	// When a block lies more than 1642 below yOffset, the current area is flushed and a
        	// new page is opened before this block is added, so the block lands on the new page.
        	writeOutAreaData();
        	
        	writeCustom(0, "<page>");
        	
        	// The new offset is the previous block's y plus its height minus 3; for example, lastY
        	// 1700 and fontSize 2 give 1713, and later y values are stored relative to it.
        	yOffset = lastY+(fontSize*8)-3;
        }

		if (coords[0] < xOffset || xOffset == -1) {
			xOffset = (int) coords[0];
		}
		xOffset = 0;


		String font = "font_b";
		int fontWidth = fontSize;
		int fontHeight = fontSize;
		// Default boldness comes from the mapped weight, compared case-sensitively with "bold".
		boolean bold = textBlock.getFontMapper().getWeight().equals("bold");

        if (fontMappings != null) {
            // Overrides are keyed by the mapped font name.
            final EPosFont eposFont = fontMappings.get(textBlock.getFontMapper().getFont());
            if (eposFont != null) {
                final List<EPosFont.Range> ranges = eposFont.getRanges();
                final float fSize = textBlock.getFontSize();
                // Each range covers sizes from minSize up to but not including maxSize, measured
                // on the unreduced font size. The loop does not break, so when ranges overlap the
                // last match in the list wins.
                for (final EPosFont.Range rangeFound : ranges) {
                    if (rangeFound != null && rangeFound.getMinSize() <= fSize && fSize < rangeFound.getMaxSize()) {
                        fontWidth = rangeFound.getWidth();
                        fontHeight = rangeFound.getHeight();
                        bold = rangeFound.isBold();
                    }
                }
            }
        }

		// Emits a font selection element followed by the styled text. The font is always font_b,
		// and width and height come from fontSize unless a range overrode them.
		final String textValue = "<text font=\""+font+"\"/><text lang=\"en\" smooth=\"true\" em=\""+bold+"\" width=\""+fontWidth+"\" height=\""+fontHeight+"\">"+text+"</text>";

		lastY = (float)coords[1];
		
		
        
		textContent.add(textValue);
		// y is stored relative to yOffset and x unscaled; writeOutAreaData applies the x scale
		// when writing.
		textXPos.add(new Point((int)(coords[0]), (int)(coords[1]-yOffset)));
		textID++;
	}

	@Override
	protected void drawPatternedShape(final Shape currentShape, final GraphicsState gs) {
		throw new RuntimeException("Shapes not implemented in EPOS");
	}
	
	@Override
	public void drawClip(final GraphicsState gs, final Shape defaultClip, final boolean canBeCached) {
        //Clips are not supported in EPOS output
	}



    @Override
	protected void drawNonPatternedShape(final Shape currentShape, final GraphicsState gs, final int cmd) {

        // Only black horizontal or vertical lines can be drawn
        final PathIterator it = currentShape.getPathIterator(null);

        final double[] coords = new double[]{0, 0, 0, 0, 0, 0};
        boolean first = true;

        boolean canBeArea = true;

        int type, startX = 0, startY = 0, endX = 0, endY = 0;

        // Only shapes whose stroke RGB equals opaque black are considered; shapes in any other
        // colour are dropped without output.
        if (gs.getStrokeColor().getRGB() == (new Color(0,0,0)).getRGB()) {

            while(!it.isDone() && canBeArea){
                type = it.currentSegment(coords);

                if(type != PathIterator.SEG_CUBICTO && type != PathIterator.SEG_QUADTO) {
                    // The first segment gives the start point. Every later non-move segment is
                    // compared with that start, not with the previous point, and becomes the end
                    // if it shares the start's x or y.
                    if (first) {
                        startX = (int)(coords[0]);
                        startY = (int)(coords[1]);
                        first = false;
                    } else if(type != PathIterator.SEG_MOVETO) {
                        //check if it is horizontal or vertical line, else cannot be drawn
                        if(startX-(int)(coords[0])==0) {
                            endY = (int)(coords[1]);
                            endX = startX;
                        } else if (startY-(int)(coords[1]) == 0) {
                            endX = (int)(coords[0]);
                            endY = startY;
                        } else {
                            canBeArea = false;
                        }
                    }
                } else {
                    // Any curve segment makes the whole shape unusable.
                    canBeArea = false;
                }

                it.next();
            }

            if(canBeArea){

                float lineThickness =gs.getLineWidth();

                // y is flipped using the crop box height, then scaled and offset like text, so
                // lines share the text coordinate space.
                startY = pageData.getCropBoxHeight(rawPageNumber) - startY;

                endY = pageData.getCropBoxHeight(rawPageNumber) - endY;

                float scaleX = 1.0f;
                if (smallestFont > 0) {
                    scaleX = 9.0f / smallestFont;
                }
                startX = (int)(startX*scaleX);
                startY = (int)(startY*1.875f - yOffset);
                endX = (int)(endX*scaleX);
                endY = (int)(endY*1.875f - yOffset);

                // Thickness is scaled by the x factor, then bucketed: above 1.5 and below 2.5 is
                // medium, above 2.5 is thick, and anything else, including exactly 1.5 or 2.5, is
                // thin. For example, width 1 with smallestFont 4.5 gives 2, medium.
                lineThickness=lineThickness*scaleX;

                String thickness="thin";
                if(lineThickness>1.5 && lineThickness<2.5){
                    thickness = "medium";
                }
                if(lineThickness>2.5){
                    thickness = "thick";
                }
                final int[] lineCoords = new int[]{startX, startY, endX, endY};

                shapeContent.add(lineCoords);
                shapeThickness.add(thickness);
            }
        }
    }
    

	/**
	 * Set by the conversion methods and read by createBase64ImageStream. Because it is static,
	 * encoding follows whichever conversion ran last in any instance, so an image must be encoded
	 * before another conversion changes the flag.
	 */
	private static boolean index4Bit;

	private static String createBase64ImageStream(final BufferedImage image) {
		DataBufferByte buffer;
		byte[] data;
		byte[] origData;
		String stream = "";
        if (image != null) {
            // The cast needs a byte-backed raster, which the indexed and binary images from both
            // conversion methods have.
            buffer = (DataBufferByte) image.getRaster().getDataBuffer();
            data = buffer.getData();

            if (index4Bit) {
                // pack two 4 bit pixels into each byte
                origData = buffer.getData();
                // Odd pixel counts round up; for example, indices {1, 2, 3} pack into 0x12 and
                // 0x30, with the last pixel alone in the high nibble.
                int length = origData.length / 2;
                if (origData.length % 2 > 0) {
                    length++;
                }
                data = new byte[length];
                for (int i = 0; i != data.length; i++) {
                    data[i] = 0;
                    data[i] |= origData[i * 2] << 4;
                    if (((i * 2) + 1) < origData.length) {
                        data[i] |= origData[(i * 2) + 1];
                    }
                }
            }

            stream = Base64.getEncoder().encodeToString(data);
        }

		stream = stream.replaceAll("\r\n", "");

		return stream;
	}
    
    private static BufferedImage imageToEposImage(BufferedImage image, final ImageMode imageOutputMode) {
        BufferedImage converted = null;

        switch (imageOutputMode) {
            case MONOCHROME_IMAGE_MODE:

                // Conversion happens before rescaling, so the image passed to rescaleToWidth
                // already has the indexed colour model that rescaleToWidth casts to.
                converted = convertToMonochrome(image, 0.4f);

                break;
            case GRAYSCALE_IMAGE_MODE:

                converted = convertToGrayscale(image, 0.11764706f);

                break;
            default:
                break;
        }

        if (converted != null) {
            // A null result, which comes from a null grayscale source, skips rescaling and is
            // returned as null.
            converted = rescaleToWidth(converted);
        }

        return converted;
    }

    private static BufferedImage rescaleToWidth(final BufferedImage img) {
        float scale = 1.0f;
        // Only images wider than printerWidth shrink, keeping their aspect ratio; for example,
        // 1024x300 becomes 512x150. Narrower images are copied at the same size.
        if (img.getWidth() > printerWidth) {
            scale = printerWidth / (float) img.getWidth();
        }
        // The IndexColorModel cast and this constructor need an indexed or binary image type,
        // which both conversion methods return.
        BufferedImage after = new BufferedImage((int) (img.getWidth() * scale), (int) (img.getHeight() * scale), img.getType(), (IndexColorModel) img.getColorModel());
        after.createGraphics().drawImage(img, 0, 0, (int) (img.getWidth() * scale), (int) (img.getHeight() * scale), null);

        return after;
    }

    private static BufferedImage convertToGrayscale(final BufferedImage source, final float threshold) {
        if (source == null) {
            return null;
        }

        // 16 level grey palette
        final byte[] r = new byte[16], g = new byte[16], b = new byte[16];
        for (int i = 0; i < r.length; i++) {
            // i * 17 spreads 16 greys evenly from 0 to 255.
            r[i] = g[i] = b[i] = (byte) (i * 17);
        }
        final IndexColorModel cm = new IndexColorModel(4, r.length, r, g, b);
        final BufferedImage converted = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, cm);
        final Graphics2D g2 = converted.createGraphics();
        if (threshold == 0.0f) {
            g2.drawImage(source, 0, 0, null);
        } else {
            // Only this path sets index4Bit; a zero threshold draws the source directly and leaves
            // the flag as it was.
            index4Bit = true;

            int rgb;
            for (int x = 0; x != source.getWidth(); x++) {
                for (int y = 0; y != source.getHeight(); y++) {
                    rgb = source.getRGB(x, y);
                    // For an opaque pixel, getRGB equals its 24-bit colour minus 0x1000000. This
                    // line therefore leaves the colour minus 0xFFFFFF times threshold, floored at
                    // 0 below; for example, grey 0x808080 with threshold 0.4 gives 0x1A1A1A.
                    rgb = rgb - (int) ((0xFFFFFF * threshold) + -0x1000000);
                    if (rgb < 0) {
                        rgb = 0;
                    }
                    converted.setRGB(x, y, rgb);
                }
            }
        }
        return converted;
    }



	private static BufferedImage convertToMonochrome(final BufferedImage source, final float threshold) {
        final BufferedImage converted = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        final Graphics2D g2 = converted.createGraphics();

        // Cleared on both paths, so the next encode sends the binary raster bytes as they are.
        index4Bit = false;

        int rgb;
		if (threshold == 0.0f) {
			g2.drawImage(source, 0, 0, null);
		} else {
			for (int x = 0; x != source.getWidth(); x++) {
				for (int y = 0; y != source.getHeight(); y++) {
					rgb = source.getRGB(x, y);
                    // A pixel whose ARGB value is 0 skips the subtraction and ends up as 0xFFFFFF
                    // after the inversion below.
                    if (rgb != 0) {
                        rgb = rgb - (int) ((0xFFFFFF * threshold) + -0x1000000);
                    }
                    if (rgb < 0) {
						rgb = 0;
					}

                    // The adjusted value is inverted before setRGB maps it into the 1-bit image;
                    // for example, 0x1A1A1A becomes 0xE5E5E5.
                    rgb = 0xFFFFFF - rgb;
                    converted.setRGB(x, y, rgb);

				}
			}
		}
        return converted;

	}

    /**
     * Section 0 is appended to the page stream, other sections
     * are handled by the superclass.
     * <p>
     * Example:
     * <br /><br />
     * <code>
     * display.writeCustom(0, "1, 2, 3, 4");
     * </code>
     */
    @Override
    public synchronized void writeCustom(final int section, final Object content) {
        switch (section) {
            case 0:
                // Each piece of content becomes its own line.
                pageStream.append(content.toString()).append('\n');
                break;
            default:
                super.writeCustom(section, content);
                break;
        }
    }

}
