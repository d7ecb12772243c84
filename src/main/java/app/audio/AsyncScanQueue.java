package app.audio;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

/**
 * AsyncScanQueue collects directory walk and file scan tasks, submits them
 * to an ExecutorService, and shows the progress window while they run<br>
 *
 * Once all submitted tasks are done, the window is stopped and hidden and
 * the registered commands are run.<br>
 *  <br>
 */
public class AsyncScanQueue<T> implements ItemCollector<T>, Refreshable {
    /**
     * Guards the timer tasks' access to the window and the queue state. It is the queue itself,
     * the monitor that start(), addScan() and addItem() hold too.
     */
    private final Object lock = this;
    private ScanProgress window;
    private ExecutorService executor;
    private ArrayList<Command> listeners;
    private LinkedList<FileScanTask<T>> fileTasks;
    private LinkedList<DirectoryWalkTask<T>> scanTasks;
    private ConcurrentLinkedQueue<Future<?>> pendingFutures;
    private ItemCollector<T> source;
    private ArrayList<T> items;
    private Timer timer;
    private TimerTask visibilityTask;
    private TimerTask cleanupTask;
    private boolean started;

    /**
     * Constructor takes window parameter to update with progress<br>
     * @param source the collector passed to the file scan tasks
     * @param window the progress window
     * <br>
     */
    public AsyncScanQueue(ItemCollector<T> source, ScanProgress window) {
        // By default tasks run one at a time, in the order they were submitted.
        this(source, window, Executors.newSingleThreadExecutor());
    }

    /**
     * Constructor takes window parameter to update with progress<br>
     * @param source the collector passed to the file scan tasks
     * @param window the progress window
     * @param serviceExecutor executor service the tasks are submitted to
     * <br>
     */
    public AsyncScanQueue(ItemCollector<T> source, ScanProgress window,
                          ExecutorService serviceExecutor) {
        this.window = window;
        this.executor = serviceExecutor;
        this.source = source;
        this.listeners = new ArrayList<>(0);
        this.scanTasks = new LinkedList<>();
        this.fileTasks = new LinkedList<>();
        this.pendingFutures = new ConcurrentLinkedQueue<>();
        this.items = new ArrayList<>(0);
        this.timer = new Timer();

        /* Schedule a visibility polling task and queue cleanup to execute
         * twice per second on the timer thread */
        this.visibilityTask = new VisibilityCheck();
        this.cleanupTask = new CleanupTask();

        // Both tasks run every 500 ms, on the same timer thread.
        timer.schedule(visibilityTask,500,500);
        timer.schedule(cleanupTask,500,500);
    }

    /**
     * Queues a directory walk and a file scan for the given path if it exists<br>
     * @param scanPath path to scan
     * @param recursive recursive file scan flag
     * @param callback callback handed to the file scan task
     * <br>
     */
    public synchronized void addScan(final File scanPath, final boolean recursive,
                                     final ValueCallback<T> callback) {
        if (scanPath.exists()) {
            // Non-recursive scans cover depth 1 only; recursive scans have no practical depth
            // limit.
            int depth = (!recursive) ? 1 : Integer.MAX_VALUE;
            // Each existing path adds one walk task and one scan task; missing paths are ignored
            // silently.
            scanTasks.offer(new DirectoryWalkTask<>(scanPath, depth, window));
            fileTasks.offer(new FileScanTask<>(scanPath, depth, source, callback, window));
            if (started) {
                // start() submits nothing while a batch runs, so tasks added to it are submitted here.
                pendingFutures.offer(executor.submit(scanTasks.getLast()));
                pendingFutures.offer(executor.submit(fileTasks.getLast()));
            }
        }
    }

    /**
     * Adds a command that is run once all queued tasks are finished<br>
     *
     * @param command the command to add
     * @return true if the command was added, false if it was already present
     * <br>
     */
    public boolean addListener(Command command) {
        // Duplicates are rejected by equals(), so a command runs at most once per completion.
        if (!listeners.contains(command)) {
            return listeners.add(command);
        } else {
            return false;
        }
    }

    /**
     * Submits any pending tasks for execution<br>
     * <br>
     */
    public synchronized void start() {
        // Further calls do nothing until CleanupTask clears started; addScan submits the tasks
        // added in the meantime.
        if (!started) {
            started = true;

            // Go through both data lists, and call submit()
            for (DirectoryWalkTask<T> dw : scanTasks) {
                // All directory walk tasks are submitted before any file scan task.
                pendingFutures.offer(executor.submit(dw));
            }

            for (FileScanTask<T> fs : fileTasks) {
                pendingFutures.offer(executor.submit(fs));
            }
        }
    }

    /**
     * Signals all queued tasks to stop running<br>
     * <br>
     */
    @Override public void refresh() {
        // This only clears the running flag on each task; futures are not cancelled, so cleanup
        // still waits for them to finish.
        for (DirectoryWalkTask<T> dw : scanTasks) {
            dw.setRunning(false);
        }

        for (FileScanTask<T> fs : fileTasks) {
            fs.setRunning(false);
        }
    }

    /**
     * Stores an item in this queue's item list<br>
     *
     * @param item the item to add
     * <br>
     */
    @Override public synchronized void addItem(final T item) {
        items.add(item);
    }

    /**
     * Loads an item through the source collector<br>
     */
    @Override public T load(final File file, final Path root) throws Exception {
        return source.load(file, root);
    }

    /**
     * Getter for the progress window<br>
     *
     * @return the progress window <br>
     */
    public ScanProgress getWindow() {
        return window;
    }

    /**
     * Method sets the visibility of the window from the event dispatch thread<br>
     *
     * @param visible the new visibility
     * <br>
     */
    private void setWindowVisible(boolean visible) {
        if (window != null) {
            // Swing components must be changed on the event dispatch thread, never on the timer
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() {
                    window.setVisible(visible);
                }
            });
        }
    }

    /**
     * Runs all registered commands<br>
     * <br>
     */
    private void notifyListeners() {
        for (Command r : listeners) {
            r.execute();
        }
    }

    private class VisibilityCheck extends TimerTask {
        @Override public void run() {
            synchronized (lock) {
                if (window != null && !window.isVisible()) {
                    // The window is shown only once getFound() is above 10.
                    if (window.getFound() > 10) {
                        setWindowVisible(true);
                    }
                }
            }
        }
    }

    private class CleanupTask extends TimerTask {
        @Override public void run() {
            synchronized (lock) {
                // Drop finished futures; once all are done, reset the queue and notify listeners

                for (Future<?> f : pendingFutures) {
                    if (f.isDone() || f.isCancelled()) {
                        // ConcurrentLinkedQueue allows removal while it is being iterated.
                        pendingFutures.remove(f);
                    }
                }

                // The started check stops a queue that was never started from being reset and
                // notifying listeners.
                if (window != null && pendingFutures.isEmpty() && started) {
                    pendingFutures.clear();
                    fileTasks.clear();
                    scanTasks.clear();
                    window.stop();
                    setWindowVisible(false);
                    notifyListeners();
                    // Cleared last, so start() can submit a new batch after the listeners have
                    // run.
                    started = false;
                }
            }
        }
    }
}
