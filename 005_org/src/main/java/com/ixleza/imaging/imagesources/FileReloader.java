package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.codec.TiffCompression;
import com.ixleza.imaging.codec.TiffEncoder;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * FileReloader is a simple reloader for images that loads the file
 * again.  If it saved the image to a file itself, it deletes that file
 * when disposed.
 * 
 */
public class FileReloader implements ImageReloader {

  private File _file;
  private int _page;
  private boolean _disposed;
  private boolean _ownsFile = false;
  private static final String[] strings;

  /**
   * This creates a tiff encoder whose compression suits the pixel format
   * @param toSave - the pixel format of the image to be saved
   * @return ImageEncoder
   */
  private static ImageEncoder createEncoder(PixelFormat toSave) {
    TiffEncoder encoder = new TiffEncoder();
    try {
      if (toSave == PixelFormat.PIXEL_1BPP_INDEXED)
        encoder.setCompression(TiffCompression.GROUP_4_FAX_ENCODING);
      else
        encoder.setCompression(TiffCompression.DEFLATE);
    } catch (IllegalArgumentException e) {
      throw e;
    }
    return encoder;
  }

  /**
   * This creates a temp file
   * @return File
   * @throws IOException - if the file cannot be created
   */
  private static File newTempFile() throws IOException {
    return File.createTempFile(strings[1], strings[0]);
  }

  /**
   * This creates a file reloader using the specified encoder
   * @param toSave - the image to be saved
   * @param toFile - the file to save the image on
   * @param encoder - the encoder to use to save the file
   * @throws IOException - if there is a problem saving the file
   */
  public FileReloader(AtalaImage toSave, File toFile, ImageEncoder encoder)
  throws IOException {
    _file = toFile;
    FileImageOutputStream stream = null;

    try {
      stream = new FileImageOutputStream(toFile);
      encoder.save(stream, toSave, null);
    } finally {
      if (stream != null)
        stream.close();
    }

    _ownsFile = true;
  }

  /**
   * This creates a file reloader using the default encoder
   * @param toSave - the image to be saved
   * @param toFile - the file to save the image on
   * @throws IOException - if there is a problem saving the image
   */
  public FileReloader(AtalaImage toSave, File toFile) throws IOException {
    this(toSave, toFile, createEncoder(toSave.getPixelFormat()));
  }

  /**
   * This creates a file reloader using the specified encoder and a temp
   * file
   * @param toSave - the image to be saved
   * @param encoder - the encoder to use to save the file
   * @throws IOException - if there is a problem saving the image
   */
  public FileReloader(AtalaImage toSave, ImageEncoder encoder)
  throws IOException {
    this(toSave, newTempFile(), encoder);
  }

  /**
   * This creates a file reloader using the default encoder and a temp
   * file
   * @param toSave - the image to be saved
   * @throws IOException - if there is a problem saving the image
   */
  public FileReloader(AtalaImage toSave) throws IOException {
    this(toSave, newTempFile(), createEncoder(toSave.getPixelFormat()));
  }

  /**
   * This creates a file reloader for this file at this page
   * @param toFile - the file to load the image from
   * @param page - the page to reload
   */
  public FileReloader(File toFile, int page) {
    _file = toFile;
    _page = page;
  }

  /**
   * This returns the path name of the file reloader
   * @return String
   */
  public final String getPath() {
    return _file.getAbsolutePath();
  }

  /**
   * This returns the file of the reloader
   * @return file
   */
  public final File getFile() {
    return _file;
  }

  /**
   * This method will reload the image
   * @return AtalaImage
   */
  @Override
  public AtalaImage reload() {
    ImageInputStream stream = null;

    try {
      // use the specified page
      stream = new FileImageInputStream(_file);
      return new AtalaImage(stream, _page, null);
    } catch (IOException e) {
      throw new IllegalArgumentException(strings[2] + _file.getAbsolutePath());
    } finally {
      try {
        if (stream != null)
          stream.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * This method disposes of the file reloader, deleting the file
   * it saved the image to
   */
  public void dispose() {
    try {
      if (!_disposed)
        this.dispose(true);
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * This method disposes the reloader's internal values
   * @param disposing - whether the call comes from dispose()
   */
  protected void dispose(boolean disposing) {
    try {
      if (_disposed) return;

      _disposed = true;
      if (_ownsFile) {
        _ownsFile = false;
        _file.delete();
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  // decodes the string table used by this class
  static {
    String[] decoded = new String[3];
    String[] target = decoded;
    int index = 0;
    String str = "";
    int next = -1;
    outer: while (true) {
      int state = next;
      char[] chars = str.toCharArray();
      int length = chars.length;
      int pos = 0;
      int limit = length;
      char[] buffer = chars;
      int mode;
      if (length <= 1) {
        mode = 0;
      } else {
        mode = 1;
      }
      while (true) {
        if (mode == 0) {
          char[] work = buffer;
          int at = pos;
          while (true) {
            char ch = work[at];
            int key;
            switch (pos % 5) {
              case 0:
                key = 76;
                break;
              case 1:
                key = 94;
                break;
              case 2:
                key = 41;
                break;
              case 3:
                key = 30;
                break;
              default:
                key = 95;
                break;
            }
            work[at] = (char) (ch ^ key);
            pos++;
            if (limit != 0) {
              break;
            }
            work = buffer;
            at = limit;
          }
          mode = 1;
          continue;
        }
        if (limit <= pos) {
          String result = new String(buffer).intern();
          switch (state) {
            case 0:
              target[index] = result;
              target = decoded;
              index = 2;
              str = "";
              next = 1;
              continue outer;
            case 1:
              target[index] = result;
              break outer;
            default:
              target[index] = result;
              target = decoded;
              index = 1;
              str = "";
              next = 0;
              continue outer;
          }
        }
        mode = 0;
      }
    }
    strings = decoded;
  }
}
