package app.audio;

import java.nio.ByteBuffer;

/**
 * Represents a RIFF "data" chunk containing the raw audio payload.
 */
@Described(label = "data", readBody = false)
public class DataChunk extends RiffChunk {
    /**
     * The payload is read directly by the caller, so nothing in the chunk itself is parsed.
     */
    @Override
    public void readBody(ByteBuffer buffer) {
        /* No buffer parse required */
    }
}
