/*
 * Measures stereo levels one frame at a time, each time measure runs. For 44.1, 48, 88.2 and 96
 * kHz tracks the frame first passes through one or two resampler stages. It is then scanned for
 * each channel's peak and mean power, and for those of half the sum and half the difference of the
 * channels. Per-frame powers and crest factors fill eight-slot rings, while running sums, held
 * peaks and maxima build up until clearState wipes them. Most of this state is static, so every
 * instance shares it. The result is packed into a MeterReading, which get hands back until the
 * next measure.
 */
package app.audio;

@AudioProperty(mode = AnalysisManager.AnalysisType.Levels)
public class AudioLevelMeter extends PriorityTask implements BatchTrackListener, EntryFilter, BatchRefreshListener, ValueSupplier, StatusListener, Resettable {

	/**
	 * Work buffers for resampler output, all 19200 long; a frame times its multiple must fit.
	 * After the resampling branches, inMid holds the left channel and inSide the right, and the
	 * scan loop reads them that way.
	 */
	static double[] inLeft = new double[19200];
	static double[] inRight = new double[19200];
	static double[] inMid = new double[19200];
	static double[] inSide = new double[19200];
	/**
	 * Eight-slot rings indexed by ringIndex. A frame's values are averaged over all eight slots,
	 * so until eight frames have run the empty slots count as zero.
	 */
	static double[] midPowerRing = new double[8];
	static double[] sidePowerRing = new double[8];
	static double[] avgPowerRing = new double[8];
	static double[] diffPowerRing = new double[8];
	static double[] spare = new double[60];
	static double[] peakRing = new double[8];
	/**
	 * Bin counts at 0.1 dB per bin. Bin 1999 is overwritten with histogramMax before each reading
	 * is built.
	 */
	private final int[] leftHistogram = new int[2000];
	private final int[] rightHistogram = new int[2000];

	private int histogramMax; // max count for histogram range

	static int ringIndex = 0;
	/**
	 * Held peaks in dB, floored at -60. After each reading they drop by their matching hold
	 * amount.
	 */
	static double peakDbA = 0.0d;
	static double peakDbB = 0.0d;
	static double peakDbC = 0.0d;
	static double peakDbD = 0.0d;
	/**
	 * Highest clamped peak in dB since the last clearState; these never decay.
	 */
	static double maxDbA = 0.0d;
	static double maxDbB = 0.0d;
	static double maxDbC = 0.0d;
	static double maxDbD = 0.0d;
	/**
	 * Per-channel decay amounts in dB. Note the pairing: holdMid decays peakDbB and holdRight
	 * decays peakDbD.
	 */
	static double holdLeft = 0.0d;
	static double holdRight = 0.0d;
	static double holdMid = 0.0d;
	static double holdSide = 0.0d;
	static double loudnessSum = 0.0d;
	static double lastLoudnessDb;
	static double sumPowerMid = 0.0d;												// running sum of per-frame mean power
	static double sumPowerSide = 0.0d;
	static double sumPowerAvg = 0.0d;
	static double sumPowerDiff = 0.0d;
	static final double dbStep = Math.pow(10.0, 0.0025);							// amplitude ratio of one 0.05 dB step
	static long frames = 0;															// keep track of frame count
	static int sampleRate;
	static int bitDepth;
	static int frameCount = 0;
	static int overLeft = 0;
	static int overRight = 0;
	/**
	 * Frames with a usable crest factor that are skipped before loudnessSum starts to accumulate.
	 */
	static int warmupCount = 0;
	/**
	 * Starts at 1 so that the first accumulated ratio is divided by one.
	 */
	static int loudnessCount = 1;
	String leftBinary = "";
	String rightBinary = "";
	private MeterReading reading;
	private boolean enabled = false;
	private boolean leftNegative = false;
	private boolean rightNegative = false;
	private boolean closed = false;
	private double[] scratchA = new double[20000];
	private int scratchAIndex = 0;
	private double[] scratchB = new double[20000];
	private int scratchBIndex = 0;

	/**
	 * Stages 0 and 1 serve 44.1 kHz input, and stages 2 and 3 serve 48 kHz. Stage 4 is built but
	 * no branch in measure writes to it.
	 */
	ResamplerStage stage0 = new ResamplerStage(0);
	ResamplerStage stage1 = new ResamplerStage(1);
	ResamplerStage stage2 = new ResamplerStage(2);
	ResamplerStage stage3 = new ResamplerStage(3);
	ResamplerStage stage4 = new ResamplerStage(4);

