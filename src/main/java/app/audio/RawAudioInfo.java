package app.audio;

/**
 * MediaInfo describing uncompressed audio from its format values alone.
 */
class RawAudioInfo implements MediaInfo{

    /**
     * Null until setTags is called; getTags returns it as is.
     */
    private TagCollection tags;
    private final BitDepth bitDepth;
    private final int channels;
    private final int sampleRate;
    private final double durationSeconds;

    /**
     * The duration is stored without conversion, so getDurationSeconds returns the argument
     * truncated to a long.
     */
    public RawAudioInfo(int bitCount, int channels, int sampleRate, double durationSeconds){
        this.bitDepth = BitDepth.fromBitCount(bitCount);
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.durationSeconds = durationSeconds;
        this.tags = null;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public BitDepth getFormat() {
        return bitDepth;
    }

    @Override
    public int getByteRate() {
        // The product is computed in floating point and cast once, so fractional bytes per sample
        // are truncated only at the end.
        return (int)(getChannels() * getFormat().getBytesPerSample() * getSampleRate());
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public CompressionType getEncoding() {
        // Raw audio always reports no compression.
        return CompressionType.NONE;
    }

    @Override
    public long getDurationSeconds(){
        return (long)durationSeconds;
    }

    @Override
    public long getFileSize(){
        return (long)(durationSeconds * getByteRate());
    }

    @Override
    public String getTitle() {
        return "No Name";
    }

    @Override
    public int getDataOffset() {
        return 0;
    }

    @Override
    public MediaProfile getProfile() {
        return MediaProfile.AAC;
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
        return tags;
    }

    /**
     * Links this info to a tag source that getTags then exposes.
     */
    public void setTags(TagCollection tags){
        this.tags = tags;
    }
}
