package app.audio;

import java.io.File;
import java.io.IOException;

public class AudioFileReaderImpl implements AudioSourceFactory {

	private final TypeRegistry fileProbe = new TypeRegistry();

	@Override
	public ChunkRegistry<?, ?> openReader(final File file) {
		// The probe is shared and is refilled on every canOpen, so the returned registry reflects
		// the last file probed.
		if (canOpen(file) == true) {
			return this.fileProbe;
		}
		return null;
	}

	@Override
	public boolean canOpen(final File file) {
		try {
			// A read or parse failure counts as "cannot open" instead of being passed to the
			// caller.
			this.fileProbe.open(file);
		} catch (final IOException | ComponentException e) {
			return false;
		}
		if (this.fileProbe.isOpen()) {
			return true;
		}
		return false;
	}

	@Override
	public MediaInfo createHeader(final File file) {
		final TagCollection tagCollection = AudioTagReader.read(file.getPath());
		// This probes the file again, so the chunks read below come from this file and not from an
		// earlier call.
		if (canOpen(file) == true) {
			// MediaInfoRecord's setters name its fields: channels is the sample rate, quality the
			// channel count, trackNumber the data offset, startOffset the duration in seconds.
			final MediaInfoRecord builder = new MediaInfoRecord();
			final FmtChunk fmt = this.fileProbe.get(FmtChunk.class);
			builder.setQuality(fmt.getChannelCount());
			builder.setChannels(fmt.getSampleRate());
			final DataPayload data = this.fileProbe.get(DataPayload.class);
			builder.setTrackNumber((int) data.getDataOffset());
			builder.setEndOffset(data.getSize());
			builder.setExtra(MediaProfile.DSF);
			builder.setMode(CompressionType.NONE);
			builder.setFormat(BitDepth.BIT_1);
			// One bit per sample per channel, so 2822400 Hz stereo gives 705600 bytes per second.
			builder.setBitrate((fmt.getSampleRate() * fmt.getChannelCount()) / 8);
			builder.setStartOffset((int) (builder.getFileSize() / builder.getFrameCount()));
			builder.setListener(tagCollection);
			return builder;
		}
		return null;
	}
}
