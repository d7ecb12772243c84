package app.audio;

/**
 * The last stage of the DSD chain: a pool task that pulls each channel's 24-bit PCM through its
 * callback, interleaves it into frames and queues them; read hands them out, and -1 at the end.
 */
class FrameInterleaver implements Runnable {

	private final int channels;
	private final int bufferSize;
	private final ChunkReadCallback source;
	private final BlockQueue queue;

	FrameInterleaver(int channels, int queueCapacity, int bufferSize, ChunkReadCallback source) {
		this.channels = channels;
		this.bufferSize = bufferSize;
		this.source = source;
		this.queue = new BlockQueue(queueCapacity);
	}

	@Override
	public void run() {
		// Each sample is 3 bytes.
		final int size = BitDepth.BIT_24.getBytesPerSample();
		final byte[][] blocks = new byte[channels][bufferSize];
		try {
			while (true) {
				int length = bufferSize;
				// The shortest read sets the length, so channels stay aligned; a read shorter than
				// one sample on any channel, -1 included, ends the loop.
				for (int c = 0; c < channels; c++) length = Math.min(length, source.read(c, blocks[c]));
				// Cut to whole samples: 1000 bytes become 999.
				length -= length % size;
				if (length <= 0) break;
				final FixedByteBuffer frames = new FixedByteBuffer(length * channels);
				for (int i = 0; i < length; i += size)
					for (int c = 0; c < channels; c++) frames.write(blocks[c], i, size);
				queue.put(frames);
			}
			// Queued only after a normal end; an interrupt skips it.
			queue.put(new EndMarker());
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}

	public int read(byte[] buffer, int offset, int length) {
		return queue.read(buffer, offset, length);
	}
}
