/*
 * Reads the 8-byte RIFF chunk header, a 4-byte id followed by a 4-byte little-endian size, and
 * exposes them as the signature and the encoded length.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class RiffChunk extends OffsetBase {

    @FixedLength(length = 4)
    private char[] chunkId = new char[4];

    @FixedLength(length = 4)
    private long chunkSize;

    @Override
    public char[] getSignature() {
        return chunkId;
    }

    @Override
    public long getEncodedLength() {
        return chunkSize;
    }

    @Override
    public void readHeader(ByteBuffer buffer) {
        // Bytes 0-3: chunk id
        for (int i = 0; i < 4; i++) {
            chunkId[i] = (char) buffer.get();
        }

        // Bytes 4-7: chunk size, little-endian, read as unsigned
        ByteBuffer bb = ByteBuffer.allocate(8);
        // This leaves the caller's buffer in little-endian order. The int lands in the low four
        // bytes of a zeroed buffer, so 0xFFFFFFFF reads as 4294967295, not -1.
        bb.putInt(4, buffer.order(ByteOrder.LITTLE_ENDIAN).getInt());
        chunkSize = bb.getLong();
    }
}
