package app.audio;

/**
 * Doubles the sample rate of a stereo signal for true-peak metering: each input sample is
 * followed by the value halfway to the next one, from a windowed-sinc interpolator. The output
 * is delayed by half the filter length; the history carries over between writes, so one stage
 * serves one stream.
 */
public class ResamplerStage {

    /**
     * Must stay even: the taps are centred half a sample between history[TAPS/2-1] and
     * history[TAPS/2].
     */
    private static final int TAPS = 16;
    private static final double[] coefficients = new double[TAPS];
    /**
     * These start at zero, so the first TAPS/2 output pairs ramp in from silence.
     */
    private final double[] historyLeft = new double[TAPS];
    private final double[] historyRight = new double[TAPS];

    static {
        double sum = 0;
        for (int k = 0; k < TAPS; k++) {
            // The offsets run from -7.5 to 7.5 samples and never hit 0, so sin(t)/t never divides
            // by zero.
            double t = Math.PI * (k - TAPS / 2 + 0.5);
            // A Blackman window over the 16 taps, sampled at the same half-sample points.
            double window = 0.42 - 0.5 * Math.cos(2 * Math.PI * (k + 0.5) / TAPS)
                    + 0.08 * Math.cos(4 * Math.PI * (k + 0.5) / TAPS);
            coefficients[k] = Math.sin(t) / t * window;
            sum += coefficients[k];
        }
        // After normalisation the taps sum to 1, so a constant input comes out unchanged.
        for (int k = 0; k < TAPS; k++) {
            coefficients[k] /= sum;
        }
    }

    /**
     * @param stage the number of the stage in the meter; the filter is the same for all
     */
    public ResamplerStage(int stage) {
    }

    /**
     * Writes 2 * length samples per channel into the outputs.
     *
     * @param mode 0 for a stage of a 4x chain, 1 for a stage used alone; both interpolate alike
     */
    public void write(int mode, int length, double[] inLeft, double[] inRight, double[] outLeft, double[] outRight) {
        // outLeft and outRight need at least 2 * length slots. The inputs need length.
        for (int i = 0; i < length; i++) {
            outLeft[2 * i + 1] = interpolate(historyLeft, inLeft[i]);
            // Must follow interpolate, which has just shifted the history, so that the even and
            // odd outputs come from the same window. This gives the sample 8 inputs back.
            outLeft[2 * i] = historyLeft[TAPS / 2 - 1];
            outRight[2 * i + 1] = interpolate(historyRight, inRight[i]);
            outRight[2 * i] = historyRight[TAPS / 2 - 1];
        }
    }

    private double interpolate(double[] history, double sample) {
        // The oldest value drops out, and the newest is always at TAPS - 1.
        System.arraycopy(history, 1, history, 0, TAPS - 1);
        history[TAPS - 1] = sample;
        double value = 0;
        for (int k = 0; k < TAPS; k++) {
            value += coefficients[k] * history[k];
        }
        return value;
    }
}
