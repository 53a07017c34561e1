/*
 * Turns AtalaImage objects into PDF image streams as a PdfImageCompressor, and adds static helpers
 * that register an image as a document resource and place it as a shape. The document's image
 * handling calls canCompress to get the codecs allowed for an image's pixel format and the
 * requested skill, then getImageInformation for the color space and sample layout, and then
 * compress with the chosen codec. compress picks a per-format method by pixel format, and that
 * method picks an encoder method by codec; most paths push scan lines from ScanlineReadStream
 * through a push-write encoder in writeStream. Formats with alpha produce a second stream for the
 * alpha data, and the 48bpp and 64bpp formats are first converted to 8-bit copies. The two
 * optional encoders are fixed at construction, and their settings are written again before each
 * save.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.imaging.imageprocessing.channels.InvertCommand;
import com.ixleza.internals.reflection.Property;
import com.ixleza.internals.reflection.Reflection;
import com.ixleza.pdfdoc.ExceptionReporter;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfDctImageCodecDetails;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpaceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompressor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfJpxImageCodecDetails;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStreamProvider;
import com.ixleza.pdfdoc.generating.shapes.PdfImageShape;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.ImageOutputStreamAdapter;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStream;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamDCT;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamFlate;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamNone;
import com.ixleza.pdfdoc.midlevel.MLReadStream;
import com.ixleza.pdfdoc.midlevel.MethodNameResolver;
import com.ixleza.pdfdoc.midlevel.PdfCcittImageEncoder2D;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

/**
 * Image compressor that encodes AtalaImage objects as image streams of pdf documents.
 */
public class AtalaImageCompressor implements PdfImageCompressor {
	/**
	 * Encoder used for the JPX codec; when null, listCodecs never offers JPX. The constructor
	 * checks that its runtime class name equals an entry of the message table.
	 */
	private ImageEncoder jpxEncoder;
	/**
	 * Encoder used for the JBIG2 codec on 1bpp images; when null, JBIG2 is not offered. It is
	 * checked the same way as jpxEncoder.
	 */
	private ImageEncoder jbig2Encoder;

	/**
	 * Retrieve a rectangle that fits the given image AtalaImage.
	 * @param image The AtalaImage whose size is measured.
	 * @return A pdf bounds object sized to fit the image.
	 */
	public static PdfBounds imageSize(AtalaImage image) {
		// ImageSizeAt and createImageShapeAt both get their sizes through this method, so any
		// change to the conversion affects shape sizes too.
		return AtalaImageCoordinateConverter.toPdfImageSize(image);
	}

	/**
	 * Retrieve a rectangle that fits the given image AtalaImage, at the given
	 * position. The origin point of the rectangle is x, y as given.
	 * @param image The AtalaImage whose size is measured.
	 * @param x The x value of the left edge of the rectangle.
	 * @param y The y coordinate of the rectangle.
	 * @return A pdf bounds object with x, y, width & height set to the values
	 * needed to fit the image at the position x, y.
	 */
	public static PdfBounds ImageSizeAt(AtalaImage image, double x, double y) {
		// Only the width and height of the measured bounds are kept; the origin is replaced by the
		// given x and y.
		PdfBounds ret = imageSize(image);
		return new PdfBounds(x, y, ret.getWidth(), ret.getHeight());
	}

	/**
	 * No optional encoders are passed, so documents built here never have JPX or JBIG2 among the
	 * offered codecs.
	 */
	public static PdfGeneratedDocument createDocument() {
		return buildDocument(null, null);
	}

	/**
	 * Creates a document whose image compressors start with this compressor followed by the jpeg stream compressor.
	 */
	private static PdfGeneratedDocument buildDocument(ImageEncoder j2kEnc, ImageEncoder j2Enc) {
		PdfGeneratedDocument doc = new PdfGeneratedDocument();
		// Inserting at index 0 and then at index 1 puts both compressors ahead of any compressors
		// the new document already lists, in this order, and shifts the existing ones back.
		doc.getResources().getImages().getCompressors().add(0, new AtalaImageCompressor(j2kEnc, j2Enc));
		doc.getResources().getImages().getCompressors().add(1, new AtalaJpegStreamCompressor());
		return doc;
	}

	/**
	 * Adds the given image as a new named resource, along with it's icc profile as a new named resource.
	 * @param resources to add new names to.
	 * @param image provides content for the resource.
	 * @return String[] encapsulates the names of the resources. The [0]
	 * element will contain the image name. The [1] element will
	 * contain the Icc profile name; will be null if no profile is
	 * found on the image.
	 */
	public static String[] addImageResource(GlobalResources resources, AtalaImage image) {
		// Index 0 receives the image resource name and index 1 the color profile name. Index 1
		// stays null when the image carries no profile.
		String[] names = new String[2];

		try {
			// The profile is registered before the image because its resource name is handed to
			// fromImage below.
			if (image.getColorProfile() != null) {
				names[1] = resources.getColorSpaces().addFromBytes(image.getColorProfile().getProfileBytes());
			}
		} catch (PdfException e) {
			throw e;
		}

		// fromImage builds the image resource with the profile name, which may be null, and add
		// returns the name the resource is stored under.
		names[0] = resources.getImages().add(resources.getImages().fromImage(image, names[1]));
		return names;
	}

	/**
	 * Creates a new Image Shape created at 0.0, 0.0 from the AtalaImage object, and adds that image resource to the
	 * image resources of the given GlobalResources object.
	 * @param resources to add new names to.
	 * @param image provides content for the shape.
	 * @return PdfImageShape object sized to fit the image, located at 0.0, 0.0.
	 */
	public static PdfImageShape createImageShape(GlobalResources resources, AtalaImage image) {
		return createImageShapeAt(resources, image, 0.0, 0.0);
	}

