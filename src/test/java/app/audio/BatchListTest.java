/*
 * Drives the batch list window through its singleton model with a recording engine. Tests drop
 * files and folders through a synthetic drop event, click rows and popup items on the Swing
 * thread, and check the listed tracks and the engine calls. Each test first empties the list,
 * shows the frame, unloads the controller and installs the recorder; tone files come from
 * RpmMeasurementDialogTest, and the frame's private fields are reached by reflection.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sound.sampled.SourceDataLine;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatchListTest {

    @TempDir
    Path dir;

    /** Records what the batch asks of the player; a load loads the track, as the player does. */
    static class Recorder implements AudioEngine {
        final List<String> calls = new ArrayList<>();

        public void load(Object sample) {
            calls.add("load " + new File((String) sample).getName());
            // After recording, performs LOAD so the rest of the program sees a loaded track.
            PlaybackController.getInstance().performWith(PlaybackAction.LOAD, sample);
        }
        public void unload() { calls.add("unload"); }
        public void stop() { calls.add("stop"); }
        public void pause() { calls.add("pause"); }
        public void analyzeFast() { calls.add("analyzeFast"); }
        public void play() { calls.add("play"); }
        public void setOutputLine(SourceDataLine line) { }
    }

    BatchTrackModel model;
    BatchListFrame frame;
    Recorder engine = new Recorder();

    @BeforeEach
    void emptyList() throws Exception {
        model = BatchTrackModel.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            // The callback is cleared before clearList, so clearing the previous test's tracks
            // reaches no engine.
            model.setCallback(null);
            model.clearList();
            model.setFrameVisible(true);
        });
        // setFrameVisible(true) has created the frame; get fails if there is none.
        frame = (BatchListFrame) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof BatchListFrame).findFirst().get();
        PlaybackController.getInstance().perform(PlaybackAction.UNLOAD);
        // Installed after the unload, so the recorder starts with no calls.
        model.setCallback(engine);
    }

    static void drop(BatchListFrame frame, File... files) {
        DropTarget target = frame.getDropTarget();
        // Overrides the flavor check and the transferable so the frame's drop handler receives the
        // given files as a Java file list.
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
                DnDConstants.ACTION_COPY) {
            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Transferable getTransferable() {
                return new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{DataFlavor.javaFileListFlavor}; }
                    public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
                    public Object getTransferData(DataFlavor f) { return Arrays.asList(files); }
                };
            }
        });
    }

    Set<String> names() {
        // A set, because the order of scanning is not checked.
        return model.getTracks().stream().map(t -> new File(t.getSource()).getName()).collect(Collectors.toSet());
    }

    @Test
    void droppedFolderAndFileFillTheListAndTheFirstTrackStarts() throws Exception {
        Path sub = Files.createDirectories(dir.resolve("album/disc"));
        // Tone files are named by frequency and length, for example "440.0-1.wav".
        RpmMeasurementDialogTest.tone(sub, 8000, 440, 1);
        RpmMeasurementDialogTest.tone(sub, 8000, 880, 1);
        // A text file and a 64-byte zero WAV sit in the folder, and neither may appear in the
        // list.
        Files.writeString(sub.resolve("notes.txt"), "not audio");
        Files.write(sub.resolve("broken.wav"), new byte[64]);
        File single = RpmMeasurementDialogTest.tone(dir, 8000, 1000, 1);

        drop(frame, dir.resolve("album").toFile(), single);
        // The single file is scanned after the folder, so once it is listed the folder is done.
        for (int i = 0; i < 600 && !names().contains("1000.0-1.wav"); i++) {
            Thread.sleep(50);
        }
        // An empty task on the Swing thread runs after the events queued before it, so list and
        // selection have settled.
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(Set.of("440.0-1.wav", "880.0-1.wav", "1000.0-1.wav"), names());
        // Only one load, and no play; the first track depends on scan order, so its name is read
        // from the model.
        assertEquals(List.of("load " + new File(model.getTrack(0).getSource()).getName()), engine.calls);
        assertEquals(0, model.getSelectedIndex());
    }

    @Test
    void rowsPlayAnalyzeMoveDeleteAndClear() throws Exception {
        // Plain names are enough for these steps; the files need not exist.
        model.addFiles("a.wav", "b.wav", "c.wav");
        engine.calls.clear();
        JTable table = RpmMeasurementDialogTest.find(frame.getContentPane(), JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            // Play: a double click on a row analyses it in real time.
            Rectangle row = table.getCellRect(1, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, row.x + 2, row.y + 2, 2, false,
                    MouseEvent.BUTTON1));
        });
        assertEquals(List.of("load b.wav", "play"), engine.calls);
        assertEquals(1, model.getSelectedIndex());

        BatchItemMenu menu = (BatchItemMenu) field("popupMenu");
        SwingUtilities.invokeAndWait(() -> {
            // Items act on the index set on the menu: index 2 with item 1 loads c.wav and analyses
            // it fast, and index 0 with item 2 deletes a.wav without any engine call.
            menu.setSelectedIndex(2);
            ((JMenuItem) menu.getComponent(1)).doClick(); // Analyze: fast
            menu.setSelectedIndex(0);
            ((JMenuItem) menu.getComponent(2)).doClick(); // Delete
        });
        assertEquals(List.of("load b.wav", "play", "load c.wav", "analyzeFast"), engine.calls);
        assertEquals(List.of("b.wav", "c.wav"), model.getTracks().stream().map(MediaItem::getSource).toList());

        // A row dragged below the next one moves there.
        ((BatchContext) field("context")).moveRow(0, 2);
        assertEquals(List.of("c.wav", "b.wav"), model.getTracks().stream().map(MediaItem::getSource).toList());

        engine.calls.clear();
        // The content pane's first button clears the list, calling stop and unload on the engine
        // first.
        SwingUtilities.invokeAndWait(() -> RpmMeasurementDialogTest.find(frame.getContentPane(), JButton.class).get(0).doClick());
        assertEquals(0, model.getRowCount());
        assertEquals(List.of("stop", "unload"), engine.calls);
    }

    @Test
    void aFileDroppedWhileAScanRunsIsListedToo() throws Exception {
        Path sub = Files.createDirectories(dir.resolve("album"));
        RpmMeasurementDialogTest.tone(sub, 8000, 440, 1);
        File single = RpmMeasurementDialogTest.tone(dir, 8000, 1000, 1);

        // The second drop comes while the first one's scan is still under way.
        drop(frame, sub.toFile());
        // Dropped at once, while the folder scan is still running; both tracks must still end up
        // listed.
        drop(frame, single);
        MainWindowTest.waitFor(() -> names().contains("1000.0-1.wav"), 30);
        MainWindowTest.waitFor(() -> names().size() == 2, 30);
    }

    @Test
    void rowsOfASortedListPlayAndDeleteTheTrackShown() throws Exception {
        model.addFiles("a.wav", "b.wav", "c.wav");
        engine.calls.clear();
        JTable table = RpmMeasurementDialogTest.find(frame.getContentPane(), JTable.class).get(0);
        BatchItemMenu menu = (BatchItemMenu) field("popupMenu");
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Two clicks on the track column's header: the rows show c, b, a.
                table.getRowSorter().toggleSortOrder(0);
                table.getRowSorter().toggleSortOrder(0);
                Rectangle first = table.getCellRect(0, 0, true);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, first.x + 2, first.y + 2, 2, false,
                        MouseEvent.BUTTON1));
                Rectangle last = table.getCellRect(2, 0, true);
                // A right click (button 3, popup trigger) on view row 2 makes a.wav the menu's
                // track, so Delete must remove a.wav, not model row 2.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, last.x + 2, last.y + 2, 1, true,
                        MouseEvent.BUTTON3));
                ((JMenuItem) menu.getComponent(2)).doClick(); // Delete
            });
            assertEquals(List.of("load c.wav", "play"), engine.calls);
            assertEquals(List.of("b.wav", "c.wav"), model.getTracks().stream().map(MediaItem::getSource).toList());
        } finally {
            // Hides the menu and clears the sort keys so the singleton table does not carry them
            // into other tests.
            SwingUtilities.invokeAndWait(() -> {
                menu.setVisible(false);
                table.getRowSorter().setSortKeys(null);
            });
        }
    }

    Object field(String name) throws Exception {
        // The name must match a field declared on BatchListFrame itself.
        java.lang.reflect.Field f = BatchListFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(frame);
    }
}
