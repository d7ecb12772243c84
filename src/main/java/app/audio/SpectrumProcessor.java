/*
 * Analyses a stereo stream while passing it on. Each frame given to transform is copied sample by
 * sample into a per-channel ring history. At overlap boundaries processBlock rebuilds the ring in
 * time order, runs an FFT on both channels and sends averaged per-bin decibel levels to the
 * magnitude listener. The frame then optionally goes to the band-pass outputs and through the gain
 * filter before being returned. setBufferSize must run before any frame arrives, and
 * setController, setOutputs and setMagnitudeListener must run before the paths that use them.
 */
package app.audio;

public class SpectrumProcessor implements Runnable, AudioProcessor<SpectrumFrame> {

	/**
	 * The same value as the dB floor: 20*log10(1e-10) is -200, so averages at or below it are
	 * reported as -200 dB.
	 */
	private final double silenceThreshold = Math.pow(10.0, -10.0);
	private final int fftSize = 2048;
	/**
	 * Next slot in the history ring; it wraps to 0 at bufferSize, so it also marks the oldest
	 * stored sample.
	 */
	private int writeIndex = 0;
	/**
	 * Only 1, 2 and 4 trigger analysis in transform; any other value means processBlock is never
	 * reached from there.
	 */
	private int overlapFactor = 1;
	private int bufferSize;

	private boolean outputEnabled = false;

	/**
	 * Ring histories of the last bufferSize samples per channel; the imaginary parts stay zero
	 * because the input is real.
	 */
	private double[] leftImagHistory;
	private double[] leftHistory;
	private double[] rightImagHistory;
	private double[] rightHistory;

	private double[] leftOutputBuffer;
	private double[] leftInputBuffer;
	private double[] rightOutputBuffer;
	private double[] rightInputBuffer;

	/**
	 * Working copies for the in-place FFT, so the history rings are never overwritten by transform
	 * results.
	 */
	private double[] leftFftImag;
	private double[] leftFftReal;
	private double[] rightFftImag;
	private double[] rightFftReal;
	/**
	 * One entry per bin below half the buffer size, for example 1024 for a 2048-sample buffer.
	 */
	private double[] magnitudes;

	private AudioInput spectrumListener;
	private BandPassFilter leftSink;
	private BandPassFilter rightSink;
	private AnalyzerSpectrumView magnitudeListener;

	private BlackmanHarrisFft fft;
	private final PeakLimiter gainFilter = new PeakLimiter();
	private SpectrumAnalyzerFrame controller;

	public void setController(SpectrumAnalyzerFrame controller) {
		this.controller = controller;
	}

	/**
	 * Reallocating every array drops the stored history and restarts the ring at slot 0.
	 */
	public void setBufferSize(int blockSize) {
		bufferSize = blockSize;
		leftImagHistory = new double[blockSize];
		leftHistory = new double[blockSize];
		rightImagHistory = new double[blockSize];
		rightHistory = new double[blockSize];
		leftOutputBuffer = new double[blockSize];
		leftInputBuffer = new double[blockSize];
		rightOutputBuffer = new double[blockSize];
		rightInputBuffer = new double[blockSize];
		leftFftImag = new double[blockSize];
		leftFftReal = new double[blockSize];
		rightFftImag = new double[blockSize];
		rightFftReal = new double[blockSize];
		magnitudes = new double[blockSize/2];
		fft = new BlackmanHarrisFft(blockSize);
		gainFilter.setListener(this);
		writeIndex = 0;
	}

	public void setSampleRate(int sampleRate) {
		gainFilter.configure(sampleRate, 1.0);
		// Only the left sink is checked, so both outputs are expected to be set together through
		// setOutputs.
		if (leftSink != null) {
			leftSink.setSampleRate(sampleRate);
			rightSink.setSampleRate(sampleRate);
		}
	}

	public void setLimiting(boolean active) {
		controller.setGainLabelHighlight(active);
	}

	public void setListener(AudioInput self) {
		spectrumListener = self;
	}

	/**
	 * Converts decibels to a linear factor, for example 6 dB gives about 1.995 and -20 dB gives
	 * 0.1.
	 */
	public void setGainDb(double gain) {
		gainFilter.setInputGain(Math.pow(10.0, gain/20.0));
	}

	public void setOutputs(BandPassFilter left, BandPassFilter right) {
		leftSink = left;
		rightSink = right;
	}

	public void setMagnitudeListener(AnalyzerSpectrumView listener) {
		magnitudeListener = listener;
	}

	public void setOutputEnabled(boolean enabled) {
		outputEnabled = enabled;
	}

	public void setOverlapFactor(int factor) {
		overlapFactor = factor;
	}

