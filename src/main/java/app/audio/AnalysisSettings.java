package app.audio;

/**
 * The analysis settings: the thread priority of the analysis tasks and the pause in ms after each
 * frame of a fast analysis.
 */
public interface AnalysisSettings {
    /**
     * The priority and the pause go together; implementations decide the ranges.
     */
    public int getThreadPriority();
    /**
     * A double, so fractions of a millisecond can be given.
     */
    public double getFramePauseMs();
}
