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
            Thread.sleep(1000);
            SwingUtilities.invokeAndWait(start::doClick);
            double thd = Double.parseDouble(ReadoutPanel.rmsValue.getText());
            assertEquals(wav == clean ? 0 : 1.118, thd, 0.01, wav);
            int db = Integer.parseInt(ReadoutPanel.dbValue.getText());
            assertTrue(wav == clean ? db > 90 : db == 39, wav + ": " + db + " dB");
            window.dispose();
        }
    }
}
