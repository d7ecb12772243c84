/*
 * Holds one track's analysis results in mutable fields that callers fill through setters and read
 * back through getters, with no checks and no dependence between fields. Sample rate and bit depth
 * arrive as plain ints and get their units attached here, setCutoff converts its input into whole
 * hertz, and every other setter stores exactly the reference it receives. The label and the
 * momentary and short-term maxima can be written only from inside the package.
 */
package app.audio;

import java.nio.file.Path;

/**
 * The summary of a track's analysis; most numeric fields are ReportValue pairs of a number and a
 * unit, and every field starts as null until its setter runs.
 */
public class AudioSettings {

    private Path outputPath;
    private String title;
    private String audioFormat;
    private String hash;
    private ReportValue sampleRate;
    private ReportValue bitDepth;
    private ReportValue leftTruePeak;
    private ReportValue rightTruePeak;
    private ReportValue leftRms;
    private ReportValue rightRms;
    private ReportValue crestAverage;
    private ReportValue plrAverage;
    /**
     * Stored as the caller passes it, unlike cutoff below, which setCutoff rewrites into whole
     * hertz.
     */
    private ReportValue cutOffFrequency;
    private ReportValue integratedLoudness;
    private ReportValue midTruePeak;
    private ReportValue sideTruePeak;
    private ReportValue midRms;
    private ReportValue sideRms;
    private ReportValue leftIntersamplePeaks;
    private ReportValue rightIntersamplePeaks;
    /**
     * Once set, always an int in Hz, since both setCutoff branches build a fresh value; it stays
     * null while setCutoff has only received values that are neither String nor Double.
     */
    private ReportValue cutoff;
    private String label;
    private ReportValue momentaryMaxLoudness;
    private ReportValue shortTermMaxLoudness;
    private ReportValue loudnessRange;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
    }

    public ReportValue getSampleRate() {
        return sampleRate;
    }

    /**
     * Attaches the unit, so 44100 is stored as 44100 Hz and the getter returns a ReportValue
     * rather than the int.
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = new ReportValue(sampleRate, "Hz");
    }

    public ReportValue getBitDepth() {
        return bitDepth;
    }

    /**
     * Same wrapping as the sample rate, so 24 becomes 24 bit.
     */
    public void setBitDepth(int bitDepth) {
        this.bitDepth = new ReportValue(bitDepth, "bit");
    }

    public ReportValue getLeftTruePeak() {
        return leftTruePeak;
    }

    /**
     * Stores the caller's reference unchecked and uncopied; passing null clears the field, and
     * every other ReportValue setter except setCutoff behaves the same way.
     */
    public void setLeftTruePeak(ReportValue leftTruePeak) {
        this.leftTruePeak = leftTruePeak;
    }

    public ReportValue getRightTruePeak() {
        return rightTruePeak;
    }

    public void setRightTruePeak(ReportValue rightTruePeak) {
        this.rightTruePeak = rightTruePeak;
    }

    public ReportValue getLeftRms() {
        return leftRms;
    }

    public void setLeftRms(ReportValue leftRms) {
        this.leftRms = leftRms;
    }

    public ReportValue getRightRms() {
        return rightRms;
    }

    public void setRightRms(ReportValue rightRms) {
        this.rightRms = rightRms;
    }

    public ReportValue getCrestAverage() {
        return crestAverage;
    }

    public void setCrestAverage(ReportValue crestAverage) {
        this.crestAverage = crestAverage;
    }

    public ReportValue getPlrAverage() {
        return plrAverage;
    }

    public void setPlrAverage(ReportValue plrAverage) {
        this.plrAverage = plrAverage;
    }

    public ReportValue getCutOffFrequency() {
        return cutOffFrequency;
    }

    public void setCutOffFrequency(ReportValue cutOffFrequency) {
        this.cutOffFrequency = cutOffFrequency;
    }

    public ReportValue getIntegratedLoudness() {
        return integratedLoudness;
    }

    public void setIntegratedLoudness(ReportValue integratedLoudness) {
        this.integratedLoudness = integratedLoudness;
    }

    public ReportValue getMidTruePeak() {
        return midTruePeak;
    }

    public void setMidTruePeak(ReportValue midTruePeak) {
        this.midTruePeak = midTruePeak;
    }

    public ReportValue getSideTruePeak() {
        return sideTruePeak;
    }

    public void setSideTruePeak(ReportValue sideTruePeak) {
        this.sideTruePeak = sideTruePeak;
    }

    public ReportValue getMidRms() {
        return midRms;
    }

    public void setMidRms(ReportValue midRms) {
        this.midRms = midRms;
    }

    public ReportValue getSideRms() {
        return sideRms;
    }

    public void setSideRms(ReportValue sideRms) {
        this.sideRms = sideRms;
    }

    public ReportValue getLeftIntersamplePeaks() {
        return leftIntersamplePeaks;
    }

    public void setLeftIntersamplePeaks(ReportValue leftIntersamplePeaks) {
        this.leftIntersamplePeaks = leftIntersamplePeaks;
    }

    public ReportValue getRightIntersamplePeaks() {
        return rightIntersamplePeaks;
    }

    public void setRightIntersamplePeaks(ReportValue rightIntersamplePeaks) {
        this.rightIntersamplePeaks = rightIntersamplePeaks;
    }

    public ReportValue getCutoff() {
        return cutoff;
    }

    // A textual value maps to -1 Hz; a numeric value is given in kHz and stored in Hz.
    public void setCutoff(ReportValue cutoff) {

        // A null argument throws NullPointerException at this call, and any String value, whatever
        // its text, becomes -1 Hz.
        if (cutoff.getValue() instanceof String) {
            this.cutoff = new ReportValue(-1, "Hz");
        } else if (cutoff.getValue() instanceof Double) {
            // Example: 19.25 becomes 19250 Hz; the int cast truncates, so a product of 15999.6
            // stores 15999. A value of another type, such as an Integer, matches neither branch
            // and leaves the previous cutoff untouched.
            this.cutoff = new ReportValue((int) (((Double) cutoff.getValue()) * 1000.0), "Hz");
        }
    }

    public String getLabel() {
        return label;
    }

    /**
     * Package-private, so only code in app.audio can set the label and the maximum loudness values.
     */
    void setLabel(String label) {
        this.label = label;
    }

    public ReportValue getMomentaryMaxLoudness() {
        return momentaryMaxLoudness;
    }

    void setMomentaryMaxLoudness(ReportValue momentaryMaxLoudness) {
        this.momentaryMaxLoudness = momentaryMaxLoudness;
    }

    public ReportValue getShortTermMaxLoudness() {
        return shortTermMaxLoudness;
    }

    void setShortTermMaxLoudness(ReportValue shortTermMaxLoudness) {
        this.shortTermMaxLoudness = shortTermMaxLoudness;
    }

    /**
     * The loudness range (LRA).
     */
    public ReportValue getLoudnessRange() {
        return loudnessRange;
    }

    /**
     * Public, unlike the momentary and short-term maximum setters, so code outside the package can
     * also overwrite the range.
     */
    public void setLoudnessRange(ReportValue loudnessRange) {
        this.loudnessRange = loudnessRange;
    }

    public Path getOutputPath() {
        return outputPath;
    }

    /**
     * No checks are made on the path; it is kept only to be returned by getOutputPath.
     */
    public void setOutputPath(Path outputPath) {
        this.outputPath = outputPath;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
