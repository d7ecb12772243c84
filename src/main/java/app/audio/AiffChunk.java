package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Record starting with a four-character tag followed by a 32-bit big-endian length. */
public abstract class AiffChunk extends OffsetBase {
    @FixedLength(length = 4)
    private char[] tag = new char[4];
    @FixedLength(length = 4)
    private long value;

    @Override
    public long getEncodedLength() {
        return value;
    }

    @Override
    public char[] getSignature() {
        return tag;
    }

    @Override
    public void readHeader(ByteBuffer bb) {
        for (int i = 0; i < 4; i++) {
            tag[i] = (char) bb.get();
        }

        // the length is read as an unsigned 32-bit value
        ByteBuffer wide = ByteBuffer.allocate(8);
        // This also sets bb's byte order to big-endian for later reads.
        wide.putInt(4, bb.order(ByteOrder.BIG_ENDIAN).getInt());
        // The int fills the low four bytes of a zeroed eight-byte buffer, so 0xFFFFFFFF reads as
        // 4294967295, not -1.
        value = wide.getLong();
    }
}
