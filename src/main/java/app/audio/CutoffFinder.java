package app.audio;

import java.util.Arrays;

/**
 * Finds the cut-off frequency of a track: the spectrum of each 512-sample block is summed, and the
 * highest band whose mean level stays above one step of the track's bit depth is the cut-off.
 */
public class CutoffFinder {

    static final int BLOCK_SIZE = 512;
    private final BlackmanHarrisFft fft = new BlackmanHarrisFft(BLOCK_SIZE);
    private final double[] sums = new double[BLOCK_SIZE / 2];
    private int blocks;
    private int sampleRate;
    private double floor;

    public void configure(int sampleRate, int bitDepth) {
        this.sampleRate = sampleRate;
        // One step of a signed sample of bitDepth bits on a -1 to 1 scale: 16 bits give 2^-15.
        this.floor = Math.pow(2, -(bitDepth - 1));
        this.blocks = 0;
        Arrays.fill(sums, 0);
    }

    /**
     * Takes the first 512 samples of the block.
     */
    public void addBlock(double[] block) {
        // A shorter block is padded with zeros and a longer one is cut to 512 samples.
        double[] real = Arrays.copyOf(block, BLOCK_SIZE);
        double[] imag = new double[BLOCK_SIZE];
        fft.transform(1, true, real, imag);
        for (int i = 0; i < sums.length; i++) {
            sums[i] += Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
        }
        blocks++;
    }

    /**
     * @return the cut-off frequency in Hz, 0 before the first block or for silence
     */
    public int getCutoffFrequency() {
        // Stops before bin 0, so the DC bin never counts.
        for (int i = sums.length - 1; i > 0; i--) {
            if (sums[i] / blocks > floor) {
                // Bin i maps to i * rate / 512 Hz, so bin 100 at 44100 Hz gives 8613; the long
                // product keeps high rates from overflowing.
                return (int) ((long) i * sampleRate / BLOCK_SIZE);
            }
        }
        return 0;
    }
}
