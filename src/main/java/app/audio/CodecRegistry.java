package app.audio;

/**
 * Each registered class is expected to carry its own chunk annotations, which the base registry
 * resolves at runtime.
 */
public class CodecRegistry extends ChunkRegistry<AtomHeader, DsdFormChunk> {

	public CodecRegistry() {
		super(AtomHeader.class, DsdFormChunk.class);
        register(CountInfo.class);
        register(FormatHeader.class);
        register(FlaggedBox.class);
        register(SizedBox.class);
        register(WidthInfo.class);
		register(DefaultDuplicable.class);
        register(NonDuplicable.class);
	}
}
