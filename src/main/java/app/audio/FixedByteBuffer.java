/*
 * Fixed-size byte store written and read sequentially with separate positions; reads run to
 * capacity, not to the write position, so unwritten bytes read as zero.
 */
package app.audio;

class FixedByteBuffer {

	private final byte[] data;
	private final int capacity;
	private int writePos;
	private int readPos;

	FixedByteBuffer(final int capacity) {
		this.capacity = capacity;
		data = new byte[capacity];
	}

	int write(final byte[] bytes, final int offset, final int length) {
		System.arraycopy(bytes, offset, data, writePos, length);
		return writePos = writePos + length;
	}

	int read(final byte[] bytes, final int offset, final int length) {
		// Clamps to bytes left before capacity: capacity 8, readPos 6, length 5 copies 2.
		final int min = Math.min(length, capacity - readPos);
		System.arraycopy(data, readPos, bytes, offset, min);
		readPos = readPos + min;
		return min;
	}

	boolean hasRemaining() {
		return capacity > readPos;
	}

}
