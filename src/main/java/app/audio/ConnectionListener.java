/*
 * Callback interface with a single no-argument method, refresh, that returns nothing.
 */
package app.audio;

public interface ConnectionListener {
    void refresh();
}
