package app.audio;

/**
 * The list of tracks the player works through in turn: the batch list.
 */
public interface TrackQueue {

    boolean hasNextTrack();

    /**
     * Asks for the report of the track that has just ended.
     */
    void requestReport();

    void markStopped();
}