	/**
	 * Creates a new Image Shape created at the given X-Y value from the AtalaImage object, and adds that image
	 * resource to the image resources of the given GlobalResources object.
	 * @param resources to add new names to.
	 * @param image provides content for the shape.
	 * @param x coordinate value of the shape location.
	 * @param y coordinate value of the shape location.
	 * @return PdfImageShape object sized to fit the image, located at x, y.
	 */
	public static PdfImageShape createImageShapeAt(GlobalResources resources, AtalaImage image, double x, double y) {
		// Each call registers the image again through addImageResource; the shape refers to the
		// resource only through the returned name.
		String[] names = addImageResource(resources, image);
		// The shape size comes from imageSize. The location is set afterwards, so the bounds
		// origin does not matter.
		PdfImageShape shape = new PdfImageShape(names[0], imageSize(image));
		        shape.setLocation(new PdfPoint(x, y));

		return shape;
	}

	public AtalaImageCompressor() {
		// With both encoders null, only the CCITT, DCT, Flate and uncompressed paths can be
		// chosen.
		this(null, null);
	}

	public AtalaImageCompressor(ImageEncoder jpx2000Encoder, ImageEncoder jbig2Encoder) {
		// Both checks run before any field is set, so a rejected encoder throws PdfException and
		// no compressor is created.
		AtalaImageCompressor.validateFirstEncoder(jpx2000Encoder);
		AtalaImageCompressor.validateSecondEncoder(jbig2Encoder);
		this.jpxEncoder = jpx2000Encoder;
		this.jbig2Encoder = jbig2Encoder;
	}

	private static void validateFirstEncoder(ImageEncoder jpx2000Encoder) {
		try {
			// A null encoder is accepted and turns that codec off.
			if (jpx2000Encoder == null) {
				return;
			}
		} catch (PdfException e) {
			throw e;
		}

		// The runtime class name is compared exactly, so a subclass or wrapper of the expected
		// encoder class is rejected as well.
		String encoderClassName = jpx2000Encoder.getClass().getName();
		try {
			if (!encoderClassName.equals(messages[21])) {
				throw new PdfException(messages[20]);
			}
		} catch (PdfException e) {
			throw e;
		}
	}

	private static void validateSecondEncoder(ImageEncoder JBig2encoder) {
		try {
			if (JBig2encoder == null) {
				return;
			}
		} catch (PdfException e) {
			throw e;
		}

		// Same exact class name check as in validateFirstEncoder, against a different entry of the
		// message table.
		String encoderClassName = JBig2encoder.getClass().getName();
		try {
			if (!encoderClassName.equals(messages[18])) {
				throw new PdfException(messages[17]);
			}
		} catch (PdfException e) {
			throw e;
		}
	}

	/**
	 *
	 * @return the possible image codecs as a list for compressing the given
	 * object in the given skill mode, or null when the object is not an AtalaImage.
	 * @param image The object to be compressed.
	 * @param cpuMode The handling skill that selects the candidate codecs.
	 * @throws IllegalArgumentException
	 */
	public List<PdfImageCodec> canCompress(Object image, ImageHandlingSkill cpuMode) {
		// Early out: can only do an image.
		AtalaImage bfIimage = (AtalaImage) Reflection.as(image, AtalaImage.class);
		// Reflection.as yields null for an object that is not an AtalaImage. Returning null then
		// tells the caller that this compressor has no codecs for the object.
		try {
			if (bfIimage == null) {
				return null;
			}
		} catch (PdfException e) {
			throw e;
		}

		List<PdfImageCodec> codecs;
		// A null cpuMode makes the enum switch throw NullPointerException before any case runs. A
		// constant not listed here ends in IllegalArgumentException.
		switch (cpuMode) {
			case GOOD_COMPRESSION:
				codecs = listCodecs(bfIimage);
				break;

			case GOOD_SPEED:
				// GOOD_SPEED gives null for every image, because noCodecs ignores its argument.
				codecs = noCodecs(bfIimage);
				break;

			case GOOD_QUALITY:
				// GOOD_QUALITY gives a list only for the 48bpp and 64bpp formats; every other
				// format gets null.
				codecs = listDctCodecs(bfIimage);
				break;

			default:
				throw new IllegalArgumentException(messages[11]);
		}

		return codecs;
	}

	/**
	 * Supports the GOOD_COMPRESSION options.
	 */
	private List<PdfImageCodec> listCodecs(AtalaImage image) {
		// Each list names codecs in a fixed order and ends with NONE, the uncompressed choice.
		// Formats not listed here, such as 48bpp BGR and 64bpp BGRA, fall through to null.
		// Example: a 24bpp BGR image with jpxEncoder set yields JPX, DCT, FLATE, NONE; without it
		// the list is DCT, FLATE, NONE.
		switch (image.getPixelFormat()) {
			case PIXEL_1BPP_INDEXED:
				// JBIG2 is offered only when a JBIG2 encoder was given, because
				// compressWithReflectionEncoder saves through that encoder.
				if (jbig2Encoder != null) {
					return Arrays.asList(PdfImageCodec.JBIG2, PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE);
				} else {
					return Arrays.asList(PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE);
				}

			case PIXEL_24BPP_BGR:
			case PIXEL_8BPP_GRAYSCALE:
				// JPX is offered only with a JPX encoder; compress then sends these formats to
				// compressAsJpx.
				if (jpxEncoder != null) {
					return Arrays.asList(PdfImageCodec.JPX, PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);
				} else {
					return Arrays.asList(PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);
				}

			case PIXEL_16BPP_GRAYSCALE_ALPHA:
			case PIXEL_32BPP_BGR:
			case PIXEL_32BPP_BGRA:
				// DCT is allowed for these formats with a fourth or alpha channel because compress
				// writes that channel as its own stream.
				return Arrays.asList(PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);

			case PIXEL_32BPP_CMYK:
			case PIXEL_8BPP_INDEXED:
			case PIXEL_4BPP_INDEXED:
				// CMYK and palette images get no lossy codec, only Flate or uncompressed.
				return Arrays.asList(PdfImageCodec.FLATE, PdfImageCodec.NONE);

			case PIXEL_16BPP_GRAYSCALE:
				if (jpxEncoder != null) {
					return Arrays.asList(PdfImageCodec.JPX, PdfImageCodec.FLATE, PdfImageCodec.NONE);
				} else {
					return Arrays.asList(PdfImageCodec.FLATE, PdfImageCodec.NONE);
				}
		}

		return null;
	}

