package app.audio;

import java.io.IOException;

/**
 * The CUESHEET metadata block of a FLAC stream.
 * It has a catalog number payload, a lead-in sample count, a CD flag,
 * and the headers of its tracks.
 */
public class CueSheetBlock extends FlacMetadataBlock {
    protected byte[] payload;        // Raw data payload of the segment
    protected long sampleCount;      // Number of samples in the segment
    protected boolean flagged;       // State flag read from the stream
    protected int entryCount = 0;    // Number of extra segment headers
    protected CueSheetTrack[] entries; // Array of segment headers

    /**
     * Constructs a CueSheetBlock from the given BitReader and parameters.
     *
     * @param reader   the BitReader to read data from
     * @param length   the length of the block in bytes
     * @param isLast   flag indicating if this is the last block
     * @throws IOException if an I/O error occurs during reading
     */
    public CueSheetBlock(BitReader reader, int length, boolean isLast) throws IOException {
        // The length is passed on and is not checked against the bytes read here.
        super(isLast, length); // Initialize the block with its length and last flag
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
            // The array length equals entryCount, which is 1 to 255 here.
            this.entries = new CueSheetTrack[this.entryCount]; // Initialize segment headers array
            // Each track reads its own index list, whose length varies, so the tracks must be read
            // in order, one after another.
            for (int index = 0; index < this.entryCount; index++)
                this.entries[index] = new CueSheetTrack(reader); // Read each segment header
        }
    }
}
