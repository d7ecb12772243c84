package app.audio;

/**
 * 
 * Estimates how many low-order bits of a signal carry information.
 * Each frame is masked with progressively coarser bit masks and the spectral
 * energy of the masked signal is compared with that of the original.
 */
public class BitDepthEstimator
{

	/**
	 * 16384 samples per block; process expects input arrays at least this long, and a shorter
	 * array fails on an index.
	 */
	static final int BLOCK_SIZE = (int)Math.pow(2, 14);

	/**
	 * 24 bits and a sample rate of 0 until configure runs.
	 */
	private int bitDepth = 24;
	private int sampleRate;
	/**
	 * Full-scale factor, e.g. 2^23 = 8388608 for 24 bits, so samples in [-1, 1] map to integer
	 * codes.
	 */
	private double scale = Math.pow(2, bitDepth - 1);
	private final double[] filtered = new double[BLOCK_SIZE];
	private final int[] hitCounts = new int[16];
	private final double[] ratios = new double[16];
	private int frameCount = 1;
	private int updateCount = 1;
	/**
	 * In two's complement, -2 clears the lowest bit, -4 the lowest two, and so on; process uses
	 * only the first eight masks.
	 */
	private final long[] shifts =
	{ -2, -4, -8, -16, -32, -64, -128, -256, -512, -1024 };
	private int biasCount = 0;
	private final BlackmanHarrisFft fft = new BlackmanHarrisFft(BLOCK_SIZE);
	private final double[][] history = new double[100][BLOCK_SIZE / 2];
	private double normalizedRate;
	private final double[] accumulator = new double[BLOCK_SIZE / 2];
	private int lockCount = 0;

	/**
	 * Creates a new <code>BitDepthEstimator</code> instance.
	 */
	public BitDepthEstimator()
	{
	}

	/**
	 * Configure the estimator for a new sample rate.
	 *
	 * @param sampleRate an <code>int</code> of the new sample rate
	 * @param bitDepth an <code>int</code> of the new bit depth
	 */
	public void configure(int sampleRate, int bitDepth)
	{
		// Restarts the hit statistics, so results from a previous track do not carry over.
		this.sampleRate = sampleRate;
		this.bitDepth = bitDepth;
		lockCount = 0;
		scale = Math.pow(2, bitDepth - 1);
		updateCount = 1;
		frameCount = 1;
		for (int i = 0; i < 16; i++)
		{
			hitCounts[i] = 0;
			ratios[i] = 0;
		}
		for (int i = 0; i < 100; i++)
			accumulator[i] = 0;
		// Width of one FFT bin in hertz, e.g. 44100 / 16384 ≈ 2.69.
		normalizedRate = (double) sampleRate / BLOCK_SIZE;
	}

	/**
	 * Returns the number of leading masks whose hit ratio stayed below the threshold.
	 *
	 * @return an <code>int</code> value
	 */
	public int getUnusedBitCount()
	{
		return lockCount;
	}

	/**
	 * Applies a bit mask filter to a given input, much like a logic AND gate.
	 *
	 * @param input a <code>double[]</code> value of the input
	 * @param output a <code>double[]</code> value of the output 
	 * @param mask a <code>long</code> value of the bitmask
	 */
	private void applyMask(double[] input, double[] output, long mask)
	{
		for (int i = 0; i < BLOCK_SIZE; i++)
		{
			// The cast truncates toward zero. For example, 0.5 at 24 bits gives 4194304.
			long scaled = (long)(input[i] * scale);
			int sign = 1;
			if (scaled < 0)
				sign = -1;
			// The mask is applied to the magnitude and the sign restored afterwards, so negative
			// samples truncate toward zero like positive ones.
			output[i] = (sign *(Math.abs(scaled) & mask)) / scale;
		}
		
	}

	/**
	 * Measures the spectral magnitude in the upper half of the spectrum.
	 *
	 * @param input a <code>double[]</code> of input data
	 * @param forward a <code>boolean</code> flag, not used in the calculation
	 * @return a <code>double</code> calculated as the sum of the two band magnitudes
	 */
	private double measureBands(double[] input, boolean forward)
	{
		// Works on a copy, so the in-place transform leaves the caller's block unchanged.
		double[] real = new double[BLOCK_SIZE];
		double[] imag = new double[BLOCK_SIZE];
		double first = 0;
		double last = 0;
		System.arraycopy(input, 0, real, 0, BLOCK_SIZE);
		fft.transform(1, true, real, imag);
		// Bins 4096 to 6142, a quarter to three eighths of the block; the second loop covers 6144
		// to 8190, just below the Nyquist bin 8192.
		for (int i = BLOCK_SIZE / 4; i < ((BLOCK_SIZE / 4) + (BLOCK_SIZE / 8) - 1); i++)
			first += Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
		
		for (int i = (BLOCK_SIZE / 4) + (BLOCK_SIZE / 8); i < (BLOCK_SIZE / 2) - 1; i++)
			last += Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
		
		if (first > last)
			biasCount++;
		updateCount++;
		return first + last;
	}

	/**
	 * Do frame processing.
	 *
	 * @param input a <code>double[]</code> representing the input
	 */
	public void process(double[] input)
	{
		// energies[0] holds the unmasked frame and energies[1..8] one value per mask. measureBands
		// runs 9 times per block.
		double[] energies = new double[16];
		double[] diffs = new double[16];

		energies[0] = measureBands(input, true);

		for (int i = 0; i < 8; i++)
		{
			// filtered is reused for every mask, and each applyMask overwrites all of it.
			applyMask(input, filtered, shifts[i]);
			energies[i + 1] = measureBands(filtered, false);

			diffs[i] = energies[0] - energies[i + 1];

			// A hit means masking raised the combined upper-band magnitude above that of the
			// unmasked frame.
			if (diffs[i] < 0)
				hitCounts[i]++;

			// frameCount is incremented only after this loop, so the first frame divides by 1.
			ratios[i] = (double) hitCounts[i] / frameCount;
		}
		frameCount++;

		// Recomputed from the cumulative ratios after each block, so the count can go up or down
		// as blocks arrive.
		lockCount = 0;
		// Counts only the leading run of masks below 0.59; the first mask at or above it ends the
		// count.
		for (int i = 0; i < 8; i++)
		{
			// Example: ratios of 0.2, 0.4, 0.7 and 0.1 give a count of 2.
			if (ratios[i] < 0.59)
				lockCount++;
			else
				break;
		}

	}

}
