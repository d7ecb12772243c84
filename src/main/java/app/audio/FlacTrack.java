package app.audio;

/**
 * MediaInfo built from a FLAC StreamInfo. Counts come from StreamInfo, while title, data offset
 * and file length are fixed values.
 */
public class FlacTrack implements MediaInfo {

    private final StreamInfo streamInfo;
    private TagCollection tags;

    public FlacTrack(StreamInfo info) {
        this.streamInfo = info;
    }

    @Override
    public int getSampleRate() {
        return this.streamInfo.getSampleRate();
    }

    @Override
    public BitDepth getFormat() {
        // Throws or returns whatever BitDepth.fromBitCount gives for unusual bit counts. Every
        // size calculation depends on it.
        return BitDepth.fromBitCount(this.streamInfo.getBitsPerSample());
    }

    @Override
    public int getByteRate() {
        return (getFormat().getBytesPerSample() * getChannels()) * getSampleRate();
    }

    @Override
    public int getChannels() {
        return this.streamInfo.getChannels();
    }

    @Override
    public CompressionType getEncoding() {
        return CompressionType.NONE;
    }

    @Override
    public long getDurationSeconds() {
        // Truncating division. It throws ArithmeticException when getByteRate() is zero.
        return getFileSize() / getByteRate();
    }

    @Override
    public long getFileSize() {
        // Total samples × getChannels() × bytes per sample. For example, 1000 × 2 × 2 gives
        // 4000.
        return this.streamInfo.getTotalSamples() * getChannels() * getFormat().getBytesPerSample();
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
        return MediaProfile.FLAC;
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
     * getTags() returns null until this is called.
     */
    public void setTags(TagCollection tags) {
        this.tags = tags;
    }
}
