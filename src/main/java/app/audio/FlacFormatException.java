package app.audio;

/**
 * Signals FLAC data that doesn't match the expected format.
 */
public class FlacFormatException extends Exception {

    public FlacFormatException(final String text) {
        super(text);
    }
}
