/*
 * Keeps the newest media info passed to handlePair, ignoring the old value, and turns each status
 * string into a file path.
 */
package app.audio;

import java.io.File;

public class FileSourceConfig implements PairHandler, StatusListener {

	private MediaInfo info;
	private File file;

	@Override
	public void handlePair(MediaInfo old, MediaInfo info) {
		this.info = info;
	}

	@Override
	public void onStatus(String status) {
		this.file = new File(status);
	}
}
