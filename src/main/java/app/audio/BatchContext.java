package app.audio;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Takes the files and folders dropped on the batch window. Folders are scanned recursively; each
 * file the program can read becomes a track of the batch list, the others are refused (counted in
 * the scan's progress window). Row moves of the batch table go through it too.
 */
public class BatchContext extends DropTargetAdapter implements ItemCollector<Map.Entry<String, MediaInfo>>, RowMoveListener {

    /** The player's codecs. */
    private final AudioDecoder decoder = new AudioDecoder(new WavReader(), new M4aFileReader(), new FlacReader(),
            new AiffReader(), new Mp3Decoder(), new DsdReader(352_800));
    private final AsyncScanQueue<Map.Entry<String, MediaInfo>> queue;

    /**
     * @param owner the window the scan's progress window belongs to, or null
     */
    public BatchContext(Window owner) {
        queue = new AsyncScanQueue<>(this, new ScanProgressWindow(owner));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void drop(DropTargetDropEvent event) {
        // Only file lists are taken. Other drags are refused before acceptDrop.
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
            return;
        }
        // acceptDrop has to come before getTransferData in a drop handler.
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            // addFiles only queues scans, so the drop completes without waiting for them to
            // finish.
            addFiles((List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
            event.dropComplete(true);
        } catch (UnsupportedFlavorException | IOException ex) {
            // If the transfer fails, nothing is queued and the drop is reported as failed.
            event.dropComplete(false);
        }
    }

    /**
     * Scans the files and folders (folders recursively) in the background.
     */
    public void addFiles(List<File> files) {
        for (File file : files) {
            queue.addScan(file, true, this::addItem);
        }
        // Started once, after every dropped item has been queued.
        queue.start();
    }

    /**
     * The file's path and format when the program's decoders open it, else null.
     */
    @Override
    public Map.Entry<String, MediaInfo> load(File file, Path root) throws Exception {
        // One decoder serves every scan thread. Opening, reading the format and closing must stay
        // inside one lock.
        synchronized (decoder) {
            if (!decoder.openFile(file.getPath())) {
                // A null return refuses the file.
                return null;
            }
            MediaInfo info = decoder.getFormat();
            decoder.close();
            return Map.entry(file.getPath(), info);
        }
    }

    @Override
    public void addItem(Map.Entry<String, MediaInfo> track) {
        // Scan threads call this, so the model is changed on the Swing event thread instead.
        SwingUtilities.invokeLater(() -> BatchTrackModel.getInstance().addTrack(track.getKey(), track.getValue()));
    }

    @Override
    public void moveRow(int from, int to) {
        BatchTrackModel.getInstance().moveRow(from, to);
    }
}
