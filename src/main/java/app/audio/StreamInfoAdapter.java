package app.audio;

/**
 * Exposes a parsed section header as MediaInfo; channel, format and count queries read the header
 * each call, size and rate read the table.
 */
public class StreamInfoAdapter implements MediaInfo {
	private final SectionHeader source;
	private final boolean broadcast;
	private final long bytesPerFrame;
	private final long dataLength;
	private TagCollection delegate;
	
	public StreamInfoAdapter(SectionHeader source, boolean broadcast, long bytesPerFrame, long dataLength) {
		this.source = source;
		this.broadcast = broadcast;
		this.bytesPerFrame = bytesPerFrame;
		this.dataLength = dataLength;
		this.delegate = null;
	}
	
	@Override
	public int getChannels() {
		return source.getHeader().getSampleRate();
	}

	@Override
	public BitDepth getFormat() {
		return BitDepth.fromBitCount(source.getHeader().getBitsPerSample());
	}

	@Override
	public int getFrameCount() {
		return source.getHeader().getByteRate();
	}

	@Override
	public int getSampleCount() {
		return source.getHeader().getChannels();
	}

	@Override
	public CompressionType getEncoding() {
		// Encoding code 1 maps to integer samples and 3 to float; any other code reports NONE.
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
	public long getDurationMs() {
		// Divides data size by frame count, so a header with zero frames throws
		// ArithmeticException.
		return source.getTable().getEncodedLength() / getFrameCount();
	}

	@Override
	public long getFileSize() {
		return source.getTable().getEncodedLength();
	}

	@Override
	public String getTitle() {
		return "No name";
	}

	@Override
	public int getSampleRate() {
		return (int) source.getTable().getOffset();
	}

	@Override
	public MediaProfile getProfile() {
		// The broadcast flag chosen at construction picks BWF over WAV.
		return broadcast ? MediaProfile.BWF : MediaProfile.WAV;
	}

	@Override
	public long getBitrate() {
		// Returns the constructor's bytesPerFrame value unchanged.
		return bytesPerFrame;
	}

	@Override
	public long getTimestamp() {
		// Returns the constructor's dataLength value unchanged.
		return dataLength;
	}

	@Override
	public TagCollection getSource() {
		// Stays null until setDelegate is called.
		return delegate;
	}

	public void setDelegate(TagCollection delegate) {
		this.delegate = delegate;
		
	}

}
