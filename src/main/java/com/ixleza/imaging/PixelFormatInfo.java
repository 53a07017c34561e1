package com.ixleza.imaging;

/**
 * The layout facts of one pixel format, as {@link PixelFormatUtilities} looks them up.
 */
final class PixelFormatInfo {
    /**
     * The fields are final, so a looked-up entry cannot be changed after it is built.
     */
    final int BitsPerPixel;
    final int ChannelsPerPixel;
    final int BitsPerChannel;
    final int Flags;

    PixelFormatInfo(int bitsPerPixel, int channelsPerPixel, int bitsPerChannel, int flags) {
        BitsPerPixel = bitsPerPixel;
        ChannelsPerPixel = channelsPerPixel;
        BitsPerChannel = bitsPerChannel;
        Flags = flags;
    }
}
