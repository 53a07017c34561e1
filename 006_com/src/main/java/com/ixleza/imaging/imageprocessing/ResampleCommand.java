/*
 * Resamples a rectangle of a source image to a new size, choosing an algorithm from the requested
 * method and the image's pixel format. verifyProperties settles the output size into m_finalSize.
 * selectPreferredPixelFormat picks a working format, constructFinalImage allocates a destination
 * of m_finalSize, and performActualCommand resolves DEFAULT to a concrete method and routes the
 * work by format. The 1-bit path uses a bitonal mapper, the 8-bit indexed path a palette-aware
 * resampler over a one-byte stream, and every other format a byte or multi-byte resampler or
 * filter over a buffered row view. m_finalSize stays null until verifyProperties runs, so that
 * call must come before the other two.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.internals.BinaryImageView;
import com.ixleza.imaging.internals.ImagingUtilities;
import com.ixleza.imaging.internals.resample.AreaAverageByteMap;
import com.ixleza.imaging.internals.resample.AreaAverageByteResampler;
import com.ixleza.imaging.internals.resample.AreaAverageMultiByteMap;
import com.ixleza.imaging.internals.resample.AreaAverageMultiByteResampler;
import com.ixleza.imaging.internals.resample.BilinearByteMap;
import com.ixleza.imaging.internals.resample.BilinearByteResampler;
import com.ixleza.imaging.internals.resample.BilinearColormappedResampler;
import com.ixleza.imaging.internals.resample.BilinearMapColormapped;
import com.ixleza.imaging.internals.resample.BilinearMultiByteMap;
import com.ixleza.imaging.internals.resample.BilinearMultiByteResampler;
import com.ixleza.imaging.internals.resample.BitonalMapper;
import com.ixleza.imaging.internals.resample.DefaultByteMap;
import com.ixleza.imaging.internals.resample.DefaultByteResampler;
import com.ixleza.imaging.internals.resample.DefaultMultiByteMap;
import com.ixleza.imaging.internals.resample.DefaultMultiByteResampler;
import com.ixleza.imaging.internals.resample.FilterResampler;
import com.ixleza.imaging.internals.resample.NearestNeighborByteResampler;
import com.ixleza.imaging.internals.resample.NearestNeighborMap;
import com.ixleza.imaging.internals.resample.NearestNeighborMultiByteResampler;
import com.ixleza.imaging.internals.resample.PixelResampler;
import com.ixleza.imaging.internals.resample.ResampleEngine;
import com.ixleza.imaging.internals.resample.ResampleFilter;
import com.ixleza.imaging.internals.resample.ResampleFilters;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Resamples a region of an image to a new size using a selectable resampling method.
 */
public class ResampleCommand extends ImageCommand
{
   /**
    * Source region to resample. The shorter constructors store an empty rectangle. Each run copies
    * it before ImagingUtilities.correctRect adjusts it against the image, so a run never changes
    * the stored value.
    */
   private Rectangle m_sourceRect;
   /**
    * Requested output size. The constructor and setter that take a size reject any side below 1.
    * The size-less constructors leave 0x0, which verifyProperties reads as "fit within m_maxSize".
    */
   private Dimension m_destSize;
   /**
    * Null until verifyProperties runs; after that it is either m_destSize or a size derived from
    * m_maxSize.
    */
   private Dimension m_finalSize; // the dest size for the image being resampled
   /**
    * DEFAULT is not used as is; performActualCommand replaces it with a concrete method on each
    * run.
    */
   private ResampleMethod m_method; 
   /**
    * Bound on the longer side of the output, used only when m_destSize is 0x0. It stays 0 until
    * setMaxSize, which accepts only values of 1 or more.
    */
   private int m_maxSize;
   
   static private PixelFormat[] s_supportedPixelFormats;

   /**
    * Exception message texts, looked up by fixed index (0 to 13) throughout the class.
    */
   private static final String[] decodedStrings;
   
