/*
 * Holds embedded font program data as a PDF stream whose Length1, Length2 and Length3 entries
 * record the sizes of the font's binary sections. The data comes from one of three sources: a
 * stream already set on the base class, a file path recorded by the String constructor, or an
 * ImageInputStream given to the other constructors. toStream uses the first source present. It
 * attaches that source to the base stream only while writing and detaches it afterwards.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class FontStream extends PdfStream
{
   /**
    * Stays -1 until a constructor measures the source or toStream copies Length into it; Length2
    * and Length3 also start at -1.
    */
   private int length1 = -1;

   public FontStream()
   {
   }

   /**
    * Create a new font stream by pulling the information from the given file name.
    * @param fileName
    */
   public FontStream(String fileName)
   {
      // Only the file size and path are recorded here, and the file is not opened until toStream.
      // File.length gives 0 for a missing file, so Length1 is then 0.
      File f = new File(fileName);
      
      length1 = (int)f.length();
      filePath = fileName;
   }
   
   
   /**
    * Construct a FontStream object from the given input stream.
    * @param stream
    */
   public FontStream(ImageInputStream stream)
   {
      this(stream, false);
   }
     
   /**
    * Construct a FontStream from the given input stream.  You can optionally tell this
    * stream that the given data should be flate compressed on the way back out to canonical
    * PDF data.
    * @param stream
    */
   public FontStream(ImageInputStream stream, boolean compress)
   {
      this.stream = stream;
      // countStreamBytes leaves the stream rewound to position 0, so the later write in toStream
      // starts at the first byte.
      this.streamLength = countStreamBytes(stream);
      try
      {
         // ImageInputStream.length() returns -1 when the length is unknown, so Length1 can still
         // be -1 after this line.
         this.length1 = (int)stream.length();
      }
      catch (IOException e)
      {
         PdfErrors.exception(messages[5], e);
      }
      
      if (compress)
      {
         // The filter list may not exist yet, so it is created before FLATE_DECODE is added; an
         // existing list keeps its filters and gains flate.
         if (getFilter() == null)
            this.setFilter(new MLActionList());
         getFilter().add(DecodeFilter.FLATE_DECODE);
      }
   }

   private int streamLength;
   private String filePath;
   private ImageInputStream stream;

   private int countStreamBytes(ImageInputStream stream)
   {
      int i = 0;
      int ret = 0;
      try
      {
         stream.seek(0);
         while ((ret =  stream.read()) >= 0)
            i += ret;
         
         return i;
      }
      catch (IOException e)
      {
         PdfErrors.exception(messages[4], e);
      }
      finally
      {
         try
         {
            // Rewinding runs even when reading failed, so whoever reads the stream next starts at
            // position 0.
            stream.seek(0);
         }
         catch (IOException e)
         {
            PdfErrors.exception(messages[3], e);
         }
      }
      
      return 0;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (obj==null)
         return false;
      
      FontStream fs = ReflectionUtil.as(obj, FontStream.class);
      if (fs == null)
         return false;
      

      boolean lengthsMatch = length1 == fs.length1 && length2 
            == fs.length2 && length3 == fs.length3;
      
      // With no input stream, unequal lengths return false, and equal lengths always end in the
      // base class comparison, whichever branch is taken.
      if (stream == null)
      {
         if (!lengthsMatch)
            return false;
         else
         {
            if (streamLength != fs.streamLength)
            {
               if (!super.equals(fs))
                  return false;
               else
                  return true;
            }
         }
      }
      
      if (!lengthsMatch)
         return false;
      
      // With an input stream, equal Length1 to Length3 plus an equal byte count is enough;
      // otherwise the base class decides.
      if (stream != null)
      {
         if (streamLength == fs.streamLength)
            return true; // all else matches we'll let them...
      }
      
      if (!super.equals(fs))
         return false;
      
      return true;
   }
   
   public boolean fontStreamsMatch(FontStream fs)
   {
      if (fs==null)
         return false;
      
      boolean lengthsMatch = length1 == fs.length1 && length2 
            == fs.length2 && length3 == fs.length3;
      
      // Matches equals except in one case: with no input stream and equal lengths, the raw stream
      // hashes decide instead of the base class.
      if (stream == null)
      {
         if (!lengthsMatch)
            return false;
         else
         return rawStreamHashesMatch(fs);
      }
      
      if (!lengthsMatch)
         return false;
      
      if (stream != null)
      {
         if (streamLength == fs.streamLength)
            return true; // all else matches we'll let them...
      }
      
      if (!super.equals(fs))
         return false;
      
      return true;
   }

   @Override
   public int hashCode()
   {
      // File-backed streams hash by path. Others hash by the sum of the three lengths, e.g. 100 +
      // -1 + -1 = 98 when only Length1 is known.
      if (filePath != null)
         return filePath.hashCode();
      
      return length1 + length2 + length3;
   }

   @Override
   public void toStream(XrefEntry xe, PdfDocumentWriter writer)
   {
      // meaning we have the stream in memory or we're using one shot streams
      // and can rely on the _contents propagating through...
      if (getStream() != null)
      {
         super.toStream(xe, writer);
         return;
      }

      if (filePath != null)
      {
         FileImageInputStream stream1 = null;
         try 
         {
            stream1 = new FileImageInputStream(new File(filePath));
            this.setStream(stream1);
            // Length1 is copied from the base Length after the file is attached and before
            // writing, so super.toStream writes the current Length value as Length1.
            this.setLength1(getLength().getIValue());
            super.toStream(xe, writer);
         }
         catch (IOException e)
         {
              
         }
         finally
         {
            if (stream1 != null)
               try
               {
                  stream1.close();
               }
               catch (IOException e)
               {
               }
            // Length is reset to 0 and the stream detached after every write, whether it succeeded
            // or not. This releases the file handle, and a later toStream reopens the file from
            // filePath.
            setLength(new PdfNumber(0));
            setStream(null);
         }
      }
      else
      {
         // With no base stream, no file path and no input stream there is nothing to write, so a
         // PdfException is thrown.
         if (stream == null)
            throw new PdfException(messages[0]);
         
         try
         {
            setStream(stream);
            this.setLength1(getLength().getIValue());
            super.toStream(xe, writer);
         }
         finally
         {
            setLength(new PdfNumber(0));
            setStream(null);
         }
      }
   }
   
   // these are the lengths of the included binary font data

   @PdfProperty(flags=4)
   public final int getLength1()
   {
      return length1;
   }

   public final void setLength1(int value)
   {
      length1 = value;
   }
   @PdfProperty(flags=4)

   public final int getLength2()
   {
      return length2;
   }

   public final void setLength2(int value)
   {
      length2 = value;
   }
   @PdfProperty(flags=4)

   public final int getLength3()
   {
      return length3;
   }

   public final void setLength3(int value)
   {
      length3 = value;
   }
   @PdfProperty(flags=5, version=1.4)

   public final PdfStream getMetadata()
   {
      return metadata;
   }

   public final void setMetadata(PdfStream value)
   {
      metadata = value;
   }
   private int length2 = -1;
   private int length3 = -1;
   private PdfStream metadata = null;
   
   /**
    * Indexes 3 to 5 report IO failures while counting, rewinding or measuring the input stream;
    * index 0 is thrown by toStream when no data source exists.
    */
   private static final String[] messages = {
      decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
   };

   // decodes the XOR-masked message strings
   private static String decode(String s)
   {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 25;
               break;
            case 1:
               key = 120;
               break;
            case 2:
               key = 48;
               break;
            case 3:
               key = 117;
               break;
            default:
               key = 50;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
