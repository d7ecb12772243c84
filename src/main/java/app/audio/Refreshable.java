package app.audio;

/**
 * Has one method, so a lambda can implement it.
 */
public interface Refreshable {

    /**
     * Refreshes the element.
     */
    void refresh();
}
