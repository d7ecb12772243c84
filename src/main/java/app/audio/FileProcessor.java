package app.audio;

import java.io.File;
import java.nio.file.Path;

/**
 * Turns one scanned file into an item; null when the file gives none.
 */
public interface FileProcessor<T> {
    /**
     * Declared to throw any Exception, which the caller must catch or pass on.
     */
    T load(File file, Path root) throws Exception;
}
