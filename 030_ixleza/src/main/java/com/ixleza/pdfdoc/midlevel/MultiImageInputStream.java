package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

// Inputstream that is two or more individual streams, controlled
// completely from outside.
/**
 * DO NOT USE: This is for internal use only.
 */
@AtalaInternal
public class MultiImageInputStream extends ImageInputStreamImpl {
  private ArrayList<ImageInputStream> streams = new ArrayList<ImageInputStream>();
  private int currentIndex;
  
  public MultiImageInputStream() {
  }
  
  public MultiImageInputStream(List<ImageInputStream> theStreams) {
    streams.addAll(theStreams);
    try {
      theStreams.get(0).seek(0);
    }
    catch (IOException ex) {
      // Ignored.
    }
  }

  public final List<ImageInputStream> getStreams() {
    return streams;
  }

  @Override
  public long length() {
    long length = 0;
    for (ImageInputStream stream : streams) {
      try {
        length += stream.length();
      }
      catch (IOException ex) {
        // Ignored.
      }
    }
    return length;
  }

  @Override
  public int read() throws IOException {
    byte[] buffer = new byte[1];
    // Read a 1 byte array.
    int i = read(buffer, 0, 1);
    if (i != 1) {
        return -1;
    } else {
        return buffer[0] & 0xFF;
    }
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int result = 0;
    ImageInputStream stream = streams.get(currentIndex);
    // Read either len, -1, or a value less than len if we
    // are in between streams. 
    while (true) {
      int i = Math.max(stream.read(b, off, len), 0);
      result += i;
      off = off + i;
      streamPos += i;
      len = len - i;
      if (len == 0) {
          // There were len bytes left, so we read them in a
          // single stream.
          break;
      }
      // read returns -1 if skipping at end of stream.
      if (stream.getStreamPosition() == stream.length()) {
        // If no more streams left, we return the characters
        // read, or -1 if none, but do not set the position.
        if (currentIndex == streams.size() - 1) {
          // No more streams left
          break;
        }
        stream = streams.get(++currentIndex);
        // If len is greater than 0 (read was negative)
        // skip to beginning of next stream.
        stream.seek(0);
        continue;
      }
    }
    return (result == 0 && len > 0) ? -1 : result;
  }
  
  @Override
  public void seek(long pos) throws IOException {
      try {
          checkClosed();
          if (pos < flushedPos) {
            throw new IndexOutOfBoundsException("");
          }
      }
      catch (IOException ex) {
          throw ex;
      }
      long length = 0;
      int i = 0;
      while (true) {
      try {
          if (i >= streams.size()) {
              return;
          }
          if (length + streams.get(i).length() >= pos) {
              currentIndex = i;
              streamPos = pos;
              streams.get(i).seek(pos - length);
              return;
          }
      }
      catch (IOException ex) {
          throw ex;
      }
      length += streams.get(i).length();
      i++;
      }
  }
  
}
