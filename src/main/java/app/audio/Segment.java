package app.audio;

import java.io.IOException;

/**
 * Represents a segment in an audio data stream.
 * Each segment has a payload, a sample count, a state flag,
 * and may contain additional segment headers.
 */
public class Segment extends FlacMetadataBlock {
    protected byte[] payload;        // Raw data payload of the segment
    protected long sampleCount;      // Number of samples in the segment
    protected boolean flagged;       // State flag read from the stream
    protected int entryCount = 0;    // Number of extra segment headers
    protected SegmentHeader[] entries; // Array of segment headers

    /**
     * Constructs a Segment from the given BitReader and parameters.
     *
     * @param reader   the BitReader to read data from
     * @param position the position of the segment in the stream
     * @param isLast   flag indicating if this is the last segment
     * @throws IOException if an I/O error occurs during reading
     */
    public Segment(BitReader reader, int position, boolean isLast) throws IOException {
        super(isLast, position); // Initialize the data block with position and last flag
        this.flagged = false;    // Initialize the flag
        this.sampleCount = 0;    // Initialize the sample count

        // Read the payload (128 bytes)
        this.payload = new byte[129];
        // Only 128 bytes are read, so the last element of the 129-byte array stays zero.
        reader.readBytes(this.payload, 128);

        // Read the sample count (64 bits)
        this.sampleCount = reader.readLong(64);

        // Read the state flag (1 bit)
        this.flagged = reader.readBits(1) != 0;

        // Skip 2071 bits (reserved)
        reader.skipBits(2071);

        // Read the number of extra segment headers (8 bits)
        this.entryCount = reader.readBits(8);
        // The fixed part is 1024 + 64 + 1 + 2071 + 8 = 3168 bits, which is 396 bytes, so the
        // headers start on a byte boundary. The count is 0 to 255. When it is zero, entries stays
        // null rather than becoming an empty array.
        if (this.entryCount > 0) {
            this.entries = new SegmentHeader[this.entryCount]; // Initialize segment headers array
            for (int index = 0; index < this.entryCount; index++)
                this.entries[index] = new SegmentHeader(reader); // Read each segment header
        }
    }
}
