package app.audio;

import java.nio.file.Path;

/**
 * Mutable settings bag; most numeric fields are ReportValue pairs of a number and a unit, and
 * every field starts as null until its setter runs.
 */
public class AudioSettings {

    private Path outputPath;
    private String title;
    private String subtitle;
    private String format;
    private ReportValue sampleRate;
    private ReportValue bitDepth;
    private ReportValue frameSize;
    private ReportValue hopSize;
    private ReportValue fftSize;
    private ReportValue lowCutoff;
    private ReportValue highCutoff;
    private ReportValue gain;
    private ReportValue threshold;
    private ReportValue delay;
    private ReportValue duration;
    private ReportValue offset;
    private ReportValue tolerance;
    private ReportValue minLevel;
    private ReportValue maxLevel;
    private ReportValue noiseFloor;
    private ReportValue cutoff;
    private String label;
    private ReportValue pollInterval;
    private ReportValue retryDelay;
    private ReportValue threshold2;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ReportValue getSampleRate() {
        return sampleRate;
    }

    /**
     * Wraps the raw integer with the unit "Hz"; the other ReportValue setters store the value
     * exactly as passed.
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = new ReportValue(sampleRate, "Hz");
    }

    public ReportValue getBitDepth() {
        return bitDepth;
    }

    /**
     * Wraps the raw integer with the unit "bit".
     */
    public void setBitDepth(int bitDepth) {
        this.bitDepth = new ReportValue(bitDepth, "bit");
    }

    public ReportValue getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(ReportValue frameSize) {
        this.frameSize = frameSize;
    }

    public ReportValue getHopSize() {
        return hopSize;
    }

    public void setHopSize(ReportValue hopSize) {
        this.hopSize = hopSize;
    }

    public ReportValue getFftSize() {
        return fftSize;
    }

    public void setFftSize(ReportValue fftSize) {
        this.fftSize = fftSize;
    }

    public ReportValue getLowCutoff() {
        return lowCutoff;
    }

    public void setLowCutoff(ReportValue lowCutoff) {
        this.lowCutoff = lowCutoff;
    }

    public ReportValue getHighCutoff() {
        return highCutoff;
    }

    public void setHighCutoff(ReportValue highCutoff) {
        this.highCutoff = highCutoff;
    }

    public ReportValue getGain() {
        return gain;
    }

    public void setGain(ReportValue gain) {
        this.gain = gain;
    }

    public ReportValue getThreshold() {
        return threshold;
    }

    public void setThreshold(ReportValue threshold) {
        this.threshold = threshold;
    }

    public ReportValue getDelay() {
        return delay;
    }

    public void setDelay(ReportValue delay) {
        this.delay = delay;
    }

    public ReportValue getDuration() {
        return duration;
    }

    public void setDuration(ReportValue duration) {
        this.duration = duration;
    }

    public ReportValue getOffset() {
        return offset;
    }

    public void setOffset(ReportValue offset) {
        this.offset = offset;
    }

    public ReportValue getTolerance() {
        return tolerance;
    }

    public void setTolerance(ReportValue tolerance) {
        this.tolerance = tolerance;
    }

    public ReportValue getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(ReportValue minLevel) {
        this.minLevel = minLevel;
    }

    public ReportValue getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(ReportValue maxLevel) {
        this.maxLevel = maxLevel;
    }

    public ReportValue getNoiseFloor() {
        return noiseFloor;
    }

    public void setNoiseFloor(ReportValue noiseFloor) {
        this.noiseFloor = noiseFloor;
    }

    public ReportValue getCutoff() {
        return cutoff;
    }

    // A textual value maps to -1 Hz; a numeric value is given in kHz and stored in Hz.
    public void setCutoff(ReportValue cutoff) {

        // Throws NullPointerException on a null argument. A value that is neither String nor
        // Double, for example an Integer, leaves the previous cutoff unchanged.
        if (cutoff.getValue() instanceof String) {
            this.cutoff = new ReportValue(-1, "Hz");
        } else if (cutoff.getValue() instanceof Double) {
            // The cast truncates toward zero, so 1.2345 kHz becomes 1234 Hz and -0.0005 becomes 0.
            this.cutoff = new ReportValue((int) (((Double) cutoff.getValue()) * 1000.0), "Hz");
        }
    }

    public String getLabel() {
        return label;
    }

    /**
     * Package-private, so only code in app.audio can set the label, poll interval and retry delay.
     */
    void setLabel(String label) {
        this.label = label;
    }

    public ReportValue getPollInterval() {
        return pollInterval;
    }

    void setPollInterval(ReportValue pollInterval) {
        this.pollInterval = pollInterval;
    }

    public ReportValue getRetryDelay() {
        return retryDelay;
    }

    void setRetryDelay(ReportValue retryDelay) {
        this.retryDelay = retryDelay;
    }

    /**
     * The loudness range (LRA).
     */
    public ReportValue getThreshold2() {
        return threshold2;
    }

    public void setThreshold2(ReportValue threshold2) {
        this.threshold2 = threshold2;
    }

    public Path getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(Path outputPath) {
        this.outputPath = outputPath;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
