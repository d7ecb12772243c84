package app.audio;

/**
 * The first stage of the DSD chain: a pool task that reads the raw DSD data from its sink and
 * splits it by channel, depth bytes of a channel at a time (the block size of DSF; 1 for the
 * byte-interleaved DFF). read serves each channel's bytes in order, and -1 at the end.
 */
class InputBuffer implements Runnable, ChannelReader {

	private final int channels;
	private final int depth;
	private final ByteSource source;
	private final BlockQueue[] queues;

	InputBuffer(int channels, int depth, ByteSource source) {
		this.channels = channels;
		this.depth = depth;
		this.source = source;
		this.queues = new BlockQueue[channels];
		for (int c = 0; c < channels; c++) queues[c] = new BlockQueue(10);
	}

	@Override
	public void run() {
		// Whole blocks of every channel, at least 4096 bytes of each.
		final byte[] data = new byte[channels * depth * Math.max(1, 4096 / depth)];
		try {
			int length;
			while ((length = source.read(data)) > 0) {
				final int perChannel = length / channels;
				for (int c = 0; c < channels; c++) {
					final FixedByteBuffer block = new FixedByteBuffer(perChannel);
					for (int i = 0; i < perChannel; i += depth)
						block.write(data, (i / depth * channels + c) * depth, Math.min(depth, perChannel - i));
					queues[c].put(block);
				}
			}
			// One end marker per queue, so every channel's reader gets -1.
			for (BlockQueue queue : queues) queue.put(new EndMarker());
		} catch (InterruptedException e) {
			// On interrupt no end marker is queued.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public int read(int channel, byte[] buffer, int offset, int limit) {
		// limit is an end index, not a length.
		return queues[channel].read(buffer, offset, limit - offset);
	}
}
