/*
 * A single shared DeviceMixer is handed out. Its getLine makes a new WavSoundLine for each
 * request, for capture when the request matches the target info, with the first format the request
 * names. Closed lines are pruned from its list only when the source or target lines are listed.
 */
package app.audio;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card (these machines have none): a javax.sound.sampled mixer, listed only
 * while the system property {@value #PROPERTY} names a WAV file. Its playback lines take data at
 * the line's real-time pace and drop it; its capture line delivers that WAV's PCM in a loop (see
 * WavSoundLine).
 */
public class WavSoundDevice extends MixerProvider {

    public static final String PROPERTY = "app.audio.device";

    // Mixer.Info compares by identity, and AudioSystem may create several providers.
    private static final Mixer.Info INFO = new Mixer.Info("WAV sound device", "stand-in",
            "Plays into nothing, captures from the WAV file named by -D" + PROPERTY, "1") { };
    private static final Mixer MIXER = new DeviceMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return System.getProperty(PROPERTY) == null ? new Mixer.Info[0] : new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // null asks for the default mixer: this device, while it is listed.
        if ((info != null && info != INFO) || System.getProperty(PROPERTY) == null) {
            throw new IllegalArgumentException("not this device: " + info);
        }
        return MIXER;
    }

    private static class DeviceMixer implements Mixer {
        // Any signed PCM format; the capture line converts the WAV's format to the one opened.
        private static final AudioFormat[] PCM = {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, false),
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, true)};
        private static final Line.Info SOURCE = new DataLine.Info(SourceDataLine.class, PCM,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        private static final Line.Info TARGET = new DataLine.Info(TargetDataLine.class, PCM,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        private final List<WavSoundLine> lines = new ArrayList<>();
        private boolean open;

        public Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {SOURCE}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] {TARGET}; }
        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return info.matches(SOURCE) ? getSourceLineInfo() : new Line.Info[0];
        }
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return info.matches(TARGET) ? getTargetLineInfo() : new Line.Info[0];
        }
        public boolean isLineSupported(Line.Info info) {
            return info.matches(SOURCE) || info.matches(TARGET);
        }

        public synchronized Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("unsupported line: " + info);
            }
            AudioFormat format = null;
            if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0) {
                format = ((DataLine.Info) info).getFormats()[0];
            }
            WavSoundLine line = new WavSoundLine(info.matches(TARGET), format);
            lines.add(line);
            return line;
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }
        public synchronized Line[] getSourceLines() { return openLines(false); }
        public synchronized Line[] getTargetLines() { return openLines(true); }
        private Line[] openLines(boolean capture) {
            lines.removeIf(l -> !l.isOpen());
            return lines.stream().filter(l -> l.capture == capture).toArray(Line[]::new);
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }
        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("no synchronization");
        }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { open = true; }
        public void close() { open = false; }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls");
        }
        // Nothing in the program listens to line events.
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }
}
