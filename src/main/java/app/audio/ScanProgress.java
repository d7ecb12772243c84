package app.audio;

/**
 * Progress of a file scan: the counts of files found, read and refused.
 */
public interface ScanProgress {
    /**
     * Each add is a delta to the running count, not a new total.
     */
    void addFound(int count);
    int getFound();
    void addRead(int count);
    void addRefused(int count);

    void setVisible(boolean visible);
    boolean isVisible();
    void stop();
}
