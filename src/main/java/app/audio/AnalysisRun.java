package app.audio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One realtime run: each frame goes through the analysis tasks, then through the first pending
 * processor, whose result replaces the frame, and on to the output, whose write paces the run.
 */
public class AnalysisRun implements SignalFilter, PairHandler {

    /**
     * A processor may need samples of later frames for a frame's result (the analyzer works in
     * blocks of 2048); at most this many results wait, 400 ms, enough for 8 kHz audio.
     */
    private static final int MAX_LAGGED = 8;

    private final AnalysisManager manager;
    private final AudioInput output;
    private final ArrayList<AudioProcessor<Future<SpectrumFrame>>> pendingFutures;
    private final ArrayDeque<Future<SpectrumFrame>> lagged;
    private AudioProcessor<Future<SpectrumFrame>> laggedSource;

    /**
     * The pending processors of the previous run, and the results it still waits for, carry over
     * to this one.
     */
    public AnalysisRun(AnalysisManager manager, AudioInput output, AnalysisRun previous) {
        this.manager = manager;
        this.output = output;
        // The processor list is copied, so adding or removing on one run leaves the other
        // unchanged.
        this.pendingFutures = previous == null ? new ArrayList<>(0) : new ArrayList<>(previous.pendingFutures);
        // The deque itself is shared, not copied, so results the previous run still waits for are
        // written by this one.
        this.lagged = previous == null ? new ArrayDeque<>() : previous.lagged;
        this.laggedSource = previous == null ? null : previous.laggedSource;
    }

    @Override
    public boolean accept(SpectrumFrame frame) {
        manager.setFrame(frame);
        manager.runAll();
        AudioProcessor<Future<SpectrumFrame>> processor;
        // The list is guarded by this, as addPending and removePending may run on another thread.
        // Only the first processor is used.
        synchronized (this) {
            processor = pendingFutures.isEmpty() ? null : pendingFutures.get(0);
        }
        if (processor != laggedSource) {
            // A removed processor gets no later samples: its ready results are written, the
            // others dropped.
            for (Future<SpectrumFrame> result : lagged) {
                if (result.isDone()) {
                    write(result);
                }
            }
            lagged.clear();
            laggedSource = processor;
        }
        if (processor == null) {
            if (output != null) {
                output.writeFrame(frame);
            }
            return true;
        }
        // Results leave in order. A finished result waits behind an unfinished earlier one until
        // more than 8 wait; then get blocks on the oldest.
        lagged.add(processor.transform(frame));
        while (!lagged.isEmpty() && (lagged.peek().isDone() || lagged.size() > MAX_LAGGED)) {
            write(lagged.poll());
        }
        return true;
    }

    /**
     * Blocks until the result is ready. A failed result is logged and its frame is skipped.
     */
    private void write(Future<SpectrumFrame> result) {
        try {
            SpectrumFrame frame = result.get();
            if (output != null) {
                output.writeFrame(frame);
            }
        } catch (InterruptedException ex) {
            // A stop interrupts the playback thread; its loop ends at the next check.
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            Logger.getLogger(AnalysisRun.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void handlePair(MediaInfo first, MediaInfo second) {
        // The first info becomes the track and the second the source format.
        manager.setTrack(first);
        manager.setSourceFormat(second);
    }

    public synchronized boolean addPending(AudioProcessor<Future<SpectrumFrame>> processor) {
        // null and duplicates are refused, so a processor is listed at most once.
        if (processor == null || pendingFutures.contains(processor)) {
            return false;
        }
        return pendingFutures.add(processor);
    }

    public synchronized boolean removePending(AudioProcessor<Future<SpectrumFrame>> processor) {
        return pendingFutures.remove(processor);
    }
}
