package app.audio;

/**
 * Each implementation decides what makes a chunk valid; this type defines no data or rules of its
 * own.
 */
public interface DataChunk2 {
    // Check if the chunk is valid
    boolean isValid();

    boolean isPadded();
}
