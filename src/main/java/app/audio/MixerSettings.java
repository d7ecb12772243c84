package app.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Mixer;

/**
 * <p>
 * Defines the settings used for a specific mixer.
 * </p>
 */
public class MixerSettings {

	private final AudioFormat.Encoding encoding;
	private final boolean bigEndian;
	private final Mixer.Info mixerInfo;
	private final List<Integer> sampleRates;
	private final List<Integer> channelCounts;
	private final List<BitDepth> sampleSizes;

	/**
	 * @param mixerInfoIn a Mixer.Info object describing the mixer used by this settings
	 */
	public MixerSettings(final Mixer.Info mixerInfoIn, final AudioFormat.Encoding encodingIn, final boolean bigEndianIn) {
		this.mixerInfo = mixerInfoIn;
		this.encoding = encodingIn;
		this.bigEndian = bigEndianIn;
		this.sampleRates = new ArrayList<>(0);
		this.channelCounts = new ArrayList<>(0);
		this.sampleSizes = new ArrayList<>(0);
	}

	/**
	 * @param rate a sample rate supported by this mixer
	 */
	public void addSampleRate(final int rate) {
		// Each list keeps its first-added order and ignores duplicates; the same rule applies to
		// channel counts and sample sizes.
		if (!this.sampleRates.contains(rate)) {
			this.sampleRates.add(rate);
		}
	}

	/**
	 * @param qty a channel count supported by this mixer
	 */
	public void addChannelCount(final int qty) {
		if (!this.channelCounts.contains(qty)) {
			this.channelCounts.add(qty);
		}
	}

	/**
	 * @param depth a sample size supported by this mixer
	 */
	public void addSampleSize(final BitDepth depth) {
		if (!this.sampleSizes.contains(depth)) {
			this.sampleSizes.add(depth);
		}
	}

	public Mixer.Info getMixerInfo() {
		return this.mixerInfo;
	}

	public List<Integer> getSampleRates() {
		// Callers get read-only views, so the lists change only through the add methods.
		return Collections.unmodifiableList(this.sampleRates);
	}

	public List<Integer> getChannelCounts() {
		return Collections.unmodifiableList(this.channelCounts);
	}

	public List<BitDepth> getSampleSizes() {
		return Collections.unmodifiableList(this.sampleSizes);
	}

	/**
	 * Constructs an AudioFormat object from the current settings plus a specified
	 * sample rate, sample size, and channel count.
	 * Calculates frame size and frame rate.
	 *
	 * @param sampleRate the sample rate
	 * @param depth the sample size
	 * @param channelCount the channel count
	 * @return a new AudioFormat object
	 */
	public AudioFormat buildFormat(final int sampleRate, final BitDepth depth, final int channelCount) {
		// Frame size is channels times bytes per sample, so stereo at 2 bytes per sample gives 4
		// bytes. A PCM frame holds one sample of each channel, so the frame rate is the sample rate.
		return new AudioFormat(this.encoding, sampleRate, depth.getBitCount(), channelCount,
				channelCount * depth.getBytesPerSample(), sampleRate, this.bigEndian);
	}

	@Override
	public String toString() {
		// A null mixer stands for having no output device.
		if (this.mixerInfo != null) {
			return this.mixerInfo.getName();
		}
		return "No Audio Output";
	}
}
