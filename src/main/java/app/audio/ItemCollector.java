package app.audio;

/**
 * Loads the items of scanned files and collects them.
 */
public interface ItemCollector<T> extends FileProcessor<T> {
    /**
     * Takes one loaded item into the collection.
     */
    void addItem(T item);
}
