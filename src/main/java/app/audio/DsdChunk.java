/*
 * Parses a chunk tagged "DSD ": the parent's shared header, then two little-endian 64-bit values,
 * the data size and the sample count.
 */
package app.audio;

@Options
@ChunkId("DSD ")
public class DsdChunk extends DsfChunk implements DataChunk2 {

    private long dataSize;
    private long sampleCount;

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    @Override
    public boolean isPadded() {
        return true;
    }

    @Override
	public void read(final ChunkReader dis) throws BoxException {
        // Reset first, so a read that throws leaves -1 and 0.
        dataSize = -1;
        sampleCount = 0;
		super.read(dis);
        
        dataSize = dis.readLittleEndian(8).getLong();
        sampleCount = dis.readLittleEndian(8).getLong();
	}

}
