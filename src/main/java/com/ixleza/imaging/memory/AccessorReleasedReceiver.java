package com.ixleza.imaging.memory;

/**
 * Told by a {@link PixelAccessor} when it is released: takes the accessor off its memory's list
 * and gives back the lock the accessor held.
 */
class AccessorReleasedReceiver extends PixelMemory.PixelAccessorReleasedReceiver {

    AccessorReleasedReceiver(PixelMemory memory) {
        super(memory);
    }

    @Override
    public void release(PixelAccessor accessor) throws PixelMemoryException {
        synchronized (PixelMemory.getAccessorLock(memory)) {
            // Removing under the lock decides who unlocks. An accessor missing from the list was
            // already handled, so the memory is unlocked only once for each accessor.
            if (!PixelMemory.getAccessors(memory).remove(accessor))
                return;
        }
        memory.unlock();
    }
}
