/*
 * Presents a RIFF form chunk's format header and data table as MediaInfo, adding a caller-supplied
 * broadcast flag, file and chunk lengths, and tags that can be set after construction.
 */
package app.audio;

public class StreamInfoAdapter implements MediaInfo {
	private final RiffFormChunk source;
	private final boolean broadcast;
	private final long fileLength;
	private final long chunksLength;
	private TagCollection tags;
	
	public StreamInfoAdapter(RiffFormChunk source, boolean broadcast, long fileLength, long chunksLength) {
		this.source = source;
		this.broadcast = broadcast;
		this.fileLength = fileLength;
		this.chunksLength = chunksLength;
		this.tags = null;
	}
	
	@Override
	public int getSampleRate() {
		return source.getHeader().getSampleRate();
	}

	@Override
	public BitDepth getFormat() {
		return BitDepth.fromBitCount(source.getHeader().getBitsPerSample());
	}

	@Override
	public int getByteRate() {
		return source.getHeader().getByteRate();
	}

	@Override
	public int getChannels() {
		return source.getHeader().getChannels();
	}

	@Override
	public CompressionType getEncoding() {
		// Format tag 1 maps to integer PCM and 3 to floating point; any other tag yields NONE.
		switch (source.getHeader().getFormatTag()) {
		case 1:
			return CompressionType.INT;
		case 3:
			return CompressionType.FLOAT;
		default:
			return CompressionType.NONE;
		}
	}

	@Override
	public long getDurationSeconds() {
		// Integer division truncates, e.g. 1,000,000 encoded bytes at a byte rate of 192000 gives
		// 5 seconds; a zero byte rate throws ArithmeticException.
		return source.getTable().getEncodedLength() / getByteRate();
	}

	@Override
	public long getFileSize() {
		// The same encoded data length that the duration is computed from.
		return source.getTable().getEncodedLength();
	}

	@Override
	public String getTitle() {
		return "No name";
	}

	@Override
	public int getDataOffset() {
		// The long offset is narrowed to int, so only offsets up to Integer.MAX_VALUE come through
		// unchanged.
		return (int) source.getTable().getOffset();
	}

	@Override
	public MediaProfile getProfile() {
		// The broadcast flag alone picks BWF over WAV.
		return broadcast ? MediaProfile.BWF : MediaProfile.WAV;
	}

	@Override
	public long getFileLength() {
		// Returns the constructor's fileLength value unchanged.
		return fileLength;
	}

	@Override
	public long getChunksLength() {
		// Returns the constructor's chunksLength value unchanged.
		return chunksLength;
	}

	@Override
	public TagCollection getTags() {
		// Stays null until setTags is called.
		return tags;
	}

	public void setTags(TagCollection tags) {
		this.tags = tags;
		
	}

}
