/*
 * Forwards each frame to an AnalysisManager, runs it, and then blocks the calling thread for the
 * pause the manager reports. Media-info pairs are passed on as the track and the source format. A
 * synchronized list of pending processors is kept alongside.
 */
package app.audio;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * Passes records on to a {@link AnalysisManager AnalysisManager} and pauses after each
 * one for the time the AnalysisManager reports.
 */
public class ThrottledDispatcher implements PairHandler, SignalFilter {
    
    private final AnalysisManager limiter;
    private final ArrayList<AudioProcessor<Future<SpectrumFrame>>> pendingFutures;
    public ThrottledDispatcher(AnalysisManager limiter) {
        this.limiter = limiter;
        this.pendingFutures = new ArrayList<>(0);
    }
    
    @Override
    public boolean accept(SpectrumFrame record) {
        limiter.setFrame(record);
        limiter.runAll();
        if (limiter.getFramePauseMs() > 0) {
            try {
                // The pause is split into whole milliseconds and nanoseconds: a pause of 2.5 gives
                // floor 2 ms plus 0.5 * 1000000 = 500000 ns.
                Thread.sleep((long)Math.floor(limiter.getFramePauseMs()), (int)((limiter.getFramePauseMs() % 1.0) * 1000000));
            } catch (InterruptedException ex) {
                // An interrupted sleep is ignored.
            }
        }
        return true;
    }

    @Override
    public void handlePair(MediaInfo rec1, MediaInfo rec2) {
        limiter.setTrack(rec1);
        limiter.setSourceFormat(rec2);
    }
    
    /**
     * Rejects null and any entry already in the list (compared by equals), so each processor is
     * held at most once.
     */
    public synchronized boolean addPending(AudioProcessor<Future<SpectrumFrame>> auraFuture) {
        if (auraFuture == null || pendingFutures.contains(auraFuture))
            return false;
        return pendingFutures.add(auraFuture);
    }
    
    public synchronized boolean removePending(AudioProcessor<Future<SpectrumFrame>> auraFuture) {
        return pendingFutures.remove(auraFuture);
    }
}
