/*
 * Periodically deletes tracked files that are more than a minute old or no longer exist. The
 * constructor starts a timer that runs cleanUp every 60 seconds. Tracked files are held in a
 * concurrent queue, with their timestamps compared against the current time.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class provides a service to remove temporary files periodically.
 */
public class TempFileCleaner extends TimerTask {

    /**
     * Serves as both the timer period and the age limit, in milliseconds.
     */
    private final long maxAgeMS = 60000;
    private final Path directory;
    private ConcurrentLinkedQueue<TrackedFile> entries;

    private class TrackedFile {

        private File file;
        private long timestamp;

        public File getFile() {
            return file;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof TrackedFile) {
                return ((TrackedFile) obj).hashCode() == this.hashCode();
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 47 * hash + Objects.hashCode(this.file.getAbsolutePath());
            return hash;
        }
    }

    public TempFileCleaner(final Path directory) {
        this.directory = directory;
        entries = new ConcurrentLinkedQueue<>();

        (new Timer()).schedule(this, maxAgeMS, maxAgeMS);
    }

    public static Path createTempDirectory(final String prefix) throws IOException {
        return Files.createTempDirectory(prefix);
    }

    public synchronized void cleanUp() {
        final long timestamp = System.currentTimeMillis();

        for (final TrackedFile element : entries) {
            // A file tracked at time 1000 is removed once the clock passes 61000; entries whose
            // file is already gone are dropped as well.
            if (element.getTimestamp() + maxAgeMS < timestamp || !element.getFile().exists()) {
                element.getFile().delete();
                // The concurrent queue allows removal while it is being iterated.
                entries.remove(element);
            }
        }
    }

    @Override
    public void run() {
        cleanUp();
    }
}
