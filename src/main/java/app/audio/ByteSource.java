package app.audio;

/**
 * Receives whole byte arrays; the return value is an int count.
 */
public interface ByteSource {
	public int write(byte[] b);
}
