package app.audio;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumExport {
    /**
     * Holds no duplicates; addEntry enforces this with equals().
     */
    private final ArrayList<MessageListener> entries;
    private ApiResponse2 root;
    private Path outputPath;
    private AlbumInfo options;
    private boolean uploaded;
    private boolean running;
    private OptionalValue<Integer> discNumber;
    private OptionalValue<Integer> discTotal;

    /**
     * The output path, root and index fields stay null until their setters are called.
     */
    public AlbumExport(final AlbumInfo album) {
        this.options = album;
        this.running = false;
        this.entries = new ArrayList<>(0);
    }

    public AlbumInfo getOptions() {
        return options;
    }

    /**
     * Running and uploaded are read and written under the object's lock so other threads see the
     * current value.
     */
    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(final boolean running) {
        this.running = running;
    }

    public ApiResponse2 getRoot() {
        return root;
    }

    public void setRoot(final ApiResponse2 root) {
        this.root = root;
    }

    public Path getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(final Path outputPath) {
        this.outputPath = outputPath;
    }

    public synchronized boolean isUploaded() {
        return uploaded;
    }

    public synchronized void setUploaded(final boolean uploaded) {
        this.uploaded = uploaded;
    }

    public List<MessageListener> getEntries() {
        // This is a read-only view, not a copy, so later additions show through it.
        return Collections.unmodifiableList(entries);
    }

    /**
     * Adds the entry unless it is already present
     */
    public void addEntry(final MessageListener specifier) {
        if (!entries.contains(specifier)) entries.add(specifier);
    }

    /**
     * There is no getter for discTotal here; it is only set from within the package.
     */
    void setDiscTotal(final OptionalValue<Integer> discTotal) {
        this.discTotal = discTotal;
    }

    public OptionalValue<Integer> getDiscNumber() {
        return discNumber;
    }

    void setDiscNumber(final OptionalValue<Integer> discNumber) {
        this.discNumber = discNumber;
    }
}
