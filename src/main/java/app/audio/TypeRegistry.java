package app.audio;

public class TypeRegistry extends ChunkRegistry<ChunkHeader, DsdChunk> {

    public TypeRegistry() {
        super(ChunkHeader.class, DsdChunk.class);
        register(DataPayload.class);
        register(FmtChunk.class);
        register(ByteCodec2.class);
    }

}
