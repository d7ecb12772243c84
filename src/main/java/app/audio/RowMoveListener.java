package app.audio;

/**
 * Told to reorder rows, as when a row is dragged to another place.
 */
public interface RowMoveListener {
    /**
     * Moves the row at from to the place of the row at to.
     */
    void moveRow(int from, int to);
}
