package app.audio;

public interface MessageListener {
	/**
	 * Called with a message.
	 *
	 * @param message the message
	 */
	void report(String message);

}
