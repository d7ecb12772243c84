/*
 * Reads a "DSTC" chunk by first reading the common chunk header and then keeping four big-endian
 * bytes as its payload.
 */
package app.audio;

@ChunkId("DSTC")
public class DstCrcChunk extends DffChunk
{

    private static long instanceCounter = 0;
    private final long instanceId = instanceCounter++;

    private byte[] payload;

    public DstCrcChunk()
    {
        super();
    }

    @Override
    public boolean isValid()
    {
        return super.isValid();
    }

    @Override
    public void read(final ChunkReader chunkReader) throws BoxException
    {
        // Cleared first, so if a read throws, no earlier payload is left behind.
        payload = null;

        super.read(chunkReader);

        // Payload
        payload = chunkReader.readBigEndian(4).array();
    }
}
