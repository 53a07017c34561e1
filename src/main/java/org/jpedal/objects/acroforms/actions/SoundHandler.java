/*
 * Builds a Java Sound stream from a PDF sound object's decoded samples and its R, C, B and E
 * entries.
 */
package org.jpedal.objects.acroforms.actions;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;

/**
 * Plays back PDF sound objects: raw samples at rate R, with C channels of B bits, signed unless
 * E says otherwise.
 */
public final class SoundHandler {

    private SoundHandler() {
    }

    public static AudioInputStream getAudioInputStream(final PdfObject sound) {
        final byte[] samples = sound.getDecodedStream();
        final float rate = sound.getInt(PdfDictionary.getIntKey("R"));
        // Fewer than one channel is taken as mono, so the frame size below is never zero.
        final int channels = Math.max(1, sound.getInt(PdfDictionary.getIntKey("C")));
        // B missing or not positive means 8-bit samples.
        final int bits = sound.getInt(PdfDictionary.getIntKey("B")) > 0 ? sound.getInt(PdfDictionary.getIntKey("B")) : 8;
        final String encoding = sound.getName(PdfDictionary.getIntKey("E"));
        final boolean signed = !"Raw".equals(encoding);
        // Any encoding other than Raw, or none, is read as signed; the samples are taken as
        // big-endian.
        final AudioFormat format = new AudioFormat(rate, bits, channels, signed, true);
        // The frame count is the byte count over the frame size: 1000 bytes of 16-bit stereo, in
        // 4-byte frames, give 250 frames.
        return new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length / format.getFrameSize());
    }
}
