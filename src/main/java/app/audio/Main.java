package app.audio;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The program's start: opens the main window.
 */
public class Main {

    /** The program's version, as the reports and the upload show it. */
    public static final Version versionInfo = new Version("1.2.0");

    public static void main(String[] args) throws IOException {
        // The window is built on the event thread. The server below starts on the main thread.
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
        String tcpPort = System.getProperty("app.audio.tcpPort");
        // The TCP input runs only when the property is set. A non-numeric value ends main with
        // NumberFormatException.
        if (tcpPort != null) {
            startServer(Integer.parseInt(tcpPort));
        }
    }

    /** Starts the TCP input: each client's PCM goes to the player as TCP_IN. */
    static void startServer(int port) throws IOException {
        ConnectionServer server = ConnectionServer.getInstance();
        server.setEngine(AudioPlayer.getInstance());
        server.setListener(() -> Logger.getLogger(Main.class.getName()).info("TCP input connections changed"));
        server.setPort(port);
        server.start();
    }

    /**
     * Writes the report of the batch track that has just ended next to its file: the views' image
     * (basePath.png, headed with the title) and/or the values (basePath.txt). It runs in the
     * player's end-of-track notification, which holds the STOPPED state's lock, so the images are
     * painted on this thread: waiting for the event thread could deadlock with a file loaded there.
     * A track without an attachment gets the summary of its analysis (AudioSettings) that the
     * folder report and the upload read.
     */
    public static void writeReport(String title, String basePath, boolean imageExport, boolean valueExport, boolean noAttachment) {
        ImageSource source = ImageSource.getInstance();
        if (imageExport) {
            // Each export logs its own failure and returns false, so the text export still runs
            // after a failed image.
            source.export(ReportFormat.getImageFormat(title), basePath + ".png");
        }
        if (valueExport) {
            source.export(ReportFormat.getTextFormat(), basePath + ".txt");
        }
        // A track that already has an attachment keeps it.
        if (!noAttachment) {
            return;
        }
        // The selected track is taken to be the one that has just ended.
        MediaItem track = BatchTrackModel.getInstance().getSelectedTrack();
        MediaInfo info = track.getMediaInfo();
        AudioSettings settings = new AudioSettings();
        settings.setOutputPath(Paths.get(track.getSource()));
        settings.setTitle(title);
        settings.setAudioFormat(info.getProfile().toString());
        settings.setBitDepth(info.getFormat().getBitCount());
        settings.setSampleRate(info.getSampleRate());
        // Slot order; a later supplier of the same value type overwrites the fields set by an
        // earlier one.
        for (ValueSupplier<?> supplier : source.getSuppliers()) {
            Object value = supplier.get();
            if (value instanceof MeterReading m) {
                settings.setLeftTruePeak(new ReportValue(m.getMaxLeft(), "dB"));
                settings.setRightTruePeak(new ReportValue(m.getMaxRight(), "dB"));
                settings.setMidTruePeak(new ReportValue(m.getMaxMid(), "dB"));
                settings.setSideTruePeak(new ReportValue(m.getMaxSide(), "dB"));
                settings.setLeftRms(new ReportValue(m.getTrackRmsLeft(), "dB"));
                settings.setRightRms(new ReportValue(m.getTrackRmsRight(), "dB"));
                settings.setMidRms(new ReportValue(m.getTrackRmsMid(), "dB"));
                settings.setSideRms(new ReportValue(m.getTrackRmsSide(), "dB"));
                settings.setCrestAverage(new ReportValue(m.getCrestAverage(), "dB"));
                // Over counts, so no unit.
                settings.setLeftIntersamplePeaks(new ReportValue(m.getOverLeft(), ""));
                settings.setRightIntersamplePeaks(new ReportValue(m.getOverRight(), ""));
            } else if (value instanceof LoudnessData l) {
                settings.setPlrAverage(new ReportValue(l.getPlrAverage(), "dB"));
                settings.setIntegratedLoudness(new ReportValue(l.getIntegratedLoudness(), "dB"));
                settings.setLoudnessRange(new ReportValue(l.getLoudnessRange(), "dB"));
                settings.setShortTermMaxLoudness(new ReportValue(l.getMaxShortTermLoudness(), "dB"));
                settings.setMomentaryMaxLoudness(new ReportValue(l.getMaxMomentaryLoudness(), "dB"));
            } else if (value instanceof HashedValue h) {
                settings.setHash(h.toString());
            } else if (value instanceof SpectrumPanel p) {
                // kHz as the panel reports it, or "---" when it found none (-1 Hz)
                settings.setCutoff(new ReportValue(p.getCutOffFrequency(), "kHz"));
                // Both fields hold the same value.
                settings.setCutOffFrequency(settings.getCutoff());
            }
        }
        track.setAttachment(settings);
    }

    public static class Version {

        private final String[] parts;

        Version(String text) {
            // The dot is escaped because split takes a regular expression.
            parts = text.split("\\.");
        }

        /**
         * The first parts of the version joined by dots, e.g. "1.2" for two parts.
         */
        public String getVersion(int count) {
            // A count past the end gives every part: "1.2.0" with 5 gives "1.2.0", and 0 gives "".
            return String.join(".", java.util.Arrays.copyOf(parts, Math.min(count, parts.length)));
        }
    }
}