   static {
	   // decode the message strings
	   decodedStrings = new String[14];
	   // d counts passes and c chooses the next branch. c starts at -1, so the first pass falls
	   // into the default branch.
	   int d = 0; String u = ""; int c = -1;

decode:
while (true) {
	// Each pass turns the pending text into a char array and rewrites it in place before it is
	// stored.
	d++; char[] a = u.toCharArray(); int l = a.length;

	// Each character is combined with one of five fixed keys, chosen by its position modulo 5.
	for(int i = 0; i < l; i++) {
                switch (i % 5) {
	               case 0  : {a[i] = (char) (a[i] ^ 77); break;}
	               case 1  : {a[i] = (char) (a[i] ^ 124); break;}
	               case 2  : {a[i] = (char) (a[i] ^ 73); break;}
	               case 3  : {a[i] = (char) (a[i] ^ 53); break;}
	               case 4  : {a[i] = (char) (a[i] ^ 123); break;}
	        	   default : break;
	        	}	
	}
	
	// Interned, so equal message texts share one instance.
	String n = new String(a).intern();

	// The default branch writes slot 0 and sets c to 0. Each case k then writes slot k+1, because
	// d was set to k+1 and incremented at the top of the pass. Case 12 writes slot 13 and leaves
	// the loop, so all 14 slots are filled in order.
	switch(c) {
		case 0 : {decodedStrings[d-1] = n; d = 2; u = ""; c = 1; break; }
		case 1 : {decodedStrings[d-1] = n; d = 3; u = ""; c = 2; break; }
		case 2 : {decodedStrings[d-1] = n; d = 4; u = ""; c = 3; break; }
		case 3 : {decodedStrings[d-1] = n; d = 5; u = ""; c = 4; break; }
		case 4 : {decodedStrings[d-1] = n; d = 6; u = ""; c = 5; break; }
		case 5 : {decodedStrings[d-1] = n; d = 7; u = ""; c = 6; break; }
		case 6 : {decodedStrings[d-1] = n; d = 8; u = ""; c = 7; break; }
		case 7 : {decodedStrings[d-1] = n; d = 9; u = ""; c = 8; break; }
		case 8 : {decodedStrings[d-1] = n; d = 10; u = ""; c = 9; break; }
		case 9 : {decodedStrings[d-1] = n; d = 11; u = ""; c = 10; break; }
		case 10 :{decodedStrings[d-1] = n; d = 12; u = ""; c = 11; break; }
		case 11 :{decodedStrings[d-1] = n; d = 13; u = ""; c = 12; break; }
		case 12 :{decodedStrings[d-1] = n; break decode; }
		default: {decodedStrings[d-1] = n; d = 1; u = ""; c = 0; break; }
	}
}
      // Formats reported by getSupportedPixelFormats, covering gray, colour, CMYK, alpha and 1-,
      // 4- and 8-bit indexed images.
      s_supportedPixelFormats = new PixelFormat[] {
    		    PixelFormat.PIXEL_16BPP_GRAYSCALE,
    		    PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA,
    		    PixelFormat.PIXEL_1BPP_INDEXED,
    		    PixelFormat.PIXEL_24BPP_BGR,
    		    PixelFormat.PIXEL_32BPP_BGR,
    		    PixelFormat.PIXEL_32BPP_BGRA,
    		    PixelFormat.PIXEL_32BPP_CMYK,
    		    PixelFormat.PIXEL_48BPP_BGR,
    		    PixelFormat.PIXEL_4BPP_INDEXED,
    		    PixelFormat.PIXEL_64BPP_BGRA,
    		    PixelFormat.PIXEL_8BPP_GRAYSCALE,
    		    PixelFormat.PIXEL_8BPP_INDEXED,
      };
   }

