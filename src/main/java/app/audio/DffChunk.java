/*
 * Parses a DFF chunk header. read records the start position, builds a four-character id from four
 * bytes and reads an eight-byte big-endian data size. isValid then checks that those fields were
 * all filled in.
 */
package app.audio;

public class DffChunk implements DsdFileChunk {

    private String chunkId;
    private long dataSize;
    private long chunkStart;
    private long dataStart;

    @Override
    public String getType() {
        return this.chunkId;
    }

    public long getDataSize() {
        return this.dataSize;
    }

    @Override
    public long getSize() {
        // The 12 header bytes plus the payload, so a data size of 100 gives 112.
        return 8L + 4L + this.getDataSize();
    }

    @Override
    public long getOffset() {
        return this.chunkStart;
    }

    @Override
    public long getDataOffset() {
        return this.dataStart;
    }

    @Override
    public void read(ChunkReader payload) throws BoxException {
        // Fields are set to sentinels first, so a read that throws partway leaves values that
        // isValid rejects.
        this.chunkId = "";
        this.dataSize = -1L;
        this.chunkStart = -1L;
        this.dataStart = -1L;
        // The position is recorded before the type and size fields are consumed. Afterwards
        // dataStart marks the position just past them, 12 bytes later.
        this.setChunkStart(payload.getPosition());

        for (byte b : payload.readBigEndian(4).array()) {
            // Each byte becomes one char directly, with no charset decoding.
            this.chunkId = this.chunkId + (char)b;
        }
        this.dataSize = payload.readBigEndian(8).getLong();
        this.dataStart = payload.getPosition();
    }

    @Override
    public boolean isValid() {
        boolean bL = true;
        bL &= this.chunkId != null && this.chunkId.length() == 4;
        bL &= this.getDataSize() > 0L;
        bL &= this.chunkStart >= 0L;
        // Since dataStart lies 12 bytes past chunkStart, any value under 12 means the header was
        // never read.
        bL &= this.dataStart >= 12L;
        return bL;
    }

    protected void setDataStart(long dataStart) {
        this.dataStart = dataStart;
    }

    protected void setChunkStart(long chunkStart) {
        this.chunkStart = chunkStart;
    }
}
