/*
 * Tests RpmMeasurementDialog in two ways. One test captures a generated WAV file through the
 * WavSoundDevice property: it selects the WAV sound device input, presses Start, checks the
 * readings, then presses it again to stop. The other types values into the frequency field and
 * feeds a sample directly. The static helpers tone, find, label and startButton are also used by
 * the spectrum test classes.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RpmMeasurementDialogTest {

    @TempDir
    Path dir;

    /** One second of a tone at half scale with the given harmonic amplitudes, mono 16 bit WAV. */
    static File tone(Path dir, int rate, double hz, double... harmonics) throws Exception {
        // Two bytes per sample for one second of mono audio.
        byte[] pcm = new byte[2 * rate];
        for (int i = 0; i < rate; i++) {
            double x = 0;
            for (int k = 0; k < harmonics.length; k++) {
                // harmonics[k] is the amplitude of harmonic k + 1. For example, (1, 0.01, 0.005)
                // gives the fundamental plus a 1 % second and a 0.5 % third harmonic.
                x += harmonics[k] * Math.sin(2 * Math.PI * (k + 1) * hz * i / rate);
            }
            // An amplitude sum of 1 peaks at 16384, half of full scale.
            int v = (int) Math.round(16384 * x);
            // Low byte first, matching the little-endian AudioFormat below.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        // The name comes from the frequency and harmonic count, for example "1000.0-1.wav", so
        // repeated arguments overwrite the same file.
        File file = dir.resolve(hz + "-" + harmonics.length + ".wav").toFile();
        // The stream length is rate frames, exactly one second.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm),
                new AudioFormat(rate, 16, 1, true, false), rate), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /**
     * Searches depth-first, adding each matching child before any matches among its own
     * descendants.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    static String label(Container c, String prefix) {
        // orElseThrow fails the caller when no label begins with the prefix.
        return find(c, JLabel.class).stream().map(JLabel::getText).filter(t -> t.startsWith(prefix))
                .findFirst().orElseThrow();
    }

    static AbstractButton startButton(Container c) {
        return find(c, AbstractButton.class).stream().filter(b -> "Start".equals(b.getText()))
                .findFirst().orElseThrow();
    }

    @AfterEach
    void noDevice() {
        System.clearProperty(WavSoundDevice.PROPERTY);
    }

    @Test
    void measuresTheToneOnTheChosenInput() throws Exception {
        System.setProperty(WavSoundDevice.PROPERTY, tone(dir, 48000, 1000, 1).getPath());
        List<Double> received = new CopyOnWriteArrayList<>();
        // The subclass records each frequency before handing it on to the dialog.
        RpmMeasurementDialog dialog = new RpmMeasurementDialog((Frame) null, false) {
            @Override
            public void addSample(double frequency) {
                received.add(frequency);
                super.addSample(frequency);
            }
        };
        find(dialog.getContentPane(), JComboBox.class).get(0).setSelectedItem("WAV sound device");
        AbstractButton start = startButton(dialog);
        for (double hz : new double[] {1000, 1005}) {
            // The property is set before each Start, so each run captures the new file.
            System.setProperty(WavSoundDevice.PROPERTY, tone(dir, 48000, hz, 1).getPath());
            received.clear();
            SwingUtilities.invokeAndWait(start::doClick);
            // Waits up to about 10 s for at least two readings.
            for (int i = 0; i < 100 && received.size() < 2; i++) {
                Thread.sleep(100);
            }
            assertTrue(received.size() >= 2, "readings: " + received);
            for (double f : received) {
                assertEquals(hz, f, 0.05);
            }
            SwingUtilities.invokeAndWait(start::doClick);
            assertEquals("Start", start.getText());
            Container panel = dialog.getContentPane();
            // 1005 Hz against the 1000 Hz target is 0.5 % fast, and 33.333 × 1.005 ≈ 33.5 RPM.
            assertEquals(hz == 1000 ? "Deviation: 0.0 %" : "Deviation: 0.5 %", label(panel, "Deviation"));
            assertEquals(hz == 1000 ? "RPM: 33.333" : "RPM: 33.5", label(panel, "RPM"));
            assertEquals("Frequency: " + hz + " Hz", label(panel, "Frequency: "));
        }
        dialog.dispose();
    }

    @Test
    void frequencyFieldTakesWholeHertzFrom400To5000() throws Exception {
        RpmMeasurementDialog dialog = new RpmMeasurementDialog((Frame) null, false);
        JTextField field = find(dialog.getContentPane(), JTextField.class).get(0);
        // Each pair is typed text and the field's text after Enter. Values are clamped to
        // 400–5000, the fraction of 1000.5 is dropped, and the non-number x ends as 1000.
        String[][] cases = {{"399", "400"}, {"5001", "5000"}, {"1000.5", "1000"}, {"x", "1000"}, {"2500", "2500"}};
        for (String[] c : cases) {
            SwingUtilities.invokeAndWait(() -> {
                field.setText(c[0]);
                field.postActionEvent();
            });
            assertEquals(c[1], field.getText());
        }
        // 2505 Hz against the 2500 Hz target is 0.2 % fast
        dialog.addSample(2505);
        assertEquals("Deviation: 0.2 %", label(dialog.getContentPane(), "Deviation"));
        dialog.dispose();
    }
}