   /**
    * Stores copies of the rectangle and size, so later edits to the caller's objects do not affect
    * the command. A null rectangle or a bad size is rejected here, but the method is stored
    * unchecked.
    */
   public ResampleCommand(Rectangle sourceRect,  
                          Dimension destSize,
                          ResampleMethod method)
   {
	   super();

       if (sourceRect == null)
           throw new IllegalArgumentException(decodedStrings[3]);
       
       m_sourceRect = new Rectangle(sourceRect);
       m_destSize = checkDestSize(destSize);
       m_method = method;
       m_maxSize = 0;
   }
   
   /**
    * Passes an empty rectangle, which each run hands to ImagingUtilities.correctRect to adjust
    * against the actual image.
    */
   public ResampleCommand(Dimension destSize, ResampleMethod method)
   {
      this(new Rectangle(0, 0, 0, 0), destSize, method);
   }
   
   /**
    * Leaves the size at 0x0, so a run needs setMaxSize first. With m_maxSize still 0,
    * verifyProperties computes a 0x0 size and throws.
    */
   public ResampleCommand(ResampleMethod method)
   {   
      super();
      
      m_sourceRect = new Rectangle(0, 0, 0, 0);
      m_destSize = new Dimension(0, 0);
      m_method = method;
      m_maxSize = 0;
   }
   
   /**
    * Same as the method-only constructor, with DEFAULT as the method, so setMaxSize is needed
    * before a run.
    */
   public ResampleCommand()
   {   
      super();
      
      m_sourceRect = new Rectangle(0, 0, 0, 0);
      m_destSize = new Dimension(0, 0);
      m_method = ResampleMethod.DEFAULT;
      m_maxSize = 0;
   }

   /**
    * Both sides must be at least 1. For example, 0x10 or 5x-1 is rejected. A copy is returned, so
    * the command owns its size.
    */
   private Dimension checkDestSize(Dimension destSize) {
      if (destSize == null)
          throw new IllegalArgumentException(decodedStrings[12]);
      
      if (((int)destSize.getWidth()) < 1 || ((int)destSize.getHeight()) < 1)
          throw new IllegalArgumentException(decodedStrings[13]);
      
      return new Dimension(destSize);
   }
   
   /**
    * Rejects 0 and negative values. Used by setMaxSize, so the bound can never be set back to 0.
    */
   private int checkPositive(int val) {
      if (val < 1)
          throw new IllegalArgumentException(decodedStrings[7]);
      
      return val;
   }
   
   public final int getMaxSize() 
   {
     return m_maxSize;
   }
 
   public final void setMaxSize(int value) 
   {
     m_maxSize = checkPositive(value);
   }

   
   /**
    * Returns the stored rectangle itself, not a copy, so changing the returned object changes the
    * region the next run uses.
    */
   public final Rectangle getSourceRect()
   {
      return m_sourceRect;
   }
   
   /**
    * Stores a copy; null is rejected.
    */
   public final void setSourceRect(Rectangle value)
   {
	   if (value == null)
           throw new IllegalArgumentException(decodedStrings[6]);
       
       m_sourceRect = new Rectangle(value);
   }
   
   /**
    * Returns the stored Dimension itself, not a copy.
    */
   public final Dimension getDestSize() 
   {
      return m_destSize;
   }
   
   public final void setDestSize(Dimension value) 
   {
      m_destSize = checkDestSize(value);
   }

   public final ResampleMethod getMethod()
   {
      return m_method;
   }
   
   /**
    * Not validated. Any method is accepted here, and unsupported method and format pairs fail only
    * when the command runs.
    */
   public final void setMethod(ResampleMethod value)
   {
	    m_method = value;
   }
   
   @Override
   public PixelFormat[] getSupportedPixelFormats()
   {
      // Returns the shared static array itself.
      return s_supportedPixelFormats;
   }

