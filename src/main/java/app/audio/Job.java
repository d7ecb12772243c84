package app.audio;

import java.util.concurrent.Callable;

/**
 * A Callable task that also exposes compute and accepts a thread priority.
 */
public interface Job<V> extends Callable<V> {
    V compute() throws Exception;

    void setThreadPriority(int priority);
}
