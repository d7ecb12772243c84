/*
 * Holds a data stream, a count and an eight-byte buffer that readers share and change between
 * calls; the buffer array itself is never replaced.
 */
package app.audio;

import java.io.DataInputStream;

/*
 * Mutable holder for the stream & buffered data
 */
class StreamReaderState {
	private DataInputStream stream;
	private int count = 0;
	private byte[] buffer = new byte[8];

	public DataInputStream getStream() {
		return stream;
	}

	public void setStream(DataInputStream stream) {
		this.stream = stream;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public byte[] getBuffer() {
		return buffer;
	}

}
