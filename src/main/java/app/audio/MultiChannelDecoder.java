/*
 * Decodes each channel of a DSD stream to PCM on its own pool task and passes the results to
 * readers through bounded queues, one per channel. Each task pulls raw bytes for its channel from
 * the shared ChunkReadCallback, converts them and queues a buffer. Once the source reports -1, the
 * task queues an EndMarker instead. read drains a channel's queue into the caller's array and
 * keeps a partly consumed buffer in currentBuffers between calls. Channels are keyed by index,
 * from zero to the channel count minus one.
 */
package app.audio;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;

public class MultiChannelDecoder implements ChannelReader {

	private final int channelCount;
	private final int bufferSize;
	private final int queueCapacity;
	private final int sampleRate;
	private final int targetRate;
	private final BitDepth sampleSize;
	private final ChunkReadCallback source;
	/**
	 * Holds the buffer each channel is being read from, so a read that stops mid-buffer resumes
	 * from it on the next call.
	 */
	private final HashMap<Integer, FixedByteBuffer> currentBuffers;
	private final HashMap<Integer, DsdToPcmConverter> converters;
	private final HashMap<Integer, ChannelDecodeTask> tasks;
	private final HashMap<Integer, ArrayBlockingQueue<FixedByteBuffer>> bufferQueues;
	private final ExecutorService executor;

	public MultiChannelDecoder(final ExecutorService threadPool, final int channels, final int bufferSizeIn,
			final int queueCapacityIn, final int sampleRate, final int targetRate, final BitDepth depth, final boolean phase,
			final ChunkReadCallback consumer) {
		this.channelCount = channels;
		this.sampleSize = depth;
		this.source = consumer;
		this.sampleRate = sampleRate;
		// The target rate is stored here and is also passed to each
		// converter.
		this.targetRate = targetRate;
		this.bufferSize = bufferSizeIn;
		this.queueCapacity = queueCapacityIn;
		this.executor = threadPool;
		this.currentBuffers = new HashMap<>(channels);
		this.converters = new HashMap<>(channels);
		this.tasks = new HashMap<>(channels);
		this.bufferQueues = new HashMap<>(channels);

		//Create objects
		for (int index = 0; index < channels; index++) {
			this.converters.put(index, new DsdToPcmConverter(sampleRate, targetRate, depth, bufferSizeIn, phase));
			this.bufferQueues.put(index, new ArrayBlockingQueue<>(queueCapacityIn));
		}
		//Start threads
		if (threadPool != null) {
			for (int index = 0; index < channels; index++) {
				final ChannelDecodeTask task = new ChannelDecodeTask(index,
						bufferSizeIn, this.converters.get(index), consumer);
				task.setPriority(Thread.MAX_PRIORITY);
				this.tasks.put(index, task);
				// Each task is submitted once; NamedTask repeats its run, one chunk at a time, until
				// the pool is shut down.
				threadPool.submit(task);
			}
		}
	}

	@Override
	public int read(final int channelId, final byte[] buffer, final int startIndex, final int endIndex) {
		int total = 0;
		final ChannelDecodeTask task = this.tasks.get(channelId);
		//return if the channel has reached its end marker
		if (this.bufferQueues.get(channelId).peek() instanceof EndMarker) {
			return -1;
		}
		int index = startIndex;
		while (index < endIndex) {
			//check current buffer
			if (this.currentBuffers.get(channelId) == null || !this.currentBuffers.get(channelId).hasRemaining()) {
				//get new buffer, waiting until one is queued
				try {
					// This blocks until the decode task queues a buffer.
					this.currentBuffers.put(channelId, this.bufferQueues.get(channelId).take());
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
					// On interrupt the flag is restored and only the bytes already copied are
					// reported.
					return total;
				}
			}
			final FixedByteBuffer buff = this.currentBuffers.get(channelId);
			if (buff == null && task.getState() == RunState.RUNNING) {
				//continue if task is running and no buffer is current
				continue;
			}
			// Meeting the end marker or a task that is no longer running ends the read early,
			// returning the bytes copied so far.
			if (buff instanceof EndMarker || task.getState() != RunState.RUNNING) {
				break;
			}
			// buff.read returns how many bytes it copied, at most the space left, so filling the
			// range may take several buffers.
			final int value = buff.read(buffer, index, endIndex - index);
			index += value;
			total += value;
		}
		return total;
	}

	private void enqueue(final int channelId, final FixedByteBuffer buffer) {
		try {
			// put blocks while the queue is full, so a slow reader holds back its channel's
			// decoder.
			this.bufferQueues.get(channelId).put(buffer);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private class ChannelDecodeTask extends NamedTask {

		private final int channel;
		private final int bufferSize;
		private final DsdToPcmConverter converter;
		private final ChunkReadCallback source;
		private byte[] readBuffer;
		private byte[] decoded;

		ChannelDecodeTask(final int channelIn, final int bufferSizeIn,
				final DsdToPcmConverter converterIn, final ChunkReadCallback sourceIn) {
			this.channel = channelIn;
			this.bufferSize = bufferSizeIn;
			this.converter = converterIn;
			this.source = sourceIn;
			this.readBuffer = new byte[bufferSizeIn];
			this.setName("Stream Decoder - Channel " + channelIn);
		}

		@Override
		public synchronized void run() {
			// Reads up to bufferSize bytes for this channel into the reused buffer; a result of
			// zero queues nothing on this pass.
			final int length = this.source.read(this.channel, this.readBuffer);
			if (length > 0) {
				// Only the bytes actually read are copied out, so the converter never sees stale
				// bytes left over from an earlier, longer read.
				final byte[] trimmed = new byte[length];
				System.arraycopy(this.readBuffer, 0, trimmed, 0, length);
				this.decoded = this.converter.convert(trimmed);
				final FixedByteBuffer buff = new FixedByteBuffer(this.decoded.length);
				buff.write(this.decoded, 0, this.decoded.length);
				enqueue(this.channel, buff);
			} else if (length == -1) {
				//source has ended; queue an end marker for this channel
				enqueue(this.channel, new EndMarker());
			}
		}
	}
}
