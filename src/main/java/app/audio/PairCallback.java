package app.audio;

public interface PairCallback {
    /**
     * Passes the new lower and upper bounds of a range.
     */
    void onRangeChanged(int minimum, int maximum);
}
