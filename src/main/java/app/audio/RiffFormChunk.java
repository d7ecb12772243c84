/*
 * Reads a RIFF chunk's four-character form tag from its body and holds a WAV fmt chunk and a data
 * chunk, both created empty.
 */
package app.audio;

import java.nio.ByteBuffer;

public class RiffFormChunk extends RiffChunk {

    @FixedLength(length = 4)
    private final char[] tag = new char[4];

    private final WavFmtChunk header;
    private final DataChunk table = new DataChunk();

    public RiffFormChunk() {
        header = new WavFmtChunk();
    }

    public WavFmtChunk getHeader() {
        return header;
    }

    public DataChunk getTable() {
        return table;
    }

    @Override
    public void readBody(ByteBuffer buffer) {
        // Each byte becomes one char with no charset decoding, so a byte above 127 sign-extends.
        for (int i = 0; i < 4; i++) {
            tag[i] = (char) buffer.get();
        }
    }
}