   /**
    * Computes m_finalSize. The AREA_AVERAGE check compares against m_destSize before any maxSize
    * sizing, so a 0x0 m_destSize passes it. Area averaging may only shrink or keep each side, so
    * 200x100 from a 150x150 region is rejected. In the maxSize branch, integer division scales the
    * shorter side. With m_maxSize 100, a 400x200 image gives 100x50 and a 200x400 image gives
    * 50x100. A square image takes the else branch and gives 100x100. A 1000x3 image gives
    * 3*100/1000 = 0, so it throws.
    */
   @Override
   protected void verifyProperties(AtalaImage sourceImage)
   {	   
	   Rectangle srcRect = new Rectangle(m_sourceRect);
	   ImagingUtilities.correctRect(sourceImage, srcRect);
	   m_finalSize = m_destSize;
	   
	   if (m_method == ResampleMethod.AREA_AVERAGE) {
            if (m_destSize.getWidth() > srcRect.getWidth() || 
                    m_destSize.getHeight() > srcRect.getHeight())
                throw new IllegalArgumentException(decodedStrings[5]);
	   }

       // Only a 0x0 size reaches this branch, and checkDestSize rejects zero sides, so only the
       // size-less constructors lead here.
       if ((int)m_destSize.getWidth() == 0 && ((int)m_destSize.getHeight() == 0))
       {
           Dimension dim;
           if (sourceImage.getWidth() > sourceImage.getHeight())
           {
        	   dim = new Dimension(m_maxSize, (sourceImage.getHeight() * m_maxSize) / sourceImage.getWidth());
           }
           else
           {
        	   dim = new Dimension((sourceImage.getWidth() * m_maxSize) / sourceImage.getHeight(), m_maxSize);
           }
           if ((int)dim.getWidth() > 0 && ((int)dim.getHeight() > 0))
        	   m_finalSize = dim;
           else
        	   throw new IllegalArgumentException(decodedStrings[4]);
       }
   }
   
   /**
    * AREA_AVERAGE and filter methods need a continuous-tone image. For those methods, a
    * non-continuous source, or a 1-bit or 8-bit indexed source, is converted using
    * ImagingUtilities.getContinuousFormat and the palette. Nearest neighbour, bilinear and DEFAULT
    * keep the source format. Afterwards, 4-bit indexed is widened to 8-bit indexed, so such images
    * later take the palette path in performActualCommand.
    */
   @Override
   protected PixelFormat selectPreferredPixelFormat(AtalaImage sourceImage, PixelFormat source, PixelFormat[] preferred)
   {
	   PixelFormat result = source;
	   ResampleMethod useMethod = m_method;
       // methods other than nearest neighbor, bilinear and default work on a continuous-tone format
	   if (!PixelFormatUtilities.isContinuous(sourceImage.getPixelFormat())  && 
        !(useMethod == ResampleMethod.NEAREST_NEIGHBOR ||
			useMethod == ResampleMethod.BILINEAR || useMethod == ResampleMethod.DEFAULT))
            result = ImagingUtilities.getContinuousFormat(sourceImage.getPixelFormat(), sourceImage.getPalette());
	   else if (!(useMethod == ResampleMethod.NEAREST_NEIGHBOR ||
			useMethod == ResampleMethod.BILINEAR || useMethod == ResampleMethod.DEFAULT)
				    && (result == PixelFormat.PIXEL_8BPP_INDEXED || result == PixelFormat.PIXEL_1BPP_INDEXED))
            result = ImagingUtilities.getContinuousFormat(sourceImage.getPixelFormat(), sourceImage.getPalette());
	   
	   if (result == PixelFormat.PIXEL_4BPP_INDEXED)
		   result = PixelFormat.PIXEL_8BPP_INDEXED;
	   return result;
   }

   @Override
   protected AtalaImage constructFinalImage(AtalaImage sourceImage)
   {
       // Allocates the destination at m_finalSize, which verifyProperties must already have set.
       return sourceImage.getAllocatedCopy(m_finalSize);
   }
   

