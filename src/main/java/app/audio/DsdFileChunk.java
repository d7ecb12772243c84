/*
 * Chunk contract: type, size, offsets, reading itself from a ChunkReader, and a validity check.
 */
package app.audio;

public interface DsdFileChunk {
  
  public String getType();

  public long getSize();

  public long getOffset();

  public long getDataOffset();

  public void read(ChunkReader reader) throws BoxException;

  public boolean isValid();
}
