package com.ixleza.pdfdoc.generating.multimedia;

import javax.imageio.stream.ImageInputStream;

/**
 * The Interface WavReader.
 */
public interface WavReader {
    
    /**
     * Gets the compression.
     * 
     * @return the compression
     */
    WavCompression getCompression();
    /**
     * Get the number of channels.
     * @return the number of channels.
     */
    int getChannels();
    
    /**
     * Get the sampling rate of the sound wave.
     * 
     * @return the sampling rate
     */
    int getSamplingRate();
    
    /**
     * Get the bytes per second.
     * @return the bytes per second
     */
    int getBytesPerSecond();
    
    /**
     * Gets the block alignment.
     * 
     * @return the block alignment
     */
    int getBlockAlignment();
    
    /**
     * Gets the bits per sample.
     * 
     * @return the bits per sample
     */
    short getBitsPerSample();
    
    /**
     * Gets the extra format bytes.
     * @return the extra format bytes
     */
    byte[] getExtraFormatBytes();
    
    /**
     * Gets a stream for the sound data of the WAV file.
     * 
     * @return the data stream
     */
    ImageInputStream getDataStream();
}
