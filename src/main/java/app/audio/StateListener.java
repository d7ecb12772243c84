/*
 * Callback receiving a boolean when a watched state changes.
 */
package app.audio;

public interface StateListener {
    void onStateChanged(boolean stateChanged);
}
