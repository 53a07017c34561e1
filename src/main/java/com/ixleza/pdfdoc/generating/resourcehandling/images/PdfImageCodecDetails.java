package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Codec settings of an image compression, such as the quality of a DCT or JPX encoding; codecs
 * without settings use this class itself.
 */
public class PdfImageCodecDetails {
}
