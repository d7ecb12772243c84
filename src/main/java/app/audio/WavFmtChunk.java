/*
 * Parses the body of a WAVE "fmt " chunk into its six format fields.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The label keeps the trailing space of the four-byte "fmt " chunk identifier.
 */
@Described(label="fmt ")
public class WavFmtChunk extends RiffChunk {

	private short formatTag;
	private short channels;
	private int sampleRate;
	private int byteRate;
	private short blockAlign;
	private short bitsPerSample;

	public short getFormatTag() {
		return formatTag;
	}

	public short getChannels() {
		return channels;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getByteRate() {
		return byteRate;
	}

	public short getBitsPerSample() {
		return bitsPerSample;
	}

	@Override
	public void readBody(ByteBuffer buffer) {
		// Fields are read in file order, 2+2+4+4+2+2 = 16 bytes; order() switches the shared
		// buffer to little-endian and leaves it that way for later reads.
		this.formatTag=buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
		this.channels=buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
		this.sampleRate=buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
		this.byteRate=buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
		this.blockAlign=buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
		this.bitsPerSample=buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
	}

}
