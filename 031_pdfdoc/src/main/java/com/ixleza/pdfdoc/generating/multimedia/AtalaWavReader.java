/*
 * Reads a RIFF/WAVE audio header from a seekable stream and exposes the format fields and a view
 * of the sample data. The constructor parses the header right away. It checks the RIFF and WAVE
 * tags and that the declared RIFF size matches the stream length, finds the fmt chunk, and reads
 * its fields little-endian. getDataStream() re-parses the header only if an earlier parse failed,
 * then finds the data chunk and returns a stream bounded to its payload. Chunk searches always
 * start from the position saved just after the WAVE tag.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.midlevel.BoundedImageInputStream;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class AtalaWavReader implements WavReader
{
	private ImageInputStream _input;
	private boolean _headerParsed;
	/**
	 * Stream offset just past the WAVE tag; seekChunk restarts every search here.
	 */
	long _chunksStart;
	private final int riffTag = 1179011410; // 'RIFF'
	private final int waveTag = 1163280727; // 'WAVE'
	private final int fmtTag = 544501094; // 'fmt '
	private final int dataTag = 1635017060; // 'data'
	private WavCompression _compression = WavCompression.UNKNOWN;
	private int _channels;
	private int _samplingRate;
	private int _bytesPerSecond;
	private int _blockAlignment;
	private short _bitsPerSample;
	byte[] _extraFormatBytes;
	
	public AtalaWavReader(ImageInputStream stream)
	{
		if (stream == null)
			throw new IllegalArgumentException();
		_input = stream;
		readHeader();
	}
	
	private void readHeader()
	{
		if (_headerParsed)
			return;
		try
		{
			// Set before reading so that a later call is skipped once parsing succeeds.
			_headerParsed = true;
			int tag = readInt();
			if (tag != riffTag)
				throw new IOException(strings[6]);
			int size = readInt();
			// The RIFF size counts everything after the 8-byte tag and size fields; a 1044-byte
			// stream must declare 1036.
			if (size != (_input.length() - 8))
				throw new IOException(strings[5] + (_input.length() - 8) + strings[2] + size);
			tag = readInt();
			if (tag != waveTag)
				throw new IOException(strings[1]);
			_chunksStart = _input.getStreamPosition();
			if (!seekChunk(fmtTag))
				throw new IOException(strings[3]);
			// read the WAVEFORMATEX structure			
			int fmtSize = readInt(); // size of fmt
			// The six fields read next take 2+2+4+4+2+2 = 16 bytes.
			if (fmtSize < 16) // minsize of formatex 
				throw new IOException(strings[4]);
			setCompression(toCompression(readShort()));
			setChannels((int)readShort());
			setSamplingRate(readInt());
			setBytesPerSecond(readInt());
			setBlockAlignment(readShort());			
			setBitsPerSample(readShort());
			// check for extra format params
			short extra = readShort();
			// Extra bytes are kept only when the count matches the leftover fmt size; for example,
			// fmtSize 20 with extra 4 reads 4 bytes.
			if (extra > 0 && extra == fmtSize-16) // they should match
			{
				setExtraFormatBytes(new byte[extra]);
				_input.read(getExtraFormatBytes(), 0, extra);
			}
		}
		catch (IOException ex)
		{
			// Clearing the flag makes the next readHeader() call try again; fields set before the
			// failure keep their values.
			_headerParsed = false;
		}
	}
	
	@Override
	public ImageInputStream getDataStream()
	{
		try
		{
			readHeader();
			// When the tag is found, the stream sits just after it, so the next int is the chunk's
			// byte count.
			seekChunk(dataTag);
			int size = readInt();
			// The bounded view starts at the first payload byte and spans the declared size.
			return new BoundedImageInputStream(_input, _input.getStreamPosition(), size);
		}
		catch (IOException e)
		{
		    return null;
		}
	}

	
	/**
	 * Format codes map to enum values, and unknown codes give UNKNOWN. The 65535 case is cast to
	 * short (-1) to match the sign-extended value readShort returns for bytes FF FF.
	 */
	private WavCompression toCompression(short formatTag)
	{
		switch (formatTag)
		{
			case 1: return WavCompression.PCM;
			case 2: return WavCompression.ADPCM;
			case 6: return WavCompression.ALAW;
			case 7: return WavCompression.MULAW;
			case 17: return WavCompression.IMAADPCM;			
			case 20: return WavCompression.ITUG723;
			case 49: return WavCompression.GSM610;
			case 64: return WavCompression.ITUG721;
			case 80: return WavCompression.MPEG;
			case (short)65535: return WavCompression.EXPERIMENTAL;
			default: return WavCompression.UNKNOWN;
		}
	}
	
	private boolean seekChunk(int chunk)
	{
		try
		{
			// step through chunks looking for the requested tag
			_input.seek(_chunksStart);
			// Each chunk is a 4-byte tag, then a 4-byte size, then the payload, which is skipped
			// until the tag matches. If no chunk matches, readInt fails at the end of the stream
			// and the method returns false.
			while (readInt() != chunk)
			{
				int chunkSize = readInt();
				_input.seek(_input.getStreamPosition() + chunkSize);
				// eof handled by read
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	private int readInt() throws IOException
	{
		byte[] data = new byte[4];
		// A short read throws, so callers never see a partly filled value.
		if (_input.read(data, 0, data.length) != data.length)
			throw new IOException(strings[7]);
		int index = data.length-1;
		int val = 0;
		while (index >= 0)
		{
			// Bytes are folded from the last to the first, giving little-endian order; bytes 10 00
			// 00 00 produce 16.
			val = (val << 8) | (int)(data[index] & 0xFF); // preserve bit pattern
			--index;
		}
		return val;
	}
	
	private short readShort() throws IOException
	{
		byte[] data = new byte[2];
		if (_input.read(data, 0, data.length) != data.length)
			throw new IOException(strings[0]);
		int index = data.length-1;
		int val = 0;
		while (index >= 0)
		{
			val = (val << 8) | (int)(data[index] & 0xFF); // preserve bit pattern
			--index;
		}
		// Only the low 16 bits are kept, so 0x8000 and above become negative.
		return (short)val; // get the right 2 bytes
	}

	@Override
	public WavCompression getCompression()
	{
		return _compression;
	}

	private void setCompression(WavCompression value)
	{
		_compression = value;
	}

	@Override
	public int getChannels()
	{
		return _channels;
	}

	private void setChannels(int value)
	{
		_channels = value;
	}

	@Override
	public int getSamplingRate()
	{
		return _samplingRate;
	}

	private void setSamplingRate(int value)
	{
		_samplingRate = value;
	}

	@Override
	public int getBytesPerSecond()
	{
		return _bytesPerSecond;
	}

	private void setBytesPerSecond(int value)
	{
		_bytesPerSecond = value;
	}

	@Override
	public int getBlockAlignment()
	{
		return _blockAlignment;
	}

	private void setBlockAlignment(int value)
	{
		_blockAlignment = value;
	}

	@Override
	public short getBitsPerSample()
	{
		return _bitsPerSample;
	}

	private void setBitsPerSample(short value)
	{
		_bitsPerSample = value;
	}

	@Override
	public byte[] getExtraFormatBytes()
	{
		return _extraFormatBytes;
	}

	private void setExtraFormatBytes(byte[] value)
	{
		_extraFormatBytes = value;
	}
	private static final String[] strings;

	/**
	 * The table is decoded once, when the class loads.
	 */
	static
	{
		String[] encoded = { "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
			strings[n] = decode(encoded[n]);
	}

	// reverses the XOR mask applied to the string table
	private static String decode(String value)
	{
		// Same XOR scheme as elsewhere, with this class's five masks; index 3 gives 3 % 5 = 3 and
		// mask 66.
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 5)
			{
				case 0: mask = 75; break;
				case 1: mask = 123; break;
				case 2: mask = 118; break;
				case 3: mask = 66; break;
				default: mask = 16; break;
			}
			chars[index] = (char)(chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