	PlaybackManager playbackManager;

	/**
	 * The playback manager must be set before clearState, because clearState reads the current
	 * track from it.
	 */
	public AudioLevelMeter(){
		this.playbackManager = this.getPlatform();
		this.clearState();
	}

	/**
	 * Rebuilds the stages, re-reads the format, and zeroes the counters, sums, rings and
	 * histograms. It leaves the hold amounts, lastLoudnessDb and the binary strings as they were.
	 */
	private void clearState(){

		stage0 = new ResamplerStage(0);
		stage1 = new ResamplerStage(1);
		stage2 = new ResamplerStage(2);
		stage3 = new ResamplerStage(3);
		stage4 = new ResamplerStage(4);

		MediaInfo m = this.playbackManager.getTrack();
		// sampleRate picks the resampling branch in measure, and bitDepth picks the width of the
		// binary strings.
		sampleRate = m.getSampleRate();
		bitDepth = m.getFormat().getBitCount();

		peakDbA = peakDbB = peakDbC = peakDbD = -60d;
		maxDbA = maxDbB = maxDbC = maxDbD = -60d;
		overLeft = overRight = 0;
		loudnessSum = 0.0d;
		loudnessCount = 1;
		frameCount = 0;
		ringIndex = 0;
		sumPowerMid = sumPowerSide = sumPowerAvg = sumPowerDiff = 0.0d;
		frames = 0;
		warmupCount = 0;

		for(int i = 0; i < AudioLevelMeter.inLeft.length; i++){
			AudioLevelMeter.inLeft [i] =
			AudioLevelMeter.inRight[i] =
			AudioLevelMeter.inMid  [i] =
			AudioLevelMeter.inSide [i] = 0.0d;
		}
		for(int i = 0; i < 8; i++){
			AudioLevelMeter.midPowerRing [i] =
			AudioLevelMeter.sidePowerRing[i] =
			AudioLevelMeter.avgPowerRing [i] =
			AudioLevelMeter.diffPowerRing[i] =
			AudioLevelMeter.peakRing     [i] = 0.0d;
		}
		for(int i = 0; i < 60; i++)
			AudioLevelMeter.spare        [i] = 0.0d;
		for(int i = 0; i < this.leftHistogram.length; i++)
			this.leftHistogram[i] = this.rightHistogram[i] = 0;

		histogramMax = 0;
	}

	/**
	 * Resets only the left and right peak and max, which are A and B; the C and D values for sum
	 * and difference keep their levels.
	 */
	private void onStopped(){
		maxDbA = maxDbB = -60d;
		peakDbA = peakDbB = -60d;
	}

	// histogram bins in 0.1 dB steps, bin 0 = -60 dB
	void recordHistogram(double left, double right){

		// The 0.001 floor keeps log10 finite and maps to bin 0. For example, 0.5 gives
		// 20*log10(0.5) = -6.02 dB; times 10 that is -60.2, plus 600 is 539.8, which rounds to bin
		// 540.
		if(left > (1d / 1000d)){
			int x = (int) Math.round(20d * Math.log10(left) * 10d + 600d);
			this.leftHistogram[x]++;
			if(this.histogramMax < this.leftHistogram[x]) this.histogramMax = this.leftHistogram[x];
		}

		if(right > (1d / 1000d)){
			int x = (int) Math.round(20d * Math.log10(right) * 10d + 600d);
			this.rightHistogram[x]++;
			if(this.histogramMax < this.rightHistogram[x]) this.histogramMax = this.rightHistogram[x];
		}

	}

	/**
	 * Formats one sample per channel as a zero-padded magnitude, with the sign kept in the
	 * separate negative flags. Bit depths other than 16, 24, 32 and 64 leave the old strings
	 * untouched.
	 */
	void updateBinaryStrings(double left, double right){

		Double x, y;

		// Scales the magnitude to the signed integer range. At 16 bits, 0.5 times 32768 is 16384,
		// which pads to "0100000000000000".
		x = Math.abs(left)  * Math.pow(2, bitDepth - 1);
		y = Math.abs(right) * Math.pow(2, bitDepth - 1);

		long _x = x.longValue();
		long _y = y.longValue();

		leftNegative  = (left  < 0d);
		rightNegative = (right < 0d);

		if(bitDepth == 16){
			leftBinary  = String.format("%16s", Long.toBinaryString(_x)).replace(" ", "0");
			rightBinary = String.format("%16s", Long.toBinaryString(_y)).replace(" ", "0");
		}
		else if( bitDepth == 24){
			leftBinary  = String.format("%24s", Long.toBinaryString(_x)).replace(" ", "0"); 
			rightBinary = String.format("%24s", Long.toBinaryString(_y)).replace(" ", "0"); 
		}
		else if( bitDepth == 32){
			leftBinary  = String.format("%32s", Long.toBinaryString(_x)).replace(" ", "0"); 
			rightBinary = String.format("%32s", Long.toBinaryString(_y)).replace(" ", "0"); 
		}
		else if( bitDepth == 64){
			leftBinary  = String.format("%64s", Long.toBinaryString(_x)).replace(" ", "0"); 
			rightBinary = String.format("%64s", Long.toBinaryString(_y)).replace(" ", "0"); 
		}
	}

