package app.audio;

/**
 * Abstract ByteCodec base holding a mutable long offset for subclasses.
 */
public abstract class OffsetBase implements ByteCodec {
    private long offset;

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
