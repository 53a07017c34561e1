package com.ixleza.imaging.codec.png;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * A raw PNG chunk (i.e. chunk descriptor plus its data).
 */
class PngChunk
{
    public PngChunk(int type, byte[] data)
    {
        this.data = data;
        dataSize = data.length;
        this.type = type;
        this.crc = PngCrc.getCrc(type, this.data);
    }
    
    /**
     * Create a chunk reading the descriptor of the chunk from the stream (only descriptor is read, not the data).
     * @param stream
     * @throws IOException - If there was an error reading the chunk descriptor.
     */
    public PngChunk(ImageInputStream stream) throws IOException
    {
        try
        {
            // Chunk descriptor contains: data size, data type, data, crc
            // We read chunk descriptor, skip the data and read chunk crc. Data will be read later per user request.
            position = stream.getStreamPosition();
            dataSize = stream.readInt();
            // PNG chunk lengths are limited to 2^31 - 1, a negative value means a corrupt descriptor
            if (dataSize < 0)
                throw new IOException("Invalid PNG chunk length: " + dataSize);
            type = stream.readInt();
            dataPosition = stream.getStreamPosition();
            // if we don't have that much data left in the stream
            if (stream.length() >= 0 && dataPosition + dataSize > stream.length())
            {
                if (type == 1229209940) // 'IDAT'
                {
                    // set actual data size, there is no crc to read
                    dataSize = (int)(stream.length() - dataPosition);
                    crc = 0;
                    return;
                }
            }
            if (type != 1229278788) // 'IEND'
            {
                stream.seek(dataPosition + dataSize);
                crc = stream.readInt();
            }
            else
            {
                crc = 0;
            }
        }
        catch (IOException ioex)
        {
            throw ioex;
        }
    }
    
    //region Reading from / writing to a stream code

    /** Write complete chunk to a stream, it's descriptor and it's data at the current position in stream */
    public final void toStream(javax.imageio.stream.ImageOutputStream stream) throws IOException
    {
        stream.writeInt(dataSize);
        stream.writeInt(type);
        stream.write(data, 0, dataSize);
        stream.writeInt(crc);
        // release our data to save memory
        dropData();
    }
    
    /**
     * Create a chunk from data at current position in a stream. Only the data descriptor will be read.
     */
    public static PngChunk fromStream(javax.imageio.stream.ImageInputStream stream) throws IOException
    {
        // If the stream is known to have no data left, return null
        try 
        {
            if (stream.length() >= 0 && stream.getStreamPosition() >= stream.length())
                return null;
        }
        catch (IOException ioex)
        {
            throw ioex;
        }
        
        return new PngChunk(stream);
    }
    //endregion
    
    //region Properties
    /**
     * Type of the chunk.
     */
    final public int getType()
    {
        return type;
    }

    /**
     * When true this chunk is a standard (defined by a specification) chunk type, otherwise it it non-standard.
     */
    final public boolean isStandardType()
    {
        return PngChunkTypes.isStandardChunkType(type);
    }

    /** Position of the chunk in the stream. */
    final public long getPosition()
    {
        return position;
    }
    
    /** Position of the chunk data in the stream. */
    final public long getDataPosition()
    {
        return dataPosition;
    }
    
    /** Length of the data in the chunk. */
    final public int getDataSize()
    {
        return dataSize;
    }
    
    /** CRC value of the chunk. */
    final public int getCrc()
    {
        return crc;
    }
    //endregion

    /** 
     * Read the data from the chunk, and optionally validate the data. When the data is invalid an exception is thrown.
     */
    public byte[] readChunkData(ImageInputStream stream, boolean validateCrc) throws IOException
    {
        byte[] data = this.data;
        try
        {
            // return cached data if it is present
            if (data != null)
                return data;

            // chunks with an empty data part have no data to read
            data = null;
            if (dataSize > 0)
            {
                // the stream has to hold the whole chunk data before a buffer is allocated for it
                long streamLength = stream.length();
                if (streamLength >= 0 && dataPosition + dataSize > streamLength)
                {
                    throw new IOException(
                        messages[2] + dataSize + 
                        messages[0] + PngChunkTypes.toString(type));
                }

                // read data from the stream
                stream.seek(dataPosition);
                data = new byte[dataSize];
                int readsize = stream.read(data, 0, dataSize);
                if (readsize != dataSize)
                {
                    throw new IOException(
                        messages[2] + dataSize + 
                        messages[0] + PngChunkTypes.toString(type));
                }
            }

            // validate data if requested
            if (validateCrc)
            {
                // CRC is a calculated CRC for ChunkDescriptor.Type & Data
                int crcVal = PngCrc.getCrc(type, data);
                if (crcVal != crc)
                    throw new IOException(messages[1]);
            }

            // store data in this for future use
            this.data = data;
            return data;
        }
        catch (IOException ioex)
        {
            throw ioex;
        }
    }
    
    /** Read the data for this chunk without performing a CRC check. */
    public byte[] readChunkData(ImageInputStream stream) throws IOException
    {
        return readChunkData(stream, false);
    }
    
    
    /** Discard data, reading it from the file wil need to happen if it is needed again. */
    public void dropData()
    {
        data = null;
    }

    /** Restores a message stored in scrambled form. */
    private static String decode(String scrambled)
    {
        char[] chars = scrambled.toCharArray();
        int i = 0;
        do
        {
            int mask;
            switch (i % 5)
            {
            case 0:
                mask = 35;
                break;
            case 1:
                mask = 12;
                break;
            case 2:
                mask = 4;
                break;
            case 3:
                mask = 65;
                break;
            default:
                mask = 52;
                break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }
    
    // Descriptor
    
    /**
     * Position of the chunk in a stream.
     */
    long position;
    /**
     * Size of the data in the chunk.
     */
    int dataSize;
    /**
     * Type of the chunk.
     */
    int type;
    /**
     * Position of the data of the chunk in a stream.
     */
    long dataPosition;
    /**
     * CRC for the data.
     */
    int crc;
    
    // data

    /**
     * Data for the chunk.
     */
    private byte[] data;

    private static final String[] messages = new String[] {
        decode(""),
        decode(""),
        decode(""),
    };
}
