/*
 * Process-wide singleton that passes allocation requests to a replaceable allocator. Both allocate
 * and setAllocator hold allocationLock, so the allocator cannot be swapped in the middle of an
 * allocation. The optional allocatorObject is handed to the allocator unchanged on every call.
 */
package com.ixleza.imaging.memory;

public class PixelMemoryFactory
{
    private Object allocationLock;
    /**
     * The single instance is built when the class loads, and the private constructor keeps
     * getFactory returning only that instance.
     */
    private static PixelMemoryFactory factory = new PixelMemoryFactory();
    private PixelMemoryAllocator allocator;
    private Object allocatorObject;

    public static PixelMemoryFactory getFactory()
    {
        return factory;
    }

    private PixelMemoryFactory()
    {
        this.allocationLock = new Object();
        this.allocator = new DefaultPixelMemoryAllocator(this);
    }

    public final PixelMemory allocate(PixelMemoryFactoryParameters parameters)
    {
        PixelMemory bits = null;

        synchronized (this.allocationLock)
        {
            bits = this.allocator.allocate(parameters, this.allocatorObject);
        }

        return bits;
    }

    public final PixelMemoryAllocator getAllocator()
    {
        return this.allocator;
    }

    public final void setAllocator(PixelMemoryAllocator value)
    {
        synchronized (this.allocationLock)
        {
            // A null allocator is rejected before the field changes, so the setter never leaves
            // the factory without an allocator.
            if (value == null)
            {
                throw new IllegalArgumentException();
            }
            this.allocator = value;
        }
    }

    public final Object getAllocatorObject()
    {
        return this.allocatorObject;
    }
    public final void setAllocatorObject(Object value)
    {
        this.allocatorObject = value;
    }
}
