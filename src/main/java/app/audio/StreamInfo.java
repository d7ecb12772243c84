/*
 * Parses a FLAC STREAMINFO metadata block in its constructor. Fields are read from the BitReader
 * at fixed bit widths in stream order, and any bytes left in the declared block length are then
 * consumed. Channels and bits per sample are stored plus one, because they are encoded minus one.
 */
package app.audio;

import java.io.IOException;

public class StreamInfo extends FlacMetadataBlock {

	private final byte[] md5Signature = new byte[16];
	private final int minBlockSize;
	private final int maxBlockSize;
	private final int minFrameSize;
	private final int maxFrameSize;
	private final int sampleRate;
	private final int channels;
	private final int bitsPerSample;
	private long totalSamples;

	public StreamInfo(BitReader br, int length, boolean last) throws IOException {
		super(last, length);

		// sum counts the bits read: 16+16+24+24+20+3+5+36+128 = 272, which becomes 34 bytes at the
		// division.
		int sum = 0;
		minBlockSize = br.readBits(16);
		sum += 16;
		maxBlockSize = br.readBits(16);
		sum += 16;
		minFrameSize = br.readBits(24);
		sum += 24;
		maxFrameSize = br.readBits(24);
		sum += 24;
		sampleRate = br.readBits(20);
		sum += 20;
		// The 3-bit field maps 0–7 to 1–8 channels; the 5-bit field below maps to 1–32 bits.
		channels = br.readBits(3) + 1;
		sum += 3;
		bitsPerSample = br.readBits(5) + 1;
		sum += 5;
		// The 36-bit sample count can exceed an int, so it is read as a long.
		totalSamples = br.readLong(36);
		sum += 36;
		br.readBytes(md5Signature, 16);
		sum += 128;
		sum /= 8; // To bytes.
		// This passes length - sum bytes to readBytes with no target buffer; a length of 34 gives
		// 0.
		br.readBytes(null, length - sum);
	}

	@Override
	public String toString() {
		return "StreamInfo: BlockSize=" + minBlockSize + "-" + maxBlockSize
				+ " FrameSize" + minFrameSize + "-" + maxFrameSize
				+ " SampleRate=" + sampleRate + " Channels=" + channels
				+ " BPS=" + bitsPerSample + " TotalSamples=" + totalSamples;
	}

	public int getMaxBlockSize() {
		return maxBlockSize;
	}

	public int getMinBlockSize() {
		return minBlockSize;
	}

	public long getTotalSamples() {
		return totalSamples;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public int getChannels() {
		return channels;
	}

}
