/*
 * Starts the whole program once through Main.main and tests the shown MainFrame: opening and fast
 * analysis, line-in from the settings dialog, and files it cannot read. The WavSoundDevice
 * property names a generated tone file before startup and is cleared at the end. The frame, the
 * tone and the PlaybackController and AudioPlayer singletons are shared by every test. The static
 * helpers wav, waitFor and click are also used by other test classes.
 */
package app.audio;

import static app.audio.RpmMeasurementDialogTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The main window as Main starts it: open, analyse, line-in, and a file it cannot read. */
class MainWindowTest {

    static MainFrame frame;
    static File tone;

    /** Three seconds of 1 kHz at half scale (-6 dBFS), stereo 16 bit. */
    static File tone(String name) throws Exception {
        // The folder is registered for deletion before the file, and deleteOnExit works in reverse
        // order, so the file goes first and then the now empty folder.
        Path dir = Files.createTempDirectory(name);
        dir.toFile().deleteOnExit();
        File file = wav(dir, name + ".wav", 0.5);
        file.deleteOnExit();
        return file;
    }

    /** Three seconds of 1 kHz at the given scale, stereo 16 bit, with the given tags (key, value...). */
    static File wav(Path folder, String name, double scale, Object... tags) throws Exception {
        // Three seconds at 44100 Hz is 132300 frames, each 4 bytes: two channels of 16 bits.
        int rate = 44100, frames = 3 * rate;
        byte[] pcm = new byte[4 * frames];
        for (int i = 0; i < frames; i++) {
            // The peak is 32767 × scale; for example, 0.5 rounds to 16384, about -6 dBFS.
            int v = (int) Math.round(32767 * scale * Math.sin(2 * Math.PI * 1000 * i / rate));
            // The same sample goes to left and right, low byte first, matching the little-endian,
            // signed AudioFormat below.
            pcm[4 * i] = pcm[4 * i + 2] = (byte) v;
            pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (v >> 8);
        }
        File file = folder.resolve(name).toFile();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(rate, 16, 2, true, false), frames),
                AudioFileFormat.Type.WAVE, file);
        // Tags come as alternating FieldKey and String pairs; an odd count fails at tags[i + 1],
        // and wrong types fail the casts.
        if (tags.length > 0) {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            for (int i = 0; i < tags.length; i += 2) {
                tag.setField((FieldKey) tags[i], (String) tags[i + 1]);
            }
            // Writes the tags back into the WAV file on disk.
            audio.commit();
        }
        return file;
    }

    @BeforeAll
    static void start() throws Exception {
        tone = tone("tone");
        // the device stand-in captures the tone; set before the settings list the devices
        System.setProperty(WavSoundDevice.PROPERTY, tone.getPath());
        // main returns before the window is shown, so the frame is polled for below.
        Main.main(new String[0]);
        waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof MainFrame && f.isShowing()), 10);
        frame = (MainFrame) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof MainFrame && f.isShowing()).findFirst().get();
    }

    @AfterAll
    static void end() throws Exception {
        // The player is stopped before the frame is disposed, and the property is cleared so that
        // later test classes in the same JVM start without it.
        AudioPlayer.getInstance().stop();
        SwingUtilities.invokeAndWait(frame::dispose);
        System.clearProperty(WavSoundDevice.PROPERTY);
    }

    static void waitFor(BooleanSupplier done, int seconds) throws Exception {
        // Polls every 50 ms, up to seconds × 20 times, so 5 seconds allows 100 polls; the final
        // assert fails with "in time" if the condition never held.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean(), "in time");
    }

    static void click(Container c, String text) throws Exception {
        // Takes the first button with exactly this text anywhere under the container; get() throws
        // if none is found, and doClick runs on the event thread.
        AbstractButton b = find(c, AbstractButton.class).stream().filter(x -> text.equals(x.getText())).findFirst().get();
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** The time display's labels: elapsed, slash, total, centred clock, "Report". */
    static List<JLabel> clock() {
        return find(find(frame, TimeDisplayPanel.class).get(0), JLabel.class);
    }

    @Test
    void fastAnalysisOfAnOpenedFileReachesTheViews() throws Exception {
        // Opens the file on the event thread; label 2, the total time, then reads 0:00:03 for the
        // three-second tone.
        SwingUtilities.invokeAndWait(() -> frame.open(tone));
        assertEquals("0:00:03", clock().get(2).getText());
        click(frame, "Analyse");
        // Label 4 is the "Report" label, which appears once the analysis has reached the end.
        waitFor(() -> clock().get(4).isShowing(), 30);
        // The time display shows Report from its guard of the end, before the player stops.
        waitFor(() -> PlaybackController.getInstance().getState() == AnalysisState.STOPPED, 5);
        assertEquals(AnalysisState.STOPPED, PlaybackController.getInstance().getState());
        // Reads the private levels field by reflection, so renaming that field breaks this test;
        // both maxima should be -6.0 for the half-scale tone.
        Field levels = LoudnessMeterPanel.class.getDeclaredField("levels");
        levels.setAccessible(true);
        MeterReading reading = (MeterReading) levels.get(find(frame, LoudnessMeterPanel.class).get(0));
        assertEquals(-6.0, reading.getMaxLeft(), 0.1);
        assertEquals(-6.0, reading.getMaxRight(), 0.1);
    }

    @Test
    void lineInStartedInTheSettingsReachesTheViews() throws Exception {
        // The settings button is taken to be the first button in the MainPanel.
        JButton settings = find(find(frame, MainPanel.class).get(0), JButton.class).get(0);
        SwingUtilities.invokeLater(settings::doClick); // modal: returns when the dialog closes
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof SettingsDialog && w.isShowing()), 5);
        SettingsDialog dialog = (SettingsDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof SettingsDialog && w.isShowing()).findFirst().get();
        // The first checkbox in the dialog is the line-in switch.
        JCheckBox lineIn = find(dialog, JCheckBox.class).get(0);
        SwingUtilities.invokeAndWait(lineIn::doClick);
        // Hiding the modal dialog lets the invokeLater click above return.
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        // AUDIO_IN: the time display swaps elapsed/total for its single running clock
        assertTrue(clock().get(3).isShowing());
        assertFalse(clock().get(2).isShowing());
        click(frame, "Play");
        // The running clock reaches 0:00:01 once one second has been captured from the device.
        waitFor(() -> clock().get(3).getText().equals("0:00:01"), 5);
        assertEquals(AnalysisState.ANALYZING_REALTIME, PlaybackController.getInstance().getState());
        // This click is made after the dialog is hidden; the player is expected to be STOPPED
        // right after it.
        SwingUtilities.invokeAndWait(lineIn::doClick); // line-in off: the player stops
        assertEquals(AnalysisState.STOPPED, PlaybackController.getInstance().getState());
    }

    @Test
    void aFileItCannotReadShowsItsMessage() throws Exception {
        // aac.m4a is a test resource beside this class.
        File aac = Paths.get(MainWindowTest.class.getResource("aac.m4a").toURI()).toFile();
        // A file that holds only the text "OggS".
        File ogg = Files.writeString(tone.toPath().resolveSibling("x.ogg"), "OggS").toFile();
        ogg.deleteOnExit();
        // The AAC codec message from the M4A reader; the player's message for a type it does not read
        for (Map.Entry<File, String> file : Map.of(aac, "AAC codec", ogg, "Unsupported file").entrySet()) {
            SwingUtilities.invokeAndWait(() -> frame.open(file.getKey()));
            // The expected message dialog is matched by its title, which must equal the message
            // for that file.
            Predicate<Window> message = w -> w instanceof JDialog && w.isShowing() && file.getValue().equals(((JDialog) w).getTitle());
            waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(message), 5);
            // Every matching dialog is disposed, so none is left showing for the next file's wait.
            for (Window w : Window.getWindows()) {
                if (message.test(w)) {
                    SwingUtilities.invokeAndWait(w::dispose);
                }
            }
            // After a failed open, the controller is back in NO_FILE.
            assertEquals(AnalysisState.NO_FILE, PlaybackController.getInstance().getState());
        }
    }
}
