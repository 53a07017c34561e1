/*
 * Holds the stored streams for an image's compressed data and its optional mask, and hands them
 * out as ImageOutputStreams. Each open call should be paired with the matching close call. Closing
 * releases the holder and closes the stream only when the holder allows it. dispose releases both
 * holders once, and later calls do nothing.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.shared.Disposable;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

public class PdfCompressedImageStreamProvider implements Disposable
{
  /**
   * Either stream may be null, but the constructor rejects the case where both are null.
   */
  private StoredStream imageStream;
  private StoredStream maskStream;
  /**
   * The soft-mask flag is stored and reported only; this class does not act on it.
   */
  private boolean softMask;
  
  private static final String message = decode("");

  // Decodes a string constant stored in masked form.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 3; break;
        case 1: mask = 72; break;
        case 2: mask = 21; break;
        case 3: mask = 90; break;
        default: mask = 22; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
  
  public PdfCompressedImageStreamProvider(StoredStream imageStream, StoredStream maskStream)
  {
    this(imageStream, maskStream, false);
  }
  
  /**
   * A provider may have a mask but no image, or the reverse. Callers should check hasImage or
   * hasMask before opening, because opening a null holder throws NullPointerException.
   */
  public PdfCompressedImageStreamProvider(StoredStream imageStream, StoredStream maskStream, boolean softMask)
  {
    if (imageStream == null && maskStream == null)
      throw new IllegalArgumentException(message);
    
    this.imageStream = imageStream;
    this.maskStream = maskStream;
    this.softMask = softMask;
  }
  
  public void dispose()
  {
    dispose(true);
  }

  private boolean disposed = false;
  /**
   * The disposed flag turns repeat calls into no-ops. The managed streams are released only when
   * disposing is true, while the unmanaged step runs in both cases.
   */
  protected void dispose(boolean disposing)
  {
    if (disposed)
      return;
    
    if (disposing)
      disposeManagedResources();
    
    disposeUnmanagedResources();
    
    disposed = true;
  }

  protected void disposeManagedResources()
  {
    if (imageStream != null)
      imageStream.dispose();
  
    if (maskStream != null)
      maskStream.dispose();
  }

  /**
   * Empty hook that subclasses can override.
   */
  protected void disposeUnmanagedResources()
  {
    
  }
  
  private ImageOutputStream acquireStream(StoredStream stream) throws IOException 
  {
    return stream.acquire();
  }
  
  /**
   * The stream is closed only if the holder permits it, and the holder is then released. If close
   * throws, the IOException propagates and release is not reached.
   */
  private void releaseStream(ImageOutputStream stream, StoredStream streamHolder) throws IOException
  {
    if (streamHolder.canCloseStream())
      stream.close();
    streamHolder.release();
  }
  
  public boolean hasImage()
  {
    return this.imageStream != null;
  }

  public boolean hasMask()
  {
    return this.maskStream != null;
  }
  
  public boolean isSoftMask()
  {
    return softMask;
  }
  
  public ImageOutputStream openImageStream() throws IOException
  {
    return acquireStream(this.imageStream); 
  }
  
  public void closeImageStream(ImageOutputStream stream) throws IOException
  {
    releaseStream(stream, this.imageStream);
  }
  
  public ImageOutputStream openMaskStream() throws IOException
  {
    return acquireStream(this.maskStream); 
  }
  
  public void closeMaskStream(ImageOutputStream stream) throws IOException
  {
    releaseStream(stream, this.maskStream);
  }
}
