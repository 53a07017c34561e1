package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.SoundObject;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.io.IOException;
import java.io.Serializable;

import javax.imageio.stream.ImageInputStream;

/**
 * This class represents a PDF Sound.
 */
public class Sound implements Serializable, Validatable {
    private static final long serialVersionUID = 1L;

    private double samplingRate;
    private int channels;
    private int bitsPerSample;
    private SoundEncodingFormat encodingFormat;
    private ImageInputStream dataStream;

    private static final String[] TEXTS;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        TEXTS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            TEXTS[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR scrambling applied to the stored message texts.
    private static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ keyAt(i));
        }
        return new String(chars).intern();
    }

    private static int keyAt(final int index) {
        switch (index % 5) {
            case 0:
                return 102;
            case 1:
                return 28;
            case 2:
                return 78;
            case 3:
                return 67;
            default:
                return 114;
        }
    }

    public Sound() {
        this.setSamplingRate(22050.0);
        this.setChannels(1);
        this.setBitsPerSample(8);
        this.setEncodingFormat(SoundEncodingFormat.RAW);
        this.setDataStream(null);
    }

    /**
     * Get the sampling rate in Hertz.
     * @return Sampling rate in Hertz. 
     */
    public final double getSamplingRate() {
        return samplingRate;
    }

    /**
     * Set the sampling rate in Hertz.
     * @param samplingRate Sampling rate in Hertz. 
     */
    public final void setSamplingRate(final double samplingRate) {
        this.samplingRate = samplingRate;
    }

    /**
     * Get the number of sampled values per sampling interval.
     * @return Number of sampled values per sampling interval.
     */
    public final int getChannels() {
        return channels;
    }

    /**
     * Set the number of sampled values per sampling interval.
     * @param channels Number of sampled values per sampling interval.
     */
    public final void setChannels(final int channels) {
        this.channels = channels;
    }

    /**
     * Get the number of bits per sampled value per channel.
     * @return Bits per sampled value per channel.
     */
    public final int getBitsPerSample() {
        return bitsPerSample;
    }

    /**
     * Set the number of bits per sampled value per channel.
     * @param bitsPerSample Bits per sampled value per channel.
     */
    public final void setBitsPerSample(final int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    /**
     * Get the encoding format of the sound data.
     * @return Encoding format.
     */
    public final SoundEncodingFormat getEncodingFormat() {
        return encodingFormat;
    }

    /**
     * Set the encoding format of the sound data.
     * @param encodingFormat Encoding format.
     */
    public final void setEncodingFormat(final SoundEncodingFormat encodingFormat) {
        this.encodingFormat = encodingFormat;
    }

    /**
     * Get the byte stream of the sound data.
     * The other properties that define the
     * sound should be set to match this data.
     * @return Stream containing sound data.
     */
    public final ImageInputStream getDataStream() {
        return dataStream;
    }

    /**
     * Set the byte stream of the sound data.
     * The other properties that define the
     * sound should be set to match this data.
     * @param dataStream Stream containing sound data.
     */
    public final void setDataStream(final ImageInputStream dataStream) {
        this.dataStream = dataStream;
    }

    @AtalaInternal
    public static Sound fromMLPdfSoundStream(final SoundObject soundStream) {
        Sound sound = new Sound();
        sound.setSamplingRate(soundStream.getR());
        sound.setChannels(soundStream.getC());
        sound.setBitsPerSample(soundStream.getB());
        sound.setEncodingFormat(SoundEncodingFormat.fromMLSoundEncodingFormat(soundStream.getE()));
        sound.setDataStream(soundStream.buildDecodableStream().toImageInputStream());
        return sound;
    }
    
    @AtalaInternal
    public SoundObject toMLPdfSoundStream() {
        SoundObject soundStream = new SoundObject();
        toMLPdfSoundStream(this, soundStream);
        return soundStream;
    }

    @AtalaInternal
    public static void toMLPdfSoundStream(final Sound sound, final SoundObject targetSoundStream) {
        targetSoundStream.setR(sound.getSamplingRate());
        targetSoundStream.setC(sound.getChannels());
        targetSoundStream.setB(sound.getBitsPerSample());
        targetSoundStream.setE(sound.getEncodingFormat().toMLSoundEncodingFormat());
        targetSoundStream.setStream(sound.getDataStream());
    }

    public RepairContext makeRepairContext(final Object resultsDestination) {
        return new RepairContext();
    }

    public void validate(final ProblemList problemList, final RepairContext context) {
        if (this.getSamplingRate() <= 0) {
            problemList.add(new SoundProblem(this, 
                TEXTS[3],
                TEXTS[5],
                PdfRepairConsequences.serious(TEXTS[6]),
                context,
                new SamplingRateRepair(this)));
        }
        if (this.getChannels() <= 0) {
            problemList.add(new SoundProblem(this, 
                TEXTS[11],
                TEXTS[8],
                PdfRepairConsequences.serious(TEXTS[4]),
                context,
                new ChannelsRepair(this)));
        }
        if (this.getBitsPerSample() <= 0) {
            problemList.add(new SoundProblem(this, 
                TEXTS[1],
                TEXTS[9],
                PdfRepairConsequences.serious(TEXTS[7]),
                context,
                new BitsPerSampleRepair(this)));
        }
        if (this.getDataStream() == null || !hasContent(this.getDataStream())) {
            problemList.add(new SoundProblem(this, 
                TEXTS[0],
                TEXTS[10],
                PdfRepairConsequences.serious(TEXTS[2]),
                context,
                new DataStreamRepair(this)));
        }
    }

    private static boolean hasContent(final ImageInputStream stream) {
        try {
            return stream.length() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Initialize a new Sound from a WavReader
     * @param reader WavReader
     * @return New Sound, or null if the Wav file is not compatible.
     */
    public static Sound fromWavReader(final WavReader reader) {
        if ((reader.getCompression() == WavCompression.PCM || 
             reader.getCompression() == WavCompression.MULAW || 
             reader.getCompression() == WavCompression.ALAW) && 
            (reader.getChannels() == 1 || 
             reader.getChannels() == 2) && 
            (reader.getBitsPerSample() == 8 || 
             reader.getBitsPerSample() == 16) && 
            (reader.getSamplingRate() == 8000 || 
             reader.getSamplingRate() == 11025 || 
             reader.getSamplingRate() == 22050)) {
            
            ImageInputStream stream = reader.getDataStream();
            if (stream == null) {
                return null;
            }
            Sound s = new Sound();
            s.setDataStream(stream);
            s.setBitsPerSample(reader.getBitsPerSample());
            s.setChannels(reader.getChannels());
            s.setEncodingFormat(toEncodingFormat(reader.getCompression()));
            s.setSamplingRate(reader.getSamplingRate());
            return s;
        }
        else {
            return null;
        }
    }

    private static SoundEncodingFormat toEncodingFormat(final WavCompression compression) {
        switch (compression) {
            case PCM:
                return SoundEncodingFormat.RAW;
            case ALAW:
                return SoundEncodingFormat.ALAW;
            case MULAW:
                return SoundEncodingFormat.MULAW;
            default:
                throw new IllegalArgumentException(TEXTS[12]);
        }
    }
}
