/*
 * Default allocator whose allocate returns null for any parameters.
 */
package com.ixleza.imaging.memory;

public class PixelMemoryAllocator
{
    public PixelMemory allocate(PixelMemoryFactoryParameters parameters, Object allocatorObject)
    {
        return null;
    }
}
