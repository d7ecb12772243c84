package app.audio;

import java.io.IOException;

/**
 * A chunk or box of a file that cannot be read.
 */
public class BoxException extends IOException {

    public BoxException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure, as ChunkRegistry does when a chunk ends early.
     */
    public BoxException(String message, Throwable cause) {
        super(message, cause);
    }
}
