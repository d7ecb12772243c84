/*
 * Pairs a submitted Future with its analysis type and a pending flag that starts true and is
 * cleared only by markDone.
 */
package app.audio;

import java.util.concurrent.Future;

public class PendingTask {

    private boolean pending = true;
    private Future future;
    private AnalysisManager.AnalysisType analysisType;

    public PendingTask(Future future, AnalysisManager.AnalysisType analysisType) {
        this.future = future;
        this.analysisType = analysisType;
    }

    public Future getFuture() {
        return future;
    }

    public AnalysisManager.AnalysisType getAnalysisType() {
        return analysisType;
    }

    public boolean isPending() {
        return pending;
    }

    public void markDone() {
        this.pending = false;
    }
}
