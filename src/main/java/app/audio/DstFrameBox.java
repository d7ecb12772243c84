package app.audio;

@BoxType(type = "DST ")
@ChunkId("FRTE")
public class DstFrameBox extends DffChunk {
  
  private long value;
  private int channels;
  
  public long getValue() {
    return value;
  }
  
  public int getChannels() {
    return channels;
  }

  @Override
  public long getSize() {
    // Six bytes on top of the header: a four-byte value and a two-byte channel count.
    return 6 + super.getSize();
  }

  @Override
  public boolean isValid() {
    return super.isValid();
  }

  @Override
  public void read(ChunkReader reader) throws BoxException {
    // Reset to -1 so a failed header read leaves sentinel values rather than stale ones.
    value = -1;
    channels = -1;
    super.read(reader);
    value = reader.readBigEndian(4).getInt();
    channels = reader.readBigEndian(2).getShort();
    // Marks the box start at the reader's total length after all fields are consumed.
    setDataStart(reader.getPosition());
  }
}
