package app.audio;

import java.io.File;

/**
 * A task over the file tree below root, which stops at the next entry once setRunning(false)
 * is called.
 */
public abstract class AbstractFileWorker<T> implements Runnable {

    protected final File root;
    protected final FileProcessor<T> processor;
    protected final ValueCallback<T> consumer;
    protected final ScanProgress controls;
    /**
     * Volatile, so a stop set from another thread is seen by the worker at its next entry.
     */
    protected volatile boolean keepRunning = true;

    protected AbstractFileWorker(File root, int depth, FileProcessor<T> processor, ValueCallback<T> consumer,
            ScanProgress controls) {
        this.root = root;
        this.processor = processor;
        this.consumer = consumer;
        this.controls = controls;
    }

    public void setRunning(boolean running) {
        keepRunning = running;
    }
}
