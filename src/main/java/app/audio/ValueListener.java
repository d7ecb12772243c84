package app.audio;

/**
 * Receives an int value pushed by the caller.
 */
public interface ValueListener {
	void accept(int value);
}
