package app.audio;

/**
 * The "CHNL" chunk of a DFF file: the channel count, followed by the id of each channel.
 */
@Options
@ChunkId("CHNL")
public class ChannelsChunk extends DffChunk {

    private int count;

    public int getCount() {
        return count;
    }

    @Override
    public void read(ChunkReader in) throws BoxException {
        // -1 remains when the read fails before the count is reached.
        count = -1;
        super.read(in);
        // A 2-byte big-endian field right after the 12-byte header; getShort is signed.
        count = in.readBigEndian(2).getShort();
    }
}
