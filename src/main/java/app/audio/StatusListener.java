package app.audio;

/**
 * Callback that receives a status message as plain text.
 */
public interface StatusListener {
    void onStatus(String message);
}
