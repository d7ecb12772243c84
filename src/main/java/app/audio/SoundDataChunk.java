package app.audio;

import java.nio.ByteBuffer;

/**
 * The AIFF "SSND" chunk. Only its first 8 bytes (offset and block size) are read; the samples
 * follow them and are read by AiffReader.
 */
@Described(label = "SSND", maxLength = 8)
public class SoundDataChunk extends AiffChunk {
    private int dataOffset;

    /** File offset of the first sample. */
    public long getDataStart() {
        // The 8 skips the offset and block-size fields, and dataOffset then skips the bytes the
        // offset field names.
        return getOffset() + 8 + dataOffset;
    }

    /** Size of the sample data in bytes. */
    public long getDataSize() {
        // For example, an encoded length of 1008 with offset 0 leaves 1000 bytes of samples.
        return getEncodedLength() - 8 - dataOffset;
    }

    @Override
    public void readBody(ByteBuffer buffer) {
        // Only the offset is kept; the block size after it is not read.
        dataOffset = buffer.getInt();
    }
}
