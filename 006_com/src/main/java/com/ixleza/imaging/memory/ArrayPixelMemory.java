/*
 * Pixel memory backed by one heap byte array in which row r starts at byte r * rowStride. The
 * constructor checks sizes, allocates the array and reports the byte count to PixelMemoryTracker
 * under a fresh key object; disposeManagedResources reports that key freed and drops the array.
 * Scanline reads and writes copy bytes between the array and caller buffers.
 */
package com.ixleza.imaging.memory;

public class ArrayPixelMemory extends PixelMemory {
    private static final String[] errorMessages;
    int height;
    /**
     * A new Object per instance, so the tracker can tell allocations apart by identity; a clone
     * gets its own key through the constructor and is counted separately.
     */
    Object allocationKey;
    private byte[] pixelData;
    int rowPadding;
    int rowStride;
    long totalBytes;

    // decode the obfuscated messages with a repeating five-value XOR key
    static {
        String[] encodedMessages = {"", "", "", "", "", ""};
        String[] messages = new String[6];
        for (int n = 0; n < encodedMessages.length; n++) {
            char[] errorMessageChars = encodedMessages[n].toCharArray();
            for (int index = 0; index < errorMessageChars.length; index++) {
                int i;
                switch (index % 5) {
                    case 0:
                        i = 80;
                        break;
                    case 1:
                        i = 56;
                        break;
                    case 2:
                        i = 86;
                        break;
                    case 3:
                        i = 81;
                        break;
                    default:
                        i = 3;
                        break;
                }
                errorMessageChars[index] = (char) (errorMessageChars[index] ^ i);
            }
            messages[n] = new String(errorMessageChars).intern();
        }
        errorMessages = messages;
    }

    /**
     * Accepts totalBytes from 1 to 2147483646 so the int cast below cannot wrap, and rowPadding
     * only as a non-negative multiple of 4: 8 & 3 is 0 and passes, 6 & 3 is 2 and throws.
     * totalBytes is not checked against height * rowStride.
     */
    public ArrayPixelMemory(long totalBytes, int height, int rowStride, int rowPadding) {
        if (totalBytes <= 0) {
            throw new IllegalArgumentException(errorMessages[0]);
        }
        if (totalBytes >= 2147483647L) {
            throw new IllegalArgumentException(errorMessages[4]);
        }
        if (rowPadding < 0) {
            throw new IllegalArgumentException(errorMessages[3]);
        }
        if ((rowPadding & 3) != 0) {
            throw new IllegalArgumentException(errorMessages[5]);
        }
        if (height <= 0) {
            throw new IllegalArgumentException(errorMessages[2]);
        }
        if (rowStride <= 0) {
            throw new IllegalArgumentException(errorMessages[1]);
        }
        this.totalBytes = totalBytes;
        this.height = height;
        this.rowStride = rowStride;
        this.rowPadding = rowPadding;
        this.pixelData = new byte[((int) totalBytes)];
        this.allocationKey = new Object();
        PixelMemoryTracker.getMemory().memoryAllocated(this.allocationKey, totalBytes);
    }

    public ArrayPixelMemory(int height, int rowStride) {
        // The product is taken in long so it cannot overflow before the range check. Example:
        // height 100000 with stride 40000 gives 4000000000, which the main constructor rejects
        // instead of wrapping to a wrong int.
        this(((long) rowStride) * height, height, rowStride, 0);
    }

    @Override
    protected void disposeManagedResources() {
        // The null check makes a second dispose a no-op, so memoryFreed is called once per key.
        if (this.pixelData != null) {
            PixelMemoryTracker.getMemory().memoryFreed(this.allocationKey);
            this.pixelData = null;
        }
    }

    @Override
    protected void disposeUnmanagedResources() {
    }

    @Override
    protected int llGetHeight() {
        return this.height;
    }

    @Override
    protected int llGetRowStride() {
        return this.rowStride;
    }

    @Override
    protected PixelAccessor llGetPixelAccessor(PixelMemory.PixelAccessorReleasedReceiver pixelAccessorReleasedReceiver) {
        return new ArrayPixelAccessor(this, pixelAccessorReleasedReceiver);
    }

    @Override
    protected PixelMemory llClone() {
        // The constructor allocates a zeroed array and registers it with the tracker; that array
        // is then replaced by a copy of this instance's bytes.
        ArrayPixelMemory arrayPixelMemory = new ArrayPixelMemory(this.totalBytes, this.height, this.rowStride, this.rowPadding);
        arrayPixelMemory.pixelData = (byte[]) this.pixelData.clone();
        return arrayPixelMemory;
    }

    public boolean llReadFromScanline(int row, int index, byte[] pixels, int srcPos, int length) {
        // The source offset is row * rowStride + index: row 2, stride 12, index 3 starts at byte
        // 27. srcPos is the position in pixels where copying starts; out-of-range values throw
        // from System.arraycopy, and the result is always true.
        System.arraycopy(pixelData, (row * rowStride) + index, pixels, srcPos, length);
        return true;
    }

    public boolean llWriteToScanline(int row, int index, byte[] pixels, int srcPos, int length) {
        // Same offset rule as the read, with the copy running from pixels into the backing array.
        System.arraycopy(pixels, srcPos, pixelData, (row * rowStride) + index, length);
        return true;
    }
}
