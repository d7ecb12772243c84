package app.audio;

/**
 * Told when the refresh mode changes between fast and normal.
 */
public interface BatchRefreshListener {
    void refresh(boolean fast);
}
