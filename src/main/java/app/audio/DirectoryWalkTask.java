package app.audio;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts the regular files below a starting file. Does not collect any
 * information about the content of the files.
 */
public class DirectoryWalkTask<T> extends AbstractFileWorker<T> {

    /**
     * Creates a DirectoryWalkTask with desired file source.
     *
     * @param file File representing the path to start the visiting at
     * @param depth How deep the walk goes
     * @param controls Controls passed on to the worker
     */
    public DirectoryWalkTask(File file, int depth, ScanProgress controls) {
        super(file, depth, null, null, controls);
    }

    @Override
    public void run() {
        walkFiles(root);
    }

    /**
     * Walks the file tree and adds one to the counter for each regular file.
     *
     * @param dir File representing directory to start the visiting at
     */
    private void walkFiles(File dir) {
        // A null or missing start counts nothing.
        if ((dir == null) || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            try {
                // Every callback checks keepRunning, so a stop request ends the walk at the next
                // directory or file.
                Files.walkFileTree(dir.toPath(), new FileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) throws IOException {
                        // Stop walking once the task is asked to stop.
                        return keepRunning
                                ? FileVisitResult.CONTINUE
                                : FileVisitResult.TERMINATE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
                        // Only regular files count; directories, links and other entries are
                        // skipped, and with no controls the walk still runs but records nothing.
                        if (attrs.isRegularFile() && controls != null) {
                            controls.addFound(1);
                        }
                        return keepRunning
                                ? FileVisitResult.CONTINUE
                                : FileVisitResult.TERMINATE;
                    }

                    @Override
                    public FileVisitResult visitFileFailed(Path path, IOException exc) throws IOException {
                        // An unreadable entry is not counted, and the walk goes on past it unless
                        // asked to stop.
                        return keepRunning
                                ? FileVisitResult.CONTINUE
                                : FileVisitResult.TERMINATE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path path, IOException exc) throws IOException {
                        return keepRunning
                                ? FileVisitResult.CONTINUE
                                : FileVisitResult.TERMINATE;
                    }
                });
            } catch (IOException ex) {
                // An IOException from the walk is logged, and the files counted so far stay in the
                // counter.
                Logger.getLogger(FileScanTask.class.getName()).log(Level.SEVERE, null, ex);
            }
            // A single file counts as one.
        } else if (controls != null) {
            // A start that exists but is not a directory counts as one, whatever its type.
            controls.addFound(1);
        }
    }
}
