package app.audio;

import java.io.IOException;

/**
 * The SEEKTABLE metadata block: one 18-byte seek point after another.
 */
public class SeekTableBlock extends FlacMetadataBlock {
    protected SeekPoint[] points;

    public SeekTableBlock(BitReader reader, int length, boolean last) throws IOException {
        super(last, length);
        // Each seek point is 18 bytes, and a remainder under 18 is not read: a length of 40 gives
        // 2 points.
        points = new SeekPoint[length / 18];
        for (int i = 0; i < points.length; i++) {
            points[i] = new SeekPoint(reader);
        }
    }
}
