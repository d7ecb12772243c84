package app.audio;

/**
 * Told when the observed item changed.
 */
public interface Notifier {
    /**
     * Takes no argument, so the receiver must read the new state itself.
     */
    void update();
}
