package app.audio;

/**
 * Fills whole byte arrays; the return value is the count of bytes read.
 */
public interface ByteSource {
	/**
	 * DsdPcmReader returns -1 at end of input and 0 after a logged I/O failure.
	 */
	public int read(byte[] b);
}
