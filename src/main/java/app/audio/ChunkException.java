/*
 * Checked exception that carries its message together with the chunk class it concerns, held in a
 * final field.
 */
package app.audio;

public class ChunkException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Class<? extends DsdFileChunk> componentType;

	public ChunkException(Class<? extends DsdFileChunk> componentType, String message) {
		super(message);
		this.componentType = componentType;
	}
}
