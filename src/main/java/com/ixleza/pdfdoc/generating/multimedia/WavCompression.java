package com.ixleza.pdfdoc.generating.multimedia;

/**
 * The compression of the sound data in a WAV file, from the format tag of its fmt chunk.
 */
public enum WavCompression {
	UNKNOWN, PCM, ADPCM, ALAW, MULAW, IMAADPCM, ITUG723, GSM610, ITUG721, MPEG, EXPERIMENTAL
}