	/**
	 * Supports the GOOD_SPEED options.
	 */
	private List<PdfImageCodec> noCodecs(AtalaImage image) {
		// The result is null for every image, so canCompress returns no codec list under
		// GOOD_SPEED.
		return null;
	}

	/**
	 * Supports the GOOD_QUALITY options.
	 */
	private List<PdfImageCodec> listDctCodecs(AtalaImage image) {
		// Only the two wide formats get a list here; compress converts them to 24bpp or 32bpp
		// copies before encoding.
		switch (image.getPixelFormat()) {
			case PIXEL_48BPP_BGR:
			case PIXEL_64BPP_BGRA: {
				return Arrays.asList(PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);
			}
		}
		return null;
	}

	/**
	 * @return parameters for compression into pdf document of the given object.
	 * @param object object to be encoded as a stream.
	 * @param objectKey name to reference the compressed stream.
	 */
	public PdfImageInformation getImageInformation(Object object, String objectKey) {
		AtalaImage image = (AtalaImage) Reflection.as(object, AtalaImage.class);
		try {
			if (object == null) {
				throw new PdfException(messages[38]);
			}
		} catch (PdfException e) {
			throw e;
		}

		PdfImageColorSpaceInfo colorSpace;
		// The values returned here must agree with what compress writes for the same format. The
		// formats with alpha report only their color data, 3 RGB samples or 1 gray sample, because
		// compress writes alpha in a separate stream. The 48bpp and 64bpp formats report 8 bits
		// per sample because compress encodes 24bpp and 32bpp copies of them.
		switch (image.getPixelFormat()) {
			// One-bit samples are declared as GRAY, so the palette itself is not written.
			// isInvertedBilevel decides at compress time whether the bits are flipped so that a
			// zero bit stands for the darker palette entry, which a 1-bit gray space shows as
			// black.
			case PIXEL_1BPP_INDEXED:
				// Reversed palettes are inverted when the image data is compressed.
				return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 1, null,
						new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, objectKey));

