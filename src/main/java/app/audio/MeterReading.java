/*
 * Holds one level-meter result in final fields that the constructor fills once and plain getters
 * read. Main.writeReport copies the track maxima, track RMS, crest average and overs into its
 * report settings. The two histogram arrays are stored and returned as the same objects, without
 * copying.
 */
package app.audio;

/**
 * One result of the level meter: the frame's peaks (left, right, mid, side), their holds and
 * track maxima, the overs, the RMS of the last frames and of the whole track, the crest factor,
 * the bits of the first sample and the level histograms. All levels are in dB.
 */
public class MeterReading {

    private final double peakLeft, peakRight, holdLeft, holdRight;
    @ReportField(label = "TPL Left:", unit = "dB")
    private final double maxLeft;
    @ReportField(label = "TPL Right:", unit = "dB")
    private final double maxRight;
    /**
     * These are counts, not levels: Main.writeReport files them as intersample peaks with an empty
     * unit.
     */
    private final int overLeft, overRight;
    private final double rmsLeft, rmsRight, crestFactor;
    @ReportField(label = "CREST Avg.:", unit = "dB")
    private final double crestAverage;
    @ReportField(label = "RMS Left:", unit = "dB")
    private final double trackRmsLeft;
    @ReportField(label = "RMS Right:", unit = "dB")
    private final double trackRmsRight;
    private final String leftBits, rightBits;
    private final boolean leftNegative, rightNegative;
    private final double peakMid, peakSide, holdMid, holdSide;
    @ReportField(label = "TPL Mid:", unit = "dB")
    private final double maxMid;
    @ReportField(label = "TPL Side:", unit = "dB")
    private final double maxSide;
    private final double rmsMid, rmsSide;
    @ReportField(label = "RMS Mid:", unit = "dB")
    private final double trackRmsMid;
    @ReportField(label = "RMS Side:", unit = "dB")
    private final double trackRmsSide;
    /**
     * Held by reference: whoever passed these arrays in can go on writing into them, and this
     * reading then shows the new contents.
     */
    private final int[] leftHistogram, rightHistogram;

    /**
     * Takes thirty positional parameters, many of them doubles, so swapping two still compiles; a
     * new field has to go in the same place here, in the assignments and in the copy constructor's
     * call.
     */
    public MeterReading(double peakLeft, double peakRight, double holdLeft, double holdRight, double maxLeft,
            double maxRight, int overLeft, int overRight, double rmsLeft, double rmsRight, double crestFactor,
            double crestAverage, double trackRmsLeft, double trackRmsRight, String leftBits, String rightBits,
            boolean leftNegative, boolean rightNegative, double peakMid, double peakSide, double holdMid,
            double holdSide, double maxMid, double maxSide, double rmsMid, double rmsSide, double trackRmsMid,
            double trackRmsSide, int[] leftHistogram, int[] rightHistogram) {
        this.peakLeft = peakLeft;
        this.peakRight = peakRight;
        this.holdLeft = holdLeft;
        this.holdRight = holdRight;
        this.maxLeft = maxLeft;
        this.maxRight = maxRight;
        this.overLeft = overLeft;
        this.overRight = overRight;
        this.rmsLeft = rmsLeft;
        this.rmsRight = rmsRight;
        this.crestFactor = crestFactor;
        this.crestAverage = crestAverage;
        this.trackRmsLeft = trackRmsLeft;
        this.trackRmsRight = trackRmsRight;
        this.leftBits = leftBits;
        this.rightBits = rightBits;
        this.leftNegative = leftNegative;
        this.rightNegative = rightNegative;
        this.peakMid = peakMid;
        this.peakSide = peakSide;
        this.holdMid = holdMid;
        this.holdSide = holdSide;
        this.maxMid = maxMid;
        this.maxSide = maxSide;
        this.rmsMid = rmsMid;
        this.rmsSide = rmsSide;
        this.trackRmsMid = trackRmsMid;
        this.trackRmsSide = trackRmsSide;
        this.leftHistogram = leftHistogram;
        this.rightHistogram = rightHistogram;
    }

    /**
     * The histograms are shared with the source, as the meter keeps writing into its own.
     */
    public MeterReading(MeterReading r) {
        // Passes the source's fields in the constructor's order; leaving one out will not compile,
        // but passing one in the wrong slot will compile.
        this(r.peakLeft, r.peakRight, r.holdLeft, r.holdRight, r.maxLeft, r.maxRight, r.overLeft, r.overRight,
                r.rmsLeft, r.rmsRight, r.crestFactor, r.crestAverage, r.trackRmsLeft, r.trackRmsRight, r.leftBits,
                r.rightBits, r.leftNegative, r.rightNegative, r.peakMid, r.peakSide, r.holdMid, r.holdSide,
                r.maxMid, r.maxSide, r.rmsMid, r.rmsSide, r.trackRmsMid, r.trackRmsSide, r.leftHistogram,
                r.rightHistogram);
    }

    public double getPeakLeft() {
        return peakLeft;
    }

    public double getPeakRight() {
        return peakRight;
    }

    public double getPeakMid() {
        return peakMid;
    }

    public double getPeakSide() {
        return peakSide;
    }

    /**
     * Main.writeReport stores this as the left true peak in dB; getMaxRight, getMaxMid and
     * getMaxSide go to the right, mid and side entries in the same way.
     */
    public double getMaxLeft() {
        return maxLeft;
    }

    public double getMaxRight() {
        return maxRight;
    }

    /**
     * Becomes the left intersample-peak count in the report.
     */
    public int getOverLeft() {
        return overLeft;
    }

    public int getOverRight() {
        return overRight;
    }

    public double getRmsLeft() {
        return rmsLeft;
    }

    public double getRmsRight() {
        return rmsRight;
    }

    public double getCrestFactor() {
        return crestFactor;
    }

    /**
     * Goes into the report as the crest average in dB; the per-frame getCrestFactor does not.
     */
    public double getCrestAverage() {
        return crestAverage;
    }

    /**
     * Becomes the report's left RMS in dB, as the right, mid and side track values do for their
     * own entries.
     */
    public double getTrackRmsLeft() {
        return trackRmsLeft;
    }

    public double getTrackRmsRight() {
        return trackRmsRight;
    }

    public String getLeftBits() {
        return leftBits;
    }

    public String getRightBits() {
        return rightBits;
    }

    public boolean isLeftNegative() {
        return leftNegative;
    }

    public boolean isRightNegative() {
        return rightNegative;
    }

    public double getMaxMid() {
        return maxMid;
    }

    public double getMaxSide() {
        return maxSide;
    }

    public double getRmsMid() {
        return rmsMid;
    }

    public double getRmsSide() {
        return rmsSide;
    }

    public double getTrackRmsMid() {
        return trackRmsMid;
    }

    public double getTrackRmsSide() {
        return trackRmsSide;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this reading and
     * anything else holding the same array.
     */
    public int[] getLeftHistogram() {
        return leftHistogram;
    }

    public int[] getRightHistogram() {
        return rightHistogram;
    }
}
