package app.audio;

/*
 * <p>
 * A simple peak limiter for a stereo signal. When the louder channel of a
 * sample exceeds full scale, the gain drops at once so that this sample fits;
 * otherwise the gain is slowly restored back up to 1.0.
 * </p>
 * <p>
 * This class just uses the peak value. It would also be possible to use the
 * RMS value instead and sum up in the RMS domain (i.e. square both the
 * signal and its delay, sum them, and then divide by two and take the square
 * root).
 */
public class PeakLimiter {
	private int sampleRate = 48000; // samples/sec
	/**
	 * Gain recovers from zero to full in one second: 1/48000 per sample at 48 kHz.
	 */
	private double releaseStep = 1.0 / sampleRate; // Release after 1
															// sec
	private double inputGain = 1.0;
	private double gain = 1.0;
	private boolean limiting = false;
	private SpectrumProcessor listener;

	/**
	 * Listener is notified when the limiter starts and stops reducing the
	 * gain to limit the output amplitudes.
	 */
	public void setListener(SpectrumProcessor listener) {
		this.listener = listener;
	}

	public void configure(int sampleRate, double releaseTime) {
		this.sampleRate = sampleRate;
		// Step per sample so full recovery takes releaseTime seconds, e.g. 44100 Hz and 0.5 s
		// gives 1/22050.
		releaseStep = 1.0 / (sampleRate * releaseTime);
	}

	public void setInputGain(double gain) {
		this.inputGain = gain;
	}

	/**
	 * Works in place on the first size samples of both arrays; each must hold at least size
	 * entries.
	 */
	public void process(int size, double[] left, double[] right) {
		double l, r, absl, absr;
		for (int i = 0; i < size; i++) {
			// Apply the input gain.
			l = inputGain * left[i];
			r = inputGain * right[i];
			// Currently looking at the peak, not RMS. Collect absolute values.
			absl = Math.abs(l);
			absr = Math.abs(r);
			if (absl < absr) {
				absl = absr;
			}
			if (absl > 1.0) {
				// If signal exceeds full scale, immediately decrease gain
				// (i.e. increase attenuation). Only do this when the peak
				// needs more attenuation than the current gain gives.
				double tmp = 1.0 / absl;
				// Gain only falls here, so a smaller peak never raises it while over full scale.
				if (tmp < gain) {
					gain = tmp;
					if ( !limiting ) {
						limiting = true;
						// Listener must be set before processing, or the first state change throws
						// NullPointerException.
						listener.setLimiting(limiting);
					}
				}
			} else {
				// Slowly restore the gain back up.
				gain += releaseStep;
				if (gain > 1.0) {
					gain = 1.0;
					if ( limiting ) {
						limiting = false;
						listener.setLimiting(limiting);
					}
				}
			}
			// The 0.999 factor keeps output just below full scale even when gain is 1.0.
			left[i] = gain * l * 0.999; // adjust gain in accord with limiter
			right[i] = gain * r * 0.999;
		}
	}
}
