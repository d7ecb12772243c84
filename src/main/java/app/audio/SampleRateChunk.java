package app.audio;

/**
 * The "FS  " chunk of a DFF file: the sample rate of the 1-bit stream.
 */
@Options
@ChunkId("FS  ")
public class SampleRateChunk extends DffChunk {

    private int width;

    public int getWidth() {
        return width;
    }

    @Override
    public void read(ChunkReader in) throws BoxException {
        // Stays -1 if super.read throws, so a failed read leaves no stale value.
        width = -1;
        super.read(in);
        width = in.readBigEndian(4).getInt();
    }
}
