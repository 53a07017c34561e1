package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.generating.color.PdfColorSpaceType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.stream.ImageInputStream;

/**
 * An ICC based colour space, from the bytes of an ICC profile.
 */
public class PdfIccColorSpaceResource extends PdfColorSpaceResource {
	private final byte[] profile;
	private final PdfColorSpaceType colorSpaceType;

	public PdfIccColorSpaceResource(byte[] profile) {
		// 128 bytes is the fixed ICC header size; shorter data cannot hold the colour space field
		// read below.
		if (profile == null || profile.length < 128)
			throw new IllegalArgumentException("profile");
		// The array is kept, not copied, so later changes to it show in the stream and in profile
		// comparisons.
		this.profile = profile;
		this.colorSpaceType = colorSpaceOf(profile);
	}

	/** The colour space of the profile's data colour space field (header bytes 16 to 19). */
	private static PdfColorSpaceType colorSpaceOf(byte[] profile) {
		// The signature is four ASCII characters padded with spaces, e.g. "RGB "; any other colour
		// space is refused.
		String signature = new String(profile, 16, 4, StandardCharsets.US_ASCII);
		if (signature.equals("RGB "))
			return PdfColorSpaceType.DEVICE_RGB;
		if (signature.equals("GRAY"))
			return PdfColorSpaceType.DEVICE_GRAY;
		if (signature.equals("CMYK"))
			return PdfColorSpaceType.DEVICE_CMYK;
		if (signature.equals("Lab "))
			return PdfColorSpaceType.CIE_LAB;
		throw new IllegalArgumentException("ICC colour space " + signature);
	}

	public final PdfColorSpaceType getColorSpaceType() {
		return colorSpaceType;
	}

	/** A stream over the profile bytes. */
	public final ImageInputStream getStream() {
		// Each call makes a new stream, so readers never share a position.
		return new ByteArrayImageInputStream(profile);
	}

	final boolean hasSameProfile(PdfIccColorSpaceResource other) {
		// Compares content, not identity, so resources made from equal bytes match.
		return Arrays.equals(profile, other.profile);
	}
}
