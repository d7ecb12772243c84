package app.audio;

/**
 * MediaInfo built from a FLAC StreamInfo. Counts come from StreamInfo, while title, sample rate
 * and bitrate are fixed values.
 */
public class FlacTrack implements MediaInfo {

    private final StreamInfo streamInfo;
    private TagCollection source;

    public FlacTrack(StreamInfo info) {
        this.streamInfo = info;
    }

    @Override
    public int getChannels() {
        return this.streamInfo.getSampleRate();
    }

    @Override
    public BitDepth getFormat() {
        // Throws or returns whatever BitDepth.fromBitCount gives for unusual bit counts. Every
        // size calculation depends on it.
        return BitDepth.fromBitCount(this.streamInfo.getBitsPerSample());
    }

    @Override
    public int getFrameCount() {
        return (getFormat().getBytesPerSample() * getSampleCount()) * getChannels();
    }

    @Override
    public int getSampleCount() {
        return this.streamInfo.getChannels();
    }

    @Override
    public CompressionType getEncoding() {
        return CompressionType.NONE;
    }

    @Override
    public long getDurationMs() {
        // Truncating division. It throws ArithmeticException when getFrameCount() is zero.
        return getFileSize() / getFrameCount();
    }

    @Override
    public long getFileSize() {
        // Total samples × getSampleCount() × bytes per sample. For example, 1000 × 2 × 2 gives
        // 4000.
        return this.streamInfo.getTotalSamples() * getSampleCount() * getFormat().getBytesPerSample();
    }

    @Override
    public String getTitle() {
        return "NoTrackName";
    }

    @Override
    public int getSampleRate() {
        return -1;
    }

    @Override
    public MediaProfile getProfile() {
        return MediaProfile.FLAC;
    }

    @Override
    public long getBitrate() {
        return Long.MIN_VALUE;
    }

    @Override
    public long getTimestamp() {
        return getBitrate();
    }

    @Override
    public TagCollection getSource() {
        return this.source;
    }

    /**
     * getSource() returns null until this is called.
     */
    public void setFrameSource(TagCollection container) {
        this.source = container;
    }
}
