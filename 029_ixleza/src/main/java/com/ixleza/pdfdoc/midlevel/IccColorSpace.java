/*
 * Describes an ICC-based colour space as a PDF stream whose component count N selects a default
 * alternate device space. initializeFromPdfDictionary copies the stream attributes when its source
 * is itself a stream and reads N from the extra entries. It then derives the alternate from N and
 * lets an explicit alternate entry override it. equals and hashCode are built from N, the
 * alternate and the Range array.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.Arrays;

@AtalaInternal
public class IccColorSpace extends PdfStream implements ColorSpaceDescriptor
{
   @Override
   public void toStream(XrefEntry xe, PdfDocumentWriter writer)
   {
      super.toStream(xe, writer);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (obj == null)
         return false;
      
      if (!(obj instanceof IccColorSpace))
         return false;
      
      IccColorSpace ics = (IccColorSpace)obj;
      if (componentCount != ics.componentCount)
         return false;
      
      // The alternate is compared with !=, so two instances match only when they hold the same
      // ColorSpaceType object.
      if (alternate != ics.alternate)
         return false;
      
      // Arrays.equals treats two null Range arrays as equal, and a null array against a non-null
      // one as unequal.
      if (!Arrays.equals(range, ics.range))
         return false;
      
      // what about stream and metadata 
      return true;
      
   }

   @Override
   public int hashCode()
   {
      // The hash adds N to the alternate's value, e.g. N=3 adds 3 to DEVICE_RGB's value. Range
      // adds its array hash only when set.
      int hash = componentCount + alternate.value();
      
      if (range != null)
         hash += Arrays.hashCode(range);
      
      return hash;
   }


   @Override
   public void initializeFromPdfDictionary(DictCodec dictionary)
   {
      // Only a stream source supplies filters, data, length and offset to copy; a plain dictionary
      // leaves those fields unchanged.
      if (dictionary instanceof PdfStream)
      {
         PdfStream stream = (PdfStream)dictionary;
         this.setDecodeParms(stream.getDecodeParms());
         this.setF(stream.getF());
         this.setFDecodeParms(stream.getFDecodeParms());
         this.setFFilter(stream.getFFilter());
         this.setFilter(stream.getFilter());
         this.setStream(stream.getStream());
         this.setLength(stream.getLength());
         this.setOffset(stream.getOffset());
      }
      PdfNumber n = (PdfNumber)dictionary.getExtraEntries().get("");
      // A missing component count means 1, which updateAlternate then maps to DEVICE_GRAY.
      if (n != null)
         componentCount = n.getIValue();
      else
         componentCount = 1;
      // The alternate implied by N is set before the explicit entry is read, so an alternate given
      // in the dictionary wins.
      updateAlternate();
      Object a = dictionary.getExtraEntries().get(alternateKey);
      if (a != null && a instanceof String)
      {
         // A null result from valueof leaves the alternate derived from N in place.
         ColorSpaceType csType = (ColorSpaceType)ColorSpaceType.NONE.valueof((String)a);
         if (csType != null)
            alternate = csType;
      }
   }
   
   /**
    * Maps N to a device space: 1 to gray, 3 to RGB, 4 to CMYK. Any other value, such as 2 or 0, is
    * forced back to 1 with DEVICE_GRAY, so after setN(2) getN returns 1.
    */
   private void updateAlternate()
   {
      switch(componentCount)
      {
         case 1:
            alternate = ColorSpaceType.DEVICE_GRAY;
            break;
         case 3:
            alternate = ColorSpaceType.DEVICE_RGB;
            break;
         case 4:
            alternate = ColorSpaceType.DEVICE_CMYK;
            break;
         default:
            // bogus
            componentCount = 1;
            alternate = ColorSpaceType.DEVICE_GRAY;
            break;
      }
   }

   private int componentCount = 1;

   @Override
   public int getComponents()
   {
      return componentCount;
   }

   @Override
   public ColorSpaceType getColorSpace()
   {
      // Returns ICC_BASED whatever N or the alternate hold; getAtalCS returns the same constant.
      return ColorSpaceType.ICC_BASED;
   }


   @PdfProperty

   public final int getN()
   {
      return componentCount;
   }

   public final void setN(int value)
   {
      componentCount = value;
      updateAlternate();
   }
   @PdfProperty(flags=12)

   public final ColorSpaceType getAlternate()
   {
      return alternate;
   }

   public final void setAlternate(ColorSpaceType value)
   {
      // This bypasses the mapping from N, and a later setN or initializeFromPdfDictionary
      // overwrites the value.
      alternate = value;
   }
   /**
    * Defaults to ColorSpaceType.NONE
    */
   public static ColorSpaceType defaultAlternate()
   {
      return ColorSpaceType.NONE;
   }

   private ColorSpaceType alternate = ColorSpaceType.DEVICE_GRAY;
   @PdfProperty(flags=4)

   public final double[] getRange()
   {
      return range;
   }

   public final void setRange(double[] value)
   {
      range = value;
   }
   @PdfProperty(flags=4, version=1.4)

   public final PdfStream getMetadata()
   {
      return metadata;
   }

   public final void setMetadata(PdfStream value)
   {
      metadata = value;
   }
   private double[] range = null;
   private PdfStream metadata = null;

   @PdfProperty(flags=12)

   public final ColorSpaceType getAtalCS()
   {
      return ColorSpaceType.ICC_BASED;
   }
   /**
    * Names the dictionary entry that initializeFromPdfDictionary reads for an explicit alternate.
    */
   private static final String alternateKey = decode("");

   // decodes the XOR-masked key string
   private static String decode(String s)
   {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 120;
               break;
            case 1:
               key = 9;
               break;
            case 2:
               key = 61;
               break;
            case 3:
               key = 108;
               break;
            default:
               key = 39;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
