package app.audio;

/**
 * Track description for ALAC. Frame count, file size and duration are derived from the stored
 * counts and the bit depth; data offset, file length and title are fixed values.
 */
public class AlacTrack implements MediaInfo {
    private final int sampleRate;
    private final BitDepth bitDepth;
    private final int sampleCount;
    private final int channels;
    private TagCollection tags;

    AlacTrack(int channels, int sampleRate,
            int sampleCount, BitDepth bitDepth) {
        this.sampleRate = sampleRate;
        this.sampleCount = sampleCount;
        this.channels = channels;
        this.bitDepth = bitDepth;
    }

    @Override
    public int getSampleRate() {
        return this.sampleRate;
    }

    @Override
    public BitDepth getFormat() {
        return bitDepth;
    }

    @Override
    public int getByteRate() {
        // Bytes per sample times getChannels() times getSampleRate(). For example, 2 bytes × 2 ×
        // 44100 gives 176400.
        return (getFormat().getBytesPerSample() * getChannels()) * getSampleRate();
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public CompressionType getEncoding() {
        return CompressionType.NONE;
    }

    @Override
    public long getDurationSeconds() {
        // Integer division, so the result is truncated. It throws ArithmeticException when
        // getByteRate() is zero.
        return getFileSize() / getByteRate();
    }

    @Override
    public long getFileSize() {
        // Computed in int before widening to long, so large products overflow before the return.
        return this.sampleCount * this.channels * getFormat().getBytesPerSample();
    }

    @Override
    public String getTitle() {
        return "NoTrackName";
    }

    @Override
    public int getDataOffset() {
        return -1;
    }

    @Override
    public MediaProfile getProfile() {
        return MediaProfile.ALAC;
    }

    @Override
    public long getFileLength() {
        return Long.MIN_VALUE;
    }

    @Override
    public long getChunksLength() {
        return getFileLength();
    }

    @Override
    public TagCollection getTags() {
        return this.tags;
    }

    /**
     * Replaces any earlier collection. getTags() returns null until this is called.
     */
    public void setTags(TagCollection tags) {
        this.tags = tags;
    }
}
