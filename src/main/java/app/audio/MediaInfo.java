/*
 * Read-only view of a media source: sample rate, bit depth, encoding, channels, sizes, offsets,
 * duration, title, profile and tags.
 */
package app.audio;

public interface MediaInfo {

	int getSampleRate();

	BitDepth getFormat();

	int getByteRate();

	int getChannels();

	CompressionType getEncoding();

	long getDurationSeconds();

	long getFileSize();

	String getTitle();

	int getDataOffset();

	MediaProfile getProfile();

	long getFileLength();

	long getChunksLength();

	TagCollection getTags();
}
