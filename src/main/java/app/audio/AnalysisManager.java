/*
 * Runs queued analysis jobs on a cached thread pool and passes each non-null result to the
 * consumers registered for that job's analysis type. Jobs come in through addTask and consumers
 * through registerConsumer. runAll submits every job at the thread priority from the settings
 * given to setSource, then polls the futures and notifies consumers as each job finishes. The
 * frame, track and format setters forward to the shared PlaybackManager instance. setSource must
 * be called before runAll or getFramePauseMs, since both read those settings.
 */
package app.audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AnalysisManager {

    private final PlaybackManager analyzer;
    private final ArrayList<AnnotatedSourceWrapper> tasks;
    /**
     * The constructor fills in an empty list for every AnalysisType, so consumersOf never returns
     * null for a valid type.
     */
    private final HashMap<AnalysisType, ArrayList<Binder>> consumersByType;
    /**
     * Cleared and refilled on each runAll, pairing every submitted future with the analysis type
     * its result is routed under.
     */
    private final ArrayList<PendingTask> pendingTasks = new ArrayList<PendingTask>(0);
    private final ExecutorService executor;
    private AnalysisSettings source;

    public AnalysisManager() {
        analyzer = PlaybackManager.getInstance();
        tasks = new ArrayList<>(0);
        executor = Executors.newCachedThreadPool();
        consumersByType = new HashMap<>(0);
        for (AnalysisType t : AnalysisType.values()) {
            consumersByType.put(t, new ArrayList<>(0));
        }
    }

    public synchronized void setFrame(SpectrumFrame frame) {
        analyzer.setDetails(frame);
    }

    public synchronized void setTrack(MediaInfo record) {
        analyzer.setTrack(record);
    }

    public synchronized void setSourceFormat(MediaInfo record) {
        analyzer.setSourceFormat(record);
    }

    public double getFramePauseMs() {
        return source.getFramePauseMs();
    }

    public void addTask(Job<?> p) {
        tasks.add(new AnnotatedSourceWrapper(p));
    }

    // Registers the consumer once for each of the given analysis types
    public void registerConsumer(Binder<?> consumer, AnalysisType... types) {
        for (AnalysisType t : types) {
            ArrayList<Binder> consumers = consumersOf(t);
            if (!consumers.contains(consumer)) {
                consumers.add(consumer);
            }
        }
    }

    // Submits every task, then polls until each one has finished and its result was handed to the consumers
    public synchronized void runAll() {
        pendingTasks.clear();
        for (AnnotatedSourceWrapper task : tasks) {
            Job analyzerTask = task.getSource();
            // The priority is read from the settings on every run, so changing the settings
            // between runs takes effect on the next runAll.
            analyzerTask.setThreadPriority(source.getThreadPriority());

            Future task1 = executor.submit(analyzerTask);
            pendingTasks.add(new PendingTask(task1, task.getMode()));

        }
        // The loop spins without sleeping, so runAll holds this object's lock and blocks its
        // caller until the last job is marked done.
        while (hasPending(pendingTasks)) {
            for (PendingTask pending : pendingTasks) {
                if (pending.isPending()) {
                    Future latestTask = pending.getFuture();
                    if (latestTask.isDone()) {
                        try {
                            notifyConsumers(pending.getAnalysisType(), latestTask.get());
                            pending.markDone();
                        } catch (InterruptedException | ExecutionException er) {
                            pending.markDone();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns on the first entry still pending and skips null entries.
     */
    private boolean hasPending(ArrayList<PendingTask> list) {
        for (PendingTask pending : list) {
            if (pending != null) {
                if (pending.isPending()) {
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized <V> void notifyConsumers(AnalysisManager.AnalysisType id, V result) {
        // A null result notifies no one, so consumers only ever receive real values.
        if (result != null) {
            for (Binder consumer : consumersOf(id)) {
                consumer.bind(result, id);
            }
        }
    }

    private ArrayList<Binder> consumersOf(AnalysisType id) {
        return consumersByType.get(id);
    }

    public void setSource(AnalysisSettings metrics) {
        source = metrics;
    }

    public enum AnalysisType {

        Spectrum, Levels, Loudness, StereoMeter,
        Composed_LevelsLoudness,
        Checksum, BitDepth;
    }

}
