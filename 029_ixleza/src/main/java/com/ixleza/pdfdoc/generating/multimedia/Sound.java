package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.MlSoundStream;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.io.IOException;
import java.io.Serializable;

import javax.imageio.stream.ImageInputStream;

/**
 * Class that abstracts the concept of an audio stream.
 */
public class Sound
    implements Serializable, Validatable
{
	private static final long serialVersionUID = 1L;

    private double samplingRate;
    private int channels;
    private int bitsPerSample;
    private SoundEncodingFormat encodingFormat;
    private ImageInputStream dataStream;

    // Message texts used by validation and format checks, stored encoded.
    private static final String[] MESSAGES = decodeAll(new String[] {
        "", "", "", "", "", "", "", "", "", "", "", "", ""
    });

    /**
     * Constructor.
     */
    public Sound()
    {
        setSamplingRate(22050);
        setChannels(1);
        setBitsPerSample(8);
        setEncodingFormat(SoundEncodingFormat.RAW);
        setDataStream(null);
    }

    /**
     * Gets the sampling rate (samples per second expressed in Hz).
     *
     * <p>
     * Valid values are greater than 0.
     * </p>
     *
     * <p>
     * The default value is 22050.
     * </p>
     *
     * @return the sampling rate.
     */
    public final double getSamplingRate()
    {
        return samplingRate;
    }

    /**
     * Sets the sampling rate (samples per second expressed in Hz).
     *
     * @param samplingRate the sampling rate in samples per second.
     */
    public final void setSamplingRate(double samplingRate)
    {
        this.samplingRate = samplingRate;
    }

    /**
     * Gets the number of sound channels stored in the sound. Thus, for
     * example, a value of 2 indicates a stereo sound.
     *
     * <p>
     * This value must be greater than 0.
     * </p>
     *
     * <p>
     * The default value is 1, or a mono (single-channel) sound.
     * </p>
     *
     * @return the number of channels.
     */
    public final int getChannels()
    {
        return channels;
    }

    /**
     * Sets the number of sound channels stored in the sound. Thus, for
     * example, a value of 2 indicates a stereo sound.
     *
     * @param channels the number of channels.
     */
    public final void setChannels(int channels)
    {
        this.channels = channels;
    }

    /**
     * Gets the number of bits per sample in the sound data.
     *
     * <p>
     * This value must be greater than 0.
     * </p>
     *
     * <p>
     * The default value is 8.
     * </p>
     *
     * @return the number of bits per sample.
     */
    public final int getBitsPerSample()
    {
        return bitsPerSample;
    }

    /**
     * Sets the number of bits per sample in the sound data.
     *
     * @param bitsPerSample the number of bits per sample.
     */
    public final void setBitsPerSample(int bitsPerSample)
    {
        this.bitsPerSample = bitsPerSample;
    }

    /**
     * Gets a value indicating the encoding format used to store the sound data.
     *
     * <p>
     * The default value is {@link SoundEncodingFormat#RAW}.
     * </p>
     *
     * @return the sound encoding format.
     */
    public final SoundEncodingFormat getEncodingFormat()
    {
        return encodingFormat;
    }

    /**
     * Sets a value indicating the encoding format used to store the sound data.
     *
     * @param encodingFormat the encoding format.
     */
    public final void setEncodingFormat(SoundEncodingFormat encodingFormat)
    {
        this.encodingFormat = encodingFormat;
    }

    /**
     * Gets an {@link ImageInputStream} holding the stream data.
     *
     * <p>
     * The {@code getEncodingFormat} property indicates how the stream data was
     * encoded.
     * </p>
     *
     * @return an {@link ImageInputStream} holding the stream data.
     */
    public final ImageInputStream getDataStream()
    {
        return dataStream;
    }

    /**
     * Sets an {@link ImageInputStream} holding the stream data.
     *
     * @param dataStream an {@link ImageInputStream} holding the stream data.
     */
    public final void setDataStream(ImageInputStream dataStream)
    {
        this.dataStream = dataStream;
    }

    /**
     * Creates a Sound from a mid-level sound stream.
     *
     * @param mlSound the mid-level sound stream.
     * @return the new Sound.
     */
    @AtalaInternal
	public static Sound fromMLPdfSoundStream(MlSoundStream mlSound)
    {
        Sound sound = new Sound();
        sound.setSamplingRate(mlSound.getR());
        sound.setChannels(mlSound.getC());
        sound.setBitsPerSample(mlSound.getB());
        sound.setEncodingFormat(SoundEncodingFormat.fromMLSoundEncodingFormat(mlSound
                .getE()));

        sound.setDataStream(mlSound.buildDecodableStream().toImageInputStream());
        return sound;
    }

    /**
     * Creates a mid-level sound stream from this Sound.
     *
     * @return the new mid-level sound stream.
     */
    @AtalaInternal
	public MlSoundStream toMLPdfSoundStream()
    {
        MlSoundStream mlStream = new MlSoundStream();
        Sound.toMLPdfSoundStream(this, mlStream);

        return mlStream;
    }

    /**
     * Copies the values of a Sound into a mid-level sound stream.
     *
     * @param sound the source sound.
     * @param mlSound the target mid-level sound stream.
     */
    @AtalaInternal
	public static void toMLPdfSoundStream(Sound sound, MlSoundStream mlSound)
    {
        mlSound.setR(sound.getSamplingRate());
        mlSound.setC(sound.getChannels());
        mlSound.setB(sound.getBitsPerSample());
        mlSound.setE(sound.getEncodingFormat().toMLSoundEncodingFormat());
        mlSound.setStream(sound.getDataStream());
    }

    /**
     * @see Validatable#makeRepairContext(Object)
     */
	public RepairContext makeRepairContext(Object inScopeOfContext)
	{
	    return new RepairContext();
	}

	/**
	 * @see Validatable#validate(ProblemList, RepairContext)
	 */
	public void validate(ProblemList problems, RepairContext repairContext)
	{
        if (this.getSamplingRate() <= 0)
            problems.add(new SoundProblem(this, MESSAGES[2],
                    MESSAGES[8], PdfRepairConsequences.serious(MESSAGES[3]),
                    repairContext, new SamplingRateRepair(this)));

        if (this.getChannels() <= 0)
            problems.add(new SoundProblem(this, MESSAGES[9],
                    MESSAGES[11], PdfRepairConsequences.serious(MESSAGES[0]),
                    repairContext, new ChannelsRepair(this)));

        if (this.getBitsPerSample() <= 0)
            problems.add(new SoundProblem(this, MESSAGES[5],
                    MESSAGES[7], PdfRepairConsequences.serious(MESSAGES[6]),
                    repairContext, new BitsPerSampleRepair(this)));

        if (this.getDataStream() == null || !hasContent(this.getDataStream()))
            problems.add(new SoundProblem(this, MESSAGES[1],
                    MESSAGES[10], PdfRepairConsequences.serious(MESSAGES[4]),
                    repairContext, new DataStreamRepair(this)));
	}

    /**
     * Determine whether has content.
     *
     * @param input the input stream.
     *
     * @return boolean value indicates whether has content.
     */
	private static boolean hasContent(final ImageInputStream input)
	{
	    try {
	        return input.length() > 0;
	    } catch (final IOException ex) {
	        return false;
	    }
	}

    /**
     * Create a Sound from a {@link WavReader}
     *
     * @param reader The reader
     *
     * @return the Sound, or null if the format is not supported or there is no
     *         sound data
     */
    public static Sound fromWavReader(WavReader reader)
    {
        WavCompression compression = reader.getCompression();

        if (compression != WavCompression.PCM
                && compression != WavCompression.MULAW
                && compression != WavCompression.ALAW)
        {
            return null;
        }

        // Do some checks
        if (reader.getChannels() == 1 || reader.getChannels() == 2)
        {
        }
        else
        {
            return null;
        }

        if (reader.getBitsPerSample() == 8 || reader.getBitsPerSample() == 16)
        {
        }
        else
        {
            return null;
        }

        if (reader.getSamplingRate() == 8000
                || reader.getSamplingRate() == 11025
                || reader.getSamplingRate() == 22050)
        {
        }
        else
        {
            return null;
        }

        ImageInputStream stream = reader.getDataStream();
        if (stream == null)
        {
            return null;
        }
        Sound sound = new Sound();
        sound.setDataStream(stream);
        sound.setBitsPerSample(reader.getBitsPerSample());
        sound.setChannels(reader.getChannels());
        sound.setEncodingFormat(toEncodingFormat(reader.getCompression()));
        sound.setSamplingRate(reader.getSamplingRate());

        return sound;
    }

    /**
     * Maps a WAV compression to the matching sound encoding format.
     *
     * @param compression the WAV compression.
     * @return the sound encoding format.
     */
    private static SoundEncodingFormat toEncodingFormat(WavCompression compression)
    {
        switch (compression)
        {
            case PCM:
                return SoundEncodingFormat.RAW;
            case ALAW:
                return SoundEncodingFormat.ALAW;
            case MULAW:
                return SoundEncodingFormat.MULAW;
            default:
                break;
        }
        throw new IllegalArgumentException(MESSAGES[12]);
    }

    /**
     * Decodes the stored message texts.
     *
     * @param encoded the encoded texts.
     * @return the decoded, interned texts.
     */
    private static String[] decodeAll(String[] encoded)
    {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
        {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                chars[j] = (char) (chars[j] ^ keyAt(j));
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    // Repeating XOR key used for the stored message texts.
    private static int keyAt(int index)
    {
        switch (index % 5)
        {
            case 0:
                return 72;
            case 1:
                return 70;
            case 2:
                return 1;
            case 3:
                return 111;
            default:
                return 68;
        }
    }
}
