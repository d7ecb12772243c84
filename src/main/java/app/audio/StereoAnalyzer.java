/*
 * Keeps rolling goniometer and correlation histories across calls and returns a copy of them each
 * time measure runs on the platform's current frame. compute delegates to measure, and any status
 * message or the reset-UI playback action clears all histories. measure and reset are
 * synchronized, so a reset never interleaves with an update.
 */
package app.audio;

import java.util.Arrays;

/**
 * The stereo meter: goniometer points of the last 5000 samples (x = side, y = mid, upwards
 * negative), the phase correlation of each frame from -1 to +1, and the last 100 correlations.
 */
@AudioProperty(mode = AnalysisManager.AnalysisType.StereoMeter)
public class StereoAnalyzer extends PriorityTask implements BatchTrackListener, EntryFilter, StatusListener, Resettable {

    private static final int POINTS = 5000;
    private static final int BARS = 100;
    private final double[] x = new double[POINTS];
    private final double[] y = new double[POINTS];
    private final double[] bars = new double[BARS];

    public synchronized StereoResult measure() {
        Thread.currentThread().setName(getClass().getSimpleName());
        SpectrumFrame frame = getPlatform().getDetails();
        double[] left = frame.getLeft();
        double[] right = frame.getRight();
        int n = Math.min(frame.commonLength(), POINTS);
        // Scrolls the kept points left by n, dropping the oldest n, so the newest n fill the tail;
        // with n = 1000, points 1000..4999 move to 0..3999.
        System.arraycopy(x, n, x, 0, POINTS - n);
        System.arraycopy(y, n, y, 0, POINTS - n);
        double product = 0, powerLeft = 0, powerRight = 0;
        // The correlation sums use the whole frame, while only its last n samples become points.
        for (int i = 0; i < frame.commonLength(); i++) {
            product += left[i] * right[i];
            powerLeft += left[i] * left[i];
            powerRight += right[i] * right[i];
        }
        // A frame longer than POINTS has only its last POINTS samples plotted; 6000 samples give
        // first = 1000.
        int first = frame.commonLength() - n;
        for (int i = 0; i < n; i++) {
            // A mono signal (left equal to right) lands on x = 0; left = right = 0.5 gives x = 0,
            // y = -0.5, while opposite channels land on y = 0.
            x[POINTS - n + i] = (right[first + i] - left[first + i]) / 2;
            y[POINTS - n + i] = -(left[first + i] + right[first + i]) / 2;
        }
        // Silence counts as uncorrelated.
        double correlation = powerLeft > 0 && powerRight > 0 ? product / Math.sqrt(powerLeft * powerRight) : 0;
        // Drops the oldest correlation and appends the newest, so bars stays in time order, oldest
        // first.
        System.arraycopy(bars, 1, bars, 0, BARS - 1);
        bars[BARS - 1] = correlation;
        // Older points are drawn darker.
        double[] intensities = new double[POINTS];
        // Rebuilt each call: from 1/5000 for the oldest point up to 1 for the newest.
        for (int i = 0; i < POINTS; i++) {
            intensities[i] = (i + 1) / (double) POINTS;
        }
        // Clones, so the result is a snapshot that later calls do not change.
        return new StereoResult(POINTS, x.clone(), y.clone(), intensities, correlation, bars.clone());
    }

    @Override
    public synchronized void reset() {
        Arrays.fill(x, 0);
        Arrays.fill(y, 0);
        Arrays.fill(bars, 0);
    }

    @Override
    public void onStatus(String message) {
        reset();
    }

    @Override
    public void onStateChanged(AnalysisState state) {
    }

    @Override
    public boolean accept(PlaybackAction reason, Object payload) {
        // Every action is accepted; only RESET_UI has an effect here.
        if (reason == PlaybackAction.RESET_UI) {
            reset();
        }
        return true;
    }

    @Override
    public Object compute() throws Exception {
        return measure();
    }
}
