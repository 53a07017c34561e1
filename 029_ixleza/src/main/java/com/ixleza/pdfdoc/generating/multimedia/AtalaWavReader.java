package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.midlevel.BoundedImageInputStream;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class AtalaWavReader implements WavReader {
	private boolean headerParsed;

	/** Stream position of the first chunk after the RIFF header */
	long chunksStart;

	/** Chunk IDs */
	private final int riffId = 0x46464952; // "RIFF" (little endian)
	private final int waveId = 0x45564157; // "WAVE" (little endian)
	private final int fmtId = 0x20746d66; // "fmt " (little endian)
	private final int dataId = 0x61746164; // "data" (little endian)

	/** Format chunk items */
	private WavCompression compression = WavCompression.UNKNOWN;
	private int channels;
	private int samplingRate;
	private int bytesPerSecond;
	private int blockAlignment;
	private short bitsPerSample;
	byte[] extraFormatBytes;

	private ImageInputStream input;

	public AtalaWavReader(ImageInputStream iis) {
		if (iis == null)
			throw new IllegalArgumentException();
		this.input = iis;
		parseHeader();
	}

	private void parseHeader() {
		// "RIFF" chunk
		try {
			if (headerParsed)
				// Already parsed the header
				return;
			headerParsed = true;
			int id = readInt();
			if (id != riffId)
				throw new IOException(strings[4]);
			int riffSize = readInt();
			if (riffSize != input.length() - 8)
				throw new IOException(strings[5] + (input.length() - 8) + strings[2] + riffSize);
			id = readInt();
			if (id != waveId)
				throw new IOException(strings[1]);

			// "fmt " chunk
			chunksStart = input.getStreamPosition();
			if (!seekToChunk(fmtId))
				throw new IOException(strings[3]);
			int fmtSize = readInt();
			if (fmtSize < 16)
				throw new IOException(strings[6]);
			setCompression(toCompression(readShort()));
			setChannels(readShort());
			setSamplingRate(readInt());
			setBytesPerSecond(readInt());
			setBlockAlignment(readShort());
			setBitsPerSample(readShort());
			short extraFormatBytesCount = readShort();
			if (extraFormatBytesCount > 0) {
				if (extraFormatBytesCount != fmtSize - 16)
					return;
				setExtraFormatBytes(new byte[extraFormatBytesCount]);
				input.read(getExtraFormatBytes(), 0, extraFormatBytesCount);
			}
		} catch (IOException e) {
			headerParsed = false;
		}
	}

	/**
	 * If more than one data chunk is present, only the first one is returned.
	 */
	@Override
	public ImageInputStream getDataStream() {
		try {
			parseHeader();
			seekToChunk(dataId);
			int segmentSize = readInt();
			return new BoundedImageInputStream(input, input.getStreamPosition(), segmentSize);
		} catch (IOException e) {
			return null;
		}
	}

	private WavCompression toCompression(short n) {
		switch (n) {
		case 0x0001:
			return WavCompression.PCM;
		case 0x0002:
			return WavCompression.ADPCM;
		case 0x0006:
			return WavCompression.ALAW;
		case 0x0007:
			return WavCompression.MULAW;
		case 0x0011:
			return WavCompression.IMAADPCM;
		case 0x0014:
			return WavCompression.ITUG723;
		case 0x0031:
			return WavCompression.GSM610;
		case 0x0040:
			return WavCompression.ITUG721;
		case 0x0050:
			return WavCompression.MPEG;
		case (short) 0xFFFF:
			return WavCompression.EXPERIMENTAL;
		default:
			return WavCompression.UNKNOWN;
		}
	}

	private boolean seekToChunk(int id) {
		try {
			input.seek(chunksStart);
			int i = readInt();
			while (i != id) {
				long size = readInt() & 0xFFFFFFFFL; // size
				input.seek(input.getStreamPosition() + size);
				i = readInt();
			}
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	/** Read a 32-bit unsigned value into an int */
	private int readInt() throws IOException {
		byte ba[] = new byte[4];
		if (!(input.read(ba, 0, ba.length) == ba.length))
			throw new IOException(strings[7]);
		int n = 0;
		for (int i = ba.length - 1; i >= 0; --i)
			n = (n << 8) | (ba[i] & 0x00FF);
		return n;
	}

	/** Read a 16-bit unsigned value into a short */
	private short readShort() throws IOException {
		byte ba[] = new byte[2];
		if (!(input.read(ba, 0, ba.length) == ba.length))
			throw new IOException(strings[0]);
		int n = 0;
		for (int i = ba.length - 1; i >= 0; --i)
			n = (n << 8) | (ba[i] & 0x00FF);
		return (short) n;
	}

	/**
	 * Get the compression of the audio data.
	 * 
	 * @return The format of the audio data stored in the <i>input</i> stream as governed by this
	 *         compression specification.
	 */
	@Override
	public WavCompression getCompression() {
		return this.compression;
	}

	private void setCompression(WavCompression compression) {
		this.compression = compression;
	}

	/**
	 * Get the number of channels present in the audio data.
	 * 
	 * @return Number of channels
	 */
	@Override
	public int getChannels() {
		return this.channels;
	}

	private void setChannels(int channels) {
		this.channels = channels;
	}

	/**
	 * Get the sampling rate of the audio data.
	 * 
	 * @return Sampling rate in samples per second
	 */
	@Override
	public int getSamplingRate() {
		return this.samplingRate;
	}

	private void setSamplingRate(int samplingRate) {
		this.samplingRate = samplingRate;
	}

	/**
	 * Get the transfer rate required to play the audio data at the sampling rate.
	 * 
	 * @return Consumption rate for the given sample rate and sample size in bytes per second
	 */
	@Override
	public int getBytesPerSecond() {
		return this.bytesPerSecond;
	}

	private void setBytesPerSecond(int bytesPerSecond) {
		this.bytesPerSecond = bytesPerSecond;
	}

	/**
	 * Get the relative size of the "blocks" of audio data, for which there should be a whole
	 * (non-fractional) number at any "offset" in the waveform data.
	 */
	@Override
	public int getBlockAlignment() {
		return this.blockAlignment;
	}

	private void setBlockAlignment(int blockAlignment) {
		this.blockAlignment = blockAlignment;
	}

	/**
	 * Get the bit width of the audio samples.
	 * 
	 * @return Sample size in bits per sample
	 */
	@Override
	public short getBitsPerSample() {
		return this.bitsPerSample;
	}

	private void setBitsPerSample(short bitsPerSample) {
		this.bitsPerSample = bitsPerSample;
	}

	/**
	 * Get any additional bytes that are part of the format chunk that are specific to the wave
	 * format and not expressly represented by other accessor functions.
	 * 
	 * @return Additional format bytes
	 */
	@Override
	public byte[] getExtraFormatBytes() {
		return this.extraFormatBytes;
	}

	private void setExtraFormatBytes(byte[] extraFormatBytes) {
		this.extraFormatBytes = extraFormatBytes;
	}
    
    private static final String[] strings;
    
    static {
        String[] values = new String[8];
        String[] target = values;
        String encoded = "";
        int stage = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            do {
                // Calculate key
                int k;
                switch (pos % 5) {
                case 0:
                    k = 37;
                    break;
                case 1:
                    k = 9;
                    break;
                case 2:
                    k = 19;
                    break;
                case 3:
                    k = 10;
                    break;
                default:
                    k = 15;
                }
                chars[pos] = (char) (chars[pos] ^ k);
                pos++;
            } while (pos < length);
            String decoded = new String(chars).intern();
            switch (stage) {
            case 0:
                target[slot] = decoded;
                target = values;
                slot = 2;
                encoded = "";
                stage = 1;
                break;
            case 1:
                target[slot] = decoded;
                target = values;
                slot = 3;
                encoded = "";
                stage = 2;
                break;
            case 2:
                target[slot] = decoded;
                target = values;
                slot = 4;
                encoded = "";
                stage = 3;
                break;
            case 3:
                target[slot] = decoded;
                target = values;
                slot = 5;
                encoded = "";
                stage = 4;
                break;
            case 4:
                target[slot] = decoded;
                target = values;
                slot = 6;
                encoded = "";
                stage = 5;
                break;
            case 5:
                target[slot] = decoded;
                target = values;
                slot = 7;
                encoded = "";
                stage = 6;
                break;
            case 6:
                target[slot] = decoded;
                break decode;
            default:
                target[slot] = decoded;
                target = values;
                slot = 1;
                encoded = "";
                stage = 0;
            }
        }
        strings = values;
    }
}
