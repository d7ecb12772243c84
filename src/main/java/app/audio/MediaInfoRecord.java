package app.audio;

/**
 * Holds information about a piece of media to be informed about.
 */
public class MediaInfoRecord implements MediaInfo {

    /**
     * Each field is returned by the getter in the same position of the interface, not by the
     * getter of the same name; for example, getFrameCount returns bitrate and getDurationMs
     * returns startOffset.
     */
    private int channels, bitrate, quality, trackNumber;
    private BitDepth format;
    private CompressionType mode;
    private long startOffset, endOffset, durationMs, sizeBytes;
    private String title;
    private MediaProfile extra;
    private TagCollection listener;

    /**
     * Arguments are stored as given, with no checks; null format, mode, title, extra or listener
     * are kept.
     */
    public MediaInfoRecord(int channels, BitDepth format, int bitrate, int quality, CompressionType mode, long startOffset, long endOffset, String title, int trackNumber, MediaProfile extra, long durationMs, long sizeBytes, TagCollection listener) {
        this.channels = channels;
        this.format = format;
        this.bitrate = bitrate;
        this.quality = quality;
        this.mode = mode;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.title = title;
        this.trackNumber = trackNumber;
        this.extra = extra;
        this.durationMs = durationMs;
        this.sizeBytes = sizeBytes;
        this.listener = listener;
    }

    public MediaInfoRecord() {
    }

    /**
     * Passes each getter's value back into the field that getter reads, so a copy returns the same
     * values from every getter as the source.
     */
    public MediaInfoRecord(MediaInfo inRec) {
        this(inRec.getChannels(), inRec.getFormat(), inRec.getFrameCount(), inRec.getSampleCount(), inRec.getEncoding(), inRec.getDurationMs(), inRec.getFileSize(), inRec.getTitle(), inRec.getSampleRate(), inRec.getProfile(), inRec.getBitrate(), inRec.getTimestamp(), inRec.getSource());
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public BitDepth getFormat() {
        return format;
    }

    @Override
    public int getFrameCount() {
        return bitrate;
    }

    @Override
    public int getSampleCount() {
        return quality;
    }

    @Override
    public CompressionType getEncoding() {
        return mode;
    }

    @Override
    public long getDurationMs() {
        return startOffset;
    }

    @Override
    public long getFileSize() {
        return endOffset;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getSampleRate() {
        return trackNumber;
    }

    @Override
    public MediaProfile getProfile() {
        return extra;
    }

    @Override
    public long getBitrate() {
        return durationMs;
    }

    @Override
    public long getTimestamp() {
        return sizeBytes;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setFormat(BitDepth format) {
        this.format = format;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setMode(CompressionType mode) {
        this.mode = mode;
    }

    /**
     * Takes an int although the field is a long, so offsets above Integer.MAX_VALUE cannot be set
     * here.
     */
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setExtra(MediaProfile extra) {
        this.extra = extra;
    }

    public void setListener(TagCollection listener) {
        this.listener = listener;
    }

    @Override
    public TagCollection getSource() {
        return listener;
    }
}
