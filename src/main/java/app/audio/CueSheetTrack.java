package app.audio;

import java.io.IOException;

/**
 * One track of a CUESHEET block: offset, number, ISRC, type and pre-emphasis flags, then its
 * index points (offset and number each).
 */
public class CueSheetTrack {
    protected long offset;
    protected int number;
    protected byte[] isrc = new byte[12];
    protected boolean audio;
    protected boolean preEmphasis;
    protected long[] indexOffsets;
    protected int[] indexNumbers;

    public CueSheetTrack(BitReader reader) throws IOException {
        offset = reader.readLong(64);
        number = reader.readBits(8);
        reader.readBytes(isrc, 12);
        // The track type bit is 0 for audio, so audio holds its negation.
        audio = reader.readBits(1) == 0;
        preEmphasis = reader.readBits(1) != 0;
        // Skips the rest of the flag byte and 13 reserved bytes, 6 + 104 = 110 bits, so the index
        // count starts on a byte boundary.
        reader.skipBits(6 + 13 * 8);
        int count = reader.readBits(8);
        indexOffsets = new long[count];
        indexNumbers = new int[count];
        for (int i = 0; i < count; i++) {
            indexOffsets[i] = reader.readLong(64);
            indexNumbers[i] = reader.readBits(8);
            // Each index point takes 64 + 8 + 24 = 96 bits, which is 12 bytes.
            reader.skipBits(24);
        }
    }
}
