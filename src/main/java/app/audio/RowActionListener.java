package app.audio;

import java.awt.event.ActionEvent;

/**
 * Told of an action on a table row.
 */
public interface RowActionListener {
    /**
     * Called with the action and the index of the row it concerns.
     */
    void dispatchEvent(ActionEvent e, int row);
}