   /**
    * Handles 1-bit indexed images. Bilinear and nearest neighbour both build the same
    * BitonalMapper, and the method is not passed to it, so the two produce the same output here.
    * The mapper reads only the source rectangle and writes the whole destination.
    */
   private void resampleWithMap(AtalaImage sourceImage, AtalaImage destImage, Rectangle srcRect, ResampleMethod method)
   {
       PixelAccessor dest = null;
       PixelAccessor src = null;
       try {
           dest = destImage.getPixelMemory().acquirePixelAccessor();       
           src = sourceImage.getPixelMemory().acquirePixelAccessor();
           
           if (method == ResampleMethod.BILINEAR || method == ResampleMethod.NEAREST_NEIGHBOR)
           {
        	   BitonalMapper mapper = 
                   new BitonalMapper(sourceImage.getWidth(), (int)srcRect.getMinX(), (int)srcRect
                   .getMinY(), (int)srcRect.getWidth(), (int)srcRect.getHeight(),
                   destImage.getWidth(), destImage.getHeight(), src, dest);
        	   mapper.mapItAll(this.getProgress(), this);
           }
           else
           {
               // Any other method is refused for this format. The message wraps the format name
               // between two stored texts.
               throw new IncompatiblePixelFormatException(decodedStrings[9] + 
                   sourceImage.getPixelFormat().toString() + decodedStrings[8]);
           }
       }
       finally {
       // Both accessors are released even if the mapper throws. The null checks cover the case
       // where the second acquire fails.
       if (dest != null)
           dest.dispose();
       if (src != null)
           src.dispose();
       }
   }
   
   /**
    * Handles 8-bit indexed images as a one-byte, one-channel stream of palette indices.
    */
   private void resampleWithColormap(AtalaImage sourceImage, AtalaImage destImage, Rectangle srcRect,
  		 ResampleMethod method) 
   {
       PixelAccessor dest = null;
       PixelAccessor src = null;
       try {
           dest = destImage.getPixelMemory().acquirePixelAccessor();       
           src = sourceImage.getPixelMemory().acquirePixelAccessor();
           // produce the source pixel stream view
           final int C_SRC_BPP = 1;
           final int C_SRC_CPP = 1;

           // Sets how many source rows each buffered request fetches. When shrinking, this is
           // source rows per destination row plus one. For example, 1000 source rows into 300
           // gives 1000/300+1 = 4 rows. When enlarging or keeping the height, it is 16.
           int rowsPerBufferedRequest = (int)srcRect.getHeight() > destImage.getHeight() ? 
               (int)srcRect.getHeight() / destImage.getHeight() + 1 : 16;
               
           BinaryImageView srcView = new BinaryImageView(src, (int)srcRect.getMinX(), 
              (int)srcRect.getMinY(), C_SRC_BPP, C_SRC_CPP, rowsPerBufferedRequest);
           
           PixelResampler resampler;
           switch (method) 
           {
        	   // Nearest neighbour only picks source pixels, so indices can be copied unchanged.
        	   // The bilinear map is the only one given the palette. Any other method throws
        	   // below.
        	   case NEAREST_NEIGHBOR:
        		   resampler = new NearestNeighborByteResampler(new NearestNeighborMap((int)srcRect.getWidth(), 
                    (int)srcRect.getHeight(), destImage.getWidth(), destImage.getHeight()));
        		   break;
        	   case BILINEAR:
        		   resampler = new BilinearColormappedResampler(new BilinearMapColormapped((int)srcRect.getWidth(), 
                    (int)srcRect.getHeight(), destImage.getWidth(), destImage.getHeight(), 
                    sourceImage.getPalette()));
        		   break;
        	   default:
        		   throw new IncompatiblePixelFormatException(decodedStrings[10] + 
                    sourceImage.getPixelFormat().toString() + decodedStrings[11]);
           }
           // Drives the chosen resampler over every destination row and column, pulling source
           // rows from srcView.
           ResampleEngine.genericResample(destImage.getHeight(), destImage.getWidth(),
               resampler, srcView, dest, C_SRC_CPP, C_SRC_BPP, getProgress(), this);       
       }
       finally {
       if (dest != null)
           dest.dispose();
       if (src != null)
           src.dispose();
       }
   }
   
