/*
 * Checks the readout of SpectrumDisplay for a distorted and then a clean 1 kHz WAV captured
 * through WavSoundDevice. For each file it opens a window, selects the WAV sound device input,
 * presses Start, waits for the THD value to settle, and stops. It then reads the static
 * ReadoutPanel labels for the THD and the dB figure.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpectrumDisplayTest {

    @TempDir
    Path dir;

    @AfterEach
    void noDevice() {
        System.clearProperty(WavSoundDevice.PROPERTY);
    }

    private static double thd() {
        String text = ReadoutPanel.rmsValue.getText();
        // Empty text gives NaN, and NaN fails every comparison, so the settle loop keeps waiting
        // until a value is shown.
        return text == null || text.isEmpty() ? Double.NaN : Double.parseDouble(text);
    }

    @Test
    void showsTheThdOfTheCapturedTone() throws Exception {
        // 1 kHz with a 2nd harmonic at 1 % and a 3rd at 0.5 %: THD sqrt(1 + 0.25) = 1.118 %
        String distorted = RpmMeasurementDialogTest.tone(dir, 44100, 1000, 1, 0.01, 0.005).getPath();
        String clean = RpmMeasurementDialogTest.tone(dir, 44100, 1000, 1).getPath();
        for (String wav : new String[] {distorted, clean}) {
            System.setProperty(WavSoundDevice.PROPERTY, wav);
            SpectrumDisplay window = new SpectrumDisplay((Frame) null);
            RpmMeasurementDialogTest.find(window.getContentPane(), JComboBox.class).get(0)
                    .setSelectedItem("WAV sound device");
            AbstractButton start = RpmMeasurementDialogTest.startButton(window.getContentPane());
            SwingUtilities.invokeAndWait(() -> window.setVisible(true));
            SwingUtilities.invokeAndWait(start::doClick);
            // The == comparison works because wav is the same String object taken from the array.
            double expected = wav == clean ? 0 : 1.118;
            // the average settles within about a second of capture; wait until it holds still
            double last = Double.NaN;
            // Stops once two reads 200 ms apart differ by under 0.001 after at least five reads,
            // or after 50 reads, about 10 s.
            for (int i = 0; i < 50 && !(i >= 5 && Math.abs(thd() - last) < 0.001); i++) {
                last = thd();
                Thread.sleep(200);
            }
            SwingUtilities.invokeAndWait(start::doClick);
            double thd = thd();
            assertEquals(expected, thd, 0.03, wav);
            int db = Integer.parseInt(ReadoutPanel.dbValue.getText());
            // For the distorted tone, 20·log10(1 / 0.01118) ≈ 39.03, hence exactly 39 dB. The
            // clean tone must exceed 90 dB.
            assertTrue(wav == clean ? db > 90 : db == 39, wav + ": " + db + " dB");
            window.dispose();
        }
    }
}
