package app.audio;

import java.nio.ByteBuffer;

/**
 * Reads the fields of a chunk from the current position of its file.
 */
public interface ChunkReader {

    /**
     * Reads the next bytes, to be taken as little-endian fields.
     *
     * @param length byte count
     * @return the bytes read
     * @throws BoxException if reading fails
     */
    ByteBuffer readLittleEndian(int length) throws BoxException;

    /**
     * Reads the next bytes, to be taken as big-endian fields.
     *
     * @param length byte count
     * @return the bytes read
     * @throws BoxException if reading fails
     */
    ByteBuffer readBigEndian(int length) throws BoxException;

    /**
     * @return the position in the file
     */
    long getPosition();
}
