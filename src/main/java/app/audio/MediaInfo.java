package app.audio;

/**
 * Read-only description of a media source's format, size, timing and tags.
 */
public interface MediaInfo {

	int getChannels();

	BitDepth getFormat();

	int getFrameCount();

	int getSampleCount();

	CompressionType getEncoding();

	long getDurationMs();

	long getFileSize();

	String getTitle();

	int getSampleRate();

	MediaProfile getProfile();

	long getBitrate();

	long getTimestamp();

	TagCollection getSource();
}
