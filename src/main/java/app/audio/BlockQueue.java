package app.audio;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A bounded queue of byte blocks that a worker fills and read drains in order; a EndMarker
 * marks the end.
 */
class BlockQueue extends ArrayBlockingQueue<FixedByteBuffer> {
	private static final long serialVersionUID = 1L;
	private FixedByteBuffer current;

	BlockQueue(int capacity) {
		super(capacity);
	}

	/**
	 * Waits until length bytes are read or the end is reached; -1 once nothing is left.
	 */
	int read(byte[] buffer, int offset, int length) {
		int total = 0;
		// Once the end marker is taken it stays current, so every later call returns -1 at once,
		// without blocking.
		while (total < length && !(current instanceof EndMarker)) {
			if (current == null || !current.hasRemaining()) {
				try {
					current = take();
				} catch (InterruptedException e) {
					// Restores the interrupt flag and returns what was read so far.
					Thread.currentThread().interrupt();
					break;
				}
			} else {
				total += current.read(buffer, offset + total, length - total);
			}
		}
		return total == 0 && current instanceof EndMarker ? -1 : total;
	}
}
