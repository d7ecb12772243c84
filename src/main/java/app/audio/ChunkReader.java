package app.audio;

import java.nio.ByteBuffer;

/**
 * Provides methods to read headers and chunks.
 */
public interface ChunkReader {

    /**
     * Reads a header.
     *
     * @param offset offset
     * @return Header
     * @throws BoxException if reading fails
     */
    ByteBuffer readHeader(int offset) throws BoxException;

    /**
     * Reads a chunk.
     *
     * @param offset offset
     * @return Chunk
     * @throws BoxException if reading fails
     */
    ByteBuffer readChunk(int offset) throws BoxException;

    /**
     * @return Data length
     */
    long getTotalLength();
}
