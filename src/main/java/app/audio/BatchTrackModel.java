/*
 * Keeps a single, lazily created table model of batch media items and steps an audio engine
 * through them one track at a time. Tracks enter through insertTrack, addTrack or addFiles, and
 * addTracks starts the engine when the playback controller reports no file loaded. The selected
 * row is a per-item flag set by selectOnly, and getNextTrack moves it either to the following row
 * or, in overall-report mode, to the first item without an attachment. When the engine reports
 * STOPPED after an end-of-track condition, onStateChanged writes that track's report, optionally
 * registers it for upload, writes overall or per-folder reports once nothing is left, and
 * continues with the next track if requestReport was called. setCallback must supply an engine
 * before play, analyze, deleting the selected row or the STOPPED handling use it.
 */
package app.audio;

import com.google.common.io.Files;

import java.awt.FileDialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class BatchTrackModel extends AbstractTableModel
        implements BatchTrackListener, EntryFilter, Notifier, BatchListListener, RowMoveListener, BatchRefreshListener {

    private static final long serialVersionUID = 1l;

    /**
     * Monitor for the second null check in getInstance, so only one model and one frame are built.
     */
    private static final Object lock = new Object();
    /**
     * Shared context handed to the frame and registered as its drop listener in getInstance.
     */
    private static final BatchContext owner = new BatchContext(null);
    private static BatchTrackModel instance = null;
    /**
     * Static but assigned in the private constructor, so it exists only once getInstance has run.
     */
    private static BatchListFrame batchFrame;

    private final String[] columnNames;
    /**
     * Indexed by column in the same order as columnNames: track title, image export flag, value
     * export flag, state text; only the two Boolean columns are editable.
     */
    private final Class<?>[] columnClasses = new Class<?>[]{String.class, Boolean.class, Boolean.class, String.class};
    private final boolean[] columnEditable = new boolean[]{false, true, true, false};
    private final FileDialog fileDialog;

    private final LinkedList<MediaItem> tracks;
    private final ArrayList<ProgressListener> progressListeners;
    /**
     * Set by requestReport and cleared by the first qualifying STOPPED event, which then moves on
     * to the next track.
     */
    private boolean reportPending;
    private AudioEngine callback;
    /**
     * Last analysis mode seen by onStateChanged, or STOPPED after markStopped; it lets the STOPPED
     * branch skip events while already stopped and chooses fast or realtime analysis when
     * continuing.
     */
    private AnalysisState state;
    /**
     * Condition last passed to accept; the STOPPED branch acts only when it is ENDOFTRACK.
     */
    private PlaybackAction endCondition;

    //<editor-fold defaultstate="collapsed" desc="Initializer">
    private BatchTrackModel() {
        // The first three headers come from the resource bundle, while the state column has fixed
        // text.
        this.columnNames = new String[]{ResourceBundle.getBundle("app/audio/gui/frame/batch/Bundle").getString("columnName.Track"),
            ResourceBundle.getBundle("app/audio/gui/frame/batch/Bundle").getString("columnName.ImageBoolean"),
            ResourceBundle.getBundle("app/audio/gui/frame/batch/Bundle").getString("columnName.ValueBoolean"),
            "State"};
        this.tracks = new LinkedList<>();
        this.progressListeners = new ArrayList<>(0);

        // Building the model also builds its window, and the save dialog below is parented to it.
        batchFrame = new BatchListFrame(owner);
        fileDialog = new FileDialog(batchFrame);
        fileDialog.setTitle(ResourceBundle.getBundle("app/audio/gui/frame/batch/Bundle")
                .getString("BatchListFrame.jCheckBoxOverallReport.text"));
        fileDialog.setMultipleMode(false);
        // Single-file save dialog, used only to choose the overall report's destination.
        fileDialog.setMode(FileDialog.SAVE);
    }

    /**
     * The frame is wired to the model after construction because setTableModel and setListener
     * need the finished instance.
     */
    public static BatchTrackModel getInstance() {
        if (BatchTrackModel.instance == null) { //Use synchronize to avoid threading issues & satisfy double-checked lock
            synchronized (BatchTrackModel.lock) {
                if (BatchTrackModel.instance == null) {
                    BatchTrackModel.instance = new BatchTrackModel();
                    batchFrame.setTableModel(BatchTrackModel.instance);


                    // Applies to columns whose class is String, which are the title and state
                    // columns.
                    HighlightedCellRenderer renderer = new HighlightedCellRenderer();
                    batchFrame.setColumnRenderer(String.class, renderer);
                    batchFrame.setListener(BatchTrackModel.instance);
                    batchFrame.setDropListener(BatchTrackModel.owner);
                }
            }
        }
        return BatchTrackModel.instance;
    }
    //</editor-fold>

    public void setFrameVisible(boolean value) {
        batchFrame.setVisible(value);
        // Restores the window if it was minimised.
        batchFrame.setState(JFrame.NORMAL);
    }

    public void setCallback(AudioEngine target) {
        this.callback = target;
    }

    public boolean hasTracks() {
        return this.tracks.size() > 0;
    }

    public void insertTrack(String source, int index) {
        // Builds the title from the file name, e.g. "/music/a.b.flac" gives "a.b" + "." + "flac" =
        // "a.b.flac"; a name without extension, such as "track", becomes "track.".
        String title = Files.getNameWithoutExtension(source) + "." + Files.getFileExtension(source);
        MediaItem record = new MediaItem(source, title, "", false, false, true, true);
        // Export flags start from the frame's apply-to-all checkboxes. Unlike addTracks, inserting
        // neither starts the engine nor notifies progress listeners.
        record.setImageExport(batchFrame.isAllImages());
        record.setValueExport(batchFrame.isAllReports());
        // The index must lie between 0 and the current size, or LinkedList.add throws.
        this.tracks.add(index, record);
        fireTableDataChanged();
    }

    public void addTrack(String source, MediaInfo info) {
        String title;
        TagCollection metadata = info.getTags();
        // Uses the tag title when tags carry one, otherwise the same file-name title as
        // insertTrack.
        if (metadata == null || metadata.getTitles() == null || !metadata.getTitles().isPresent()) {
            title = Files.getNameWithoutExtension(source) + "." + Files.getFileExtension(source);
        } else {
            title = metadata.getTitles().getValue();
        }

        MediaItem record = new MediaItem(source, title, "", false, false, true, true);
        record.setMediaInfo(info);
        this.addTracks(record);
    }

    public void addFiles(String... sources) {
        for (String source : sources) {
            String title = Files.getNameWithoutExtension(source) + "." + Files.getFileExtension(source);
            MediaItem record = new MediaItem(source, title, "", false, false, true, true);
            // Only items added here get this model as their listener.
            record.setListener(this);
            this.addTracks(record);
        }
    }

    /**
     * Appends items, overwriting each item's export flags with the frame's apply-to-all
     * checkboxes, then starts analysis if idle, reports the new count and refreshes the table.
     */
    public void addTracks(MediaItem... added) {

        for (MediaItem item : added) {
            item.setImageExport(batchFrame.isAllImages());
            item.setValueExport(batchFrame.isAllReports());
            this.tracks.add(item);
        }
        //Triggers the analyzer if not already running.
        if (PlaybackController.getInstance().getState() == AnalysisState.NO_FILE && callback != null) {
            // getNextTrack moves the selection forward; on a list that had nothing selected, index
            // -1 makes row 0 the one loaded.
            callback.load(this.getNextTrack().getSource());
        }
        if (progressListeners != null) {
            for (ProgressListener progress : progressListeners) {
                // Listeners receive the total row count, not the number just added.
                progress.onProgress(tracks.size());
            }
        }

        // Hides the frame's message, which clearList shows again.
        batchFrame.setMessageShown(false);
        fireTableDataChanged();

    }

    /**
     * With state at STOPPED, STOPPED events are ignored until an analyzing state is reported.
     */
    public void markStopped() {
        this.state = AnalysisState.STOPPED;
    }

    /**
     * In sequential mode, true while a row follows the selected one; with nothing selected (-1)
     * any non-empty list qualifies. In overall-report mode, true while any item lacks an
     * attachment.
     */
    public boolean hasNextTrack() {
        if (!batchFrame.isOverallReport()) {
            return this.tracks.size() > this.getSelectedIndex() + 1;
        } else {
            return this.hasMissingOutput();
        }
    }

    /**
     * Selects the returned track and refreshes the table; returns null and leaves the selection
     * unchanged when there is none.
     */
    public MediaItem getNextTrack() {
        if (this.hasNextTrack()) {
            if (!batchFrame.isOverallReport()) {
                this.selectOnly(this.getSelectedIndex() + 1);
                fireTableDataChanged();

                return this.tracks.get(this.getSelectedIndex());
            } else {
                MediaItem next = this.findMissingOutput();
                // Not null here, because hasNextTrack has just found an item without an
                // attachment.
                this.selectOnly(this.tracks.indexOf(next));
                fireTableDataChanged();
                return next;
            }
        } // else
        return null;
    }

    public MediaItem getTrack(int index) {
        // Indexes at or past the size give null instead of throwing.
        if (this.tracks.size() > index) {
            return this.tracks.get(index);
        } // else
        return null;
    }

    /**
     * Returns the model's own list, so changes through it raise no table events.
     */
    public LinkedList<MediaItem> getTracks() {
        return this.tracks;
    }

    /**
     * Overrides every row's flag, including ones set by hand in the table.
     */
    public void setAllValueExport(boolean value) {
        for (MediaItem item : tracks) {
            item.setValueExport(value);
        }
        fireTableDataChanged();
    }

    public void setAllImageExport(boolean value) {
        for (MediaItem item : tracks) {
            item.setImageExport(value);
        }
        fireTableDataChanged();
    }

    public MediaItem getSelectedTrack() {
        int selectedID = this.getSelectedIndex();
        // Guards the -1 no-selection result before indexing.
        if (this.tracks.size() > selectedID && selectedID != -1) {
            return this.tracks.get(selectedID);
        } // else
        return null;
    }

    /**
     * The selected row is the first item whose isLocked flag is set. selectOnly sets that flag
     * through setLocked on exactly one row.
     */
    public int getSelectedIndex() {
        if (this.tracks.size() > 0) {
            for (int i = 0; i < this.tracks.size(); i++) {
                // If several items were flagged, the first wins.
                if (this.tracks.get(i).isCurrent()) {
                    return i;
                }
            }
        }
        //-1 when no track is selected
        return -1;
    }

    public void addTrackCountListener(ProgressListener listener) {
        // Listeners already present, by equals, are not added twice.
        if (!progressListeners.contains(listener)) {
            this.progressListeners.add(listener);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="AbstractTableModel Hooks">
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return columnEditable[column];
    }

    @Override
    public int getRowCount() {
        return this.tracks.size();
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // MediaItem maps the column index to its own field.
        return this.tracks.get(rowIndex).getProperty(columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        this.tracks.get(rowIndex).setProperty(value, columnIndex);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="BatchListListener Hooks">
    @Override
    public void play(int id) {
        selectOnly(id);
        // The chosen row is selected and loaded. play is used for realtime playback, where
        // analyze uses analyzeFast for fast mode.
        callback.load(this.tracks.get(id).getSource());
        callback.play();
        fireTableDataChanged();
    }

    @Override
    public void windowClosing() {
    }

    /**
     * A null attachment counts as missing output, so in overall-report mode every track becomes
     * due again.
     */
    public void clearAttachments() {
        for (MediaItem item : tracks) {
            item.setAttachment(null);
        }
    }

    @Override
    public void clearList() {
        batchFrame.setMessageShown(true);
        // Clearing empties the table, unloads the player and reports a count of 0 to the progress
        // listeners.
        this.tracks.clear();
        if (this.callback != null) {
            this.callback.stop();
            this.callback.unload();
        }
        if (progressListeners != null) {
            for (ProgressListener progress : progressListeners) {
                // The list is already empty, so each listener receives 0.
                progress.onProgress(tracks.size());
            }
        }
        fireTableDataChanged();
    }

    @Override
    public void onStateChanged(AnalysisState state) {
        switch (state) {
            case STOPPED:
                //If there are tracks & it's not a duplicate response
                if (this.hasTracks() && this.state != AnalysisState.STOPPED && endCondition == PlaybackAction.ENDOFTRACK) {
                    // getInstance returns this same model, so this is the selected row.
                    MediaItem current = BatchTrackModel.getInstance().getSelectedTrack();
                    if (current != null) {
                        // Writes the report to the source path plus "_report", e.g.
                        // "/m/a.flac_report"; the last argument is true when the track has no
                        // attachment.
                        Main.writeReport(current.getKey(), current.getSource() + "_report", current.isImageExport(), current.isValueExport(), (current.getAttachment() == null));
                        // handle MusicScope upload if required
                        if (batchFrame.isLraUpload()) {
                            MusicScopeUploader lraUploader = MusicScopeUploader.getInstance();
                            try {
                                // registerTrack returns the export this track belongs to; if that
                                // export is not yet running, the row shows a waiting label and a
                                // TableRefreshTask thread is started with this model.
                                AlbumExport p = lraUploader.registerTrack(current.getAttachment(), current.getMediaInfo());
                                p.addEntry(current);
                                if (!p.isRunning()) {
                                    current.setLabel("Waiting for completion");
                                    fireTableDataChanged();
                                    new Thread(new TableRefreshTask(current, this)).start();
                                }
                            } catch (InvalidMetadataException ex) {
                                Logger.getLogger(ImageSource.class
                                        .getName()).log(Level.SEVERE, null, ex);
                                StringBuilder reasons = new StringBuilder(0);
                                // Joins the reasons with commas, so reasons "title" and "artist"
                                // give the label "message | title, artist".
                                for (Iterator<String> it = ex.getReasons().iterator(); it.hasNext();) {
                                    String n = it.next();
                                    reasons.append(n);
                                    if (it.hasNext()) {
                                        reasons.append(", ");
                                    }
                                }
                                current.setLabel(ex.getMessage() + " | " + reasons);
                                fireTableDataChanged();
                            }
                        }
                    }


                    // In overall-report mode hasNextTrack means an item still lacks an attachment,
                    // so this runs once every item has one.
                    if (!this.hasNextTrack() && batchFrame.isOverallReport()) {
                        fileDialog.setFile("report.txt");
                        fileDialog.setVisible(true);
                        File[] files = fileDialog.getFiles();

                        // Cancelling yields no files and skips the export, but the mode is still
                        // turned off below.
                        if (files.length == 1) {
                            String extension = Files.getFileExtension(files[0].getAbsolutePath());
                            String name = files[0].getAbsolutePath();
                            // Forces a .txt suffix: "out" becomes "out.txt", "out.csv" becomes
                            // "out.csv.txt", "out.txt" is kept.
                            if (extension.isEmpty() || !extension.equals("txt")) {
                                name += ".txt";
                            }

                            ImageSource.getInstance().export(ReportFormat.getTextFormat(), name);
                        }

                        // Turning the mode off returns hasNextTrack to sequential stepping for the
                        // checks that follow.
                        batchFrame.setOverallReport(false);

                        this.callback.stop();
                        // Reloads the selected track so the engine ends on the last analysed item.
                        this.callback.load(this.getSelectedTrack().getSource());
                    }
                    if (!this.hasNextTrack() && batchFrame.isFolderReport()) {
                        // Groups report text by each track's parent folder.
                        HashMap<Path, StringBuilder> collection = FolderReport.buildReports(BatchTrackModel.getInstance());
                        //One report file per parent folder
                        for (Path parent : collection.keySet()) {
                            // Each folder gets a file with this fixed name, and any existing one
                            // is deleted and recreated.
                            File container = new File(parent.toFile(), "MusicScope-Report.txt");
                            try {
                                if (container.exists()) {
                                    container.delete();
                                }
                                container.createNewFile();
                                BufferedWriter writer = new BufferedWriter(new FileWriter(container));
                                writer.append(collection.get(parent).toString());
                                writer.flush();
                                writer.close();
                            } catch (IOException ex) {
                                Logger.getLogger(ImageSource.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    // A report requested during analysis advances to the next track once the
                    // current one stops. The stored analysis mode decides whether to analyse fast
                    // or play after loading.
                    if (this.reportPending) {
                        this.reportPending = false;
                        // Selects the following track; null ends the batch without loading
                        // anything.
                        MediaItem entry = this.getNextTrack();
                        if (entry != null) {
                            this.callback.load(entry.getSource());
                            // state still holds the last analyzing mode here, since STOPPED events
                            // do not store it.
                            if (this.state == AnalysisState.ANALYZING_FAST) {
                                this.callback.analyzeFast();
                            } else if (this.state == AnalysisState.ANALYZING_REALTIME) {
                                this.callback.play();
                            }
                        }
                    }
                }
                break;
            case ANALYZING_FAST:
            case ANALYZING_REALTIME:
                // Only analyzing modes are stored; the STOPPED case never writes this field.
                this.state = state; //to detect STOP | STOP changes
                break;
            default:
                break;
        }
    }

    /**
     * Takes effect at the next STOPPED event that passes the end-of-track checks.
     */
    public void requestReport() {
        this.reportPending = true;
    }
    //</editor-fold>

    @Override
    public boolean accept(PlaybackAction condition, Object ref) {
        // Records the condition for onStateChanged and accepts every condition.
        this.endCondition = condition;
        return true;
    }

    @Override
    public void delete(int id) {
        // Out-of-range ids are ignored. Removing the selected row first stops and unloads the
        // player so it no longer plays that track.
        if (this.tracks.size() > id) {
            // The selection is checked before removal, while id still names the selected row.
            if (this.getSelectedIndex() == id) {
                this.callback.stop();
                this.callback.unload();
            }
            // The selection flag lives on each item, so removing an earlier row shifts the
            // selected index without losing the selection.
            this.tracks.remove(id);
            fireTableDataChanged();
        }
    }

    @Override
    public void analyze(int id) {
        // An id outside the list clears the selection, and tracks.get then throws.
        selectOnly(id);
        this.callback.load(this.tracks.get(id).getSource());
        this.callback.analyzeFast();
        fireTableDataChanged();
    }

    private void selectOnly(int id) {
        for (int i = 0; i < tracks.size(); i++) {
            // Exactly one item is flagged when id is in range; otherwise none is.
            tracks.get(i).setCurrent(i == id);
        }
    }

    @Override
    public void moveRow(int start, int end) {
        //Target index shifts by one when the row moves down
        int target = end > start ? end - 1 : end;
        MediaItem moved = this.tracks.get(start);
        this.tracks.remove(start);
        this.tracks.add(target, moved);
        fireTableDataChanged();
    }

    private boolean hasMissingOutput() {
        for (MediaItem item : this.tracks) {
            if (item.getAttachment() == null) {
                return true;
            }
        } // else
        return false;
    }

    /**
     * Returns the first item in list order that has no attachment, or null.
     */
    private MediaItem findMissingOutput() {
        for (MediaItem item : this.tracks) {
            if (item.getAttachment() == null) {
                return item;
            }
        } // else
        return null;
    }

    @Override
    public void refresh(boolean isFastRefreshing) {
        // The fast flag is ignored; every refresh clears all attachments.
        this.clearAttachments();
    }

    @Override
    public void update() {
        // Posts the table event to the Swing event thread so callers on other threads do not fire
        // it directly.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                BatchTrackModel.this.fireTableDataChanged();
            }
        });
    }
}
