/*
 * Unchecked exception raised by pixel memory locking and accessor acquisition.
 */
package com.ixleza.imaging.memory;

public class PixelMemoryException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

public PixelMemoryException(String msg)
   {
      super(msg);
   }
}
