/*
 * Reads a DSTF chunk's raw data bytes and gives each instance an id.
 */
package app.audio;

@Options
@ChunkId("DSTF")
public class DstFrameChunk extends DffChunk {

    /**
     * Shared by all instances, so the first chunk created gets id 0 and the next gets 1.
     */
    private static long idCounter = 0;

    private final long id = idCounter++;
    private byte[] data;

    public long getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void read(ChunkReader reader) throws BoxException {
        // Cleared first so a failing read leaves null rather than the previous frame's bytes.
        data = null;
        super.read(reader);
        data = reader.readLittleEndian((int) getDataSize()).array();
    }
}
