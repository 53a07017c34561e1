/*
 * Reads and writes scanline bytes by passing each call straight to the ArrayPixelMemory it was
 * created for. The acquire, release and dispose hooks do no work because the byte array stays in
 * the memory object for its whole life.
 */
package com.ixleza.imaging.memory;

/**
 * PixelAccessor implementation for ArrayPixelMemory
 *
 */
public class ArrayPixelAccessor extends PixelAccessor
{
    private ArrayPixelMemory memory;
    
    public ArrayPixelAccessor(ArrayPixelMemory pm, PixelMemory.PixelAccessorReleasedReceiver receiver) {
        super(pm, receiver);
        // Kept as the concrete type so the scanline calls reach ArrayPixelMemory's public methods.
        memory = pm;
    }
    
    @Override
    protected int llAcquireScanline (int y0) {
        // Returns 1 without doing any work.
        return 1;
    }
    
    @Override
    protected void llReleaseScanline (int y0, int flags) {
        return;
    }

    @Override
	protected void disposeManagedResources() {
	}

    @Override
	protected void disposeUnmanagedResources() {
	}

    @Override
	protected boolean llReadFromScanline (int y, int xStart, byte[] data, int offset, int size) {
        // Offset arithmetic and bounds are handled by the memory object.
        return memory.llReadFromScanline(y, xStart, data, offset, size);
	}

    @Override
	protected boolean llWriteToScanline (int y, int xStart, byte[] data, int offset, int size) {
        return memory.llWriteToScanline(y, xStart, data, offset, size);
	}
}
