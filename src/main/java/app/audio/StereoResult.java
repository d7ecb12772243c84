/*
 * Holds the arrays it is given without copying, so the getters return those same arrays; only the
 * copy constructor clones them into an independent snapshot. getMean returns whatever value was
 * passed as mean, which StereoAnalyzer fills with the latest correlation.
 */
package app.audio;

/**
 * Goniometer points with their intensities, the phase correlation of the latest frame and the
 * history of the last correlations.
 */
public class StereoResult {

    private final int count;
    private final double[] x;
    private final double[] y;
    private final double[] intensities;
    private final double mean;
    private final double[] barValues;

    public StereoResult(int count, double[] x, double[] y, double[] intensities, double mean, double[] barValues) {
        this.count = count;
        this.x = x;
        this.y = y;
        this.intensities = intensities;
        this.mean = mean;
        this.barValues = barValues;
    }

    /**
     * Deep copy: every array is cloned, so changing one result's arrays leaves the other
     * unchanged.
     */
    public StereoResult(StereoResult result) {
        this(result.count, result.x.clone(), result.y.clone(), result.intensities.clone(), result.mean,
                result.barValues.clone());
    }

    public double getMean() {
        return mean;
    }

    public double[] getX() {
        return x;
    }

    public double[] getY() {
        return y;
    }

    public double[] getIntensities() {
        return intensities;
    }

    public double[] getBarValues() {
        return barValues;
    }
}
