/*
 * Sets up the chunk registry for DSF files, with DsfChunk as the base and DsdChunk as the root,
 * and adds three more chunk classes.
 */
package app.audio;

public class DsfChunkRegistry extends ChunkRegistry<DsfChunk, DsdChunk> {

    public DsfChunkRegistry() {
        super(DsfChunk.class, DsdChunk.class);
        register(DataPayload.class);
        register(FmtChunk.class);
        register(Id3Chunk.class);
    }

}
