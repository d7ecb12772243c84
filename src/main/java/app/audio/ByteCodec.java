package app.audio;

import java.nio.ByteBuffer;

/**
 * Contract for chunks that read their header and their body from a ByteBuffer, reporting their
 * encoded size and a signature.
 */
interface ByteCodec {
	public long getEncodedLength();
	public char[] getSignature();
	public void readHeader(ByteBuffer buffer);
	public void readBody(ByteBuffer buffer);
}
