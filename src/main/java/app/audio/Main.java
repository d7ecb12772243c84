package app.audio;

import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The program's start: opens the main window.
 */
public class Main {

    /** The program's version, as the reports and the upload show it. */
    public static final Version versionInfo = new Version("1.2.0");

    public static void main(String[] args) throws IOException {
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
        String tcpPort = System.getProperty("app.audio.tcpPort");
        if (tcpPort != null) {
            startServer(Integer.parseInt(tcpPort));
        }
    }

    /** Starts the TCP input: each client's PCM goes to the player as TCP_IN. */
    static void startServer(int port) throws IOException {
        ConnectionServer server = ConnectionServer.getInstance();
        server.setHandler(AudioPlayer.getInstance());
        server.setListener(() -> Logger.getLogger(Main.class.getName()).info("TCP input connections changed"));
        server.setPort(port);
        server.start();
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
