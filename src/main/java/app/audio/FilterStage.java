package app.audio;

/**
 * One low-pass FIR stage of DsdToPcmConverter. Stages 0, 1, 2 and 7 read the 1-bit stream and
 * give one value per byte (a decimation by 8); stages 3, 4 and 8 keep one value in 4, 2 and 2,
 * and stage 5 one in 2. Each cuts at the Nyquist frequency of its output (a Blackman-windowed
 * sinc of 64 taps per output step) and keeps its input history between calls.
 */
class FilterStage {

	/** Decimation of each stage by index (6 is not used). */
	private static final int[] DECIMATION = { 8, 8, 8, 4, 2, 2, 0, 8, 2 };

	private final double[] taps;
	/** Byte stages: the sum of the taps over the bits of each byte value, per byte of the window. */
	private double[][] byteTaps;
	private double[] history;
	private byte[] byteHistory;

	FilterStage(int index) {
		final int decimation = DECIMATION[index];
		// The window spans 64 output steps: 512 taps for decimation 8, 128 for decimation 2.
		final int length = 64 * decimation;
		// In cycles per input sample, e.g. 0.0625 for decimation 8, the output's Nyquist
		// frequency.
		final double cutoff = 0.5 / decimation;
		taps = new double[length];
		double sum = 0;
		for (int n = 0; n < length; n++) {
			final double x = n - (length - 1) / 2.0;
			final double window = 0.42 - 0.5 * Math.cos(2 * Math.PI * n / (length - 1))
					+ 0.08 * Math.cos(4 * Math.PI * n / (length - 1));
			taps[n] = (x == 0 ? 2 * cutoff : Math.sin(2 * Math.PI * cutoff * x) / (Math.PI * x)) * window;
			sum += taps[n];
		}
		// Scaling the taps to a sum of 1 gives unit DC gain, so a constant input comes out
		// unchanged.
		for (int n = 0; n < length; n++) taps[n] /= sum;
		history = new double[length - 1];
		if (decimation == 8) {
			// Byte k back holds the bits 8k to 8k+7 back, the latest (least significant) first.
			byteTaps = new double[length / 8][256];
			for (int k = 0; k < length / 8; k++)
				for (int value = 0; value < 256; value++)
					for (int bit = 0; bit < 8; bit++)
						byteTaps[k][value] += taps[8 * k + bit] * ((value >> bit & 1) == 1 ? 1 : -1);
			byteHistory = new byte[length / 8 - 1];
			// The stream starts from DSD silence, as many ones as zeros.
			java.util.Arrays.fill(byteHistory, (byte) 0x69);
		}
	}

	/**
	 * Filters count bytes of the 1-bit stream into count values. The phase gives the bit order:
	 * 0 for the most significant bit first (DFF), 1 for the least significant first (DSF); stage
	 * repeats the stage's index.
	 */
	void process(int phase, int stage, int count, byte[] in, double[] out) {
		// Only for decimation-8 stages; byteHistory and byteTaps are null on the others.
		final int keep = byteHistory.length;
		final byte[] work = new byte[keep + count];
		System.arraycopy(byteHistory, 0, work, 0, keep);
		for (int i = 0; i < count; i++)
			work[keep + i] = phase == 1 ? (byte) (Integer.reverse(in[i]) >>> 24) : in[i];
		for (int i = 0; i < count; i++) {
			double sum = 0;
			for (int k = 0; k <= keep; k++) sum += byteTaps[k][work[keep + i - k] & 0xFF];
			out[i] = sum;
		}
		System.arraycopy(work, count, byteHistory, 0, keep);
	}

	/**
	 * Filters count values and keeps every decimation-th one, from the phase-th on; in and out
	 * may be the same array.
	 */
	void process(int phase, int decimation, int count, double[] in, double[] out) {
		final int keep = history.length;
		final double[] work = new double[keep + count];
		System.arraycopy(history, 0, work, 0, keep);
		// The input is copied into work before out is written, which lets in and out be the same
		// array.
		System.arraycopy(in, 0, work, keep, count);
		// The output count is ceil((count - phase) / decimation): count 10, decimation 4, phase 1
		// gives outputs from inputs 1, 5 and 9. The cutoff follows the stage's own decimation, not
		// this argument.
		for (int i = 0; i * decimation + phase < count; i++) {
			final int last = keep + i * decimation + phase;
			double sum = 0;
			for (int k = 0; k <= keep; k++) sum += taps[k] * work[last - k];
			out[i] = sum;
		}
		System.arraycopy(work, count, history, 0, keep);
	}

	/**
	 * As process, for multi-bit input: each byte is a signed 8-bit value, so no bit order applies.
	 */
	void processMultiBit(int phase, int decimation, int count, byte[] in, double[] out) {
		final double[] values = new double[count];
		// Maps -128..127 to -1.0..0.9921875.
		for (int i = 0; i < count; i++) values[i] = in[i] / 128.0;
		process(phase, decimation, count, values, out);
	}
}
