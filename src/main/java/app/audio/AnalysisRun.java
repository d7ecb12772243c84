package app.audio;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One realtime run: each frame goes through the analysis tasks, then through the pending
 * processors, whose result replaces the frame, and on to the output, whose write paces the run.
 */
public class AnalysisRun implements SignalFilter, PairHandler {

    private final AnalysisManager manager;
    private final AudioInput output;
    private final ArrayList<AudioProcessor<Future<SpectrumFrame>>> pendingFutures;

    /**
     * The pending processors of the previous run carry over to this one.
     */
    public AnalysisRun(AnalysisManager manager, AudioInput output, AnalysisRun previous) {
        this.manager = manager;
        this.output = output;
        this.pendingFutures = previous == null ? new ArrayList<>(0) : new ArrayList<>(previous.pendingFutures);
    }

    @Override
    public boolean accept(SpectrumFrame frame) {
        manager.addFilter(frame);
        manager.runAll();
        ArrayList<AudioProcessor<Future<SpectrumFrame>>> processors;
        synchronized (this) {
            processors = new ArrayList<>(pendingFutures);
        }
        for (AudioProcessor<Future<SpectrumFrame>> processor : processors) {
            try {
                frame = processor.transform(frame).get();
            } catch (InterruptedException ex) {
                // A stop interrupts the playback thread; its loop ends at the next check.
                Thread.currentThread().interrupt();
            } catch (ExecutionException ex) {
                Logger.getLogger(AnalysisRun.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (output != null) {
            output.writeFrame(frame);
        }
        return true;
    }

    @Override
    public void handlePair(MediaInfo first, MediaInfo second) {
        manager.addRecord(first);
        manager.removeRecord(second);
    }

    public synchronized boolean addPending(AudioProcessor<Future<SpectrumFrame>> processor) {
        if (processor == null || pendingFutures.contains(processor)) {
            return false;
        }
        return pendingFutures.add(processor);
    }

    public synchronized boolean removePending(AudioProcessor<Future<SpectrumFrame>> processor) {
        return pendingFutures.remove(processor);
    }
}
