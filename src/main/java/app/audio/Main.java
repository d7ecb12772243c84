package app.audio;

import javax.swing.SwingUtilities;

/**
 * The program's start: opens the main window.
 */
public class Main {

    /** The program's version, as the reports and the upload show it. */
    public static final Version versionInfo = new Version("1.2.0");

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
    }

    public static class Version {

        private final String[] parts;

        Version(String text) {
            parts = text.split("\\.");
        }

        /**
         * The first parts of the version joined by dots, e.g. "1.2" for two parts.
         */
        public String getVersion(int count) {
            return String.join(".", java.util.Arrays.copyOf(parts, Math.min(count, parts.length)));
        }
    }
}