	public MeterReading measure() throws Exception {

		Thread.currentThread().setName( getClass().getSimpleName() );

		int fromLength = 0;
		SpectrumFrame sf = this.playbackManager.getDetails();
		fromLength = sf.getLeft().length;

		// Only the first sample of the frame feeds the binary display.
		updateBinaryStrings(sf.getLeft()[0], sf.getRight()[0]);

		// oversample so that every rate ends up at the same resolution
		int multiple = 1;
		if(sampleRate == 44100){
			multiple = 4;
			// The two stages are chained: stage0 writes into inLeft and inRight, and stage1 reads
			// from there with a length of fromLength << 1. The result lands in inMid and inSide,
			// four times fromLength long.
			stage0.write(0, fromLength, sf.getLeft(), sf.getRight(), inLeft, inRight);
			stage1.write(0, fromLength << 1, inLeft, inRight, inMid, inSide);
		}
		else if(sampleRate == 48000){
			multiple = 4;
			stage2.write(0, fromLength, sf.getLeft(), sf.getRight(), inLeft, inRight);
			stage3.write(0, fromLength << 1, inLeft, inRight, inMid, inSide);
		}
		else if(sampleRate == 88200){
			multiple = 2;
			// Here a single stage goes straight to inMid and inSide, using the doubled multiple.
			stage1.write(1, fromLength, sf.getLeft(), sf.getRight(), inMid, inSide);
		}
		else if(sampleRate == 96000){
			multiple = 2;
			stage3.write(1, fromLength, sf.getLeft(), sf.getRight(), inMid, inSide);
		}
		else{
			multiple = 1;
			// Other rates are copied unchanged.
			System.arraycopy(sf.getLeft(), 0, inMid , 0, fromLength);
			System.arraycopy(sf.getRight(), 0, inSide, 0, fromLength);
		}

		double peakRms = 0.0d, 
			   sideRms = 0.0d, 
			   midRms  = 0.0d,
			   avgRms  = 0.0d,
			   diffRms = 0.0d,
			   midPower = 0.0d, 
			   sidePower = 0.0d,
			   avgPower = 0.0d,
			   diffPower = 0.0d,
			   maxLeft = 0.0d, 
			   maxRight = 0.0d,
			   maxAvg = 0.0d,
			   maxDiff = 0.0d,
			   midDb=0,sideDb=0,diffDb=0,avgDb=0; 

		// Keeps peak magnitudes and sums of squares for left, right, half-sum and half-difference
		// over every resampled sample.
		for(int i = 0; i < (fromLength * multiple); i++){

			double left = inMid[i];
			double right = inSide[i];

			double absLeft = Math.abs(left);
			double absRight = Math.abs(right);

			recordHistogram(absLeft, absRight);

			if(maxLeft  < absLeft)  maxLeft  = absLeft;
			if(maxRight < absRight) maxRight = absRight;

			midPower += (left * left);
			sidePower += (right * right);
            
			double avg1 = (left + right) / 2d;
			double avg2 = (left - right) / 2d;

			if(avg1 < 0d) avg1 = -avg1;
			if(avg2 < 0d) avg2 = -avg2;

			if(maxAvg  < avg1)  maxAvg  = avg1;
			if(maxDiff < avg2)  maxDiff = avg2;

			avgPower += (avg1 *  avg1);
			diffPower += (avg2 * avg2);
		}

		// Turns each sum of squares into a mean square for the frame. A zero-length frame would
		// divide by zero here.
		midPower  /= (double)(fromLength * multiple);
		sidePower /= (double)(fromLength * multiple);
		avgPower  /= (double)(fromLength * multiple);
		diffPower /= (double)(fromLength * multiple);

		sumPowerMid  += midPower;
		sumPowerSide += sidePower;
		sumPowerAvg += avgPower;
		sumPowerDiff += diffPower;
		frames++;

		midPowerRing [ringIndex] = midPower;
		sidePowerRing[ringIndex] = sidePower;
		avgPowerRing [ringIndex] = avgPower;
		diffPowerRing[ringIndex] = diffPower;

		// The crest factor uses whichever channel has the larger peak, together with that
		// channel's own power.
		peakRms = maxLeft;
		avgRms = midRms = midPower;
        
		if(peakRms < maxRight){
			peakRms = maxRight;
			avgRms = midRms = sidePower;
		}

		double rms = Math.sqrt(avgRms);

		// Peak over RMS. For example, a peak of 0.5 with a mean square of 0.0625 gives an RMS of
		// 0.25 and a ratio of 2, which is 6.02 dB.
		if(rms > 0d) peakRing[ringIndex] = (peakRms / rms);
		else peakRing[ringIndex] = 0d;

		ringIndex++;
		if(ringIndex > 7) ringIndex = 0; // 8 frames max
        
		double peakRatio = 0.0d; // mean peak-to-rms ratio over the ring
        
		for(int i = 0; i < 8; i++){
			peakRatio += peakRing[i];
		}
        
		peakRatio /= 8d;

		double loudnessDb;
		if(peakRatio > 0.001){
			// Eight qualifying frames are skipped first. After that lastLoudnessDb is the dB value
			// of the mean of every accumulated ratio; between updates it keeps its last value.
			if(warmupCount < 8){
				warmupCount++; 
			}else{
				loudnessSum += peakRatio; 
				lastLoudnessDb = (20d * Math.log10((loudnessSum / (double)loudnessCount)));
				loudnessCount++;					
			}
			loudnessDb = (20d * Math.log10(peakRatio));
		}else{
			loudnessDb = 0d;
		}

		midRms = 0.0d; sideRms = 0.0d; avgRms = 0.0d; diffRms = 0.0d;

		// Averages power rather than RMS over the ring and takes the square root afterwards, so
		// the result is the RMS of the last eight frames.
		for(int i = 0; i < 8; i++) {
			midRms += midPowerRing[i];
			sideRms += sidePowerRing[i];
			avgRms += avgPowerRing[i];
			diffRms += diffPowerRing[i];
		}

		midRms /= 8d;
		sideRms /= 8d;
		avgRms /= 8d;
		diffRms /= 8d;

		midRms = Math.sqrt(midRms);
		sideRms = Math.sqrt(sideRms);
		avgRms = Math.sqrt(avgRms);
		diffRms = Math.sqrt(diffRms);

		// convert to dB, anything at or below 0.001 reads as -60 dB
		midDb = -60.0d;

		if(midRms > (1d / 1000d)){
			midDb = 20d * Math.log10(midRms);
		}

		sideDb = -60.0d;
		if(sideRms > (1d / 1000d)){
			sideDb = 20d * Math.log10(sideRms);
		}

		avgDb = -60.0d;
		if(avgRms > (1d / 1000d)){
			avgDb = 20d * Math.log10(avgRms);
		}

		diffDb = -60.0d;
		if(diffRms > (1d / 1000d)){
			diffDb = 20d * Math.log10(diffRms);
		}

		if(maxLeft > (1d / 1000d)){
			maxLeft = 20d * Math.log10(maxLeft);
		}else maxLeft = -60.0d;

		if(maxRight > (1d / 1000d)){
			maxRight = 20d * Math.log10(maxRight);
		}else maxRight = -60.0d;

		if(maxAvg > (1d / 1000d)){
			maxAvg = 20d * Math.log10(maxAvg);
		}else maxAvg = -60.0d;

		if(maxDiff > (1d / 1000d)){
			maxDiff = 20d * Math.log10(maxDiff);
		}else maxDiff = -60.0d;

		// Peaks above +3 dB read as 3, and the max and peak holds below see only the clamped
		// value.
		if(maxLeft > 3.0d) maxLeft = 3.0d; // clamp
		if(maxRight > 3.0d) maxRight = 3.0d;
		if(maxAvg > 3.0d) maxAvg = 3.0d;
		if(maxDiff > 3.0d) maxDiff = 3.0d;

		// 0.05 dB is an amplitude of about 1.0058, so only frames that go past full scale by more
		// than that are counted as overs.
		if(maxLeft > 0.05d) overLeft++;
		if(maxRight > 0.05d) overRight++;

		if(maxDbA < maxLeft) maxDbA = maxLeft;
		if(maxDbB < maxRight) maxDbB = maxRight;

		if(maxDbC < maxAvg) maxDbC = maxAvg;
		if(maxDbD < maxDiff) maxDbD = maxDiff;

		// When the peak is beaten, the hold resets to 0. Otherwise it grows by 0.005 each frame,
		// so the decay speeds up: after n frames the peak has fallen by 0.005*n*(n+1)/2 dB, which
		// is 0.03 dB after three frames.
		if(peakDbA < maxLeft){
			peakDbA = maxLeft;
			holdLeft = 0;
		}else holdLeft += 0.005;

		if(peakDbB < maxRight){
			peakDbB = maxRight;
			holdMid = 0;
		}else holdMid += 0.005;

		if(peakDbC < maxAvg){
			peakDbC = maxAvg;
			holdSide = 0;
		}else holdSide += 0.005;

		if(peakDbD < maxDiff){
			peakDbD = maxDiff;
			holdRight = 0;
		}else holdRight += 0.005;

		// Uses the mean of all per-frame mean powers since clearState. frames was already
		// incremented above, so it is at least 1 here.
		double cumulativeAvgLeft  = Math.sqrt(sumPowerMid  / (double)(frames));
		double cumulativeAvgRight = Math.sqrt(sumPowerSide / (double)(frames));

		double cumDbLeft  = 0.0d,
		       cumDbRight = 0.0d;

		double cumulativeAvgAvg = Math.sqrt(sumPowerAvg / (double)(frames));
		double cumulativeAvgDiff = Math.sqrt(sumPowerDiff / (double)(frames));

		if(cumulativeAvgLeft > (1d / 1000d)){
			cumDbLeft = 20d * Math.log10(cumulativeAvgLeft);
		}else cumDbLeft = -60d;

		if(cumulativeAvgRight > (1d / 1000d)){
			cumDbRight = 20d * Math.log10(cumulativeAvgRight);
		}else cumDbRight = -60d;

		double cumDbAvg = 0.0d, cumDbDiff = 0.0d;

		if(cumulativeAvgAvg > (1d / 1000d)){
			cumDbAvg = 20d * Math.log10(cumulativeAvgAvg);
		}else cumDbAvg = -60d;

		if(cumulativeAvgDiff > (1d / 1000d)){
			cumDbDiff = 20d * Math.log10(cumulativeAvgDiff);
		}else cumDbDiff = -60d;

		// last bin carries the histogram scale
		this.leftHistogram[1999]  = this.rightHistogram[1999] = this.histogramMax;

		// Built before the peaks decay, so the reading shows the held values for this frame. The
		// histogram arrays are passed in directly.
		this.reading = new MeterReading(maxLeft, maxRight, peakDbA, peakDbB, maxDbA, maxDbB, overLeft, overRight, midDb, sideDb, 
			loudnessDb, lastLoudnessDb, cumDbLeft, cumDbRight, leftBinary, rightBinary, leftNegative, rightNegative, maxAvg, maxDiff, peakDbC, peakDbD, 
			maxDbC, maxDbD, avgDb, diffDb, cumDbAvg, cumDbDiff, this.leftHistogram, this.rightHistogram);

		// peak hold decays once it has not been exceeded
		peakDbA -= holdLeft;
		peakDbB -= holdMid;
		peakDbC -= holdSide;
		peakDbD -= holdRight;

		return this.reading;
	}

	@Override
	public void onStatus(String status) {
		this.clearState();
	}

	@Override
	public void onStateChanged(AnalysisState astt) {
		// Only STOPPED matters; other states are ignored.
		if(astt == AnalysisState.STOPPED){
			this.onStopped();
		}
	}

	@Override
	public void reset(){
		clearState();
	}

    public MeterReading getReading(){
    	return this.reading;
    }

	@Override
	public void refresh(boolean enabled) {
		this.enabled = enabled;
	};

	@Override
	public boolean accept(PlaybackAction source, Object value) {
		
		// Only RESET_UI clears state. Every action is accepted.
		switch(source){
			case RESET_UI:
				this.clearState();
			break;
			default:
			break;
		}
		return true;
	};
	
	/**
	 * The task body is one measurement.
	 */
	@Override
	public Object compute() throws Exception{
		return this.measure();
	};
	@Override
	public Object get(){
		// This is null until measure has run once.
		return this.getReading();
	}

}
