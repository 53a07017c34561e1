/*
 * Pixel memory backed by a single Java byte array of byteLength bytes, with rows placed rowStride
 * bytes apart. The constructor validates sizes, allocates the array and registers a token with
 * PixelMemoryTracker; disposeManagedResources unregisters that token and drops the array.
 * Accessors from llGetPixelAccessor forward to llReadFromScanline and llWriteToScanline, which
 * copy bytes starting at y*rowStride+xStart.
 */
package com.ixleza.imaging.memory;

public class ArrayPixelMemory extends PixelMemory {
	private byte[] pixels;
	long byteLength;
	int alignment;
	int height;
	int rowStride;
	
	// A PixelMemoryTracker token
	Object allocationToken;

    /**
     * Exception texts, each picked by index in the constructor.
     */
    private static final String[] messages = {decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    // Reverses the XOR masking applied to stored message text
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its index mod 5; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 108;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 70;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

	public ArrayPixelMemory (long byteLength, int height, int rowStride, int alignment) {
        if (byteLength <= 0) {
			throw new IllegalArgumentException(messages[0]);
		}
        // byteLength must fit an int array size, which keeps the cast when allocating lossless.
        if (byteLength >= Integer.MAX_VALUE) {
			throw new IllegalArgumentException(messages[1]);
		}
        if (alignment < 0) {
			throw new IllegalArgumentException(messages[3]);
		}
        // Alignment must be a multiple of 4: 8 passes, while 6 fails since 6 & 3 is 2.
        if ((alignment & 3) != 0) {
			throw new IllegalArgumentException(messages[4]);
		}
		if (height <= 0) {
			throw new IllegalArgumentException(messages[5]);
		}
		if (rowStride <= 0) {
			throw new IllegalArgumentException(messages[2]);
		}
		this.byteLength = byteLength;
		this.height = height;
		this.rowStride = rowStride;
		this.alignment = alignment;
		pixels = new byte[(int) byteLength];

		// A fresh Object gives each instance its own identity key in the tracker.
		allocationToken = new Object();
		// record this allocation
		PixelMemoryTracker.getMemory().memoryAllocated(allocationToken, byteLength);
	}

	public ArrayPixelMemory (int height, int rowStride) {
		// The cast to long comes before the multiply, so 50000 * 50000 does not wrap in int and is
		// instead rejected by the Integer.MAX_VALUE check.
		this((long) height * rowStride, height, rowStride, 0);
	}
	
    @Override
	protected void disposeManagedResources() {
        // A second dispose returns here, so the tracker is told of the free only once.
        if (this.pixels == null)
            return;
        // Release this allocation from the tracker.
        PixelMemoryTracker.getMemory().memoryFreed(allocationToken);

		this.pixels = null;
	}

    @Override
	protected void disposeUnmanagedResources() {
	}

    @Override
	protected int llGetHeight () {
		return this.height;
	}

    @Override
	protected int llGetRowStride () {
		return this.rowStride;
	}

    @Override
	protected PixelAccessor llGetPixelAccessor (PixelAccessorReleasedReceiver receiver) {
		return new ArrayPixelAccessor(this, receiver);
	}

    @Override
	protected PixelMemory llClone () {
		// The clone goes through the constructor, so it gets its own token and tracker entry; its
		// array is then replaced by a copy of this one.
		ArrayPixelMemory clone = new ArrayPixelMemory(this.byteLength, this.height, this.rowStride, this.alignment);

		clone.pixels = pixels.clone();

		return clone;
	}

	public boolean llReadFromScanline (int y, int xStart, byte[] data,
			int offset, int size) {
		// xStart is a byte offset within the row: rowStride 100, y 2, xStart 5 gives byte 205.
		// Out-of-range offsets make System.arraycopy throw IndexOutOfBoundsException; otherwise
		// true is returned.
		int pixelOffset = y * rowStride + xStart;
		System.arraycopy(pixels, pixelOffset, data, offset, size);
		return true;
	}

	public boolean llWriteToScanline (int y, int xStart, byte[] data,
			int offset, int size) {
		// Same addressing as the read, with the copy direction reversed.
		int pixelOffset = y * rowStride + xStart;
		System.arraycopy(data, offset, pixels, pixelOffset, size);
		return true;
	}
}
