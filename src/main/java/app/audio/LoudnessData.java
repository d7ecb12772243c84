/*
 * Carries the results of one loudness analysis as a value object. The full constructor stores each
 * argument as given, and the copy constructor reads every getter of another instance and passes
 * the values back through that constructor. Five fields carry @ReportField labels with dB units;
 * the others (current loudness, histograms, block count, stream format and plr) carry none. The
 * fields are package-private and have no setters, so only code in app.audio can change them after
 * construction.
 */
package app.audio;

/**
 * Holds the results of an analysis of file loudness.
 */
public class LoudnessData {
    double momentaryLoudness, shortTermLoudness;
    
    /** Maximum momentary loudness. */
    @ReportField(label="Max. M-Loudness:", unit="dB")
    double maxMomentaryLoudness;
    /** Maximum short-term loudness. */
    @ReportField(label="Max. S-Loudness:", unit="dB")
    double maxShortTermLoudness;
    /** Integrated loudness. */
    @ReportField(label="Integrated Loudness:", unit="dB")
    double integratedLoudness;
    /** Loudness range. */
    @ReportField(label="Loudness Range:", unit="dB")
    double loudnessRange;
    /** Average peak to loudness ratio. */
    @ReportField(label="PLR Avg.:", unit="dB")
    double plrAverage;
    
    /**
     * The histogram arrays are held by reference, since neither the constructor nor the getters
     * copy them, so this object shares them with whoever passed them in or read them out.
     */
    int[] blockHistogram;
    int blockCount;
    int[] shortHistogram;
    
    /**
     * These are stored as given, with no range checks, and zero is accepted.
     */
    int sampleRate;
    int channelCount;
    int frameCount;
    int blockSize;
    double plr;

    /**
     * Two parameter names differ from their fields: gatedLoudness fills integratedLoudness and
     * rangeLoudness fills loudnessRange, and plrAverage comes last, after plr.
     */
    public LoudnessData(double momentaryLoudness, double shortTermLoudness, double maxMomentaryLoudness, double maxShortTermLoudness, double gatedLoudness, double rangeLoudness, int[] blockHistogram, int blockCount, int[] shortHistogram, int sampleRate, int channelCount, int frameCount, int blockSize, double plr, double plrAverage) {
        this.momentaryLoudness = momentaryLoudness;
        this.shortTermLoudness = shortTermLoudness;
        this.maxMomentaryLoudness = maxMomentaryLoudness;
        this.maxShortTermLoudness = maxShortTermLoudness;
        this.integratedLoudness = gatedLoudness;
        this.loudnessRange = rangeLoudness;
        this.blockHistogram = blockHistogram;
        this.blockCount = blockCount;
        this.shortHistogram = shortHistogram;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.frameCount = frameCount;
        this.blockSize = blockSize;
        this.plr = plr;
        this.plrAverage = plrAverage;
    }
    
    /**
     * This is a shallow copy: the scalars are copied, but blockHistogram and shortHistogram are
     * the same arrays as in os, so editing a histogram in one instance changes the other. A null
     * os throws NullPointerException at the first getter.
     */
    public LoudnessData(LoudnessData os) {
        this(os.getMomentaryLoudness(), os.getShortTermLoudness(), os.getMaxMomentaryLoudness(), os.getMaxShortTermLoudness(), os.getIntegratedLoudness(), os.getLoudnessRange(), os.getBlockHistogram(), os.getBlockCount(), os.getShortHistogram(), os.getSampleRate(), os.getChannelCount(), os.getFrameCount(), os.getBlockSize(), os.getPlr(), os.getPlrAverage());
    }

    public double getMomentaryLoudness() {
        return momentaryLoudness;
    }

    public double getShortTermLoudness() {
        return shortTermLoudness;
    }

    public double getMaxMomentaryLoudness() {
        return maxMomentaryLoudness;
    }

    public double getMaxShortTermLoudness() {
        return maxShortTermLoudness;
    }

    public double getIntegratedLoudness() {
        return integratedLoudness;
    }

    public double getLoudnessRange() {
        return loudnessRange;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getBlockHistogram() {
        return blockHistogram;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public int[] getShortHistogram() {
        return shortHistogram;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public double getPlr() {
        return plr;
    }

    public double getPlrAverage() {
        return plrAverage;
    }
}
