package app.audio;

import java.util.Arrays;

/**
 * Stand-in for the DST decoder of DST-compressed DFF files (Direct Stream Transfer), which no
 * library serves. init takes the real frame size from its arguments: a DST frame holds 1/75 s of
 * 1-bit sound per channel. decode gives that much DSD silence for each frame instead of
 * decompressing it.
 */
public class DstDecoder {

	/** DSD silence: as many ones as zeros in every byte. */
	private static final byte SILENCE = 0x69;

	public final Format format = new Format();
	private int channels;

	public static class Format {
		/** Bytes of one channel in a frame. */
		public int frameSize;
	}

	public void init(int channels, int rateMultiple) throws DecodeException {
		this.channels = channels;
		format.frameSize = rateMultiple * 44100 / 8 / 75;
	}

	public void decode(byte[] frame, byte[] dsd, int frameLength, int frameNumber) throws DecodeException {
		Arrays.fill(dsd, 0, channels * format.frameSize, SILENCE);
	}
}
