package app.audio;

/**
 * Holds a channel count, a sample rate and a linked flag; no setters exist, so these values stay
 * fixed after construction.
 */
public class ChannelConfig {
	private int channelCount;
	private int sampleRate;
	private boolean linked;
	
	public ChannelConfig(int channelCount, int sampleRate, boolean linked) {
		this.channelCount = channelCount;
		this.sampleRate = sampleRate;
		this.linked = linked;
	}
	
	/**
	 * Leaves linked false when it is not given.
	 */
	public ChannelConfig(int channelCount, int sampleRate) {
		this(channelCount, sampleRate, false);
	}

	/**
	 * Copies all three values from another config; a null argument throws.
	 */
	public ChannelConfig(ChannelConfig config) {
		this(config.getChannelCount(), config.getSampleRate(), config.isLinked());
	}

	public int getChannelCount() {
		return channelCount;
	}

	public int getSampleRate() {
		return sampleRate;
	}
	
	public boolean isLinked() {
		return linked;
	}
}
