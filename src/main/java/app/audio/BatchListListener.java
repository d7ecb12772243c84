package app.audio;

/**
 * The batch list window's commands on its rows and on the whole list.
 */
public interface BatchListListener {

    /**
     * row is a position in the batch list.
     */
    void play(int row);
    void analyze(int row);
    void delete(int row);
    void windowClosing();
    void clearList();

}
