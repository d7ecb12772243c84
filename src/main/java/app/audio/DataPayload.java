package app.audio;

@Options
@Label(value="data")
public class DataPayload extends ChunkHeader {


}
