package app.audio;

import java.nio.ByteBuffer;

/**
 * Contract for types that write and read themselves through a ByteBuffer, reporting their encoded
 * size and a signature.
 */
interface ByteCodec {
	public long getEncodedLength();
	public char[] getSignature();
	public void encode(ByteBuffer buffer);
	public void decode(ByteBuffer buffer);
}