	/**
	 * Averages the left and right magnitudes of each bin before converting to dB: magnitudes 1.0
	 * and 0.0 average 0.5, which gives about -6.02 dB. The same array is refilled on every call.
	 */
	private void computeMagnitudes(double[] realLeft, double[] imagLeft, double[] realRight, double[] imagRight) {
		for (int i=0; i<bufferSize/2; i++) {
			double magLeft = Math.sqrt(realLeft[i]*realLeft[i] + imagLeft[i]*imagLeft[i]);
			double magRight = Math.sqrt(realRight[i]*realRight[i] + imagRight[i]*imagRight[i]);
			double average = (magLeft+magRight)/2.0;
			if (average > silenceThreshold)
				magnitudes[i] = 20.0 * Math.log10(average);
			else magnitudes[i] = -200.0;
		}
		magnitudeListener.onMagnitudes(magnitudes);
	}

	/**
	 * startIndex is the position of the oldest sample in the rings. At 0 the ring is already in
	 * time order and a straight copy is enough.
	 */
	public void processBlock(int startIndex, double[] realLeft, double[] imagLeft, double[] realRight, double[] imagRight) {
		if (startIndex == 0) {
			System.arraycopy(realLeft, 0, leftFftReal, 0, bufferSize);
			System.arraycopy(imagLeft, 0, leftFftImag, 0, bufferSize);
			System.arraycopy(realRight, 0, rightFftReal, 0, bufferSize);
			System.arraycopy(imagRight, 0, rightFftImag, 0, bufferSize);
			fft.transform(1, true, leftFftReal, leftFftImag);
			fft.transform(1, true, rightFftReal, rightFftImag);
			computeMagnitudes(leftFftReal, leftFftImag, rightFftReal, rightFftImag);
		} else {
			// unroll the ring buffer so that it starts at startIndex
			int input_p = startIndex;
			// With bufferSize 8 and startIndex 6, samples are read in the order 6, 7, 0, 1, …, 5,
			// from oldest to newest.
			for (int n=0; n<bufferSize; n++) {
				leftFftReal[n] = realLeft[input_p];
				leftFftImag[n] = imagLeft[input_p];
				rightFftReal[n] = realRight[input_p];
				rightFftImag[n] = imagRight[input_p];
				input_p++;
				if (input_p >= bufferSize)
					input_p = 0;
			}
			fft.transform(1, true, leftFftReal, leftFftImag);
			fft.transform(1, true, rightFftReal, rightFftImag);
			computeMagnitudes(leftFftReal, leftFftImag, rightFftReal, rightFftImag);
		}
	}

	@Override
	public SpectrumFrame transform(SpectrumFrame spectrumFrame) {
		// Samples are written at index i, so the frame length must not exceed bufferSize.
		int length = spectrumFrame.commonLength();
		for (int i=0; i<length; i++) {
			leftInputBuffer[i] = spectrumFrame.getLeft()[i];
			rightInputBuffer[i] = spectrumFrame.getRight()[i];
			leftOutputBuffer[i] = 0.0;
			rightOutputBuffer[i] = 0.0;
			leftHistory[writeIndex] = leftInputBuffer[i];
			rightHistory[writeIndex] = rightInputBuffer[i];
			leftImagHistory[writeIndex] = 0.0;
			rightImagHistory[writeIndex] = 0.0;
			writeIndex++;
			if (writeIndex == bufferSize) {
				writeIndex = 0;
			}
			// analyse once, twice or four times per buffer depending on the overlap factor
			if (writeIndex==0 && overlapFactor==1) {
				processBlock(writeIndex, leftHistory, leftImagHistory, rightHistory, rightImagHistory);
			} else if ((writeIndex==0 || writeIndex==bufferSize/2) && overlapFactor==2) {
				processBlock(writeIndex, leftHistory, leftImagHistory, rightHistory, rightImagHistory);
			} else if ((writeIndex==0 || writeIndex==bufferSize/4 || writeIndex==bufferSize/2 || writeIndex==3*bufferSize/4) && overlapFactor==4) {
				processBlock(writeIndex, leftHistory, leftImagHistory, rightHistory, rightImagHistory);
			}
		}
		// Enabling output requires setOutputs to have been called first.
		if (outputEnabled) {
			// Only the length samples of this frame are passed on, whatever size setBufferSize gave
			// the buffers.
			leftSink.processBlock(length, leftInputBuffer, leftOutputBuffer);
			rightSink.processBlock(length, rightInputBuffer, rightOutputBuffer);
		}
		// The sinks receive the samples before the gain filter is applied.
		gainFilter.process(length, leftInputBuffer, rightInputBuffer);
		// This constructor takes the right channel first.
		return new SpectrumFrame(rightInputBuffer, leftInputBuffer, length);
	}

	@Override
	public void run() {
	}

}
