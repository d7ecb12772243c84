package app.audio;

import javax.sound.sampled.TargetDataLine;

/**
 * Reads a test tone from a capture line until stopped: feeds the peak level of each tenth of a
 * second to a LevelMeter and, once a second, hands the tone's frequency (from its rising zero
 * crossings, interpolated between samples) to the RPM dialog.
 */
public class ToneFrequencyDetector implements Runnable {

	private final int bytesPerSample;
	private final TargetDataLine line;
	private LevelMeter levelListener;
	private RpmMeasurementDialog frequencyListener;
	private volatile boolean stopped;

	public ToneFrequencyDetector(int sampleSizeInBits, TargetDataLine line) {
		// Whole bytes per sample: 16 bits gives 2.
		this.bytesPerSample = sampleSizeInBits / 8;
		this.line = line;
	}

	public void setLevelListener(LevelMeter levelListener) {
		this.levelListener = levelListener;
	}

	public void setFrequencyListener(RpmMeasurementDialog frequencyListener) {
		this.frequencyListener = frequencyListener;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	@Override
	public void run() {
		if (line == null) {
			return;
		}
		int channels = line.getFormat().getChannels();
		float rate = line.getFormat().getSampleRate();
		int frameSize = bytesPerSample * channels;
		// A tenth of a second of frames: at 44.1 kHz, 16-bit stereo, that is 4410 * 4 = 17,640
		// bytes.
		byte[] buffer = new byte[(int) (rate / 10) * frameSize];
		// Scales samples to -1..1: 32768 for 16 bits.
		double fullScale = Math.pow(2, bytesPerSample * 8 - 1);
		long index = 0; // frames read so far
		double previous = 0;
		double firstCrossing = -1; // in frames
		double lastCrossing = -1;
		int crossings = 0;
		while (!stopped) {
			int read = line.read(buffer, 0, buffer.length);
			// An empty read ends the loop only once the line is closed.
			if (read <= 0 && !line.isOpen()) {
				break;
			}
			double peak = 0;
			for (int pos = 0; pos + frameSize <= read; pos += frameSize, index++) {
				// first channel, little-endian signed
				int value = buffer[pos + bytesPerSample - 1];
				for (int b = bytesPerSample - 2; b >= 0; b--) {
					value = (value << 8) | (buffer[pos + b] & 0xFF);
				}
				double sample = value / fullScale;
				peak = Math.max(peak, Math.abs(sample));
				if (previous < 0 && sample >= 0) {
					// Linear interpolation between the two samples. For -0.2 then 0.6, the
					// crossing lies a quarter of the way along, at index - 0.75.
					double crossing = index - 1 + previous / (previous - sample);
					if (firstCrossing < 0) {
						firstCrossing = crossing;
					} else {
						crossings++;
						lastCrossing = crossing;
					}
				}
				previous = sample;
			}
			if (levelListener != null) {
				levelListener.setLevel(peak);
			}
			// Reports once at least a second of crossings has gathered. For example, 1000
			// crossings over 44,100 frames at 44.1 kHz gives 1000 Hz.
			if (crossings > 0 && lastCrossing - firstCrossing >= rate) {
				double frequency = crossings * rate / (lastCrossing - firstCrossing);
				// The last crossing starts the next span, so no period is lost between readings.
				firstCrossing = lastCrossing;
				crossings = 0;
				if (frequencyListener != null && !stopped) {
					frequencyListener.addSample(frequency);
				}
			}
		}
	}
}
