/*
 * Makes font resources that end in fromTrueTypeProgram, either from a file via a, or from a name
 * after the standard Type 1 lookup finds none. fromTrueTypeProgram parses the program with
 * FontBox, scales its metrics to 1000 units per em, and builds a WinAnsi TrueType dictionary with
 * a descriptor and widths. It then asks the manager's embedding policy whether to embed the whole
 * program, refuse it or leave it out.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.fonts.FontAggregator;
import com.ixleza.fonts.FontInfo;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResource;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.FontDescriptor;
import com.ixleza.pdfdoc.midlevel.PdfName2;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.SimpleFont;
import com.ixleza.pdfdoc.midlevel.TrueTypeFont;
import com.ixleza.products.AtalaInternal;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.HeaderTable;
import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/**
 * A font of a generated document: its metrics, and the font dictionary pages refer to. A
 * TrueType font is read from a file, a stream or an installed font, and its program is embedded
 * as the font manager's embedding policy says.
 */
public class PdfFontResource extends PdfResource {
	private PdfFontMetrics metrics;
	private SimpleFont fontDictionary;

	protected PdfFontResource() {
	}

	public final PdfFontMetrics getMetrics() {
		return metrics;
	}

	protected final void setMetrics(PdfFontMetrics value) {
		metrics = value;
	}

	/** The font dictionary written for this font. */
	@AtalaInternal
	public SimpleFont getFontDictionary() {
		return fontDictionary;
	}

	public static PdfFontResource fromFile(PdfFontManager manager, String path) throws IOException {
		FileImageInputStream stream = new FileImageInputStream(new java.io.File(path));
		try {
			// The finally block closes the file stream even when reading or parsing throws.
			return a(manager, stream, false);
		} finally {
			stream.close();
		}
	}

	/** A standard Type 1 font by its name, or an installed TrueType font by its full or PostScript name. */
	public static PdfFontResource fromFontName(PdfFontManager manager, String fontName) throws IOException {
		PdfFontResource standardFont = StandardType1FontResource.fromStandardType1Name(fontName);
		if (standardFont != null)
			return standardFont;
		// Without a manager aggregator, an OS-dependent one is made on each call; if that is null
		// too, the search is skipped and the exception below is thrown.
		FontAggregator aggregator = manager.getFontAggregator() != null ? manager.getFontAggregator()
				: FileSystemFontAggregator.makeOSDependentAggregator();
		if (aggregator != null) {
			for (FontInfo info : aggregator.fonts()) {
				// Names are compared exactly and case-sensitively, and the first font in the
				// aggregator's order that matches is taken.
				if (fontName.equals(info.getFullName()) || fontName.equals(info.getEmbeddingName()))
					return fromFile(manager, info.getPath());
			}
		}
		throw new PdfException("No font named " + fontName);
	}

