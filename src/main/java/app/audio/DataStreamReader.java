package app.audio;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A {@link java.io.DataInputStream DataInputStream} over the given stream.
 */
public class DataStreamReader extends DataInputStream {
    /**
     * Adds nothing to DataInputStream; reads come from the given stream.
     */
    public DataStreamReader(InputStream in) {
        super(in);
    }
}