   /**
    * Handles every format other than 1-bit and 8-bit indexed.
    */
   private void resampleContinuous(AtalaImage sourceImage, AtalaImage destImage, Rectangle srcRect,
       ResampleMethod method)
   {
       PixelAccessor dest = null;
       PixelAccessor src = null;
       try {
           dest = destImage.getPixelMemory().acquirePixelAccessor();       
           src = sourceImage.getPixelMemory().acquirePixelAccessor();
           // produce the source pixel stream view

           int C_SRC_BPP = PixelFormatUtilities.bitsPerPixel(sourceImage.getPixelFormat() ) / 8;
           // The value above is bytes per pixel, not bits: 24-bit BGR gives 3, 48-bit BGR gives 6
           // and 64-bit BGRA gives 8.
           int C_SRC_CPP = PixelFormatUtilities.channelsPerPixel(sourceImage.getPixelFormat());

           // number of source rows fetched per buffered request
           int rowsPerBufferedRequest = (int)srcRect.getHeight() > destImage.getHeight() ? 
               (int)srcRect.getHeight() / destImage.getHeight() + 1 : 16;
               
           BinaryImageView srcView = new BinaryImageView(src, (int)srcRect.getMinX(), 
              (int)srcRect.getMinY(), C_SRC_BPP, C_SRC_CPP, rowsPerBufferedRequest);
           
           // Filter methods run through FilterResampler with the filter's own constant. They are
           // refused for multi-byte formats such as 48-bit BGR or 16-bit grayscale.
           if (method.isFilterFunction())
           {
        	   if (!PixelFormatUtilities.isMultiByte(sourceImage.getPixelFormat()))
        	   {
	        	  ResampleFilter filter = ResampleFilters.getFilter(method);
        	   
	        	  FilterResampler resampler = 
	                  new FilterResampler((int)srcRect.getWidth(), (int)srcRect.getHeight(), 
	                  destImage.getWidth(), destImage.getHeight(), C_SRC_BPP, C_SRC_CPP,
	                  filter, filter.getFilterConstant());
	           
                  resampler.processImage(dest, srcView, getProgress(), this);
        	   }
        	   else
        	   {
           		  throw new IllegalArgumentException(decodedStrings[1]);
           	   }
           } else {
        	   PixelResampler resampler = null;
        	   boolean isMultiByte = PixelFormatUtilities.isMultiByte(sourceImage.getPixelFormat());
        	   // Each method has a byte and a multi-byte variant, chosen by isMultiByte. The map
        	   // holds the source-to-destination geometry, and the resampler applies it per pixel.
        	   switch(method) {
	           		case BILINEAR:
	           			if (isMultiByte)
	           				resampler = new BilinearMultiByteResampler(new BilinearMultiByteMap((int)srcRect.getWidth(), 
	           					(int)srcRect.getHeight(), destImage.getWidth(), destImage.getHeight(), 
	           					C_SRC_BPP));
	           			else
	           				resampler = new BilinearByteResampler(new BilinearByteMap((int)srcRect.getWidth(), 
	            					(int)srcRect.getHeight(), destImage.getWidth(), destImage.getHeight(), 
	            					C_SRC_BPP));
	           			break;
	           		case AREA_AVERAGE:
	           			if (isMultiByte)
	           				resampler = new AreaAverageMultiByteResampler(new AreaAverageMultiByteMap((int)srcRect.getWidth(), 
	           					(int)srcRect.getHeight(), destImage.getWidth(), destImage.getHeight(), 
	           					C_SRC_BPP));
	           			else
	           				resampler = new AreaAverageByteResampler(new AreaAverageByteMap((int)srcRect.getWidth(), 
	            					(int)srcRect.getHeight(), destImage.getWidth(), destImage.getHeight(), 
	            					C_SRC_BPP));
	           			break;
	           		case DEFAULT:
	           			if (isMultiByte)
	           			{
	           				DefaultMultiByteMap mapper = new DefaultMultiByteMap((int)srcRect.getWidth(), 
	           						(int)srcRect.getHeight(), destImage.getWidth(), destImage.getHeight(), 
	            					C_SRC_BPP, C_SRC_CPP);
	           				resampler = new DefaultMultiByteResampler(mapper);
	           			}
	           			else
	           			{
		           			DefaultByteMap mapper = new DefaultByteMap((int)srcRect.getWidth(), 
	           					(int)srcRect.getHeight(), destImage.getWidth(), destImage.getHeight(), 
	            					C_SRC_BPP, C_SRC_CPP);
		           			resampler = new DefaultByteResampler(mapper);
	           			}
	           			break;
	           		case NEAREST_NEIGHBOR:
	           			if (isMultiByte)
	           				resampler = new NearestNeighborMultiByteResampler(new NearestNeighborMap((int)srcRect.getWidth(), 
	           					(int)srcRect.getHeight(), destImage.getWidth(), destImage.getHeight()));
	           			else
	           				resampler = new NearestNeighborByteResampler(new NearestNeighborMap((int)srcRect.getWidth(), 
	           					(int)srcRect.getHeight(), destImage.getWidth(), destImage.getHeight()));
	           			break;
	           		// Any other non-filter method is refused for the current format.
	           		default:
	           			throw new IncompatiblePixelFormatException(method.toString() + decodedStrings[2] +
	           					sourceImage.getPixelFormat().toString() + decodedStrings[0]);
        	   }

               ResampleEngine.genericResample(destImage.getHeight(), destImage.getWidth(),
                   resampler, srcView, dest, C_SRC_BPP, C_SRC_CPP, getProgress(), this);       
           }
       }
       finally {
       if (dest != null)
           dest.dispose();
       if (src != null)
           src.dispose();
       }
   }

