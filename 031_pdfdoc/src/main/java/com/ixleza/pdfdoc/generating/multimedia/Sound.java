/*
 * Describes a sound clip for a PDF document: sampling rate, channel count, bits per sample,
 * encoding format and a stream of sample data. It converts to and from the mid-level SoundObject,
 * and can be built from a WavReader when the WAV format is one of a fixed set. As a Validatable,
 * validate checks that each numeric field is positive and that the stream holds data. For each
 * failure it adds a SoundProblem carrying the matching repair, which resets that one field to the
 * constructor's default or, for the stream, to a one-byte stream.
 */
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

public class Sound implements Serializable, Validatable {
    private static final long serialVersionUID = 1L;
    private double samplingRate;
    private int channels;
    private int bitsPerSample;
    private SoundEncodingFormat encodingFormat;
    private ImageInputStream dataStream;
    /**
     * Holds the problem names, descriptions and consequence texts used by validate, plus the
     * message thrown by fromWavCompression; it is filled once when the class loads.
     */
    private static final String[] encodedStrings;

    static {
        String[] strings = new String[13];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        encodedStrings = strings;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5 and returns the interned
     * string, so equal inputs give the same String instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        // the first character is decoded before the length is checked
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * A fresh Sound has rate 22050, one channel, 8 bits, raw encoding and no stream, so validating
     * it reports exactly one problem, the missing data stream.
     */
    public Sound() {
        setSamplingRate(22050d);
        setChannels(1);
        setBitsPerSample(8);
        setEncodingFormat(SoundEncodingFormat.RAW);
        setDataStream(null);
    }

    public final double getSamplingRate() {
        return samplingRate;
    }
    
    public final void setSamplingRate(double samplingRate) {
        this.samplingRate = samplingRate;
    }
    
    public final int getChannels() {
        return channels;
    }
    
    public final void setChannels(int channels) {
        this.channels = channels;
    }
    
    public final int getBitsPerSample() {
        return bitsPerSample;
    }
    
    public final void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }
    
    public final SoundEncodingFormat getEncodingFormat() {
        return encodingFormat;
    }

    public final void setEncodingFormat(SoundEncodingFormat encodingFormat) {
        this.encodingFormat = encodingFormat;
    }

    public final ImageInputStream getDataStream() {
        return dataStream;
    }
    
    public final void setDataStream(ImageInputStream dataStream) {
        this.dataStream = dataStream;
    }
    
    /**
     * Copies the SoundObject's getR, getC, getB and getE values, in that order, into sampling
     * rate, channels, bits per sample and encoding format, then takes the data from the decodable
     * form of its stream.
     */
    @AtalaInternal
    public static Sound fromMLPdfSoundStream(SoundObject value) {
        Sound result = new Sound();
        result.setSamplingRate(value.getR());
        result.setChannels(value.getC());
        result.setBitsPerSample(value.getB());
        result.setEncodingFormat(SoundEncodingFormat.fromMLSoundEncodingFormat(value.getE()));
        ImageInputStream decodableStream = value.buildDecodableStream().toImageInputStream();
        result.setDataStream(decodableStream);
        return result;
    }
    
    /**
     * Builds a new SoundObject and fills it through the static overload below.
     */
    @AtalaInternal
    public SoundObject toMLPdfSoundStream() {
        SoundObject result = new SoundObject();
        toMLPdfSoundStream(this, result);
        return result;
    }
    
    /**
     * Writes each field of source into destination; encodingFormat must be non-null because
     * toMLSoundEncodingFormat is called on it, and the stream object is handed over without being
     * read here.
     */
    @AtalaInternal
    public static void toMLPdfSoundStream(Sound source, SoundObject destination) {
        destination.setR(source.getSamplingRate());
        destination.setC(source.getChannels());
        destination.setB(source.getBitsPerSample());
        destination.setE(source.getEncodingFormat().toMLSoundEncodingFormat());
        destination.setStream(source.getDataStream());
    }

