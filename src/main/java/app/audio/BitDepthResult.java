package app.audio;

/**
 * Holds the count of unused low bits, the cut-off frequency in Hz and an enabled flag; no setters
 * exist, so these values stay fixed after construction.
 */
public class BitDepthResult {
	private int unusedBits;
	private int cutOffFrequency;
	private boolean enabled;
	
	/**
	 * Stores the values as given, with no range check, so a negative bit count or frequency is
	 * kept as is.
	 */
	public BitDepthResult(int unusedBits, int cutOffFrequency, boolean enabled) {
		this.unusedBits = unusedBits;
		this.cutOffFrequency = cutOffFrequency;
		this.enabled = enabled;
	}
	
	/**
	 * Leaves enabled false when it is not given.
	 */
	public BitDepthResult(int unusedBits, int cutOffFrequency) {
		this(unusedBits, cutOffFrequency, false);
	}

	/**
	 * Copies all three values from another result; a null argument throws.
	 */
	public BitDepthResult(BitDepthResult result) {
		this(result.getUnusedBits(), result.getCutOffFrequency(), result.isEnabled());
	}

	public int getUnusedBits() {
		return unusedBits;
	}

	public int getCutOffFrequency() {
		return cutOffFrequency;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
