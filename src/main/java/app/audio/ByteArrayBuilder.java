/*
 * Fixed-capacity byte buffer that fills from index 0 and counts the used bytes; it never grows, so
 * appending past capacity throws ArrayIndexOutOfBoundsException.
 */
package app.audio;

public class ByteArrayBuilder {

	private final byte[] bytes;
	private int length;

	public ByteArrayBuilder(int capacity) {
		if (capacity<=0) capacity=256;
		this.bytes=new byte[capacity];
		this.length=0;
	}

	public void append(final byte value) {
		this.bytes[this.length++]=value;
	}

	public byte[] getArray() {
		return this.bytes;
	}

	public byte getByteAt(final int index) {
		return this.bytes[index];
	}

	public int getLength() {
		return this.length;
	}

	public void setLength(int length) {
		// Lengths above capacity are clamped to it.
		if (length>this.bytes.length) length=this.bytes.length;
		this.length=length;
	}

}
