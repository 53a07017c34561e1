/*
 * Parses hand-built RIFF/WAVE bytes with the WAV reader: the format fields, a data chunk found
 * past an unrelated chunk, and a header that is not RIFF. It also takes a WAV file written by
 * javax.sound through Sound validation into a PDF sound object and a sound action. The rate,
 * channel count, sample size and byte count must carry over to both.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.actions.PdfSoundAction;
import com.ixleza.pdfdoc.midlevel.MLSoundAction;
import com.ixleza.pdfdoc.midlevel.SoundObject;
import com.ixleza.validation.ProblemList;

class AtalaWavReaderTest {

    /** A RIFF/WAVE file with a 16-byte fmt chunk, an unknown chunk before the data, and the data chunk. */
    private static byte[] wav(short formatTag, int channels, int rate, int bits, byte[] samples) {
        // Size: 12 bytes for the RIFF header and WAVE tag, 8+16 for the fmt chunk, 8+4 for a LIST
        // chunk holding only INFO, 8 for the data header, plus the samples. With 6 samples this is
        // 62 bytes, written little-endian as RIFF requires.
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + 16 + 8 + 4 + 8 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after the tag and the size field, hence capacity minus
        // 8. For 6 samples that is 54.
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVE".getBytes());
        // The byte rate is rate times channels times bits over 8, which is 44100 for 22050 Hz
        // stereo at 8 bits. The block alignment is channels times bits over 8, which is 2.
        b.put("fmt ".getBytes()).putInt(16).putShort(formatTag).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
        // This chunk sits between fmt and data, so the reader must skip it by its length field (4)
        // rather than expect data right after fmt.
        b.put("LIST".getBytes()).putInt(4).put("INFO".getBytes());
        b.put("data".getBytes()).putInt(samples.length).put(samples);
        return b.array();
    }

    private static ImageInputStream stream(byte[] data) {
        return new ByteArrayImageInputStream(data);
    }

    @Test
    void readsTheFormatAndFindsTheDataChunkPastOtherChunks() throws Exception {
        byte[] samples = { 1, 2, 3, 4, 5, 6 };
        // Format tag 1 must read as PCM.
        AtalaWavReader reader = new AtalaWavReader(stream(wav((short) 1, 2, 22050, 8, samples)));
        assertEquals(WavCompression.PCM, reader.getCompression());
        assertEquals(2, reader.getChannels());
        assertEquals(22050, reader.getSamplingRate());
        assertEquals(8, reader.getBitsPerSample());
        assertEquals(2, reader.getBlockAlignment());
        // Reading to the end yields exactly the 6 sample bytes, so the data stream is limited to
        // the data chunk's length.
        ImageInputStream data = reader.getDataStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = data.read()) >= 0)
            out.write(c);
        assertArrayEquals(samples, out.toByteArray());
    }

    @Test
    void aFileThatIsNotRiffLeavesTheFormatUnread() {
        byte[] data = wav((short) 7, 1, 8000, 8, new byte[2]);
        // Overwriting the first byte breaks the RIFF tag. The reader then never reads the fmt
        // chunk and keeps its defaults: UNKNOWN compression and 0 channels.
        data[0] = 'X';
        AtalaWavReader reader = new AtalaWavReader(stream(data));
        assertEquals(WavCompression.UNKNOWN, reader.getCompression());
        assertEquals(0, reader.getChannels());
    }

    @Test
    void aWavFileBecomesAValidSoundWithItsSoundObjectAndSoundAction() throws Exception {
        byte[] samples = new byte[8000];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (byte) (i * 3);
        // The format is 8000 Hz, 16-bit, mono, signed and little-endian. Each frame is 2 bytes, so
        // 8000 bytes make 4000 frames.
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length / 2),
                AudioFileFormat.Type.WAVE, file);

        // The Sound takes its format and data from the reader. Validating it with a repair context
        // made from null must record no problems.
        Sound sound = Sound.fromWavReader(new AtalaWavReader(stream(file.toByteArray())));
        ProblemList problems = new ProblemList();
        sound.validate(problems, sound.makeRepairContext(null));
        assertTrue(problems.isEmpty());

        SoundObject object = sound.toMLPdfSoundStream();
        // The rate, channels and bits per sample come from the WAV header, and the stream holds
        // all 8000 sample bytes.
        assertEquals(8000.0, object.getR());
        assertEquals(1, object.getC());
        assertEquals(16, object.getB());
        assertEquals(samples.length, object.getStream().length());
        // The action built from the same Sound must carry a sound object with the same rate and
        // encoding.
        MLSoundAction action = (MLSoundAction) new PdfSoundAction(sound).toMLPdfAction(null, null);
        assertEquals(object.getR(), action.getSound().getR());
        assertEquals(object.getE(), action.getSound().getE());
    }
}
