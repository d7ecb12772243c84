package app.audio;

/**
 * The "FS  " chunk of a DFF file: the sample rate of the 1-bit stream.
 */
@Options
@ChunkId("FS  ")
public class WidthInfo extends AtomHeader {

    private int width;

    public int getWidth() {
        return width;
    }

    @Override
    public void read(ChunkReader in) throws BoxException {
        width = -1;
        super.read(in);
        width = in.readChunk(4).getInt();
    }
}
