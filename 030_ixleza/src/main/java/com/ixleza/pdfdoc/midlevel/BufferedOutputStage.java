/*
 * Collects bytes in a fixed-size array and pushes them in chunks to the stage that the sink's
 * getNext() returns, keeping a running count of the bytes accepted since the last reset. write
 * fills the array and pushes only when a new byte finds it full, flush pushes whatever is left,
 * and reset starts the count over.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

@AtalaInternal
public class BufferedOutputStage {
	private final PushStream sink;
	private final int bufferSize;
	private byte[] buffer;
	private int bufferUsed;
	private int bytesWritten;

    public BufferedOutputStage(PushStream sink, int bufferSize) {
    	// A positive size is required because write stores at index bufferUsed once the fullness
    	// check passes.
    	if (bufferSize <= 0)
    		throw new IllegalArgumentException(strings[0]);
        this.sink = sink;
        this.bufferSize = bufferSize;
        this.buffer = new byte[this.bufferSize];
        // reset only zeroes the counters, so any bytes still buffered are dropped rather than
        // pushed.
        reset();
    }
	
	public boolean isEmpty() {
		return this.bufferUsed == 0;
	}
	
	public int write(byte[] buff, int offset, int count) throws IOException {
		int index = 0;
		while (index < count) {
			// The check comes before storing, so with size 4 and six bytes written, the fifth byte
			// pushes four and two stay buffered until the next write or flush.
			if (bufferUsed >= this.bufferSize)
				flushBuffer();
			buffer[bufferUsed++] = buff[index + offset];
			index++;
		}
		// Counts bytes accepted, including ones still buffered.
		this.bytesWritten += count;
		return count;
	}
	
	public void reset() {
		bufferUsed = 0;
		bytesWritten = 0;
	}
	
	private void flushBuffer() throws IOException {
		if (this.bufferUsed == 0)
			return;
		// The destination is fetched again on every push.
		PushStream dest = this.sink.getNext();
		if (dest == null)
			throw new NullPointerException(strings[1]);
		dest.push(this.buffer, 0, this.bufferUsed);
		// Cleared only after push returns, so a failing push keeps the bytes.
		this.bufferUsed = 0;
	}
	
	public int flush() throws IOException {
    	flushBuffer();
    	return bytesWritten;
	}
	private static final String[] strings = decodeStrings("4|02x+`*//-w44+}h5`5\" /`g>`",";eaq;yph=o0m-cw40.{ 4a ~n,`15");

	// XOR-decodes the string table with a repeating five-value key
	private static String[] decodeStrings(String... encoded) {
		int[] key = { 76, 29, 42, 42, 110 };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ key[j % key.length]);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}
}
