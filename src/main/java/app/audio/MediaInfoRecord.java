/*
 * A mutable holder that implements MediaInfo by storing each value in a field and returning it
 * from the matching getter. It can be filled in three ways: through the full constructor, through
 * the copy constructor, which reads all thirteen getters of any MediaInfo and passes them on, or
 * through the empty constructor followed by setters. Title, fileLength and chunksLength have no
 * setters, so they are set only through the two constructors that take values.
 */
package app.audio;

/**
 * Holds information about a piece of media to be informed about.
 */
public class MediaInfoRecord implements MediaInfo {

    /**
     * dataOffset is an int while fileSize, fileLength and chunksLength are longs, so an offset
     * above Integer.MAX_VALUE cannot be stored.
     */
    private int sampleRate, byteRate, channels, dataOffset;
    private BitDepth format;
    private CompressionType encoding;
    /**
     * durationSeconds is a long, so it holds whole seconds only and any fraction is lost before it
     * gets here.
     */
    private long durationSeconds, fileSize, fileLength, chunksLength;
    private String title;
    private MediaProfile profile;
    private TagCollection tags;

    /**
     * Arguments are stored as given, with no checks; null format, encoding, title, profile or tags
     * are kept.
     */
    public MediaInfoRecord(int sampleRate, BitDepth format, int byteRate, int channels, CompressionType encoding, long durationSeconds, long fileSize, String title, int dataOffset, MediaProfile profile, long fileLength, long chunksLength, TagCollection tags) {
        this.sampleRate = sampleRate;
        this.format = format;
        this.byteRate = byteRate;
        this.channels = channels;
        this.encoding = encoding;
        this.durationSeconds = durationSeconds;
        this.fileSize = fileSize;
        this.title = title;
        this.dataOffset = dataOffset;
        this.profile = profile;
        this.fileLength = fileLength;
        this.chunksLength = chunksLength;
        this.tags = tags;
    }

    /**
     * All numeric fields start at zero, and format, encoding, title, profile and tags start as
     * null until setters run. Title, fileLength and chunksLength keep these defaults, because no
     * setter reaches them.
     */
    public MediaInfoRecord() {
    }

    /**
     * Object values such as tags and profile are copied by reference, so the new record shares
     * them with inRec. A null inRec throws NullPointerException.
     */
    public MediaInfoRecord(MediaInfo inRec) {
        this(inRec.getSampleRate(), inRec.getFormat(), inRec.getByteRate(), inRec.getChannels(), inRec.getEncoding(), inRec.getDurationSeconds(), inRec.getFileSize(), inRec.getTitle(), inRec.getDataOffset(), inRec.getProfile(), inRec.getFileLength(), inRec.getChunksLength(), inRec.getTags());
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public BitDepth getFormat() {
        return format;
    }

    @Override
    public int getByteRate() {
        return byteRate;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public CompressionType getEncoding() {
        return encoding;
    }

    @Override
    public long getDurationSeconds() {
        return durationSeconds;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getDataOffset() {
        return dataOffset;
    }

    @Override
    public MediaProfile getProfile() {
        return profile;
    }

    @Override
    public long getFileLength() {
        return fileLength;
    }

    @Override
    public long getChunksLength() {
        return chunksLength;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFormat(BitDepth format) {
        this.format = format;
    }

    public void setByteRate(int byteRate) {
        this.byteRate = byteRate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setEncoding(CompressionType encoding) {
        this.encoding = encoding;
    }

    /**
     * Takes an int although the field is a long, so durations above Integer.MAX_VALUE seconds
     * cannot be set here.
     */
    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDataOffset(int dataOffset) {
        this.dataOffset = dataOffset;
    }

    public void setProfile(MediaProfile profile) {
        this.profile = profile;
    }

    /**
     * This replaces the reference, and null is accepted, after which getTags returns null.
     */
    public void setTags(TagCollection tags) {
        this.tags = tags;
    }

    @Override
    public TagCollection getTags() {
        return tags;
    }
}
