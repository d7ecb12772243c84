package app.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Reads the chunks of a DSF or DFF file. Each registered chunk class names its id with ChunkId;
 * open keeps one instance per class, read hands every registered chunk to a listener. Chunks of
 * other ids are read as the base class B, to step over them.
 */
public class ChunkRegistry<B extends DsdFileChunk, R extends B> {

	private final Class<B> base;
	private final HashMap<String, Class<? extends B>> types = new HashMap<>();
	/**
	 * Keyed by the exact class, so get finds a chunk only by the class it was read as.
	 */
	private final HashMap<Class<?>, B> chunks = new HashMap<>();
	private boolean open;

	public ChunkRegistry(Class<B> base, Class<R> root) {
		this.base = base;
		register(root);
	}

	/**
	 * Every registered class needs a ChunkId annotation, or this throws NullPointerException; a
	 * later class with the same id replaces the earlier one.
	 */
	public void register(Class<? extends B> type) {
		types.put(type.getAnnotation(ChunkId.class).value(), type);
	}

	public <T extends B> T get(Class<T> type) {
		return type.cast(chunks.get(type));
	}

	/**
	 * Reads the chunks of the file; fails when a chunk is invalid or an @Options chunk is missing.
	 */
	public void open(File file) throws IOException, ChunkException {
		// open is cleared first, so after a throw isOpen is false and chunks may hold only part of
		// the file.
		open = false;
		chunks.clear();
		// A second chunk of the same class replaces the first.
		read(file, 0, null, chunk -> chunks.put(chunk.getClass(), chunk));
		for (Class<? extends B> type : types.values()) {
			Options options = type.getAnnotation(Options.class);
			if (options != null && options.required() && !chunks.containsKey(type))
				throw new ChunkException(type, "No " + type.getAnnotation(ChunkId.class).value() + " chunk in " + file);
		}
		open = true;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Reads the chunks from offset on, up to length bytes (null: to the end of the file), and
	 * reads on inside containers.
	 */
	public void read(File file, int offset, Long length, ChunkListener<B> listener) throws IOException, ChunkException {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			final ChunkReader reader = reader(in);
			// With a length, the end is relative to offset: offset 12 and length 100 stop at 112.
			final long end = length == null ? in.length() : offset + length;
			long position = offset;
			while (position < end) {
				in.seek(position);
				// Only the base header is read first, to learn the type and size before choosing a
				// class.
				final B header = create(base);
				header.read(reader);
				if (!header.isValid()) break; // no chunk follows
				// Moves past the whole chunk now, so a chunk of an unregistered type is stepped
				// over.
				position += header.getSize();
				final Class<? extends B> type = types.get(header.getType());
				if (type != null) {
					// Goes back to the header start, so the specific class reads the header again
					// along with its own fields.
					in.seek(header.getOffset());
					final B chunk = create(type);
					chunk.read(reader);
					if (!chunk.isValid())
						throw new ChunkException(type, "Bad " + header.getType() + " chunk at " + header.getOffset() + " in " + file);
					// For a container, the next header is read from just past its own header,
					// inside it, instead of after the whole chunk.
					if (chunk instanceof ContainerChunk && ((ContainerChunk<?>) chunk).isContainer())
						position = chunk.getDataOffset();
					listener.accept(chunk);
				}
			}
		}
	}

	private <T extends B> T create(Class<T> type) throws ChunkException {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ChunkException(type, e.toString());
		}
	}

	/**
	 * readLittleEndian serves the DSF fields, readBigEndian the DFF ones.
	 */
	private static ChunkReader reader(final RandomAccessFile in) {
		return new ChunkReader() {
			@Override
			public ByteBuffer readLittleEndian(int length) throws BoxException {
				// The same bytes; only the byte order of the buffer changes.
				return readBigEndian(length).order(ByteOrder.LITTLE_ENDIAN);
			}

			@Override
			public ByteBuffer readBigEndian(int length) throws BoxException {
				final byte[] bytes = new byte[length];
				try {
					in.readFully(bytes);
				} catch (IOException e) {
					throw new BoxException("Chunk ends early", e);
				}
				return ByteBuffer.wrap(bytes);
			}

			@Override
			public long getPosition() {
				try {
					return in.getFilePointer();
				} catch (IOException e) {
					// -1 means the position is unknown, and DffChunk.isValid rejects a start below
					// 0.
					return -1;
				}
			}
		};
	}
}
