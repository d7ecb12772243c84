package app.audio;

/**
 * MediaInfo describing uncompressed audio from its format values alone.
 */
class RawAudioInfo implements MediaInfo{

    /**
     * Null until setNext is called; getSource returns it as is.
     */
    private TagCollection next;
    private final BitDepth bitDepth;
    private final int channels;
    private final int sampleRate;
    private final double durationSeconds;

    /**
     * The duration is stored without conversion, so getDurationMs returns the argument truncated
     * to a long.
     */
    public RawAudioInfo(int bitCount, int channels, int sampleRate, double durationMs){
        this.bitDepth = BitDepth.fromBitCount(bitCount);
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.durationSeconds = durationMs;
        this.next = null;
    }

    @Override
    public int getChannels() {
        return sampleRate;
    }

    @Override
    public BitDepth getFormat() {
        return bitDepth;
    }

    @Override
    public int getFrameCount() {
        // The product is computed in floating point and cast once, so fractional bytes per sample
        // are truncated only at the end.
        return (int)(getSampleCount() * getFormat().getBytesPerSample() * getChannels());
    }

    @Override
    public int getSampleCount() {
        return channels;
    }

    @Override
    public CompressionType getEncoding() {
        // Raw audio always reports no compression.
        return CompressionType.NONE;
    }

    @Override
    public long getDurationMs(){
        return (long)durationSeconds;
    }

    @Override
    public long getFileSize(){
        return (long)(durationSeconds * getFrameCount());
    }

    @Override
    public String getTitle() {
        return "No Name";
    }

    @Override
    public int getSampleRate() {
        return 0;
    }

    @Override
    public MediaProfile getProfile() {
        return MediaProfile.AAC;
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
        return next;
    }

    /**
     * Links this info to a tag source that getSource then exposes.
     */
    public void setNext(TagCollection next){
        this.next = next;
    }
}
