/*
 * Callback interface that receives one File for each consume call.
 */
package app.audio;

import java.io.File;

public interface FileConsumer {
	void consume(File file);
}
