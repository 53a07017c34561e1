/*
 * Converts a word-processing document held in an ImageInputStream to PDF by launching an external
 * converter, then returns the result as an in-memory stream. The input is written to one temp
 * file, and the converter gets a fixed option and the canonical paths of that file and of a
 * second, output temp file. After the process exits, the output file is read fully into memory. A
 * finally block deletes both temp files once the process has been launched, whether reading
 * succeeds or fails.
 */
package com.ixleza.imaging.codec.office.interop.word;

import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class WordPdfExporter {
   /**
    * First element of the command line passed to ProcessBuilder.
    */
   private final String converterPath;

   public WordPdfExporter(String converterPath) {
      this.converterPath = converterPath;
   }

   public ImageInputStream exportToPdf(ImageInputStream inputStream) throws IOException {
      File word = File.createTempFile(strings[5], strings[0]);
      File pdf = File.createTempFile(strings[2], strings[4]);
      // Whole-stream copy: the array is sized from length(), and seeking to 0 first ignores any
      // position the caller left.
      byte[] buffer = new byte[(int) inputStream.length()];
      inputStream.seek(0L);
      inputStream.readFully(buffer);
      FileOutputStream fos = new FileOutputStream(word);
      fos.write(buffer, 0, buffer.length);
      fos.flush();
      fos.close();
      // Discarding merged output keeps the child from blocking on an unread pipe.
      Process p = new ProcessBuilder(new String[]{this.converterPath, strings[1], word.getCanonicalPath(), pdf.getCanonicalPath()}).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      // The child gets no input, so its stdin is closed right away.
      p.getOutputStream().close();

      ByteArrayImageInputStream fileInputStream;
      try {
         // Only completion is awaited; the exit status is ignored, and the PDF temp file, empty
         // when created, is read whatever it contains.
         p.waitFor();
         FileInputStream fis = new FileInputStream(pdf);
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];

         int len;
         // A loop in 1024-byte steps; for example 3000 bytes arrive as 1024, 1024 and 952.
         while((len = fis.read(chunk, 0, chunk.length)) != -1) {
            baos.write(chunk, 0, len);
         }
         fis.close();

         baos.flush();
         fileInputStream = new ByteArrayImageInputStream(baos.toByteArray());
      } catch (InterruptedException e) {
         // An interrupted wait becomes an InvalidOperationException, and cleanup still happens in
         // the finally block.
         throw new InvalidOperationException(strings[3]);
      } finally {
         // Each file is deleted only if it still exists.
         if (word.exists()) {
            word.delete();
         }

         if (pdf.exists()) {
            pdf.delete();
         }

      }

      return fileInputStream;
   }

   private static final String[] strings = {
      decode("".toCharArray()),
      decode("".toCharArray()),
      decode("".toCharArray()),
      decode("".toCharArray()),
      decode("".toCharArray()),
      decode("".toCharArray())
   };

   // Unmasks an XOR-obfuscated string constant.
   private static String decode(char[] chars) {
      int i = 0;
      do {
         int key;
         switch (i % 5) {
            case 0:
               key = 61;
               break;
            case 1:
               key = 122;
               break;
            case 2:
               key = 83;
               break;
            case 3:
               key = 76;
               break;
            default:
               key = 82;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
         i++;
      } while (i < chars.length);
      return new String(chars).intern();
   }
}
