/*
 * Reads a DSF chunk header (a 4-byte type id followed by a little-endian 8-byte size) and records
 * stream positions before and after it.
 */
package app.audio;

public class DsfChunk implements DsdFileChunk {
    private String id;
    private long size;
    private long start;
    private long end;

    @Override
    public String getType() {
        return id;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getOffset() {
        return start;
    }

    @Override
    public long getDataOffset() {
        return end;
    }

    @Override
    public void read(ChunkReader in) throws BoxException {
        // Fields are reset first so that a read failing partway leaves values isValid rejects.
        id = "";
        size = -1;
        start = -1;
        end = -1;

        start = in.getPosition();
        // Each id byte becomes one char, so a "DSD " header yields a four-character id.
        for (byte b : in.readBigEndian(4).array()) {
            id += (char) b;
        }
        size = in.readLittleEndian(8).getLong();
        // The position after the header is what getDataOffset returns.
        end = in.getPosition();
    }

    @Override
    public boolean isValid() {
        return
                (id != null && id.length() == 4) &
                        (size > 0) &
                        (start >= 0) &
                        (end >= 12); // 4-byte id plus 8-byte size
    }
}
