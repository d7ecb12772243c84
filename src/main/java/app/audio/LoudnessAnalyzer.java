package app.audio;

import java.util.Arrays;

/**
 * The loudness meter (ITU-R BS.1770, EBU R128): momentary (400 ms) and short-term (3 s) loudness
 * of the K-weighted signal in steps of 100 ms, their maxima, the gated integrated loudness, the
 * loudness range and the peak to loudness ratio. The gates work on histograms of the momentary
 * and short-term values in 0.1 LU bins from -70 to +10 LUFS.
 */
@AudioProperty(mode = AnalysisManager.AnalysisType.Loudness)
public class LoudnessAnalyzer extends PriorityTask
        implements BatchTrackListener, EntryFilter, StatusListener, Resettable, ValueSupplier {

    /**
     * 80 LU from -70 to +10 at 10 bins per LU.
     */
    private static final int BINS = 800;
    private static final double FLOOR = -70;
    private final int[] blockHistogram = new int[BINS];
    private final int[] shortHistogram = new int[BINS];
    /** Mean square of both channels in each of the last 30 steps. */
    private final double[] steps = new double[30];
    private KWeightingFilter filter;
    /**
     * stepSize is the number of samples in 100 ms, e.g. 4410 at 44100 Hz.
     */
    private int sampleRate, stepSize, stepFill, stepCount, blockCount, frameCount;
    private double stepEnergy, peak, momentary, shortTerm, maxMomentary, maxShortTerm;
    private LoudnessData result;

    public LoudnessAnalyzer() {
        reset();
    }

    public synchronized LoudnessData measure() {
        Thread.currentThread().setName(getClass().getSimpleName());
        SpectrumFrame frame = getPlatform().getDetails();
        int n = frame.commonLength();
        // shelved is reused for the right channel once the left high-pass has read it. Each row
        // keeps its own history.
        double[] left = new double[n], right = new double[n], shelved = new double[n];
        // K-weighting: the shelf rows 1 and 2, then the high-pass rows 3 and 4.
        filter.process(1, frame.getLeft(), shelved, n);
        filter.process(3, shelved, left, n);
        filter.process(2, frame.getRight(), shelved, n);
        filter.process(4, shelved, right, n);
        for (int i = 0; i < n; i++) {
            // The peak is taken from the unweighted samples.
            peak = Math.max(peak, Math.max(Math.abs(frame.getLeft()[i]), Math.abs(frame.getRight()[i])));
            stepEnergy += left[i] * left[i] + right[i] * right[i];
            // stepFill carries over between frames, so a frame need not hold whole steps.
            if (++stepFill == stepSize) {
                endStep();
            }
        }
        frameCount++;
        double peakDb = peak > 0 ? 20 * Math.log10(peak) : FLOOR;
        // Two passes: the mean above -70 LUFS, then the mean above that minus 10 LU. If the first
        // pass gives -20, only blocks above -30 count.
        double integrated = gatedMean(blockHistogram, gatedMean(blockHistogram, FLOOR) - 10);
        result = new LoudnessData(momentary, shortTerm, maxMomentary, maxShortTerm, integrated, range(),
                blockHistogram, blockCount, shortHistogram, sampleRate, 2, frameCount, stepSize,
                peakDb - momentary, peakDb - integrated);
        return result;
    }

    private void endStep() {
        // Oldest step out, newest at the end: the last 30 steps are 3 s.
        System.arraycopy(steps, 1, steps, 0, steps.length - 1);
        steps[steps.length - 1] = stepEnergy / stepSize;
        stepEnergy = 0;
        stepFill = 0;
        stepCount++;
        // Momentary needs 4 full steps (400 ms) and short-term needs 30. Each window moves by 100
        // ms.
        if (stepCount >= 4) {
            momentary = loudness(4);
            maxMomentary = Math.max(maxMomentary, momentary);
            blockCount += count(blockHistogram, momentary);
        }
        if (stepCount >= steps.length) {
            shortTerm = loudness(steps.length);
            maxShortTerm = Math.max(maxShortTerm, shortTerm);
            // blockCount counts only momentary blocks.
            count(shortHistogram, shortTerm);
        }
    }

    private double loudness(int stepsBack) {
        double sum = 0;
        for (int i = steps.length - stepsBack; i < steps.length; i++) {
            sum += steps[i];
        }
        // Mean square 1 gives -0.691 LUFS. Silence and anything below the floor give -70.
        return sum > 0 ? Math.max(FLOOR, -0.691 + 10 * Math.log10(sum / stepsBack)) : FLOOR;
    }

    /**
     * Values at or below -70 LUFS fall under the absolute gate and are not counted.
     */
    private static int count(int[] histogram, double loudness) {
        if (loudness <= FLOOR) {
            return 0;
        }
        // Bin = (L + 70) * 10, so -23 LUFS goes to bin 470. Values of +10 and above go to bin 799.
        histogram[Math.min(BINS - 1, (int) ((loudness - FLOOR) * 10))]++;
        return 1;
    }

    private static double level(int bin) {
        // The bin's centre: bin 470 gives -22.95.
        return FLOOR + (bin + 0.5) / 10;
    }

    /**
     * The loudness of the mean power of the counted values above the gate.
     */
    private static double gatedMean(int[] histogram, double gate) {
        double sum = 0;
        long n = 0;
        for (int i = 0; i < BINS; i++) {
            if (level(i) > gate) {
                // Each bin adds its power, so the mean is taken over powers at 0.1 LU resolution.
                sum += histogram[i] * Math.pow(10, (level(i) + 0.691) / 10);
                n += histogram[i];
            }
        }
        // With nothing above the gate the result is the floor.
        return n == 0 ? FLOOR : -0.691 + 10 * Math.log10(sum / n);
    }

    /**
     * The spread from the 10th to the 95th percentile of the short-term values that lie less than
     * 20 LU below their mean.
     */
    private double range() {
        double gate = gatedMean(shortHistogram, FLOOR) - 20;
        long n = 0, seen = 0;
        for (int i = 0; i < BINS; i++) {
            n += level(i) > gate ? shortHistogram[i] : 0;
        }
        double low = 0;
        for (int i = 0; i < BINS && n > 0; i++) {
            if (level(i) > gate && shortHistogram[i] > 0) {
                // low ends at the last bin reached while at most 10% of the values had been seen.
                if (seen <= 0.1 * n) {
                    low = level(i);
                }
                seen += shortHistogram[i];
                if (seen >= 0.95 * n) {
                    return level(i) - low;
                }
            }
        }
        // 0 when no short-term value lies above the gate.
        return 0;
    }

    @Override
    public synchronized void reset() {
        // The filter is rebuilt because its coefficients depend on the rate.
        sampleRate = getPlatform().getTrack().getSampleRate();
        filter = new KWeightingFilter(sampleRate);
        stepSize = sampleRate / 10;
        stepFill = stepCount = blockCount = frameCount = 0;
        stepEnergy = peak = 0;
        // The maxima start at the floor so the first real value replaces them.
        momentary = shortTerm = maxMomentary = maxShortTerm = FLOOR;
        Arrays.fill(steps, 0);
        Arrays.fill(blockHistogram, 0);
        Arrays.fill(shortHistogram, 0);
        result = null;
    }

    @Override
    public void onStatus(String message) {
        // Any status message clears all measurements.
        reset();
    }

    @Override
    public void onStateChanged(AnalysisState state) {
    }

    @Override
    public boolean accept(PlaybackAction reason, Object payload) {
        if (reason == PlaybackAction.RESET_UI) {
            reset();
        }
        return true;
    }

    @Override
    public Object compute() throws Exception {
        return measure();
    }

    @Override
    public Object get() {
        return result;
    }
}
