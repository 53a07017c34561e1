package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.ArgumentOutOfRangeException;
import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.shared.Disposable;

/**
 * ImageSourceNode is a class used internally to manage reloadable
 * images and reference counting.
 * 
 */
public class ImageSourceNode implements Disposable {
  private int _index;
  private int _referenceCount;
  private int _imageSize;
  private AtalaImage _image;
  private ImageReloader _reloader;
  private boolean _disposed;
  private static final String[] strings;

  /**
   * This returns the reference count
   * @return int
   */
  public int getReferenceCount() {
    return _referenceCount;
  }

  /**
   * This constructor creates an image source node
   * @param image - the image to create a node for
   * @param reloader - the reloader for that image
   */
  public ImageSourceNode(AtalaImage image, ImageReloader reloader) {
    if (image == null)
      throw new IllegalArgumentException(strings[6]);

    _image = image;
    _reloader = reloader;
    _imageSize = _image.getRowStride() * _image.getHeight();
  }

  /**
   * This returns the image reloader
   * @return ImageReloader
   */
  public ImageReloader getReloader() {
    return _reloader;
  }

  /**
   * This method acquires the image source node, reloading the image
   * if it was let go
   */
  public void acquire() {
    try {
      if (_image == null) {
        if (_reloader == null)
          throw new IllegalArgumentException(strings[4]);
        _image = _reloader.reload();
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
    _referenceCount++;
  }

  /**
   * This method releases the image source node, or decrements its reference
   * count
   */
  public void release() {
    try {
      _referenceCount--;
      if (_referenceCount < 0) {
        throw new InvalidOperationException(strings[0]);
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * This method will return true if the reference count is zero
   * @return boolean
   */
  public boolean isReleased() {
    try { 
      return _referenceCount == 0;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * This method will let the source node go if nothing is using it
   * anymore
   */
  public void letGo() {
    try {
      if (_image == null) {
        throw new IllegalArgumentException(strings[2]);
      }
    } catch (IllegalArgumentException before) {
      throw before;
    }
    try {
      if (!isReleased()) {
        throw new InvalidOperationException(strings[1]);
      }
    } catch (IllegalArgumentException before) {
      throw before;
    }
    _image.dispose();
    _image = null;
  }

  /**
   * This returns the image of the source node
   * @return AtalaImage
   */
  public AtalaImage getImage() {
    return _image;
  }

  /**
   * This replaces the image of the node
   * @param value - the new image
   */
  public void setImage(AtalaImage value) {
    try {
      if (value == null)
        throw new IllegalArgumentException(strings[3]);
    } catch (IllegalArgumentException before) {
      throw before;
    }
    _image = value;
  }

  /**
   * This returns the index of the node
   * @return int
   */
  public int getIndex() {
    return _index;
  }

  /**
   * This sets the index
   * @param value - the index
   */
  public void setIndex(int value) {
    _index = value;
  }

  /**
   * This returns the image size
   * @return int
   */
  public int getImageSize() {
    return _imageSize;
  }

  /**
   * This sets the image size
   * @param value - the image size
   */
  public void setImageSize(int value) {
    try {
      if (value <= 0) {
        throw new ArgumentOutOfRangeException(strings[5]);
      }
    } catch (IllegalArgumentException before) {
      throw before;
    }
    _imageSize = value;
  }

  /**
   * This disposes of the information in the node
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
   * This disposes the internal values of the image source node
   * @param disposing - whether or not to dispose all the values
   */
  protected void dispose(boolean disposing) {
    try {
      if (!_disposed) {
        if (disposing) {
          if (_reloader != null)
            _reloader.dispose();
          if (_image != null)
            _image.dispose();
        }
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
    _disposed = true;
  }

  // decodes the string table used by this class
  static {
    String[] decoded = new String[7];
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
                key = 32;
                break;
              case 1:
                key = 79;
                break;
              case 2:
                key = 63;
                break;
              case 3:
                key = 105;
                break;
              default:
                key = 112;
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
              target = decoded;
              index = 3;
              str = "";
              next = 2;
              continue outer;
            case 2:
              target[index] = result;
              target = decoded;
              index = 4;
              str = "";
              next = 3;
              continue outer;
            case 3:
              target[index] = result;
              target = decoded;
              index = 5;
              str = "";
              next = 4;
              continue outer;
            case 4:
              target[index] = result;
              target = decoded;
              index = 6;
              str = "";
              next = 5;
              continue outer;
            case 5:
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
