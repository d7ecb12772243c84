/*
 * Probes a file as DSF through one shared chunk registry and, when it parses, builds a media
 * header from that file's format and data chunks. Every method calls canOpen first, which reopens
 * the shared registry on the given file. As a result, the registry returned by openReader holds
 * whichever file was probed last.
 */
package app.audio;

import java.io.File;
import java.io.IOException;

public class DsfSourceFactory implements AudioSourceFactory {

	private final DsfChunkRegistry fileProbe = new DsfChunkRegistry();

	@Override
	public ChunkRegistry<?, ?> openReader(final File file) {
		if (canOpen(file)) {
			return this.fileProbe;
		}
		return null;
	}

	@Override
	public boolean canOpen(final File file) {
		try {
			// Read and chunk-parse errors are turned into false rather than thrown to the caller.
			this.fileProbe.open(file);
		} catch (final IOException | ChunkException e) {
			return false;
		}
		return this.fileProbe.isOpen();
	}

	@Override
	public MediaInfo createHeader(final File file) {
		final TagCollection tagCollection = AudioTagReader.read(file.getPath());
		if (canOpen(file)) {
			final MediaInfoRecord builder = new MediaInfoRecord();
			final FmtChunk fmt = this.fileProbe.get(FmtChunk.class);
			builder.setChannels(fmt.getChannelCount());
			builder.setSampleRate(fmt.getSampleRate());
			final DataPayload data = this.fileProbe.get(DataPayload.class);
			builder.setDataOffset((int) data.getDataOffset());
			builder.setFileSize(data.getSize());
			builder.setProfile(MediaProfile.DSF);
			builder.setEncoding(CompressionType.NONE);
			builder.setFormat(BitDepth.BIT_1);
			// DSD has one bit per sample per channel, so 2822400 Hz stereo gives 2822400 × 2 / 8 =
			// 705600 bytes per second.
			builder.setByteRate((fmt.getSampleRate() * fmt.getChannelCount()) / 8);
			builder.setDurationSeconds((int) (builder.getFileSize() / builder.getByteRate()));
			builder.setTags(tagCollection);
			return builder;
		}
		return null;
	}
}
