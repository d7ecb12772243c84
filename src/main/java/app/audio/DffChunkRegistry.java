/*
 * Sets up the chunk registry for DFF files, with DffChunk as the base and DsdFormChunk as the
 * root, and adds seven more DFF chunk classes by their ids.
 */
package app.audio;

public class DffChunkRegistry extends ChunkRegistry<DffChunk, DsdFormChunk> {

	public DffChunkRegistry() {
		super(DffChunk.class, DsdFormChunk.class);
        register(ChannelsChunk.class);
        register(CompressionChunk.class);
        register(VersionChunk.class);
        register(PropertyChunk.class);
        register(SampleRateChunk.class);
		register(DsdSoundChunk.class);
        register(DstSoundChunk.class);
	}
}
