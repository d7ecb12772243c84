package app.audio;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Stand-in for a sound card's line (see WavSoundDevice). A clock runs while the line is started;
 * a playback line accepts data until its buffer is ahead of the clock (its write returns at once
 * while the line is stopped) and drops it, a capture line
 * hands out the frames the clock has passed, read from the WAV file named by the system property
 * app.audio.device (converted to the opened format) and started again at its end.
 */
class WavSoundLine implements SourceDataLine, TargetDataLine {

    final boolean capture;
    private volatile AudioFormat format;
    private volatile int bufferSize;
    private volatile boolean open;
    private volatile boolean running;
    /** Frames written to (playback) or read from (capture) the line. */
    private volatile long frames;
    /** The clock: frames the device had passed at clockNanos. */
    private volatile long clockFrames;
    private volatile long clockNanos;
    private AudioInputStream wav;

    WavSoundLine(boolean capture, AudioFormat format) {
        this.capture = capture;
        this.format = format;
    }

    private long clock() {
        if (!running) {
            return clockFrames;
        }
        return clockFrames + (long) ((System.nanoTime() - clockNanos) * format.getFrameRate() / 1e9);
    }

    /** Frames played (playback) or captured (capture) so far. */
    private long position() {
        return capture ? clock() : Math.min(frames, clock());
    }

    private void setClock(long position) {
        clockFrames = position;
        clockNanos = System.nanoTime();
    }

    /** Sleeps until the condition holds or the line closes. */
    private void waitUntil(BooleanSupplier done) {
        while (open && !done.getAsBoolean()) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private AudioInputStream openWav() throws IOException, LineUnavailableException {
        String path = System.getProperty(WavSoundDevice.PROPERTY);
        if (path == null) {
            throw new LineUnavailableException("no WAV named by " + WavSoundDevice.PROPERTY);
        }
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
            return in.getFormat().matches(format) ? in : AudioSystem.getAudioInputStream(format, in);
        } catch (javax.sound.sampled.UnsupportedAudioFileException | IllegalArgumentException e) {
            throw (LineUnavailableException) new LineUnavailableException(path + ": " + e)
                    .initCause(e);
        }
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        // A JDK line already open in another format throws IllegalStateException. This stub
        // returns at once and keeps its first format and buffer size.
        if (open) {
            return;
        }
        this.format = format;
        int frameSize = format.getFrameSize();
        // Half a second when the caller names no size, as the JDK's lines do.
        int size = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() * frameSize / 2;
        this.bufferSize = Math.max(frameSize, size - size % frameSize);
        if (capture) {
            try {
                wav = openWav();
            } catch (IOException e) {
                throw (LineUnavailableException) new LineUnavailableException(e.toString())
                        .initCause(e);
            }
        }
        frames = 0;
        setClock(0);
        open = true;
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open() throws LineUnavailableException {
        AudioFormat f = format;
        if (f == null || f.getSampleRate() == AudioSystem.NOT_SPECIFIED
                || f.getSampleSizeInBits() == AudioSystem.NOT_SPECIFIED
                || f.getChannels() == AudioSystem.NOT_SPECIFIED) {
            f = new AudioFormat(48000, 16, 2, true, false);
        }
        open(f);
    }

    @Override
    public synchronized void close() {
        open = false;
        running = false;
        if (wav != null) {
            try {
                wav.close();
            } catch (IOException ignored) {
            }
            wav = null;
        }
    }

    @Override
    public int write(byte[] b, int off, int len) {
        if (!open) {
            return 0;
        }
        if (clock() > frames) {
            // The buffer ran empty: the clock waits for new data.
            setClock(frames);
        }
        // The JDK's lines throw IllegalArgumentException when the length is not a whole number of
        // frames. This stub drops the odd bytes and returns the whole-frame count.
        int n = len - len % format.getFrameSize();
        frames += n / format.getFrameSize();
        // Blocks while the buffer is full; a stopped, flushed or closed line no longer blocks.
        waitUntil(() -> !running || frames - position() <= bufferSize / format.getFrameSize());
        return n;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (!open) {
            return 0;
        }
        int frameSize = format.getFrameSize();
        waitUntil(() -> !running || clock() - frames >= len / frameSize);
        // The same applies here: a length that is not whole frames is rounded down instead of
        // throwing IllegalArgumentException as the JDK's lines do.
        int n = (int) Math.min(len / frameSize, Math.max(0, clock() - frames)) * frameSize;
        return readWav(b, off, n);
    }


    private synchronized int readWav(byte[] b, int off, int n) {
        int frameSize = format.getFrameSize();
        int done = 0;
        try {
            while (open && done < n) {
                int got = wav.read(b, off + done, n - done);
                if (got < 0) {
                    wav.close();
                    wav = openWav();
                } else {
                    done += got;
                }
            }
        } catch (IOException | LineUnavailableException e) {
            close();
        }
        frames += done / frameSize;
        return done;
    }

    @Override
    public void drain() {
        waitUntil(() -> !running || position() >= frames);
    }

    @Override
    public void flush() {
        frames = position();
    }

    @Override
    public void start() {
        if (open && !running) {
            setClock(position());
            running = true;
        }
    }

    @Override
    public void stop() {
        if (running) {
            setClock(position());
            running = false;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isActive() {
        return running;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public int available() {
        if (!open) {
            return 0;
        }
        long queued = capture ? clock() - frames : frames - position();
        long free = capture ? queued : bufferSize / format.getFrameSize() - queued;
        return (int) Math.max(0, Math.min(free, bufferSize / format.getFrameSize()))
                * format.getFrameSize();
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getLongFramePosition() {
        return open ? position() : 0;
    }

    @Override
    public long getMicrosecondPosition() {
        return open ? (long) (getLongFramePosition() * 1e6 / format.getFrameRate()) : 0;
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return new DataLine.Info(capture ? TargetDataLine.class : SourceDataLine.class, format);
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("no controls");
    }

    // Nothing in the program listens to line events.
    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }
}
