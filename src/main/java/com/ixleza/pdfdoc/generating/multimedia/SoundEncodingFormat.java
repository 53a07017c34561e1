package com.ixleza.pdfdoc.generating.multimedia;

/**
 * The encoding of the samples of a sound (the /E entry of a sound stream).
 */
public enum SoundEncodingFormat {
	RAW("Raw"), SIGNED("Signed"), MULAW("muLaw"), ALAW("ALaw");

	private final String pdfName;

	SoundEncodingFormat(String pdfName) {
		this.pdfName = pdfName;
	}

	/** The format of a sound stream's encoding name; RAW when the stream has none. */
	public static SoundEncodingFormat fromMLSoundEncodingFormat(String name) {
		// The match is exact and case-sensitive. A null or unknown name matches no constant and
		// falls through to RAW.
		for (SoundEncodingFormat format : values()) {
			if (format.pdfName.equals(name))
				return format;
		}
		return RAW;
	}

	public String toMLSoundEncodingFormat() {
		return pdfName;
	}
}
