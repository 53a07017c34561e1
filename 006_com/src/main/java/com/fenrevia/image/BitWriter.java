/*
 * Packs values into bytes most significant bit first and writes each byte to the wrapped stream
 * once eight bits have collected. The fields buffer and bitCount hold the partial byte shared by
 * all write methods, and end must be called last to flush it. Stream errors are printed, not
 * rethrown.
 */
package com.fenrevia.image;

import java.io.IOException;
import java.io.OutputStream;

public class BitWriter {
   private final OutputStream out;
   private int buffer;
   private int bitCount;
   private static final String strings;

   public BitWriter(OutputStream stream) {
      this.out = stream;
   }

   /**
    * Pads the partial byte with zero bits on the right until it is full, e.g. pending bits 101
    * become 10100000; does nothing when already byte-aligned.
    */
   public void end() {
      while(this.bitCount > 0) {
         this.buffer <<= 1;
         ++this.bitCount;
         if (this.bitCount == 8) {
            try {
               this.out.write(this.buffer);
            } catch (IOException var2) {
               var2.printStackTrace();
            }

            this.buffer = 0;
            this.bitCount = 0;
         }
      }

   }

   public void writeBits(int bits, int bitLength) {
      if (bitLength >= 0 && bitLength <= 32) {
         while(bitLength > 0) {
            // Takes as many remaining high-order bits as fit in the current byte; e.g. with 3 bits
            // pending and bitLength 5, thisPass is 5 and bits >>> 0 masked with 31 fills the byte
            // exactly.
            int thisPass = Math.min(bitLength, 8 - this.bitCount);
            this.buffer = this.buffer << thisPass | (bits >>> bitLength - thisPass & (1 << thisPass) - 1);
            this.bitCount += thisPass;
            bitLength -= thisPass;
            if (this.bitCount == 8) {
               try {
                  this.out.write(this.buffer);
               } catch (IOException var5) {
                  var5.printStackTrace();
               }

               this.buffer = 0;
               this.bitCount = 0;
            }
         }

      } else {
         throw new IllegalArgumentException(strings);
      }
   }

   /**
    * Writes directly when aligned; otherwise writeBits keeps only the low eight bits, so sign
    * extension of a negative byte has no effect.
    */
   public void writeByte(byte b) {
      if (this.bitCount == 0) {
         try {
            this.out.write(b);
         } catch (IOException var3) {
            var3.printStackTrace();
         }
      } else {
         this.writeBits(b, 8);
      }

   }

   /**
    * Aligned arrays go out in one stream call; unaligned ones are packed byte by byte.
    */
   public void writeBytes(byte[] b) {
      if (this.bitCount == 0) {
         try {
            this.out.write(b);
         } catch (IOException var4) {
            var4.printStackTrace();
         }
      } else {
         for(byte bi : b) {
            this.writeByte(bi);
         }
      }

   }

   // Restores an obfuscated string constant by XOR-ing it with a repeating five-character key.
   private static String decode(String value) {
      char[] chars = value.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 88;
               break;
            case 1:
               key = 114;
               break;
            case 2:
               key = 13;
               break;
            case 3:
               key = 68;
               break;
            default:
               key = 33;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   static {
      strings = decode("");
   }
}
