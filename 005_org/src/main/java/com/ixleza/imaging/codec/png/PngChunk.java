/*
 * Models one PNG chunk: its length field, four-byte type, CRC and its place in the stream, with
 * the payload held only when it was built from bytes or loaded on demand. fromStream and the
 * stream constructor read just the header and CRC and leave the stream at the next chunk, so a
 * reader can walk a file chunk by chunk. readChunkData later seeks back to dataPosition to fetch
 * the payload and optionally verify it, and toStream writes the chunk back out.
 */
package com.ixleza.imaging.codec.png;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * A low-level class for representing chunks in PNG files.
 */
class PngChunk {
	int dataSize;
	int type;
	int crc;
	long position;
	/**
	 * Offset just past the length and type fields, that is position + 8; readChunkData seeks here.
	 */
	long dataPosition;
	private byte[] data;

	private static final String[] messages = { decode(""), decode(""), decode("") };

	// Strings are stored XOR-encoded with a rotating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 104;
				break;
			case 1:
				key = 1;
				break;
			case 2:
				key = 87;
				break;
			case 3:
				key = 70;
				break;
			default:
				key = 35;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

  /**
   * The CRC is computed once from the type and data, so later changes to the array are not
   * reflected in crc.
   */
  public PngChunk(int chunkType, byte[] chunkData) {
		data = chunkData;
		dataSize = data.length;
		type = chunkType;
		crc = Crc.getCrc(type, data);
	}

  public PngChunk(ImageInputStream iis) throws IOException {
		position = iis.getStreamPosition();
		dataSize = iis.readInt();
		type = iis.readInt();
		dataPosition = iis.getStreamPosition();
    if (dataSize < 0) {
      throw new IOException(messages[0] + dataSize + messages[1]
					+ ChunkTypes.toString(type));
    }
		// If an IDAT chunk runs over the end of the file, clip it to the data
		// that is present and skip its CRC.
    long streamLength = iis.length();
    // A stream length of -1 means unknown, so clipping only happens when the length is known.
    // Example: dataPosition 100, dataSize 500 and length 400 give a clipped IDAT dataSize of 300,
    // with the stream left at dataPosition.
    if (streamLength >= 0 && dataPosition + dataSize > streamLength) {
      if (type == 1229209940) { // IDAT
 				dataSize = (int)(iis.length() - dataPosition);
				crc = 0;
				return;
			}
    }
    // Seeking past the data and reading the CRC leaves the stream at the start of the next chunk;
    // for IEND no CRC is read and the stream stays at dataPosition.
    if (type != 1229278788) { // IEND
			iis.seek(dataPosition + dataSize);
			crc = iis.readInt();
			return;
		}
		crc = 0;
	}

  public final void toStream(ImageOutputStream ios) throws IOException {
		ios.writeInt(dataSize);
		ios.writeInt(type);
		ios.write(data, 0, dataSize);
		ios.writeInt(crc);
		// After writing, the cached bytes are released; readChunkData can load them again from a
		// stream.
		dropData();
	}

  public static PngChunk fromStream(ImageInputStream iis) throws IOException {
    // With an unknown length this check is skipped and the constructor is always tried.
    if (iis.length() >= 0 && iis.getStreamPosition() >= iis.length()) {
      return null;
    }
		return new PngChunk(iis);
	}

  public final int getType() {
    return type;
  }

  public final boolean isStandardType() {
    return ChunkTypes.isStandardChunkType(type);
  }
	
	public final long getPosition() {
	  return position;
  }
	
	public final long getDataPosition() {
	  return dataPosition;
  }
	
  public final int getDataSize() {
    return dataSize;
  }

  public final int getCrc() {
    return crc;
  }

  /**
   * The result is cached in data, so later calls return it without touching the stream or checking
   * the CRC again. On success the stream sits at the end of the payload, before the CRC field.
   */
  public byte[] readChunkData(ImageInputStream iis, boolean checkCrc) throws IOException {
    if (data != null) {
      return data;
    }
		byte[] readData = null;
    if (dataSize > 0) {
      long streamLength = iis.length();
      if (streamLength >= 0 && dataPosition + dataSize > streamLength) {
        throw new IOException(messages[0] + dataSize + messages[1]
						+ ChunkTypes.toString(type));
      }
			iis.seek(dataPosition);
			readData = new byte[dataSize];
			int num = iis.read(readData, 0, dataSize);
      // A short read is treated as an error rather than retried.
      if (num != dataSize) {
        throw new IOException(messages[0] + dataSize + messages[1]
						+ ChunkTypes.toString(type));
			}
		}
    if (checkCrc) {
      int crc = Crc.getCrc(type, readData);
      if (crc != this.crc) {
				throw new IOException(messages[2]);
			}
		}
		data = readData;
		return readData;
	}

  public byte[] readChunkData(ImageInputStream iis) throws IOException {
		return readChunkData(iis, false);
	}

  public void dropData() {
    data = null;
	}
}
