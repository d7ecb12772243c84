package app.audio;

public class DffChunk implements DsdFileChunk {

    private String boxType;
    private long largeSize;
    private long dataStart;
    private long boxStart;

    @Override
    public String getType() {
        return this.boxType;
    }

    public long getLargeSize() {
        return this.largeSize;
    }

    @Override
    public long getSize() {
        // The size is the 4-byte type, plus the 8-byte size field, plus the stored size value. A
        // stored size of 100 gives 112.
        return 8L + 4L + this.getLargeSize();
    }

    @Override
    public long getOffset() {
        return this.dataStart;
    }

    @Override
    public long getDataOffset() {
        return this.boxStart;
    }

    @Override
    public void read(ChunkReader payload) throws BoxException {
        this.boxType = "";
        this.largeSize = -1L;
        this.dataStart = -1L;
        this.boxStart = -1L;
        // The position is recorded before the type and size fields are consumed. Afterwards
        // boxStart marks the position just past them, 12 bytes later.
        this.setDataStart(payload.getPosition());

        // Each byte maps directly to a char, so the type is always exactly as long as the bytes
        // read, 4 here.
        for (byte b : payload.readBigEndian(4).array()) {
            this.boxType = this.boxType + (char)b;
        }
        this.largeSize = payload.readBigEndian(8).getLong();
        this.boxStart = payload.getPosition();
    }

    @Override
    public boolean isValid() {
        boolean bL = true;
        bL &= this.boxType != null && this.boxType.length() == 4;
        bL &= this.getLargeSize() > 0L;
        bL &= this.dataStart >= 0L;
        // A valid header has been read from at least 12 bytes into the stream and has a positive
        // size.
        bL &= this.boxStart >= 12L;
        return bL;
    }

    protected void setBoxStart(long boxStart) {
        this.boxStart = boxStart;
    }

    protected void setDataStart(long dataStart) {
        this.dataStart = dataStart;
    }
}
