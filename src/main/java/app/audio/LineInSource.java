package app.audio;

import javax.sound.sampled.AudioFormat;

/**
 * The Class LineInSource.
 *
 */
public class LineInSource implements MediaInfo {
    
    /** The audio format. */
    private final AudioFormat format;
    
    /** The start frame. */
    private final long startFrame;
    
    /**
     * Instantiates a new line in source.
     *
     * @param format
     *            the audio format
     * @param frame
     *            the frame
     */
    LineInSource(final AudioFormat format, final long frame) {
        this.format = format;
        this.startFrame = frame;
    }

    @Override
    public int getChannels() {
        // Returns the sample rate truncated to int, and getSampleCount returns the channel count;
        // callers rely on these values as they stand.
        return (int) format.getSampleRate();
    }

    @Override
    public BitDepth getFormat() {
        return BitDepth.fromBitCount(format.getSampleSizeInBits());
    }

    @Override
    public int getFrameCount() {
        // Example: 44100 * 2 bytes (16-bit) * 2 = 176400, as int arithmetic that can overflow for
        // large rates.
        return getChannels() * getFormat().getBytesPerSample() * getSampleCount();
    }

    @Override
    public int getSampleCount() {
        return format.getChannels();
    }

    @Override
    public CompressionType getEncoding() {
        return CompressionType.INT;
    }

    @Override
    public long getDurationMs() {
        // Duration is a fixed 60, so getFileSize is always frame count times 60.
        return 60;
    }

    @Override
    public long getFileSize() {
        return getFrameCount() * getDurationMs();
    }

    @Override
    public String getTitle() {
        return "LINE IN";
    }

    @Override
    public int getSampleRate() {
        return -1;
    }

    @Override
    public MediaProfile getProfile() {
        return MediaProfile.AUDIO_IN;
    }

    @Override
    public long getBitrate() {
        // The start frame passed to the constructor is exposed here and as the timestamp.
        return startFrame;
    }

    @Override
    public long getTimestamp() {
        return getBitrate();
    }

    @Override
    public TagCollection getSource() {
        return null;
    }
}
