/*
 * Runs the batch list end to end with generated WAV files and checks what it writes to disk and
 * sends to a local UploadService. The window is opened once through the main window's first menu,
 * and "All images" and "All reports" are ticked for every test. The window and the BatchTrackModel
 * singleton are static and shared by all tests. Each test therefore switches its own option on,
 * switches it off again in a finally block, and ends with "Clear list". The wav and waitFor
 * helpers come from MainWindowTest.
 */
package app.audio;

import static app.audio.MainWindowTest.waitFor;
import static app.audio.MainWindowTest.wav;
import static app.audio.RpmMeasurementDialogTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.jaudiotagger.tag.FieldKey;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The batch list opened from the main window's Tools menu, run with the program's player. */
class BatchRunTest {

    /**
     * A fresh folder for each test, which JUnit deletes afterwards, so report files from one test
     * never reach the next.
     */
    @TempDir
    Path dir;
    static BatchListFrame window;
    /**
     * The singleton whose rows the window lists; the tests read the row count, the selected track
     * and the attachments from it.
     */
    static BatchTrackModel model = BatchTrackModel.getInstance();

    @BeforeAll
    static void open() throws Exception {
        // The main window is built directly rather than through Main, so only its menu bar is
        // needed here.
        MainFrame frame = new MainFrame();
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        // Looks for the "Batch List" item in the popup of menu 0; if the item is missing, get()
        // fails the whole class at setup.
        JMenuItem item = find(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class).stream()
                .filter(i -> "Batch List".equals(i.getText())).findFirst().get();
        SwingUtilities.invokeAndWait(item::doClick);
        // doClick returns no handle, so the new frame is searched among all frames; isShowing
        // skips frames that exist but are hidden or disposed.
        window = (BatchListFrame) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof BatchListFrame && f.isShowing()).findFirst().get();
        // Each click toggles a box, so this assumes both boxes start unticked and leaves them
        // ticked for every test.
        check("All images", "All reports");
    }

    @AfterEach
    void clear() throws Exception {
        // Empties the shared model, so the next run's wait for an exact row count starts from
        // zero.
        MainWindowTest.click(window, "Clear list");
    }

    /**
     * Toggles each named box rather than setting it, so a second call with the same name restores
     * the earlier state.
     */
    static void check(String... boxes) throws Exception {
        for (String box : boxes) {
            JCheckBox b = find(window.getContentPane(), JCheckBox.class).stream().filter(x -> box.equals(x.getText())).findFirst().get();
            SwingUtilities.invokeAndWait(b::doClick);
        }
    }

    /**
     * A missing or half-written file reads as "", so a polling contains check keeps waiting
     * instead of throwing.
     */
    static String text(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            return "";
        }
    }

    /** Drops the folder on the batch window, analyses the first row fast and waits until each track has its summary. */
    void run(Path folder, int rows) throws Exception {
        // Dropping the parent folder means subfolders are scanned too; the rows count has to match
        // every audio file found.
        BatchListTest.drop(window, folder.toFile());
        waitFor(() -> model.getRowCount() == rows, 30);
        SwingUtilities.invokeAndWait(() -> model.analyze(0));
        // A non-null attachment marks a track whose summary is finished; all rows must reach it
        // within 60 seconds.
        waitFor(() -> model.getTracks().stream().allMatch(t -> t.getAttachment() != null), 60);
    }

    @Test
    void eachTrackGetsItsReportAndTheFolderOneListsThem() throws Exception {
        // The tracks sit in a subfolder so the folder report is written there and not into the
        // temp root.
        Path album = Files.createDirectories(dir.resolve("album"));
        File loud = wav(album, "loud.wav", 0.5, FieldKey.TITLE, "Loud");
        File soft = wav(album, "soft.wav", 0.25, FieldKey.TITLE, "Soft");
        // Folder report is on only for this test; the finally block below toggles it off even if
        // the run fails.
        check("Folder report");
        try {
            run(dir, 2);
        } finally {
            check("Folder report");
        }
        // Expected left true-peak values: scale 0.5 is about -6 dB and 0.25 about -12 dB; %6s
        // right-aligns them, so "-12.0" becomes " -12.0".
        for (Object[] track : new Object[][] {{loud, " -6.0"}, {soft, "-12.0"}}) {
            File file = (File) track[0];
            // Each report is written beside its audio file under the file's full name plus
            // "_report.txt" or "_report.png".
            String text = text(Path.of(file + "_report.txt"));
            assertTrue(text.contains(String.format("%-25s %s", "File:", file.getName())), text);
            assertTrue(text.contains(String.format("%-25s %6s dB", "TPL Left:", track[1])), text);
            assertEquals(1100, ImageIO.read(new File(file + "_report.png")).getWidth());
        }
        // The folder report can still be in progress after the tracks finish, so the test polls
        // until its closing "Total Loudness Range" section appears.
        Path report = album.resolve("MusicScope-Report.txt");
        waitFor(() -> text(report).contains("Total Loudness Range"), 5);
        List<String> lines = Files.readAllLines(report);
        // The third line is the table header: "Track" padded to 32 columns, then "|", then
        // "Format" right-aligned in six.
        assertTrue(lines.get(2).startsWith(String.format("%-32s | %6s", "Track", "Format")), lines.get(2));
        for (String row : List.of("Loud", "Soft")) {
            String line = lines.stream().filter(l -> l.startsWith(row + " ")).findFirst().orElseThrow();
            // Rows start with the TITLE tag, not the file name, followed by WAV, 16 bit, 44100 Hz,
            // a "--- kHz" column and the loudness of -6.0 or -12.0 dB.
            assertTrue(line.matches(row + " +WAV +16 +44100 Hz +--- kHz +" + (row.equals("Loud") ? "-6" : "-12") + "\\.0 dB .*"), line);
        }
        // the overall report's file dialog is native; its chosen name goes to this export
        Path overall = dir.resolve("overall.txt");
        assertTrue(ImageSource.getInstance().export(ReportFormat.getTextFormat(), overall.toString()));
        // The export describes whichever track is selected, and the test does not fix which one,
        // so the expected file name follows the selected key.
        assertTrue(text(overall).contains(String.format("%-25s %s", "File:", model.getSelectedTrack().getKey().equals("Loud") ? "loud.wav" : "soft.wav")));
    }

    @Test
    void anAlbumIsUploadedOnceCompleteAndAnUntaggedTrackIsNot() throws Exception {
        // Port 0 lets the service take any free port, which getPort reports back for the upload
        // URL property.
        UploadService service = new UploadService(0);
        System.setProperty(UploadTask.URL_PROPERTY, "http://localhost:" + service.getPort());
        // Two tracks of one two-track album; scale 0.5 / i gives track 1 about -6 dB and track 2
        // about -12 dB.
        for (int i = 1; i <= 2; i++) {
            wav(dir, "t" + i + ".wav", 0.5 / i, FieldKey.ALBUM, "First Album", FieldKey.TITLE, "Song " + i,
                    FieldKey.TRACK, "" + i, FieldKey.TRACK_TOTAL, "2");
        }
        // Written without any tags, so it lacks an album and a title.
        wav(dir, "untagged.wav", 0.5);
        check("LRA upload");
        try {
            run(dir, 3);
            // Only a complete album is uploaded, so exactly one album appears once both tagged
            // tracks are done.
            waitFor(() -> service.getAlbums().size() == 1, 30);
        } finally {
            check("LRA upload");
            service.stop();
        }
        // The track names are sorted before comparing, so the order in which the tracks were sent
        // does not matter.
        var album = service.getAlbums().get(0);
        assertEquals("First Album", album.get("title").getAsString());
        // each track with its integrated loudness, from the summary the batch attached to it
        assertEquals(List.of("Song 1 -6.0", "Song 2 -12.0"), album.getAsJsonArray("tracks").asList().stream()
                .map(t -> t.getAsJsonObject().get("name").getAsString() + " "
                        + t.getAsJsonObject().getAsJsonObject("trackMeasurement").get("integratedLoudness")).sorted().toList());
        for (MediaItem row : model.getTracks()) {
            // A row leaves its "Waiting…" label once its upload outcome is known, and only then is
            // the label compared.
            waitFor(() -> !row.getLabel().startsWith("Waiting"), 10);
            assertEquals(row.getKey().equals("untagged.wav") ? "Metadata not valid | No Album Name, No Trackname" : "Uploaded",
                    row.getLabel());
        }
    }
}
