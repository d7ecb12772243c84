package app.audio;

/**
 * Reads the next block of one channel into buffer: the byte count, or -1 at the end.
 */
public interface ChunkReadCallback {
	/**
	 * The buffer length sets how many bytes are asked for.
	 */
	int read(int channel, byte[] buffer);
}
