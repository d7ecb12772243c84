/*
 * Scans a file or directory tree, loading each regular file with the processor and passing
 * non-null results to the consumer. Directories are walked with Files.walkFileTree, and every
 * visitor callback returns TERMINATE once keepRunning is false, so a stop takes effect at the next
 * entry. When controls is present, each file counts as read or refused.
 */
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

public class FileScanTask<T> extends AbstractFileWorker<T> {

	public FileScanTask(final File path, final int depth, final FileProcessor<T> processor,
			final ValueCallback<T> consumer, final ScanProgress controls) {
		super(path, depth, processor, consumer, controls);
	}

	@Override
	public void run() {
		scan(root);
	}

	private void scan(final File file) {
		// A null or missing root does nothing and counts nothing.
		if ((file == null) || !file.exists()) {
			return;
		} else if (file.isDirectory()) {
			try {
				Files.walkFileTree(file.toPath(), new FileVisitor<Path>() {

					@Override
					public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attribs)
							throws IOException {
						return keepRunning ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
					}

					@Override
					public FileVisitResult visitFile(Path target, BasicFileAttributes attribs) throws IOException {
						// Non-regular entries such as symbolic links are skipped and not counted.
						if (attribs.isRegularFile())
							processFile(target.toFile());
						return keepRunning ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
					}

					@Override
					public FileVisitResult visitFileFailed(Path target, IOException exc) throws IOException {
						// An entry that cannot be read counts toward the refused count, and the
						// walk keeps going.
						if (controls != null)
							controls.addRefused(1);
						return keepRunning ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
					}

					@Override
					public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
						return keepRunning ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
					}
				});
			} catch (IOException e) {
				// I/O errors that abort the walk are only logged.
				Logger.getLogger(FileScanTask.class.getName()).log(Level.SEVERE, null, e);
			}
		} else {
			processFile(file);
		}
	}

	private void processFile(final File file) {
		try {
			T metadata = processor.load(file, this.root.toPath());
			if (metadata != null)
				consumer.accept(metadata);
			if (controls != null)
				if (metadata != null)
					controls.addRead(1);
				else
					controls.addRefused(1);
		} catch (Exception e) {
			// A processor exception counts as refused and is not propagated, so one bad file does
			// not stop the scan.
			if (controls != null)
				controls.addRefused(1);
		}
	}
}
