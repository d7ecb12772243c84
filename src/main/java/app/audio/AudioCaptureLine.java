/*
 * Wraps a capture TargetDataLine: open starts the line and wraps it in an AudioInputStream, read
 * pulls captured bytes from that stream, and close tears both down; these three methods are
 * synchronized on the instance.
 */
package app.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class AudioCaptureLine {
    private final AudioFormat format;
    private final DataLine.Info lineInfo;
    private TargetDataLine line;
    private AudioInputStream stream;

    public AudioCaptureLine(TargetDataLine line) {
        this.line = line;
        this.format = line.getFormat();
        this.lineInfo = null;
    }

    public synchronized void open() throws LineUnavailableException {
        if (this.line != null) {
            this.line.open();
            // Flushing before start discards anything left in the line's buffer, so the first read
            // gets newly captured data.
            this.line.flush();
            this.line.start();
            this.stream = new AudioInputStream(this.line);
        }

    }

    /**
     * Returns 0 instead of blocking or throwing when open has not run or the line is closed.
     */
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        return this.line != null && this.line.isOpen() && this.stream != null ? this.stream.read(b, off, len) : 0;
    }

    public synchronized void close() throws IOException {
        if (this.line != null && this.line.isOpen() && this.stream != null) {
            this.stream.close();
            // The stream is closed first, then the line is stopped, flushed and closed; nothing
            // happens if the line was never opened.
            this.line.stop();
            this.line.flush();
            this.line.close();
        }

    }

    /**
     * Not synchronized; true only while the line is open and started.
     */
    public boolean isRecording() {
        return this.line != null && this.line.isOpen() ? this.line.isRunning() : false;
    }

    public AudioFormat getFormat() {
        return this.format;
    }
}
