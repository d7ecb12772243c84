package app.audio;

@ParentChunk(type = "DST ")
@ChunkId("FRTE")
public class DstFrameBox extends DffChunk {
  
  private long frameCount;
  private int frameRate;
  
  public long getFrameCount() {
    return frameCount;
  }
  
  public int getFrameRate() {
    return frameRate;
  }

  @Override
  public long getSize() {
    // Six bytes on top of the header: a four-byte frame count and a two-byte frame rate.
    return 6 + super.getSize();
  }

  @Override
  public boolean isValid() {
    return super.isValid();
  }

  @Override
  public void read(ChunkReader reader) throws BoxException {
    // Reset to -1 so a failed header read leaves sentinel values rather than stale ones.
    frameCount = -1;
    frameRate = -1;
    super.read(reader);
    frameCount = reader.readBigEndian(4).getInt();
    frameRate = reader.readBigEndian(2).getShort();
    // Marks the data start at the reader's position after all fields are consumed.
    setDataStart(reader.getPosition());
  }
}
