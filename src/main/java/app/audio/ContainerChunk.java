package app.audio;

/**
 * A chunk that may hold other chunks; ChunkRegistry reads on inside it when isContainer is true.
 */
public interface ContainerChunk<T> {
	/**
	 * When true, the registry reads the next header at getDataOffset.
	 */
	boolean isContainer();
}