   /**
    * Resolves DEFAULT first. 8-bit and 1-bit indexed images use nearest neighbour. A continuous
    * image shrunk on both axes uses AREA_AVERAGE: an 800x600 region into 400x300 on 24-bit BGR
    * does. Anything else uses BILINEAR, as with 800x600 into 400x700. AREA_AVERAGE is therefore
    * only picked when shrinking, which keeps it within the rule verifyProperties enforces for an
    * explicit AREA_AVERAGE. The source format then selects the helper.
    */
   @Override
   protected AtalaImage performActualCommand(AtalaImage sourceImage, AtalaImage destImage, Rectangle finalClip, AtomicReference<ImageResults> imageResults)
   {
       Rectangle srcRect = new Rectangle(m_sourceRect);
       ResampleMethod method = m_method;
       ImagingUtilities.correctRect(sourceImage, srcRect);       

	   if (m_method == ResampleMethod.DEFAULT)
	   {
		   if (sourceImage.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED ||
			   sourceImage.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED)
		   {
			   method = ResampleMethod.NEAREST_NEIGHBOR;
		   }
		   else if (((int)m_finalSize.getWidth()) < ((int)srcRect.getWidth()) &&
			   ((int)m_finalSize.getHeight()) < ((int)srcRect.getHeight()) &&
	            (PixelFormatUtilities.isContinuous(sourceImage.getPixelFormat()) ||
				   sourceImage.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED))
		   {
			   method = ResampleMethod.AREA_AVERAGE;
		   }
		   else
		   {
			   method = ResampleMethod.BILINEAR;
		   }		   
	   }

       if (sourceImage.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED)
       {
          this.resampleWithMap(sourceImage, destImage, srcRect, method);
       }
       else if (sourceImage.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED)
       {
          this.resampleWithColormap(sourceImage, destImage, srcRect, method);
       }
       else
       {
          this.resampleContinuous(sourceImage, destImage, srcRect, method);
       }
       // Returns null; the result is written into destImage's pixel memory by the helper.
       return null;
   }   
}
