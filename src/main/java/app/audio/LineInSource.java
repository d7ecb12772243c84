package app.audio;

import javax.sound.sampled.AudioFormat;

/**
 * The Class LineInSource.
 *
 */
public class LineInSource implements MediaInfo {
    
    /** The audio format. */
    private final AudioFormat format;
    
    /** The length reported as the file length. */
    private final long fileLength;
    
    /**
     * Instantiates a new line in source.
     *
     * @param format
     *            the audio format
     * @param fileLength
     *            the length reported as the file length
     */
    LineInSource(final AudioFormat format, final long fileLength) {
        this.format = format;
        this.fileLength = fileLength;
    }

    @Override
    public int getSampleRate() {
        return (int) format.getSampleRate();
    }

    @Override
    public BitDepth getFormat() {
        return BitDepth.fromBitCount(format.getSampleSizeInBits());
    }

    @Override
    public int getByteRate() {
        // Example: 44100 * 2 bytes (16-bit) * 2 = 176400, as int arithmetic that can overflow for
        // large rates.
        return getSampleRate() * getFormat().getBytesPerSample() * getChannels();
    }

    @Override
    public int getChannels() {
        return format.getChannels();
    }

    @Override
    public CompressionType getEncoding() {
        return CompressionType.INT;
    }

    @Override
    public long getDurationSeconds() {
        // Duration is a fixed 60, so getFileSize is always frame count times 60.
        return 60;
    }

    @Override
    public long getFileSize() {
        return getByteRate() * getDurationSeconds();
    }

    @Override
    public String getTitle() {
        return "LINE IN";
    }

    @Override
    public int getDataOffset() {
        return -1;
    }

    @Override
    public MediaProfile getProfile() {
        return MediaProfile.AUDIO_IN;
    }

    @Override
    public long getFileLength() {
        // The length passed to the constructor is exposed here and as the chunks length.
        return fileLength;
    }

    @Override
    public long getChunksLength() {
        return getFileLength();
    }

    @Override
    public TagCollection getTags() {
        return null;
    }
}
