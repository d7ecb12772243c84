package app.audio;

/**
 * Single-method contract for reloading displayed or cached state.
 */
public interface Refreshable2 {
    void refresh();
}
