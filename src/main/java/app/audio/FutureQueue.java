/*
 * Declares a queue of processors over pending spectrum frames, drained through a consumer.
 */
package app.audio;

import java.util.concurrent.Future;

public interface FutureQueue {
	void push(AudioProcessor<Future<SpectrumFrame>> item);
	void pop(AudioProcessor<Future<SpectrumFrame>> consumer);
}
