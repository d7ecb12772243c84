package app.audio;

/**
 * Told of each change of the analysis state.
 */
public interface BatchTrackListener {
    void onStateChanged(AnalysisState state);
}