			case PIXEL_24BPP_BGR:
			case PIXEL_32BPP_BGR:
			case PIXEL_32BPP_BGRA:
			case PIXEL_48BPP_BGR:
			case PIXEL_64BPP_BGRA:
				return new PdfImageInformation(image.getWidth(), image.getHeight(), 3, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.RGB,
						objectKey));

			case PIXEL_8BPP_GRAYSCALE:
			case PIXEL_16BPP_GRAYSCALE_ALPHA:
				return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 8, null,
						new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, objectKey));

			case PIXEL_32BPP_CMYK:
				return new PdfImageInformation(image.getWidth(), image.getHeight(), 4, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.CMYK,
						objectKey));

			case PIXEL_8BPP_INDEXED:
				// The palette is converted to PDF colors and carried in the color space. Eight
				// bits per index address up to 256 entries; the 4bpp case below uses 4 bits, so up
				// to 16 entries.
				colorSpace = new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, objectKey, toPdfColors(image.getPalette()));

				return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 8, null, colorSpace);

			case PIXEL_4BPP_INDEXED:
				colorSpace = new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, objectKey, toPdfColors(image.getPalette()));

				return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 4, null, colorSpace);

			case PIXEL_16BPP_GRAYSCALE:
				return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 16, null,
						new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, objectKey));

			default:
				// Any format without a case here ends in PdfException, with the format name
				// appended to the message.
				throw new PdfException(messages[37] + image.getPixelFormat().toString());
		}
	}

	/**
	 * Preconditions: the PdfImageCompression passed in already has a codec set that
	 * matches the source image, such as one returned by canCompress.
	 *
	 * @return A PdfCompressedImageStreamProvider which contains the image
	 * stream to save in the document and, for images with alpha, a second
	 * stream with the alpha channel.
	 * @param object image to compress.
	 * @param details image compression parameters.
	 * @throws PdfException When codec details are not correct for provided
	 * image.
	 */
	public PdfCompressedImageStreamProvider compress(Object object, StoredStreamProvider provider, PdfImageCompression details) {
		// The caller must pass a codec that canCompress offered for this format; otherwise one of
		// the per-format methods throws PdfException.
		AtalaImage image = (AtalaImage) Reflection.as(object, AtalaImage.class);
		try {
			if (image == null) {
				throw new PdfException(messages[8]);
			}
		} catch (PdfException e) {
			throw e;
		}

		// JPX is handled here only for the three formats that listCodecs offers it for. With any
		// other format the JPX codec reaches the per-format methods below, none of which has a JPX
		// case, so they throw PdfException.
		if (details.getCodec() == PdfImageCodec.JPX) {
			switch (image.getPixelFormat()) {
				case PIXEL_24BPP_BGR:
				case PIXEL_8BPP_GRAYSCALE:
				case PIXEL_16BPP_GRAYSCALE:
					return compressAsJpx(image, provider, details);
			}
		}

		// Each case calls a method that then chooses an encoder by details.getCodec(). The 48bpp
		// and 64bpp cases convert the image first and reuse the 24bpp BGR and 32bpp BGRA paths.
		switch (image.getPixelFormat()) {
			case PIXEL_1BPP_INDEXED:
				return compressAsCcitt(image, provider, details);

			case PIXEL_24BPP_BGR:
				return compressAsRgbFlate(image, provider, details);

			case PIXEL_8BPP_GRAYSCALE:
				return compressAsGrayscale(image, provider, details);

			case PIXEL_16BPP_GRAYSCALE_ALPHA:
				return compressAsSplitDct(image, provider, details);

			case PIXEL_32BPP_BGR:
				return compressAsRgbDct(image, provider, details);

			case PIXEL_32BPP_BGRA:
				return compressAsAlphaChannel(image, provider, details);

			case PIXEL_32BPP_CMYK:
				return compressAsCmyk(image, provider, details);

			case PIXEL_8BPP_INDEXED:
				return compressAsJbig2(image, provider, details);

			case PIXEL_4BPP_INDEXED:
				return compressAsDeflate(image, provider, details);

			case PIXEL_16BPP_GRAYSCALE:
				return compressAsSwap16(image, provider, details);

			case PIXEL_48BPP_BGR:
				return compressAs48BppBgr(image, provider, details);

			case PIXEL_64BPP_BGRA:
				return compressAs64BppBgra(image, provider, details);

			default:
				throw new PdfException(messages[7] + image.getPixelFormat().toString());
		}
	}

	private PdfCompressedImageStreamProvider compressAsJpx(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		StoredStream rtn;

		rtn = provider.makeStream();
		ImageOutputStream stream = null;
		try {
			stream = rtn.acquire();
			// The three settings are written to the shared encoder on every call and overwrite
			// what an earlier call set. The quality is read from the codec details, so details
			// must hold PdfJpxImageCodecDetails or the cast throws ClassCastException.
			this.setBooleanProperty(jpxEncoder, true);
			setDoubleProperty(jpxEncoder, ((PdfJpxImageCodecDetails) details.getDetails()).getQuality());
			setEnumProperty(jpxEncoder, messages[35]);
			// The whole image is saved into the acquired stream in one call, using the settings
			// just written.
			jpxEncoder.save(stream, image, null);

			return new PdfCompressedImageStreamProvider(rtn, null);
		} catch (IOException ioe) {
			ExceptionReporter.exception(messages[36], ioe);
		} finally {
			// release runs whether or not save succeeds, including before the successful return.
			rtn.release();
		}

		return new PdfCompressedImageStreamProvider(rtn, null);
	}

	private PdfCompressedImageStreamProvider compressAsDeflate(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		StoredStream rtn = provider.makeStream();
		// Only NONE and FLATE are handled for 4bpp palette images; any other codec falls through
		// to the PdfException below, which names that codec.
		switch (details.getCodec()) {
			case NONE:
				return encodeWriterWAsIs(image, rtn, details);

			case FLATE:
				return encodeWriterZAsIs(image, rtn, details);
		}

		throw new PdfException(messages[10] + details.getCodec());
	}

	private PdfCompressedImageStreamProvider compressAsJbig2(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		StoredStream rtn = provider.makeStream();
		// Only NONE and FLATE are handled for 8bpp palette images, the same set listCodecs offers
		// for them.
		switch (details.getCodec()) {
			case NONE:
				return encodeJbig2Rgb(image, rtn, details);

			case FLATE:
				return encodeFlateRgb(image, rtn, details);
		}

		throw new PdfException(messages[6] + details.getCodec());
	}

	private PdfCompressedImageStreamProvider compressAsCcitt(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		StoredStream rtn = provider.makeStream();
		// For 1bpp images: NONE writes raw bits, FLATE deflates them, JBIG2 uses the optional
		// encoder, and CCITT_GROUP_4 uses the built-in CCITT encoder.
		switch (details.getCodec()) {
			case NONE:
				return encodeWithWriterW(image, rtn, details);

			case FLATE:
				return encodeWithWriterZ(image, rtn, details);

			case JBIG2:
				return compressWithReflectionEncoder(image, rtn, details);

			case CCITT_GROUP_4:
				return encodeWithWriterX(image, rtn, details);
		}

		throw new PdfException(messages[9] + details.getCodec());
	}

	private PdfCompressedImageStreamProvider compressWithReflectionEncoder(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		ImageOutputStream stream = null;
		try {
			InvertCommand inverter = new InvertCommand();

			// A reversed bilevel palette is inverted for the encoding and restored afterwards.
			boolean needInversion = isInvertedBilevel(image);

			// The inversion changes the caller's image in place. The finally block applies the
			// same command again to restore it, so the image is altered for the duration of the
			// save.
			if (needInversion) {
				inverter.apply(image);
			}

			try {
				stream = rtn.acquire();

				// Two enum-valued encoder options are set through reflection before saving.
				Class<?> enumClass = Class.forName(messages[34]);
				Class<?> encoderClass = jbig2Encoder.getClass();
				Class<?>[] parameterTypes = {enumClass};
				Method setProps = encoderClass.getMethod(MethodNameResolver.resolve(messages[25], encoderClass, parameterTypes), parameterTypes);
				// findEnumConstant returns null when no constant's toString matches, and that null
				// is then passed to the setter.
				Object val = findEnumConstant(enumClass, messages[27]);
				setProps.invoke(jbig2Encoder, val);
				enumClass = Class.forName(messages[31]);
				encoderClass = jbig2Encoder.getClass();
				parameterTypes = new Class<?>[]{enumClass};
				setProps = encoderClass.getMethod(MethodNameResolver.resolve(messages[30], encoderClass, parameterTypes), parameterTypes);
				val = findEnumConstant(enumClass, messages[29]);
				setProps.invoke(jbig2Encoder, val);
				// The save runs only after both enum settings are applied, so the encoder writes
				// the image with them.
				jbig2Encoder.save(stream, image, null);
			} catch (IOException ioe) {
				// An I/O failure is reported through ExceptionReporter rather than thrown. The
				// reflection failures below each become PdfException carrying the original
				// message.
				ExceptionReporter.exception(ioe);
			} catch (NoSuchMethodException nse) {
				throw new PdfException(messages[33] + nse.getMessage());
			} catch (ClassNotFoundException cnfe) {
				throw new PdfException(messages[26] + cnfe.getMessage());
			} catch (InvocationTargetException ite) {
				throw new PdfException(messages[28] + ite.getMessage());
			} catch (IllegalAccessException iae) {
				throw new PdfException(messages[32] + iae.getMessage());
			} finally {
				if (needInversion) {
					// The second inversion runs even when the save or a reflection step failed, so
					// the image is put back in every case.
					inverter.apply(image);
				}
			}

			return new PdfCompressedImageStreamProvider(rtn, null);
		} catch (IOException e) {
			// An IOException that reaches this outer block is rethrown unchecked through
			// sneakyThrow, so the method declares no checked exception.
			throw sneakyThrow(e);
		}
	}

	private PdfCompressedImageStreamProvider encodeWithWriterX(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		// The CCITT encoder needs the width and height set before any scan lines are pushed into
		// it.
		PdfCcittImageEncoder2D encoder = new PdfCcittImageEncoder2D();
		encoder.setHeight(image.getHeight());
		encoder.setWidth(image.getWidth());

		boolean needInversion = isInvertedBilevel(image);

		// Unlike the JBIG2 path, the image is left unchanged here; the inversion flag is passed to
		// ScanlineReadStream instead.
		return compressStream(rtn, encoder, new ScanlineReadStream(image, needInversion, RowOrder.AS_IS));
	}

	private PdfCompressedImageStreamProvider encodeWithWriterW(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamNone encoder = new MLPushWriteStreamNone();

		boolean needInversion = isInvertedBilevel(image);

		return compressStream(rtn, encoder, new ScanlineReadStream(image, needInversion, RowOrder.AS_IS));
	}

	private PdfCompressedImageStreamProvider encodeWithWriterZ(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();

		boolean needInversion = isInvertedBilevel(image);

		return compressStream(rtn, encoder, new ScanlineReadStream(image, needInversion, RowOrder.AS_IS));
	}

	/**
	 * True for a 1bpp indexed image whose palette entry 0 is brighter than entry 1.
	 */
	private static boolean isInvertedBilevel(AtalaImage image) {
		try {
			// Only a 1bpp indexed image with a palette can qualify; its first two entries are
			// compared by weighted brightness. Example: palette [white, black] gives 255 > 0, so
			// true; [black, white] gives 0 > 255, so false; two equal entries give false.
			if (image.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED) {
				Palette palette = image.getPalette();
				try {
					if (palette == null) {
						return false;
					}
				} catch (PdfException e) {
					throw e;
				}
				Color c0 = palette.getEntry(0);
				Color c1 = palette.getEntry(1);

				try {
					return brightness(c0) > brightness(c1);
				} catch (PdfException e) {
					throw e;
				}
			}
		} catch (PdfException e) {
			throw e;
		}
		return false;
	}

	private static int brightness(Color c) {
		// weighted luminance; the weights add up to 1024
		int g = (c.getR() * 306 + c.getG() * 601 + c.getB() * 117) >> 10;
		return g;
	}

	/**
	 * Writes the scan lines through the encoder into the stream; the stream is released when finished.
	 */
	private PdfCompressedImageStreamProvider compressStream(StoredStream rtn, MLPushWriteStream encoder, MLReadStream scanStream) {
		// No second stream is passed here; only the alpha paths build a provider with two streams.
		rtn = writeStream(rtn, encoder, scanStream);
		return new PdfCompressedImageStreamProvider(rtn, null);
	}

	/**
	 * Copies the scan lines through the encoder into the stream; the stream is released when finished.
	 */
	private StoredStream writeStream(StoredStream rtn, MLPushWriteStream encoder, MLReadStream scanStream) {
		ImageOutputStream stream = null;
		try {
			stream = rtn.acquire();
			// The encoder wraps the acquired stream, so everything it writes lands in rtn. copyTo
			// pulls scan lines from scanStream and pushes them through the encoder, with 1024 as
			// its size argument.
			encoder.wrap(new ImageOutputStreamAdapter(stream));
			scanStream.copyTo(encoder, 1024);
		} catch (IOException ioe) {
			// IOExceptions are reported and not rethrown, so the caller still gets rtn back.
			ExceptionReporter.exception(ioe);
		} finally {
			// release runs on both the normal and the failing path, so a stream acquired here is
			// never left held.
			rtn.release();
		}
		return rtn;
	}

	private PdfCompressedImageStreamProvider compressAsCmyk(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		StoredStream rtn = provider.makeStream();
		// CMYK data is read in RowOrder.CMYK and written either uncompressed or deflated; other
		// codecs throw PdfException.
		switch (details.getCodec()) {
			case NONE:
				return encodeWriterWCmyk(image, rtn, details);

			case FLATE:
				return encodeWriterZCmyk(image, rtn, details);
		}

		throw new PdfException(messages[39] + details.getCodec().toString());
	}

	/**
	 * Handles 16bpp gray.
	 */
	private PdfCompressedImageStreamProvider compressAsSwap16(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		StoredStream rtn = provider.makeStream();
		// The 16-bit gray samples are read in RowOrder.SWAP_16 for both codecs, as the encoder
		// methods below show.
		switch (details.getCodec()) {
			case NONE:
				return encodeWriterWSwap16(image, rtn, details);

			case FLATE:
				return encodeWriterZSwap16(image, rtn, details);
		}

		throw new PdfException(messages[5] + details.getCodec().toString());
	}

	/**
	 * Handles 8bpp gray.
	 */
	private PdfCompressedImageStreamProvider compressAsGrayscale(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		StoredStream rtn = provider.makeStream();
		// For 8bpp gray: NONE writes raw bytes, FLATE deflates them, and DCT runs a one-channel
		// DCT encoder with the requested quality.
		switch (details.getCodec()) {
			case NONE:
				return encodeJbig2Gray(image, rtn, details);

			case FLATE:
				return encodeFlateGray(image, rtn, details);

			case DCT:
				return encodeDct1(image, rtn, details);
		}

		throw new PdfException(messages[16] + details.getCodec().toString());
	}

	/**
	 * Handles rgb without alpha.
	 */
	private PdfCompressedImageStreamProvider compressAsRgbDct(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		StoredStream rtn = provider.makeStream();
		// For 32bpp BGR without alpha, all three codecs read the data in RowOrder.RGB.
		switch (details.getCodec()) {
			case NONE:
				return encodeWriterWRgb(image, rtn, details);

			case FLATE:
				return encodeWriterZRgb(image, rtn, details);

			case DCT:
				return encodeDctRgbAlt(image, rtn, details);
		}

		throw new PdfException(messages[13] + details.getCodec().toString());
	}

	/**
	 * Handles 24 bpp rgb.
	 */
	private PdfCompressedImageStreamProvider compressAsRgbFlate(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		StoredStream rtn = provider.makeStream();
		// Also reached for 48bpp images after their conversion to a 24bpp copy.
		switch (details.getCodec()) {
			case NONE:
				return encodeWriterWRgbAlt(image, rtn, details);

			case FLATE:
				return encodeWriterZRgbAlt(image, rtn, details);

			case DCT:
				return encodeDctRgb(image, rtn, details);
		}

		throw new PdfException(messages[1] + details.getCodec().toString());
	}

	/**
	 * Handles gray with alpha; the gray and alpha channels are written as two streams.
	 */
	private PdfCompressedImageStreamProvider compressAsSplitDct(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		// No stream is made here; each split method makes two, one per channel, from the same
		// provider.
		switch (details.getCodec()) {
			case NONE:
				return compressAsSplitFlatePair(image, provider, details);

			case FLATE:
				return compressAsSplitFlateAlpha(image, provider, details);

			case DCT:
				return compressAsSplitDctPair(image, provider, details);
		}

		throw new PdfException(messages[24] + details.getCodec().toString());
	}

	private StoredStream encodeDctGrayToStream(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		// Same setup as encodeDct1, but it returns the written StoredStream so the caller can pair
		// it with a second stream.
		MLPushWriteStreamDCT enc = new MLPushWriteStreamDCT();
		enc.setChannelsPerPixel(1);
		enc.setHeight(image.getHeight());
		enc.setWidth(image.getWidth());

		// The quality cast requires PdfDctImageCodecDetails in details.
		enc.setQuality(((PdfDctImageCodecDetails) details.getDetails()).getQuality());

		return writeStream(rtn, enc, new ScanlineReadStream(image, false, RowOrder.AS_IS));
	}

	private StoredStream encodeWriterWAsIsToStream(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamNone encoder = new MLPushWriteStreamNone();

		// Unlike the encode methods that return a provider, these ToStream variants return the
		// bare stream for pairing.
		return writeStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.AS_IS));
	}

	private StoredStream encodeWriterZAsIsToStream(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();

		return writeStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.AS_IS));
	}

	private PdfCompressedImageStreamProvider compressAsSplitDctPair(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		// decompose
		AtalaImage[] iPair = image.splitChannels(Channels.ALL_CHANNELS);
		// compress
		StoredStream s1Src = provider.makeStream();
		// The split channel at index 0 becomes the first stream and the one at index 1 the second,
		// the same color-then-alpha order the 32bpp BGRA paths use. Both channels share the DCT
		// quality from details.
		StoredStream s1 = encodeDctGrayToStream(iPair[0], s1Src, details);

		StoredStream s2Src = provider.makeStream();
		StoredStream s2 = encodeDctGrayToStream(iPair[1], s2Src, details);

		return new PdfCompressedImageStreamProvider(s1, s2, true);
	}

	private PdfCompressedImageStreamProvider compressAsSplitFlateAlpha(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		// decompose
		AtalaImage[] iPair = image.splitChannels(Channels.ALL_CHANNELS);
		// compress
		StoredStream s1Src = provider.makeStream();
		// Same split and order as compressAsSplitDctPair, with both channels deflated.
		StoredStream s1 = encodeWriterZAsIsToStream(iPair[0], s1Src, details);

		StoredStream s2Src = provider.makeStream();
		StoredStream s2 = encodeWriterZAsIsToStream(iPair[1], s2Src, details);

		return new PdfCompressedImageStreamProvider(s1, s2, true);
	}

	private PdfCompressedImageStreamProvider compressAsSplitFlatePair(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		// decompose
		AtalaImage[] iPair = image.splitChannels(Channels.ALL_CHANNELS);
		// compress
		StoredStream s1Src = provider.makeStream();
		// Same split and order, with both channels written uncompressed.
		StoredStream s1 = encodeWriterWAsIsToStream(iPair[0], s1Src, details);

		StoredStream s2Src = provider.makeStream();
		StoredStream s2 = encodeWriterWAsIsToStream(iPair[1], s2Src, details);

		return new PdfCompressedImageStreamProvider(s1, s2, true);
	}

	/**
	 * Handles rgb with alpha; the color data and the fourth channel are written as two streams.
	 */
	private PdfCompressedImageStreamProvider compressAsAlphaChannel(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		// Also reached for 64bpp images after their conversion to a 32bpp BGRA copy.
		switch (details.getCodec()) {
			case NONE:
				return compressAsRgbAlpha(image, provider, details);

			case FLATE:
				return compressAsGrayAlpha(image, provider, details);

			case DCT:
				return compressAsCmykAlpha(image, provider, details);
		}

		throw new PdfException(messages[12] + details.getCodec().toString());
	}

	private PdfCompressedImageStreamProvider compressAsCmykAlpha(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		// Only the fourth channel is split off; its layer at index 1 becomes the alpha stream. The
		// color stream is read from the whole image through RowOrder.RGB.
		EnumSet<Channels> compressCyan = EnumSet.of(Channels.CHANNEL_4);
		AtalaImage[] alphaLayer = image.splitChannels(compressCyan);

		// encode the dct channels
		StoredStream dctSource = provider.makeStream();
		StoredStream dctStream = encodeDctRgbToStream(image, dctSource, details);

		// encode the alpha channel
		StoredStream alphaSrc = provider.makeStream();
		// The alpha layer uses the same DCT quality from details as the color data.
		StoredStream wsAlphaStream = encodeDctGrayToStream(alphaLayer[1], alphaSrc, details);

		return new PdfCompressedImageStreamProvider(dctStream, wsAlphaStream, true);
	}

	private PdfCompressedImageStreamProvider compressAsRgbAlpha(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		// decompose
		EnumSet<Channels> compressAlpha = EnumSet.of(Channels.CHANNEL_4);
		// Same split as compressAsCmykAlpha; the color data is written uncompressed from the whole
		// image and the layer at index 1 uncompressed as alpha.
		AtalaImage[] alphaLayer = image.splitChannels(compressAlpha);

		// encode the color channels
		StoredStream rgbSource = provider.makeStream();
		StoredStream rgbStream = encodeWriterWRgbToStream(image, rgbSource, details);

		// encode the alpha channel
		StoredStream alphaSrc = provider.makeStream();
		StoredStream wsAlphaStream = encodeWriterWAsIsToStream(alphaLayer[1], alphaSrc, details);

		return new PdfCompressedImageStreamProvider(rgbStream, wsAlphaStream, true);
	}

	private PdfCompressedImageStreamProvider compressAsGrayAlpha(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		// decompose
		EnumSet<Channels> compressAlpha = EnumSet.of(Channels.CHANNEL_4);
		// Same split again; the color data and the layer at index 1 are both deflated.
		AtalaImage[] alphaLayer = image.splitChannels(compressAlpha);

		// encode the color channels
		StoredStream rgbSource = provider.makeStream();
		StoredStream rgbStream = encodeWriterZRgbToStream(image, rgbSource, details);

		// encode the alpha channel
		StoredStream alphaSrc = provider.makeStream();
		StoredStream wsAlphaStream = encodeWriterZAsIsToStream(alphaLayer[1], alphaSrc, details);

		return new PdfCompressedImageStreamProvider(rgbStream, wsAlphaStream, true);
	}

	/**
	 * Handles 64bpp bgra by converting to 32bpp bgra.
	 */
	private PdfCompressedImageStreamProvider compressAs64BppBgra(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		try {
			// Callers other than compress could pass another format, so the format is checked
			// here; coming from compress it always matches.
			if (image.getPixelFormat() != PixelFormat.PIXEL_64BPP_BGRA) {
				throw new IllegalArgumentException(messages[19]);
			}
		} catch (PdfException e) {
			throw e;
		}

		// The copy is needed only for this call. Every stream is fully written by writeStream
		// before compressAsAlphaChannel returns, so disposing the copy in finally comes after its
		// last use.
		AtalaImage replacement = image.getChangedPixelFormat(PixelFormat.PIXEL_32BPP_BGRA);
		try {
			return compressAsAlphaChannel(replacement, provider, details);
		} finally {
			// the converted copy is only needed here
			replacement.dispose();
		}
	}

	/**
	 * Handles 48bpp bgr by converting to 24bpp bgr.
	 */
	private PdfCompressedImageStreamProvider compressAs48BppBgr(AtalaImage image, StoredStreamProvider provider, PdfImageCompression details) {
		try {
			// Same guard as compressAs64BppBgra, for the 48bpp format.
			if (image.getPixelFormat() != PixelFormat.PIXEL_48BPP_BGR) {
				throw new IllegalArgumentException(messages[22]);
			}
		} catch (PdfException e) {
			throw e;
		}

		// As in compressAs64BppBgra, the 24bpp copy is fully written before the finally block
		// disposes it.
		AtalaImage replacement = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
		try {
			return compressAsRgbFlate(replacement, provider, details);
		} finally {
			// the converted copy is only needed here
			replacement.dispose();
		}
	}

	private PdfCompressedImageStreamProvider encodeDct1(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamDCT enc = new MLPushWriteStreamDCT();
		// One channel per pixel; width and height must be set before scan lines arrive.
		enc.setChannelsPerPixel(1);
		enc.setHeight(image.getHeight());
		enc.setWidth(image.getWidth());

		enc.setQuality(((PdfDctImageCodecDetails) details.getDetails()).getQuality());

		return compressStream(rtn, enc, new ScanlineReadStream(image, false, RowOrder.AS_IS));
	}

	private PdfCompressedImageStreamProvider encodeFlateGray(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return compressStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.AS_IS));
	}

	private PdfCompressedImageStreamProvider encodeJbig2Gray(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamNone encoder = new MLPushWriteStreamNone();

		return compressStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.AS_IS));
	}

	private PdfCompressedImageStreamProvider encodeFlateRgb(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return compressStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.AS_IS));
	}

	private PdfCompressedImageStreamProvider encodeJbig2Rgb(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamNone encoder = new MLPushWriteStreamNone();

		return compressStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.AS_IS));
	}

	private PdfCompressedImageStreamProvider encodeWriterZAsIs(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();

		return compressStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.AS_IS));
	}

	private PdfCompressedImageStreamProvider encodeWriterWAsIs(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamNone encoder = new MLPushWriteStreamNone();

		return compressStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.AS_IS));
	}

	/**
	 * Writes 16bpp samples with swapped byte order.
	 */
	private PdfCompressedImageStreamProvider encodeWriterZSwap16(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		// SWAP_16 makes the reader swap the two bytes of each 16-bit sample before they reach the
		// encoder.
		return compressStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.SWAP_16));
	}

	private PdfCompressedImageStreamProvider encodeWriterWSwap16(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamNone encoder = new MLPushWriteStreamNone();
		return compressStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.SWAP_16));
	}

	private PdfCompressedImageStreamProvider encodeWriterZCmyk(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		// RowOrder.CMYK chooses the reading order for four-channel CMYK rows; the deflate and
		// uncompressed variants differ only in the encoder.
		return compressStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.CMYK));
	}

	private PdfCompressedImageStreamProvider encodeWriterWCmyk(AtalaImage image, StoredStream rtn, PdfImageCompression details) {
		MLPushWriteStreamNone encoder = new MLPushWriteStreamNone();

		return compressStream(rtn, encoder, new ScanlineReadStream(image, false, RowOrder.CMYK));
	}

	private PdfCompressedImageStreamProvider encodeDctRgb(AtalaImage image, StoredStream stream, PdfImageCompression details) {
		MLPushWriteStreamDCT encoder = new MLPushWriteStreamDCT();
		// Three channels per pixel for RGB; RowOrder.RGB below supplies the matching sample order.
		encoder.setChannelsPerPixel(3);
		encoder.setHeight(image.getHeight());
		encoder.setWidth(image.getWidth());
		encoder.setQuality(((PdfDctImageCodecDetails) details.getDetails()).getQuality());
		return compressStream(stream, encoder, new ScanlineReadStream(image, false, RowOrder.RGB));
	}

	private StoredStream encodeWriterZRgbToStream(AtalaImage image, StoredStream stream, PdfImageCompression details) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return writeStream(stream, encoder, new ScanlineReadStream(image, false, RowOrder.RGB));
	}

	private PdfCompressedImageStreamProvider encodeWriterZRgb(AtalaImage image, StoredStream stream, PdfImageCompression details) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return compressStream(stream, encoder, new ScanlineReadStream(image, false, RowOrder.RGB));
	}

	private StoredStream encodeWriterWRgbToStream(AtalaImage image, StoredStream stream, PdfImageCompression details) {
		MLPushWriteStreamNone encoder = new MLPushWriteStreamNone();
		return writeStream(stream, encoder, new ScanlineReadStream(image, false, RowOrder.RGB));
	}

	private PdfCompressedImageStreamProvider encodeWriterWRgb(AtalaImage image, StoredStream stream, PdfImageCompression details) {
		MLPushWriteStreamNone encoder = new MLPushWriteStreamNone();
		return compressStream(stream, encoder, new ScanlineReadStream(image, false, RowOrder.RGB));
	}

	private StoredStream encodeDctRgbToStream(AtalaImage image, StoredStream stream, PdfImageCompression details) {
		MLPushWriteStreamDCT encoder = new MLPushWriteStreamDCT();
		// Same setup as encodeDctRgb but returns the bare stream, for the RGBA path that adds a
		// separate alpha stream.
		encoder.setChannelsPerPixel(3);
		encoder.setHeight(image.getHeight());
		encoder.setWidth(image.getWidth());
		encoder.setQuality(((PdfDctImageCodecDetails) details.getDetails()).getQuality());
		return writeStream(stream, encoder, new ScanlineReadStream(image, false, RowOrder.RGB));
	}

	private PdfCompressedImageStreamProvider encodeDctRgbAlt(AtalaImage image, StoredStream stream, PdfImageCompression details) {
		MLPushWriteStreamDCT enc = new MLPushWriteStreamDCT();
		enc.setChannelsPerPixel(3);
		enc.setHeight(image.getHeight());
		enc.setWidth(image.getWidth());

		enc.setQuality(((PdfDctImageCodecDetails) details.getDetails()).getQuality());

		return compressStream(stream, enc, new ScanlineReadStream(image, false, RowOrder.RGB));
	}

	private PdfCompressedImageStreamProvider encodeWriterZRgbAlt(AtalaImage image, StoredStream stream, PdfImageCompression details) {
		MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();
		return compressStream(stream, encoder, new ScanlineReadStream(image, false, RowOrder.RGB));
	}

	private PdfCompressedImageStreamProvider encodeWriterWRgbAlt(AtalaImage image, StoredStream stream, PdfImageCompression details) {
		MLPushWriteStreamNone encoder = new MLPushWriteStreamNone();
		return compressStream(stream, encoder, new ScanlineReadStream(image, false, RowOrder.RGB));
	}

	/**
	 * Converts an image palette to a list of pdf colors.
	 *
	 * @param palette image color palette.
	 * @return pdf color palette.
	 */
	private List<PdfColor> toPdfColors(Palette palette) {
		// One PdfColor is made per palette entry, in index order, from red, green and blue only;
		// the java.awt.Color built from three components is opaque. Example: a 16-entry palette of
		// a 4bpp image gives a 16-element list.
		ArrayList<PdfColor> list = new ArrayList<PdfColor>();
		for (int i = 0; i < palette.getColors(); i++) {
			Color color = palette.getEntry(i);
			list.add(PdfColorFactory.fromColor(new java.awt.Color(color.getR(), color.getG(), color.getB())));
		}

		return list;
	}

	private void setProperty(Object target, String propertyName, Class<?> fieldType, Object value) {
        // Property.fromName looks up the named property on the target's runtime class. A null
        // result becomes PdfException with the property name placed between two message entries.
        Property property = Property.fromName(target.getClass(), propertyName);
        try {
            if(property != null)
                property.setValue(target, value);
            else
                throw new PdfException(messages[14] + propertyName + messages[15]);
        } catch (PdfException e) {
            throw e;
        }
    }

    private void setBooleanProperty(Object target, boolean value) {
        // The boolean, double and enum setters each write one fixed property whose name comes from
        // the message table; compressAsJpx calls all three before each save.
        setProperty(target, messages[0], boolean.class, value);
    }

    private void setDoubleProperty(Object target, double value) {
        setProperty(target, messages[23], double.class, value);
    }

    private void setEnumProperty(Object target, String value) {
        Class<?> clazz = null;
        Object propertyValue = null;
        try {
            // Any failure while loading the enum class or reading its constants becomes
            // PdfException. A name that matches no constant gives null, and that null is still
            // written.
            clazz = Class.forName(messages[3]);
            propertyValue = findEnumConstant(clazz, value);
        } catch (Exception ex) {
            throw new PdfException(messages[4] + ex.getMessage());
        }

        setProperty(target, messages[2], clazz, propertyValue);
    }

    static Object findEnumConstant(Class<?> clazz, String value) {
        Object result = null;
        // The first constant whose toString equals value is kept, and the loop stops there; if
        // none matches, null is returned.
        Object[] values = clazz.getEnumConstants();
        for (Object val : values) {
            try {
                if (value.equals(val.toString())) {
                    result = val;
                    break;
                }
            } catch (PdfException e) {
                throw e;
            }
        }

        return result;
    }

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original exception is thrown unchanged. The
		// RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
		// treats that branch as ended.
		throw (T) thrown;
	}

	/**
	 * Decodes a message by xor-ing each character with a repeating five-value key.
	 */
	private static String decode(String encoded) {
		// Each character is xor-ed with a key picked by its position modulo 5. Since xor with the
		// same key twice gives back the input, one function serves both directions.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through 3, 92, 63, 54 and 69. Example: the character at index 7 has 7
			// % 5 = 2, so it uses key 63.
			switch (i % 5) {
				case 0:
					key = 3;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 54;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// The decoded text is interned, so equal messages share one String instance.
		return new String(chars).intern();
	}

	private static String[] decodeAll(String... encoded) {
		// The output keeps the input order, so each index used in the methods refers to the same
		// position in the argument list. The table needs forty entries, because the methods use
		// indices 0 to 39.
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		return decoded;
	}

	// Message table, decoded once when the class is loaded.
	private static final String[] messages = decodeAll(
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "");
}
