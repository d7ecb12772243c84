package app.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportSaverTest {

    @TempDir
    static Path dir;
    static final TimeDisplayPanel timeDisplay = new TimeDisplayPanel();
    static File track;

    private static JPanel view(int w, int h, Color c) {
        JPanel view = new JPanel();
        view.setBackground(c);
        view.setSize(w, h);
        return view;
    }

    /** A 16-bit stereo WAV of a 1 kHz sine at half scale, analysed by the player as the main window joins it. */
    @BeforeAll
    static void analysed() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + 44100 * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 44100 * 4).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(44100 * 4);
        for (int i = 0; i < 44100; i++) {
            short s = (short) Math.round(16384 * Math.sin(2 * Math.PI * 1000 * i / 44100));
            b.putShort(s).putShort(s);
        }
        track = dir.resolve("tone.wav").toFile();
        Files.write(track.toPath(), b.array());

        AudioPlayer player = AudioPlayer.getInstance();
        player.setSource(new SettingsPanel() {
            public int getChannelCount() {
                return 5;
            }

            public double getGain() {
                return 0;
            }
        });
        player.addPairHandler(timeDisplay);
        player.addStatusListener(timeDisplay);
        player.addListener(timeDisplay, AnalysisState.values());
        player.bind(timeDisplay, EndReason.values());
        ImageSource.getInstance().join(null, player, timeDisplay, Map.of("Format", view(100, 80, Color.RED),
                "Levels", view(100, 80, Color.GREEN), "History", view(100, 120, Color.BLUE),
                "Stereo", view(60, 60, Color.YELLOW), "Spectrum", view(600, 300, Color.MAGENTA)));
        player.write(track.getPath());
        player.drain();
        JLabel report = RpmMeasurementDialogTest.find(timeDisplay, JLabel.class).stream()
                .filter(l -> "Report".equals(l.getText())).findFirst().orElseThrow();
        for (int i = 0; i < 1200 && !report.getParent().isVisible(); i++) {
            Thread.sleep(25);
        }
        assertTrue(report.getParent().isVisible(), "Report is shown at the end of the track");
    }

    /** Clicks the time display's "Report", then the dialog's button after setting the path. */
    private ReportSaverDialog click(String path, String button) throws Exception {
        Component report = RpmMeasurementDialogTest.find(timeDisplay, JLabel.class).stream()
                .filter(l -> "Report".equals(l.getText())).findFirst().orElseThrow().getParent();
        SwingUtilities.invokeLater(() -> report.dispatchEvent(new MouseEvent(report, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, 1, false)));
        ReportSaverDialog dialog = (ReportSaverDialog) await(w -> w instanceof ReportSaverDialog);
        SwingUtilities.invokeLater(() -> {
            dialog.setPath(path);
            RpmMeasurementDialogTest.find(dialog.getContentPane(), AbstractButton.class).stream()
                    .filter(b -> button.equals(b.getText())).findFirst().orElseThrow().doClick();
        });
        return dialog;
    }

    private static Window await(Predicate<Window> shown) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && shown.test(w)) return w;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no window shown");
    }

    private static void closed(Window w) throws InterruptedException {
        for (int i = 0; i < 400 && w.isDisplayable(); i++) {
            Thread.sleep(25);
        }
        assertFalse(w.isDisplayable());
    }

    private static String line(String label, String value, String unit) {
        return String.format("%-25s %6s %s", label, value, unit);
    }

    @Test
    void saveWritesTheTextReportAndTheImage() throws Exception {
        String base = dir.resolve("out").toString();
        closed(click(base, "Save"));
        String text = Files.readString(Path.of(base + ".txt"));
        assertTrue(text.startsWith("Report generated by the MusicScope 1.2 - "), text);
        assertTrue(text.contains(String.format("%-25s %s", "File:", track.getName())), text);
        assertTrue(text.contains(String.format("%-25s %6s", "Audio format:", "PCM")), text);
        assertTrue(text.contains(line("Sample rate:", "44.1", "kHz")), text);
        assertTrue(text.contains(line("TPL Left:", " -6.0", "dB")), text); // the level meter
        assertTrue(text.contains(line("Integrated Loudness:", " -6.0", "dB")), text); // the loudness
        assertTrue(text.contains("MD5 Checksum:"), text); // the checksum
        BufferedImage png = ImageIO.read(new File(base + ".png"));
        assertEquals(620, png.getWidth());
        assertEquals(945, png.getHeight());
        assertEquals(Color.RED.getRGB(), png.getRGB(20, 50));
        assertEquals(Color.GREEN.getRGB(), png.getRGB(150, 50));
        assertEquals(Color.BLUE.getRGB(), png.getRGB(280, 50));
        assertEquals(Color.YELLOW.getRGB(), png.getRGB(535, 50));
        assertEquals(Color.MAGENTA.getRGB(), png.getRGB(10, 190));
        boolean footer = false;
        for (int x = 300; x < 600; x++) {
            for (int y = 5; y < 25; y++) footer |= png.getRGB(x, y) == Color.WHITE.getRGB();
        }
        assertTrue(footer, "the footer is drawn at the top right");
    }

    @Test
    void cancelWritesNothing() throws Exception {
        closed(click(dir.resolve("cancelled").toString(), "Cancel"));
        try (var files = Files.list(dir)) {
            assertTrue(files.noneMatch(f -> f.getFileName().toString().startsWith("cancelled")));
        }
    }

    @Test
    void anUnwritablePathGivesAMessageAndNoFile() throws Exception {
        Path out = dir.resolve("missing").resolve("out");
        ReportSaverDialog dialog = click(out.toString(), "Save");
        Window shown = await(w -> !RpmMeasurementDialogTest.find((Container) w, JOptionPane.class).isEmpty());
        JOptionPane message = RpmMeasurementDialogTest.find((Container) shown, JOptionPane.class).get(0);
        assertEquals("The report can't be written to " + out, message.getMessage());
        assertFalse(Files.exists(out.getParent()));
        SwingUtilities.invokeAndWait(shown::dispose);
        assertTrue(dialog.isShowing());
        SwingUtilities.invokeAndWait(dialog::dispose);
    }
}
