package app.audio;

/**
 * Callback that receives a pair of MediaInfo values<br>
 *
 */
public interface PairHandler {
    /**
     * Both values are passed through as given; the interface itself places no order or null rules
     * on them.
     */
    void handlePair(MediaInfo tree, MediaInfo item);
}
