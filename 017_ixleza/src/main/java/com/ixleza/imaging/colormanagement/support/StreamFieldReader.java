package com.ixleza.imaging.colormanagement.support;

import com.ixleza.pdfdoc.midlevel.FieldNameResolver;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.imageio.stream.ImageInputStream;

/**
 * Utility class that reads fields from image input stream
 */
class StreamFieldReader
{
   // Obfuscated message literals, decoded once when the class is loaded
   private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode(""),
      decode("")
   };

   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 117;
               break;
            case 1:
               key = 96;
               break;
            case 2:
               key = 31;
               break;
            case 3:
               key = 71;
               break;
            default:
               key = 38;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   /**
    * Reads unsigned 32-bit integer from image input stream in Motorola byte ordering
    * 
    * @param stream Stream to read from
    * @param val One-element array for result value
    * @return True if value has been read successfully, otherwise - false.
    * @throws IOException
    */
   public static boolean read(ImageInputStream stream, int[] val) throws IOException
   {
      int ret = 0;
      int b;

      val[0] = 0;

      b = stream.read();
      if (b == -1)
         return false;
      ret = b << 24;

      b = stream.read();
      if (b == -1)
         return false;
      ret |= b << 16;

      b = stream.read();
      if (b == -1)
         return false;
      ret |= b << 8;

      b = stream.read();
      if (b == -1)
         return false;
      ret |= b;

      val[0] = ret;
      return true;
   }

   /**
    * Reads unsigned 16-bit chars from image input stream in Motorola byte ordering
    * 
    * @param stream Stream to read from
    * @param val One-element array for result value
    * @return True if value has been read successfully, otherwise - false.
    * @throws IOException
    */
   public static boolean read(ImageInputStream stream, char[] val) throws IOException
   {
      int ret = 0;
      int b;

      val[0] = (char)0;

      b = stream.read();
      if (b == -1)
         return false;
      ret = b << 8;

      b = stream.read();
      if (b == -1)
         return false;
      ret |= b;

      val[0] = (char)(ret & 0xFFFF);

      return true;
   }

   /**
    * Reads unsigned 16-bit shorts from image input stream in Motorola byte ordering
    * 
    * @param stream Stream to read from
    * @param val One-element array for result value
    * @return True if value has been read successfully, otherwise - false.
    * @throws IOException
    */
   public static boolean read(ImageInputStream stream, short[] val) throws IOException
   {
      int ret = 0;
      int b;

      val[0] = (short)0;

      b = stream.read();
      if (b == -1)
         return false;
      ret = b << 8;

      b = stream.read();
      if (b == -1)
         return false;
      ret |= b;

      val[0] = (short)(ret & 0xFFFF);

      return true;
   }

   /**
    * Reads unsigned 64-bit long from image input stream in Motorola byte ordering
    * 
    * @param stream Stream to read from
    * @param val One-element array for result value
    * @return True if value has been read successfully, otherwise - false.
    * @throws IOException
    */
   public static boolean read(ImageInputStream stream, long[] val) throws IOException
   {
      byte[] bytes = new byte[8];

      int actuallyRead = stream.read(bytes, 0, bytes.length);

      val[0] = 0;
      if (actuallyRead != bytes.length)
         return false;

      for (int i = 0; i < bytes.length; ++i)
         val[0] = (val[0] << 8) | (((long)bytes[i]) & 0xFF);

      return true;
   }

   /**
    * Reads primitive element from image input stream.
    * 
    * @param stream Stream to read from
    * @param type Type of the element
    * @param array One-element array that receives the value
    * @return True if value has been read successfully, otherwise - false.
    * @throws IOException
    */
   private static boolean readPrimitiveElement(ImageInputStream stream, Class<?> type, Object array) throws IOException
   {
      if (type == byte.class)
      {
         // Special case that does not support endianness
         int b = stream.read();
         if (b < 0)
            return false;
         Array.setByte(array, 0, (byte)b);
      }
      else if (type == int.class)
      {
         int[] val = new int[1];
         if (!read(stream, val))
            return false;
         Array.setInt(array, 0, val[0]);
      }
      else if (type == char.class)
      {
         char[] val = new char[1];
         if (!read(stream, val))
            return false;
         Array.setChar(array, 0, val[0]);
      }
      else if (type == short.class)
      {
         short[] val = new short[1];
         if (!read(stream, val))
            return false;
         Array.setShort(array, 0, val[0]);
      }
      else if (type == long.class)
      {
         long[] val = new long[1];
         if (!read(stream, val))
            return false;
         Array.setLong(array, 0, val[0]);
      }

      return true;
   }

   /**
    * Determines whether specified type is a primitive
    */
   private static boolean isPrimitiveType(Class<?> type)
   {
      if (type == byte.class)
         return true;
      if (type == short.class)
         return true;
      if (type == char.class)
         return true;
      if (type == int.class)
         return true;
      if (type == long.class)
         return true;
      return false;
   }

   /** Determines whether specified type is an array. */
   private static boolean isArrayType(Class<?> type)
   {
      return type.isArray();
   }

   /**
    * Reads an array field from image input stream.
    * 
    * @param stream Stream to read from
    * @param type Type of the field
    * @param field Field holding the array to fill
    * @param owner Object that owns the field
    * @return True if array has been read successfully, otherwise - false.
    * @throws IOException
    */
   private static boolean readArrayField(ImageInputStream stream, Class<?> type, Field field, Object owner)
         throws IOException
   {
      Object array;
      boolean bRead = true;
      try
      {
         array = field.get(owner);
         Class<?> elementType = array.getClass().getComponentType();

         if (!isPrimitiveType(elementType))
            return false;

         Object elementArray = Array.newInstance(elementType, 1);
         for (int i = 0; i < Array.getLength(array); ++i)
         {
            if (!readPrimitiveElement(stream, elementType, elementArray))
               return false;
            Array.set(array, i, Array.get(elementArray, 0));
         }
      }
      catch (IllegalAccessException e)
      {
         throw new IllegalArgumentException(STRINGS[3] + field.getName());
      }

      return bRead;
   }

   /**
    * Reads object's fields from image input stream. Value types are determined by field types.
    * 
    * @param stream Stream to read from
    * @param signature Object whose fields are filled
    * @param fieldNames Names of the fields to read, in stream order
    * @return True if all values have been read successfully, otherwise - false.
    * @throws IOException
    */
   public static boolean readType(ImageInputStream stream, Object signature, String... fieldNames) throws IOException
   {
      Class<?> type = signature.getClass();
      for (String fieldName : fieldNames)
      {
         try
         {
            Field f = type.getField(FieldNameResolver.resolveFieldName(type, fieldName));
            if (f == null)
               throw new IllegalArgumentException(STRINGS[0] + fieldName);

            Class<?> t = f.getType();

            if (isPrimitiveType(t))
            {
               Object array = Array.newInstance(t, 1);
               if (!readPrimitiveElement(stream, t, array))
                  return false;
               f.set(signature, Array.get(array, 0));
            }
            else if (isArrayType(t) && !readArrayField(stream, t, f, signature))
               return false;
         }
         catch (NoSuchFieldException e)
         {
            throw new IllegalArgumentException(STRINGS[1] + fieldName);
         }
         catch (IllegalAccessException e)
         {
            throw new IllegalArgumentException(STRINGS[2] + fieldName);
         }
      }

      return true;
   }
}
