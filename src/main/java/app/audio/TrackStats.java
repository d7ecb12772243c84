/*
 * Holds one track's measurement results, which Gson reads and writes under the names given in each
 * @SerializedName. Most of the double setters pass their value through MathUtils.round with 1
 * before storing it, so later reads see the rounded value rather than the input. The hash, the
 * cut-off frequency and the intersample peak counts are stored as given. Only the loudness range
 * and the two peak counts have getters; Gson reaches every field by reflection.
 */
package app.audio;

import com.google.gson.annotations.SerializedName;

public class TrackStats {

	/**
	 * The hash is stored exactly as passed; no setter checks or normalises it.
	 */
	@SerializedName("hash")
	private String hash;
	@SerializedName("lra")
	private double loudnessRange;
	/**
	 * The true-peak and RMS values each come in right, left, mid and side variants, and each
	 * variant is filled by its own setter.
	 */
	@SerializedName("rightTpl")
	private double rightTruePeak;
	@SerializedName("leftTpl")
	private double leftTruePeak;
	@SerializedName("midTpl")
	private double midTruePeak;
	@SerializedName("sideTpl")
	private double sideTruePeak;
	@SerializedName("rightRms")
	private double rightRms;
	@SerializedName("leftRms")
	private double leftRms;
	@SerializedName("midRms")
	private double midRms;
	@SerializedName("sideRms")
	private double sideRms;
	@SerializedName("integratedLoudness")
	private double integratedLoudness;
	@SerializedName("loudnessMomentaryMax")
	private double momentaryMaxLoudness;
	@SerializedName("loudnessShortTermMax")
	private double shortTermMaxLoudness;
	@SerializedName("crestAverage")
	private double crestAverage;
	@SerializedName("plrAverage")
	private double plrAverage;
	/**
	 * The field is a double but setCutOffFrequency takes an int, so the value is widened on
	 * assignment and Gson writes it as a double: 16000 becomes 16000.0.
	 */
	@SerializedName("cutOffFrequency")
	private double cutOffFrequency;
	@SerializedName("leftIntersamplePeaks")
	private int leftIntersamplePeaks;
	@SerializedName("rightIntersamplePeaks")
	private int rightIntersamplePeaks;

	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public void setLoudnessRange(double loudnessRange) {
		this.loudnessRange = MathUtils.round(loudnessRange, 1);
	}

	public void setRightTruePeak(double rightTruePeak) {
		this.rightTruePeak = MathUtils.round(rightTruePeak, 1);
	}

	public void setLeftTruePeak(double leftTruePeak) {
		this.leftTruePeak = MathUtils.round(leftTruePeak, 1);
	}

	public void setRightRms(double rightRms) {
		this.rightRms = MathUtils.round(rightRms, 1);
	}

	public void setLeftRms(double leftRms) {
		this.leftRms = MathUtils.round(leftRms, 1);
	}

	public void setMomentaryMaxLoudness(double loudness) {
		this.momentaryMaxLoudness = MathUtils.round(loudness, 1);
	}

	public void setIntegratedLoudness(double integratedLoudness) {
		this.integratedLoudness = MathUtils.round(integratedLoudness, 1);
	}

	public void setShortTermMaxLoudness(double shortTermLoudness) {
		this.shortTermMaxLoudness = MathUtils.round(shortTermLoudness, 1);
	}

	public void setMidTruePeak(double midTruePeak) {
		this.midTruePeak = MathUtils.round(midTruePeak, 1);
	}

	public void setSideTruePeak(double sideTruePeak) {
		this.sideTruePeak = MathUtils.round(sideTruePeak, 1);
	}

	public void setMidRms(double midRms) {
		this.midRms = MathUtils.round(midRms, 1);
	}

	public void setSideRms(double sideRms) {
		this.sideRms = MathUtils.round(sideRms, 1);
	}

	public void setCrestAverage(double crestAverage) {
		this.crestAverage = MathUtils.round(crestAverage, 1);
	}

	public void setPlrAverage(double plrAverage) {
		this.plrAverage = MathUtils.round(plrAverage, 1);
	}
	
	/**
	 * Unlike the double setters, this one does not round, because an int carries no fractional
	 * part.
	 */
	public void setCutOffFrequency(int cutOffFrequency) {
		this.cutOffFrequency = cutOffFrequency;
	}

	public void setLeftIntersamplePeaks(int leftIntersamplePeaks) {
		this.leftIntersamplePeaks = leftIntersamplePeaks;
	}

	public void setRightIntersamplePeaks(int rightIntersamplePeaks) {
		this.rightIntersamplePeaks = rightIntersamplePeaks;
	}

	/**
	 * Returns the value as stored by setLoudnessRange, which has already passed through
	 * MathUtils.round, not the raw measurement.
	 */
	public double getLoudnessRange() {
		return loudnessRange;
	}

	public int getLeftIntersamplePeaks() {
		return leftIntersamplePeaks;
	}

	public int getRightIntersamplePeaks() {
		return rightIntersamplePeaks;
	}

}
