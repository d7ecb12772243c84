/*
 * Declares a resettable reader of raw PCM bytes reporting input and output media info.
 */
package app.audio;

public interface PcmSource {
	int read(byte[] buf, int off, int len);

	MediaInfo getInputInfo();

	MediaInfo getOutputInfo();

	void reset();
}
