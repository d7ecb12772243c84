/*
 * Starts the program through Main.main and polls every 100 ms, up to 100 times, for a showing
 * MainFrame. On the event thread it then checks for four icon images, exit on close and the title,
 * and disposes the window.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void startOpensTheMainWindowWithItsIcons() throws Exception {
        Main.main(new String[0]);
        Optional<Frame> window = Optional.empty();
        for (int i = 0; i < 100 && window.isEmpty(); i++) {
            Thread.sleep(100);
            window = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof MainFrame && f.isShowing()).findFirst();
        }
        assertTrue(window.isPresent(), "main window shown");
        MainFrame frame = (MainFrame) window.get();
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(4, frame.getIconImages().size());
            assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
            assertEquals("MusicScope 1.2", frame.getTitle());
            frame.dispose();
        });
    }
}
