package com.ixleza.imaging.memory;

/**
 * The allocator a {@link PixelMemoryFactory} starts with: pixels held in a Java byte array.
 */
class DefaultPixelMemoryAllocator extends PixelMemoryAllocator
{
    private final PixelMemoryFactory factory;

    DefaultPixelMemoryAllocator(PixelMemoryFactory factory)
    {
        this.factory = factory;
    }

    @Override
    public PixelMemory allocate(PixelMemoryFactoryParameters parameters, Object allocatorObject)
    {
        // Each call makes new array-backed memory with the requested size, height and row stride.
        return new ArrayPixelMemory(parameters.getNumBytes(), parameters.getHeight(), parameters.getRowStride(), 0);
    }
}