    /**
     * Ignores the context argument and returns a new RepairContext on each call.
     */
    @Override
    public RepairContext makeRepairContext(Object context) {
        return new RepairContext();
    }

    /**
     * Runs four independent checks and adds one problem for each that fails, so a call adds
     * between zero and four problems. Example: rate 0 and channels -1 with a non-empty stream add
     * two problems, repaired by SamplingRateRepair and ChannelsRepair.
     */
    @Override
    public void validate(ProblemList problems, RepairContext context) {
        if (getSamplingRate() <= 0) {
            problems.add(new SoundProblem(
                    this, 
                    encodedStrings[3], 
                    encodedStrings[5], 
                    PdfRepairConsequences.serious(encodedStrings[6]), 
                    context, 
                    new SamplingRateRepair(this)));
        }
        if (getChannels() <= 0) {
            problems.add(new SoundProblem(
                    this, 
                    encodedStrings[11], 
                    encodedStrings[8], 
                    PdfRepairConsequences.serious(encodedStrings[4]), 
                    context, 
                    new ChannelsRepair(this)));
        }
        if (getBitsPerSample() <= 0) {
            problems.add(new SoundProblem(
                    this, 
                    encodedStrings[1], 
                    encodedStrings[9], 
                    PdfRepairConsequences.serious(encodedStrings[7]), 
                    context, 
                    new BitsPerSampleRepair(this)));
        }
        // The null test comes first, so hasData is never handed a null stream.
        if (getDataStream() == null || !hasData(getDataStream())) {
            problems.add(new SoundProblem(
                    this, 
                    encodedStrings[0], 
                    encodedStrings[10], 
                    PdfRepairConsequences.serious(encodedStrings[2]), 
                    context, 
                    new DataStreamRepair(this)));
        }
    }
    
    /**
     * A stream counts as holding data only when its reported length is positive;
     * ImageInputStream.length returns -1 when the length is unknown, so such a stream counts as
     * empty, as does one whose length query throws.
     */
    private static boolean hasData(ImageInputStream dataStream) {
        try {
            return dataStream.length() > 0;
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Tries to create an instance from a WavReader.
     * @param w the WavReader to use to populate the sound.
     * @return the sound, if successful, or null.
     */
    public static Sound fromWavReader(WavReader w) {
        // Accepts only PCM, MULAW or ALAW compression, 1 or 2 channels, 8 or 16 bits and a rate of
        // 8000, 11025 or 22050; any other combination, or a null data stream, returns null rather
        // than throwing. Example: 16-bit stereo PCM at 44100 returns null.
        if (w.getCompression() == WavCompression.PCM
                || w.getCompression() == WavCompression.MULAW
                || w.getCompression() == WavCompression.ALAW) {
            if (w.getChannels() == 1 || w.getChannels() == 2) {
                if (w.getBitsPerSample() == 8 || w.getBitsPerSample() == 16) {
                    if (w.getSamplingRate() == 8000 || w.getSamplingRate() == 11025 || w.getSamplingRate() == 22050) {
                        ImageInputStream decodableStream = w.getDataStream();
                        if (null != decodableStream) {
                            Sound sound = new Sound();
                            sound.setDataStream(decodableStream);
                            sound.setBitsPerSample(w.getBitsPerSample());
                            sound.setChannels(w.getChannels());
                            sound.setEncodingFormat(fromWavCompression(w.getCompression()));
                            // The reader's int rate widens to double here.
                            sound.setSamplingRate(w.getSamplingRate());
                            return sound;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps the three accepted compressions to encoding formats, with PCM becoming RAW;
     * fromWavReader filters to those three first, so its calls never reach the throw.
     */
    private static SoundEncodingFormat fromWavCompression(WavCompression compression) {
        switch (compression) {
        case PCM:
            return SoundEncodingFormat.RAW;
        case MULAW:
            return SoundEncodingFormat.MULAW;
        case ALAW:
            return SoundEncodingFormat.ALAW;
        }
        throw new IllegalArgumentException(encodedStrings[12]);
    }
}
