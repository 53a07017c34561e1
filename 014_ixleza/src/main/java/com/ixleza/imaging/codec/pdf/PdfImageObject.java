/*
 * Builds a PDF image XObject stream in one of two ways: from an in-memory AtalaImage, whose pixels
 * are encoded when the stream is written, or from an already-encoded byte range of an
 * ImageInputStream, which is copied as is. The constructors check the requested compression
 * against a per-format table and derive width, height, bits per component and color space. They
 * also attach a palette writer or an ICC profile stream, then downgrade the compression through
 * fixCompression when an optional codec flag is off. At write time toStream checks the color space
 * against the write context, adds the decode filter and any CCITT parameters that match the
 * compression, and hands off to the base stream, which calls back into writeCustomProperty and
 * writeStream. Every color-space and bit-depth decision goes through the ColorSpaceMaps ordinal
 * tables, which several switches share.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.NotSupportedException;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.PdfArray;
import com.ixleza.pdfdoc.midlevel.PdfFilter;
import com.ixleza.pdfdoc.midlevel.RenderingIntent;
import com.ixleza.pdfdoc.midlevel.RestrictedProperty;
import com.ixleza.pdfdoc.midlevel.IndirectObject;
import com.ixleza.pdfdoc.midlevel.StreamCodecFactory;
import com.ixleza.pdfdoc.midlevel.XObjectSubtype;
import com.ixleza.pdfdoc.midlevel.PdfInteger;
import com.ixleza.pdfdoc.midlevel.PdfObjectWriter;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.PdfOutputStream;
import com.ixleza.pdfdoc.midlevel.PdfProperty;
import com.ixleza.pdfdoc.midlevel.WriteOptions;
import com.ixleza.pdfdoc.midlevel.WriteContext;
import com.ixleza.pdfdoc.midlevel.PdfColorSpace;
import com.ixleza.pdfdoc.midlevel.PdfObjectType;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfImageObject extends PdfStream {
   private int width;
   private int height;
   private PdfColorSpace colorSpace;
   private int bitsPerComponent;
   private RenderingIntent intent;
   private boolean imageMask;
   private PdfStream mask;
   private boolean interpolate;
   private PdfArray alternates;
   private PdfImageObject sMask;
   private int sMaskInData;
   private int structParent;
   private String id;
   private PdfDictionary opi;
   private PdfStream metadata;
   private PdfDictionary optionalContent;
   /**
    * Palette writer for indexed images, and for CCITT images whose palette is swapped;
    * writeCustomProperty writes a reference to it in place of a plain color space.
    */
   private IndexedImageWriter palette;
   /**
    * Image that writeStream encodes when no raw stream was supplied; this object owns it until
    * releaseImage hands it back.
    */
   private AtalaImage sourceImage;
   /**
    * Compression after fixCompression's substitution; addStreamFilters picks the decode filter
    * from it.
    */
   private ImageCompression compression;
   private int jpegQuality;
   /**
    * Availability switches read by fixCompression and getBestCompression; the static block starts
    * both at false.
    */
   private static boolean jpxDecoderAvailable;
   private static boolean jbig2Available;
   private IccProfileStream iccProfile;
   private double jpeg2000Factor;
   private boolean lossyJb2Compression;
   private CodecFactory codecFactory;
   /**
    * Per-format lists of allowed compressions, chosen by compressionsFor; NONE is accepted without
    * consulting any of them.
    */
   private static ImageCompression[] indexedCompressions;
   private static ImageCompression[] fallbackCompressions;
   private static ImageCompression[] rgbCompressions;
   private static ImageCompression[] cmykCompressions;
   private static ImageCompression[] wideCompressions;
   private static ImageCompression[] grayCompressions;
   private static ImageCompression[] deviceCompressions;
   private static ImageCompression[] jpxCompressions;
   /**
    * Error texts and key names, addressed by index and filled in the static block.
    */
   private static final String[] messages;

   /**
    * Splits a 32bpp BGRA image into a 24bpp color image and a separate alpha plane, then links the
    * alpha plane as a soft mask; element 3 of the split result is taken as the mask plane. The
    * constructor checks the requested compression against the 24bpp BGR format, not against BGRA.
    */
   public static PdfImageObject From32bppBgra(AtalaImage inputImage, ImageCompression imageCompression) {
      if(inputImage.getPixelFormat() != PixelFormat.PIXEL_32BPP_BGRA) {
         throw new IllegalArgumentException(messages[10]);
      } else {
         AtalaImage rgbImage = inputImage.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
         AtalaImage[] splitImage = inputImage.splitChannels(EnumSet.of(Channels.CHANNEL_4));
         PdfImageObject imageObject = new PdfImageObject(rgbImage, imageCompression);
         // The mask plane is always Flate-compressed; its own constructor throws if its pixel
         // format does not accept FLATE.
         PdfImageObject sMaskObject = new PdfImageObject(splitImage[3], ImageCompression.FLATE);
         imageObject.setSMask(sMaskObject);
         return imageObject;
      }
   }

   /**
    * Leaves the pixels unencoded; NONE passes every compression check.
    */
   public PdfImageObject(AtalaImage image0) {
      this(image0, ImageCompression.NONE);
   }

   public PdfImageObject(AtalaImage image0, ImageCompression compression0) {
      this.intent = RenderingIntent.NONE;
      this.imageMask = false;
      this.mask = null;
      this.interpolate = false;
      this.alternates = null;
      this.sMask = null;
      this.sMaskInData = 0;
      this.structParent = 0;
      this.id = null;
      this.opi = null;
      this.metadata = null;
      this.optionalContent = null;
      this.palette = null;
      this.sourceImage = null;
      this.compression = ImageCompression.NONE;
      this.jpegQuality = 80;
      this.iccProfile = null;
      this.lossyJb2Compression = false;
      this.codecFactory = new CodecFactory(this);
      // This check uses the requested compression; the substitute chosen by fixCompression is
      // applied only afterwards.
      if(image0 == null) {
         throw new IllegalArgumentException(messages[0]);
      } else if(!isCompressionSupportedBy(image0, compression0)) {
         throw new IllegalArgumentException(messages[1]);
      } else {
         this.width = image0.getWidth();
         this.height = image0.getHeight();
         // Both helpers throw IllegalArgumentException for formats that the map sends to cases 3
         // to 7 or to no case, so such formats fail here even with NONE compression.
         this.bitsPerComponent = bitsPerComponentFor(image0.getPixelFormat());
         this.colorSpace = colorSpaceFor(image0.getPixelFormat());
         if(this.colorSpace == PdfColorSpace.INDEXED) {
            // JBIG2 output is written as DeviceGray, so no palette writer is created and the
            // image's palette is not written.
            if(compression0 == ImageCompression.JBIG2) {
               this.colorSpace = PdfColorSpace.DEVICE_GRAY;
            } else {
               this.initFromImage(image0);
            }
         } else if(image0.getColorProfile() != null && !PixelFormatUtilities.isGray(image0.getPixelFormat())) {
            this.iccProfile = new IccProfileStream(this, image0.getColorProfile(), this.colorSpace, image0.getColorDepth() / 8);
         }

         // Kept so writeStream can encode it later; width and height above are copied values and
         // do not follow later changes to the image.
         this.sourceImage = image0;
         this.compression = compression0;
         // Runs after the support check, so the downgrade from JBIG2 to CCITT Group 4 or from JPX
         // to DCT acts on a value that was already accepted.
         this.fixCompression();
      }
   }

   /**
    * Wraps dataSize bytes of already-compressed data starting at dataOffset; dataSize is cast to
    * int, so any size above Integer.MAX_VALUE is truncated.
    */
   public PdfImageObject(ImageInputStream data, long dataOffset, long dataSize, int width0, int height0, int bitsPerComponent0, PdfColorSpace colorSpace0, ImageCompression compression0) {
      super(data, dataOffset, (int)dataSize);
      this.intent = RenderingIntent.NONE;
      this.imageMask = false;
      this.mask = null;
      this.interpolate = false;
      this.alternates = null;
      this.sMask = null;
      this.sMaskInData = 0;
      this.structParent = 0;
      this.id = null;
      this.opi = null;
      this.metadata = null;
      this.optionalContent = null;
      this.palette = null;
      this.sourceImage = null;
      this.compression = ImageCompression.NONE;
      this.jpegQuality = 80;
      this.iccProfile = null;
      this.lossyJb2Compression = false;
      this.codecFactory = new CodecFactory(this);
      // Indexed data needs a palette, and only the Palette overload accepts one.
      if(colorSpace0 == PdfColorSpace.INDEXED) {
         throw new PdfException(messages[19]);
      } else if(!isSupportedColorSpace(colorSpace0, bitsPerComponent0, compression0)) {
         throw new PdfException(messages[20]);
      } else {
         this.width = width0;
         this.height = height0;
         this.bitsPerComponent = bitsPerComponent0;
         this.colorSpace = colorSpace0;
         this.compression = compression0;
         this.fixCompression();
      }
   }

   /**
    * Indexed variant of the raw-data constructor: the color space is fixed to INDEXED and the
    * palette is wrapped without an ICC profile.
    */
   public PdfImageObject(ImageInputStream data, long dataOffset, long dataSize, int width0, int height0, int bpc, Palette palette0, ImageCompression compression0) {
      super(data, dataOffset, (int)dataSize);
      this.intent = RenderingIntent.NONE;
      this.imageMask = false;
      this.mask = null;
      this.interpolate = false;
      this.alternates = null;
      this.sMask = null;
      this.sMaskInData = 0;
      this.structParent = 0;
      this.id = null;
      this.opi = null;
      this.metadata = null;
      this.optionalContent = null;
      this.palette = null;
      this.sourceImage = null;
      this.compression = ImageCompression.NONE;
      this.jpegQuality = 80;
      this.iccProfile = null;
      this.lossyJb2Compression = false;
      this.codecFactory = new CodecFactory(this);
      this.colorSpace = PdfColorSpace.INDEXED;
      if(!isSupportedColorSpace(this.colorSpace, bpc, compression0)) {
         throw new PdfException(messages[13]);
      } else {
         this.width = width0;
         this.height = height0;
         this.bitsPerComponent = bpc;
         this.compression = compression0;
         this.fixCompression();
         // The palette is wrapped after the compression is settled; iccProfile stays null here, so
         // writeCustomProperty has no image profile to lend the palette writer.
         this.setPalette(palette0);
      }
   }

   /**
    * Hands ownership of the source image to the caller and clears the reference, so a second call
    * returns null. writeStream needs the image when no raw stream exists, so release it only after
    * writing.
    */
   public AtalaImage releaseImage() {
      if(this.sourceImage == null) {
         return null;
      } else {
         AtalaImage image0 = this.sourceImage;
         this.sourceImage = null;
         return image0;
      }
   }

   /**
    * Replaces a compression whose codec flag is off: JBIG2 falls back to CCITT Group 4 and JPX to
    * DCT; every other value is left unchanged.
    */
   private void fixCompression() {
      if(this.compression == ImageCompression.JBIG2) {
         if(!jbig2Available) {
            this.compression = ImageCompression.CCITT_GROUP_4;
         }
      } else if(this.compression == ImageCompression.JPX && !jpxDecoderAvailable) {
         this.compression = ImageCompression.DCT;
      }

   }

   /**
    * Maps a pixel format through ColorSpaceMaps.pixelFormatMap to bits per component: case 1 gives
    * 1, case 12 gives 4, cases 8 to 11 give 8 and case 2 gives 16; any other case throws.
    */
   private static int bitsPerComponentFor(PixelFormat pixelFormat0) {
      switch(ColorSpaceMaps.pixelFormatMap[pixelFormat0.ordinal()]) {
      case 1:
         return 1;
      case 2:
         return 16;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      default:
         throw new IllegalArgumentException(messages[12]);
      case 8:
      case 9:
      case 10:
      case 11:
         return 8;
      case 12:
         return 4;
      }
   }

   /**
    * Uses the same map as bitsPerComponentFor and throws for the same cases, so the two accept the
    * same formats; cases 1, 11 and 12 become INDEXED, and cases 2 and 10 become DeviceGray at 16
    * and 8 bits.
    */
   private static PdfColorSpace colorSpaceFor(PixelFormat pixelFormat0) {
      switch(ColorSpaceMaps.pixelFormatMap[pixelFormat0.ordinal()]) {
      case 1:
         return PdfColorSpace.INDEXED;
      case 2:
         return PdfColorSpace.DEVICE_GRAY;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      default:
         throw new IllegalArgumentException(messages[18]);
      case 8:
         return PdfColorSpace.DEVICE_RGB;
      case 9:
         return PdfColorSpace.DEVICE_CMYK;
      case 10:
         return PdfColorSpace.DEVICE_GRAY;
      case 11:
         return PdfColorSpace.INDEXED;
      case 12:
         return PdfColorSpace.INDEXED;
      }
   }

   /**
    * Creates the palette writer from the image's palette and, when the image has a profile, gives
    * it an ICC stream tagged DeviceRGB with 3 components.
    */
   private void initFromImage(AtalaImage image0) {
      this.palette = new IndexedImageWriter(this, image0.getPalette());
      if(image0.getColorProfile() != null) {
         this.palette.setIccProfile(new IccProfileStream(this, image0.getColorProfile(), PdfColorSpace.DEVICE_RGB, 3));
      }

   }

   /**
    * Replaces any earlier palette writer, and with it any ICC profile that writer carried.
    */
   private void setPalette(Palette palette0) {
      this.palette = new IndexedImageWriter(this, palette0);
   }

   /**
    * Called for each property. For the key held in messages[3], when a palette writer or an ICC
    * stream exists, it writes the name in messages[2] and then a reference to the palette writer,
    * or to the ICC stream if there is no palette, and returns true. Every other key goes to the
    * base writeProperty with bit value 2 cleared in the option flags.
    */
   protected boolean writeCustomProperty(String key0, Object value0, WriteOptions options0, HashMap<String, IndirectObject> indirectObjects0, PdfOutputStream stream0, WriteContext context0) throws IOException {
      if(key0.equals(messages[3]) && (this.palette != null || this.iccProfile != null)) {
         PdfObjectWriter.writeName(messages[2], stream0, context0);
         if(this.palette != null) {
            // the palette borrows the image's ICC profile only while it is written
            IccProfileStream savedIcc = this.palette.getIccProfile();
            // A profile already on the palette, as set by initFromImage or addCcittFilter, takes
            // precedence over the image's own profile.
            this.palette.setIccProfile(savedIcc != null?savedIcc:this.iccProfile);
            PdfObjectWriter.writeReferencedObject(this.palette, stream0, context0);
            this.palette.setIccProfile(savedIcc);
         } else {
            PdfObjectWriter.writeReferencedObject(this.iccProfile, stream0, context0);
         }

         return true;
      } else {
         WriteOptions flags0 = new WriteOptions(options0);
         // -3 has every bit set except value 2, so only that flag is cleared for the base call;
         // e.g. flags 7 become 5.
         flags0.setFlags(flags0.getFlags() & -3);

         boolean result;
         try {
            result = super.writeProperty(key0, value0, flags0, indirectObjects0, stream0, context0);
         } finally {
            // Placed in finally so the bit is set again on flags0 even when the base call throws.
            flags0.setFlags(flags0.getFlags() | 2);
         }

         return result;
      }
   }

   /**
    * Indexed images are checked as DeviceRGB; the filters are added only after the check passes
    * and before super.toStream runs.
    */
   @Override
   public void toStream(PdfOutputStream stream0, WriteContext context0) {
      PdfColorSpace effectiveColorSpace;
      if(this.colorSpace == PdfColorSpace.INDEXED) {
         effectiveColorSpace = PdfColorSpace.DEVICE_RGB;
      } else {
         effectiveColorSpace = this.colorSpace;
      }

      if(!context0.areColorSettingsAcceptable(effectiveColorSpace)) {
         // The message is built from the image's own color space and the context's global color
         // space, so an indexed image is reported as INDEXED even though DeviceRGB was the value
         // checked.
         throw new PdfException(messages[16] + this.colorSpace.nameString() + messages[15] + context0.getGlobalColorspace().nameString() + messages[17]);
      } else {
         this.addStreamFilters();
         super.toStream(stream0, context0);
      }
   }

   /**
    * Chooses the decode filter from ColorSpaceMaps.compressionMap: case 1 adds none, and cases 2,
    * 3 and 4 add CCITT, Flate and DCT. LZW and RunLength are matched directly, and any other
    * compression throws.
    */
   private void addStreamFilters() {
      switch(ColorSpaceMaps.compressionMap[this.compression.ordinal()]) {
      case 1:
         break;
      case 2:
         this.addCcittFilter();
         break;
      case 3:
         this.addFlateFilter();
         break;
      case 4:
         this.addDctFilter();
         break;
      default:
         if(this.compression == ImageCompression.LZW) {
            this.getFilter().add(PdfFilter.LZW_DECODE);
            break;
         }
         if(this.compression == ImageCompression.RUN_LENGTH) {
            this.getFilter().add(PdfFilter.RUN_LENGTH_DECODE);
            break;
         }
         throw new IllegalArgumentException(messages[11] + this.compression);
      }

   }

   private void addDctFilter() {
      this.getFilter().add(PdfFilter.DCT_DECODE);
   }

   private void addFlateFilter() {
      this.getFilter().add(PdfFilter.FLATE_DECODE);
   }

   /**
    * Builds one DecodeParms dictionary holding -1, the width and the height under message keys.
    * For an in-memory image it then inspects palette entry 1: if that entry is black it sets the
    * boolean under messages[6]; otherwise a two-entry palette with entries 0 and 1 swapped
    * replaces the palette writer.
    */
   private void addCcittFilter() {
      PdfArray parms0 = this.getOrCreateDecodeParms();
      if(parms0 == null) {
         throw new NullPointerException(messages[5]);
      } else {
         PdfDictionary parmsDict0 = new PdfDictionary();
         if(parmsDict0.getExtraEntries() == null) {
            throw new NullPointerException(messages[9]);
         } else {
            parms0.add(parmsDict0);
            parmsDict0.getExtraEntries().put("", new PdfInteger(-1));
            parmsDict0.getExtraEntries().put(messages[8], new PdfInteger(this.width));
            parmsDict0.getExtraEntries().put(messages[7], new PdfInteger(this.height));
            if(this.sourceImage != null) {
               // These checks run only when a source image exists; raw-stream objects get just the
               // dimensions and the filter.
               if(this.sourceImage.getPixelFormat() != PixelFormat.PIXEL_1BPP_INDEXED) {
                  throw new IllegalArgumentException(messages[4]);
               }

               if(this.sourceImage.getPalette() == null) {
                  // Writes a default palette into the caller's image, so writing the PDF changes
                  // the source image.
                  this.sourceImage.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));
               }

               Color color0 = this.sourceImage.getPalette().getEntry(1);
               if(color0.getR() == 0 && color0.getG() == 0 && color0.getB() == 0) {
                  parmsDict0.getExtraEntries().put(messages[6], true);
               } else {
                  Palette replaceWithPalette = new Palette(2);
                  replaceWithPalette.setEntry(0, this.sourceImage.getPalette().getEntry(1));
                  replaceWithPalette.setEntry(1, this.sourceImage.getPalette().getEntry(0));
                  // setPalette drops any ICC profile the previous writer carried; a profile is
                  // attached again below.
                  this.setPalette(replaceWithPalette);
               }

               if(this.sourceImage.getColorProfile() == null) {
                  // Also sets an sRGB profile on the caller's image when it has none, so the
                  // palette writer receives a profile here whenever it exists.
                  this.sourceImage.setColorProfile(ColorProfile.fromSrgb());
               }

               if(this.sourceImage.getColorProfile() != null && this.palette != null) {
                  this.palette.setIccProfile(new IccProfileStream(this, this.sourceImage.getColorProfile(), PdfColorSpace.DEVICE_RGB, 3));
               }
            }

            this.getFilter().add(PdfFilter.CCITT_FAX_DECODE);
         }
      }
   }

   /**
    * Reuses or creates the stream's DecodeParms array and then empties it, so repeated calls leave
    * only the dictionary added by the latest call.
    */
   private PdfArray getOrCreateDecodeParms() {
      PdfArray parms0 = this.getDecodeParms();
      if(parms0 == null) {
         parms0 = new PdfArray();
         this.setDecodeParms(parms0);
      }

      parms0.clear();
      return parms0;
   }

   @Override
   protected void writeStream(PdfOutputStream stream0, WriteContext context0) throws IOException {
      // A raw stream from an ImageInputStream constructor is copied by the base class; otherwise
      // sourceImage is encoded through the filter list and the codec factory.
      if(this.getStream() != null) {
         super.writeStream(stream0, context0);
         return;
      }

      ImageDataStream imageData = null;

      try {
         imageData = new ImageDataStream(this.sourceImage);
         long length0 = writeStreamContents(imageData, stream0, context0, this.getFilter(), this.getDecodeParms(), this.getCodecFactory(), false);
         // The Length entry is set from the encoded byte count only when a filter was applied, and
         // the count is cast to int.
         if(!this.getFilter().isEmpty()) {
            this.getLength().setIValue((int)length0);
         }
      } finally {
         imageData.close();
      }

   }

   /**
    * Supplies the CodecFactory built with this object in each constructor; writeStream passes it
    * on to encode the filters.
    */
   protected StreamCodecFactory getCodecFactory() {
      return this.codecFactory;
   }

   /**
    * Returns the allowed-compression list for a pixel format, or null for cases 3, 4, 5 and 7 and
    * for unmapped formats; case 6 allows JPX only.
    */
   private static ImageCompression[] compressionsFor(PixelFormat pixelFormat0) {
      switch(ColorSpaceMaps.pixelFormatMap[pixelFormat0.ordinal()]) {
      case 1:
         return indexedCompressions;
      case 2:
         return fallbackCompressions;
      case 3:
      case 4:
      case 5:
      case 7:
      default:
         return null;
      case 6:
         return jpxCompressions;
      case 8:
         return rgbCompressions;
      case 9:
         return cmykCompressions;
      case 10:
         return wideCompressions;
      case 11:
         return grayCompressions;
      case 12:
         return deviceCompressions;
      }
   }

   /**
    * Tests membership by identity; an empty array yields false.
    */
   private static boolean containsCompression(ImageCompression[] array, ImageCompression thisOne) {
      for(ImageCompression candidate : array) {
         if(candidate == thisOne) {
            return true;
         }
      }

      return false;
   }

   private static boolean isCompressionSupportedBy(AtalaImage image0, ImageCompression compression0) {
      return isCompressionSupportedFor(image0.getPixelFormat(), compression0);
   }

   /**
    * NONE is accepted for every format, even one with no list; otherwise a missing list means
    * unsupported.
    */
   private static boolean isCompressionSupportedFor(PixelFormat pixelFormat0, ImageCompression compression0) {
      if(compression0 == ImageCompression.NONE) {
         return true;
      } else {
         ImageCompression[] compressions = compressionsFor(pixelFormat0);
         return compressions == null?false:containsCompression(compressions, compression0);
      }
   }

   /**
    * Resolves a color space and bit depth to a representative pixel format and reuses that
    * format's list; e.g. case 4 with 4 bits checks PIXEL_4BPP_INDEXED, while an unlisted depth
    * such as 2 bits in case 4 returns false. NONE returns true before the color space is examined.
    */
   private static boolean isSupportedColorSpace(PdfColorSpace colorSpace0, int bitsPerComponent0, ImageCompression compression0) {
      if(compression0 == ImageCompression.NONE) {
         return true;
      } else {
         switch(ColorSpaceMaps.colorSpaceMap[colorSpace0.ordinal()]) {
         case 1:
            switch(bitsPerComponent0) {
            case 1:
               return isCompressionSupportedFor(PixelFormat.PIXEL_1BPP_INDEXED, compression0);
            case 8:
               return isCompressionSupportedFor(PixelFormat.PIXEL_8BPP_GRAYSCALE, compression0);
            case 16:
               return isCompressionSupportedFor(PixelFormat.PIXEL_16BPP_GRAYSCALE, compression0);
            default:
               return false;
            }
         case 2:
            if(bitsPerComponent0 == 8) {
               return isCompressionSupportedFor(PixelFormat.PIXEL_24BPP_BGR, compression0);
            } else {
               return bitsPerComponent0 == 16?isCompressionSupportedFor(PixelFormat.PIXEL_48BPP_BGR, compression0):false;
            }
         case 3:
            return bitsPerComponent0 == 8?isCompressionSupportedFor(PixelFormat.PIXEL_32BPP_CMYK, compression0):false;
         case 4:
            switch(bitsPerComponent0) {
            case 1:
               return isCompressionSupportedFor(PixelFormat.PIXEL_1BPP_INDEXED, compression0);
            case 4:
               return isCompressionSupportedFor(PixelFormat.PIXEL_4BPP_INDEXED, compression0);
            case 8:
               return isCompressionSupportedFor(PixelFormat.PIXEL_8BPP_INDEXED, compression0);
            default:
               return false;
            }
         default:
            return false;
         }
      }
   }

   public static ImageCompression getBestCompression(AtalaImage image0) {
      return getBestCompression(image0.getPixelFormat());
   }

   /**
    * Picks a compression for each map case, preferring JBIG2 or JPX only when their flags are on
    * and falling back otherwise; e.g. case 8 gives FLATE while jpxDecoderAvailable is false.
    * Unlisted cases throw NotSupportedException.
    */
   public static ImageCompression getBestCompression(PixelFormat pixelFormat0) {
      switch(ColorSpaceMaps.pixelFormatMap[pixelFormat0.ordinal()]) {
      case 1:
         return jbig2Available?ImageCompression.JBIG2:ImageCompression.CCITT_GROUP_4;
      case 2:
      case 11:
      case 12:
         return ImageCompression.FLATE;
      case 8:
         return jpxDecoderAvailable?ImageCompression.JPX:ImageCompression.FLATE;
      case 9:
      case 10:
         return ImageCompression.DCT;
      default:
         throw new NotSupportedException(messages[14]);
      }
   }

   /**
    * Disposes the source image only if it was not already released; after releaseImage the caller
    * owns the image and must dispose of it.
    */
   protected void releaseResources() {
      AtalaImage image0 = this.releaseImage();
      if(image0 != null) {
         image0.dispose();
      }

   }

   /**
    * Set to false by every constructor.
    */
   public final boolean getUseLossyJb2Compression() {
      return this.lossyJb2Compression;
   }

   public final void setUseLossyJb2Compression(boolean value0) {
      this.lossyJb2Compression = value0;
   }

   /**
    * Fixed value: the object always reports the XObject type and, below, the image subtype.
    */
   @PdfProperty(
      flags = 8
   )
   public final PdfObjectType getType() {
      return PdfObjectType.X_OBJECT;
   }

   @PdfProperty(
      flags = 8
   )
   public final XObjectSubtype getSubtype() {
      return XObjectSubtype.IMAGE;
   }

   @PdfProperty
   public final int getWidth() {
      return this.width;
   }

   /**
    * addCcittFilter reads width and height at write time, so a change made here reaches its
    * parameters.
    */
   public final void setWidth(int value0) {
      this.width = value0;
   }

   @PdfProperty
   public final int getHeight() {
      return this.height;
   }

   public final void setHeight(int value0) {
      this.height = value0;
   }

   @PdfProperty(
      flags = 30
   )
   public final PdfColorSpace getColorSpace() {
      return this.colorSpace;
   }

   @PdfProperty
   public final int getBitsPerComponent() {
      return this.bitsPerComponent;
   }

   /**
    * Not checked again against the compression lists; the constructors validate only the initial
    * value.
    */
   public final void setBitsPerComponent(int value0) {
      this.bitsPerComponent = value0;
   }

   @PdfProperty(
      flags = 28
   )
   public final RenderingIntent getIntent() {
      return this.intent;
   }

   @PdfProperty(
      flags = 4
   )
   public final boolean getImageMask() {
      return this.imageMask;
   }

   /**
    * Returns the same value the constructors give imageMask.
    */
   public static boolean defaultImageMask() {
      return false;
   }

   @PdfProperty(
      flags = 5
   )
   public final PdfStream getMask() {
      return this.mask;
   }

   @RestrictedProperty
   @PdfProperty(
      flags = 4
   )
   public final boolean getInterpolate() {
      return this.interpolate;
   }

   public final void setInterpolate(boolean value0) {
      this.interpolate = value0;
   }

   /**
    * Pairs by name with getInterpolate; its only listed value, false, matches the constructor
    * default.
    */
   public static Object[] restrictedInterpolate() {
      return new Object[]{Boolean.valueOf(false)};
   }

   public static boolean defaultInterpolate() {
      return false;
   }

   @RestrictedProperty(
      flags = 2
   )
   @PdfProperty(
      flags = 4,
      version = 1.3D
   )
   public final PdfArray getAlternates() {
      return this.alternates;
   }

   @PdfProperty(
      flags = 5,
      version = 1.4D
   )
   public final PdfImageObject getSMask() {
      return this.sMask;
   }

   /**
    * From32bppBgra uses this to attach the alpha plane.
    */
   public final void setSMask(PdfImageObject value0) {
      this.sMask = value0;
   }

   @PdfProperty(
      flags = 4,
      version = 1.5D
   )
   public final int getSMaskInData() {
      return this.sMaskInData;
   }

   public final void setSMaskInData(int value0) {
      this.sMaskInData = value0;
   }

   /**
    * Returns the same value the constructors give sMaskInData; defaultStructParent below follows
    * the same pattern.
    */
   public static int defaultSMaskInData() {
      return 0;
   }

   @PdfProperty(
      flags = 4,
      version = 1.3D
   )
   public final int getStructParent() {
      return this.structParent;
   }

   public final void setStructParent(int value0) {
      this.structParent = value0;
   }

   public static int defaultStructParent() {
      return 0;
   }

   @PdfProperty(
      flags = 5,
      version = 1.3D
   )
   public final String getID() {
      return this.id;
   }

   public final void setID(String value0) {
      this.id = value0;
   }

   @RestrictedProperty(
      flags = 2
   )
   @PdfProperty(
      flags = 4,
      version = 1.2D
   )
   public final PdfDictionary getOPI() {
      return this.opi;
   }

   @PdfProperty(
      flags = 4,
      version = 1.4D
   )
   public final PdfDictionary getMetadata() {
      return this.metadata;
   }

   @PdfProperty(
      flags = 4,
      version = 1.5D
   )
   public final PdfDictionary getOC() {
      return this.optionalContent;
   }

   /**
    * Starts at 80 in each constructor.
    */
   public final int getJpegQuality() {
      return this.jpegQuality;
   }

   public final void setJpegQuality(int value0) {
      this.jpegQuality = value0;
   }

   /**
    * None of the constructors set it, so it starts at 0.0.
    */
   public final double getJpeg2000CompressionFactor() {
      return this.jpeg2000Factor;
   }

   public final void setJpeg2000CompressionFactor(double value0) {
      this.jpeg2000Factor = value0;
   }

   /**
    * Package-level readers of private fields, for other code in this package.
    */
   static int widthOf(PdfImageObject imageObject) {
      return imageObject.width;
   }

   static int heightOf(PdfImageObject imageObject) {
      return imageObject.height;
   }

   static IccProfileStream iccProfileOf(PdfImageObject imageObject) {
      return imageObject.iccProfile;
   }

   static PdfColorSpace colorSpaceOf(PdfImageObject imageObject) {
      return imageObject.colorSpace;
   }

   static {
      // Turns each entry of the encoded table into the message at the same index and interns it;
      // the order must match the indices used throughout the class.
      String[] temp = new String[21];
      String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

      for(int index = 0; index < encoded.length; ++index) {
         char[] chars = encoded[index].toCharArray();
         int pos = 0;

         // each character is XORed with a repeating five-value key; the first one is decoded before the length is checked
         do {
            int key;
            switch(pos % 5) {
            case 0:
               key = 17;
               break;
            case 1:
               key = 32;
               break;
            case 2:
               key = 122;
               break;
            case 3:
               key = 54;
               break;
            default:
               key = 27;
            }

            chars[pos] = (char)(chars[pos] ^ key);
            ++pos;
         } while(pos < chars.length);

         temp[index] = (new String(chars)).intern();
      }

      messages = temp;
      // Both optional codecs start off, so fixCompression and getBestCompression take their
      // fallbacks until these flags change.
      jpxDecoderAvailable = false;
      jbig2Available = false;
      // The order within each list carries no preference, since containsCompression only tests
      // membership.
      indexedCompressions = new ImageCompression[]{ImageCompression.CCITT_GROUP_4, ImageCompression.RUN_LENGTH, ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.JBIG2};
      fallbackCompressions = new ImageCompression[]{ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.RUN_LENGTH, ImageCompression.JPX};
      rgbCompressions = new ImageCompression[]{ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.DCT, ImageCompression.JPX};
      cmykCompressions = new ImageCompression[]{ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.DCT, ImageCompression.JPX};
      wideCompressions = new ImageCompression[]{ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.DCT, ImageCompression.RUN_LENGTH, ImageCompression.JPX};
      grayCompressions = new ImageCompression[]{ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.RUN_LENGTH};
      PdfImageObject.deviceCompressions = new ImageCompression[]{ImageCompression.LZW, ImageCompression.FLATE, ImageCompression.RUN_LENGTH};
      PdfImageObject.jpxCompressions = new ImageCompression[]{ImageCompression.JPX};
   }
}