	/** A TrueType font read from a stream; subset says whether only the glyphs used are to be kept. */
	@AtalaInternal
	public static PdfFontResource a(PdfFontManager manager, ImageInputStream fontStream, boolean subset) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		// ImageInputStream.read gives -1 at the end; the loop also stops on a read of 0.
		while ((n = fontStream.read(chunk)) > 0)
			buffer.write(chunk, 0, n);
		return fromTrueTypeProgram(manager, buffer.toByteArray());
	}

	/** A TrueType font from an embedded font program (FontFile2) of a PDF. */
	@AtalaInternal
	public static PdfFontResource a(PdfFontManager manager, PdfStream stream) {
		try {
			return fromTrueTypeProgram(manager, stream.buildDecodableStream().getData());
		} catch (IOException e) {
			// The checked IOException becomes an unchecked PdfException carrying only its message.
			throw new PdfException(e.getMessage());
		}
	}

	private static PdfFontResource fromTrueTypeProgram(PdfFontManager manager, byte[] program) throws IOException {
		org.apache.fontbox.ttf.TrueTypeFont parsed = new TTFParser().parse(new RandomAccessReadBuffer(program));
		try {
			HeaderTable head = parsed.getHeader();
			// For example, with 2048 units per em the scale is about 0.488, so an advance of 1229
			// units becomes about 600.
			double scale = 1000.0 / head.getUnitsPerEm();
			OS2WindowsMetricsTable os2 = parsed.getOS2Windows();

			FontDescriptor descriptor = new FontDescriptor();
			descriptor.setFontName(PdfName2.fromString(parsed.getName()));
			descriptor.setFlags(32);
			descriptor.setFontBBox(new Rectangle2D.Double(head.getXMin() * scale, head.getYMin() * scale,
					(head.getXMax() - head.getXMin()) * scale, (head.getYMax() - head.getYMin()) * scale));
			descriptor.setAscent(parsed.getHorizontalHeader().getAscender() * scale);
			descriptor.setDescent(parsed.getHorizontalHeader().getDescender() * scale);
			descriptor.setLeading(parsed.getHorizontalHeader().getLineGap() * scale);
			// Without an OS/2 table the cap height falls back to the ascent, which is why the
			// ascent is set first.
			descriptor.setCapHeight(os2 != null ? os2.getCapHeight() * scale : descriptor.getAscent());
			// The weight class picks StemV: 120 at or above bold, otherwise 80; with no OS/2 table
			// it is also 80.
			descriptor.setStemV(os2 != null && os2.getWeightClass() >= OS2WindowsMetricsTable.WEIGHT_CLASS_BOLD ? 120 : 80);

			TrueTypeFont font = new TrueTypeFont();
			font.setBaseFont(PdfName2.fromString(parsed.getName()));
			font.setEncoding(PdfName2.fromString("WinAnsiEncoding"));
			font.setFirstChar(32);
			font.setLastChar(255);
			// The widths hold one entry per code from 32 to 255 (224 in all), so index i is the
			// width of code 32 + i.
			MLActionList<Object> widths = new MLActionList<Object>();
			CmapLookup cmap = parsed.getUnicodeCmapLookup(false);
			for (int code = 32; code <= 255; code++) {
				String glyphName = WinAnsiEncoding.INSTANCE.getName(code);
				String unicode = GlyphList.getAdobeGlyphList().toUnicode(glyphName);
				// Each code goes from its WinAnsi glyph name to Unicode through the Adobe glyph
				// list, then to a glyph id through the cmap. For example, 65 gives "A", then
				// U+0041, then that glyph's id. Without a cmap or a Unicode value, glyph 0 is used
				// and its width is stored.
				int glyph = cmap == null || unicode == null ? 0 : cmap.getGlyphId(unicode.codePointAt(0));
				widths.add(Double.valueOf(parsed.getAdvanceWidth(glyph) * scale));
			}
			font.setWidths(widths);
			font.setFontDescriptor(descriptor);

			PdfFontResource resource = new PdfFontResource();
			// The field is set directly because it has no setter.
			resource.fontDictionary = font;
			resource.setMetrics(new TrueTypeFontMetrics(font));

			// Without an OS/2 table fsType is 0, which gives INSTALLABLE. fsType 0xA gives
			// EDITABLE, because bit 8 is tested before bit 2.
			PdfFontEmbeddingPermission permission = PdfFontEmbeddingPermission
					.fromFsType(os2 != null ? os2.getFsType() : 0);
			// The policy is asked only after the resource is built, so it is given the finished
			// resource. The default provider throws for RESTRICTED and embeds otherwise.
			PdfFontEmbeddingPolicy policy = manager.getEmbeddingPolicy(resource, permission);
			if (policy.getAction() == PdfFontEmbeddingAction.THROW_EXCEPTION)
				throw policy.getExceptionToThrow();
			// With DO_NOT_EMBED, FontFile2 stays unset and the dictionary names the font without
			// its program.
			if (policy.getAction() == PdfFontEmbeddingAction.EMBED)
				descriptor.setFontFile2(new PdfStream(new ByteArrayImageInputStream(program)));
			return resource;
		} finally {
			// The parsed font is closed on every path, including a thrown policy exception; the
			// resource keeps only what was built from it and the program bytes.
			parsed.close();
		}
	}
}
