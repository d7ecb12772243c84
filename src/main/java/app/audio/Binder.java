package app.audio;

/**
 * Receives the results of the analysis type it is registered for.
 */
public interface Binder<V> {
    /**
     * type names the analysis that produced value.
     */
    void bind(V value, AnalysisManager.AnalysisType type);
}
