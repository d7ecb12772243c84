package app.audio;

/**
 * Receives the gain in dB chosen on the volume slider.
 */
public interface ValueListener {
	void onGainChanged(int gainDb);
}
