/*
 * Reports an AIFF or AIFF-C file's format from the parsed FORM chunk. Rate, sample size, channels
 * and compression type come from its COMM chunk, and the sound data's size and start come from its
 * SSND chunk. Byte rate and duration are computed from these on each call.
 */
package app.audio;

/**
 * MediaInfo of an AIFF file, built from its COMM and SSND chunks. Like StreamInfoAdapter, the file
 * length and the summed chunk sizes are kept to report chunk inconsistencies.
 */
public class AiffTrack implements MediaInfo {
    private final AiffFormChunk form;
    private final long fileLength;
    private final long headerSize;
    private TagCollection tags;

    public AiffTrack(AiffFormChunk form, long fileLength, long headerSize) {
        this.form = form;
        this.fileLength = fileLength;
        this.headerSize = headerSize;
    }

    @Override
    public int getSampleRate() {
        return (int) form.getCommon().getSampleRate();
    }

    @Override
    public BitDepth getFormat() {
        return BitDepth.fromBitCount(form.getCommon().getSampleSize());
    }

    @Override
    public int getByteRate() {
        // Byte rate is bytes per sample times channels times rate. With 2 bytes per sample, stereo
        // at 44100 Hz gives 2 × 2 × 44100 = 176400.
        return (getFormat().getBytesPerSample() * getChannels()) * getSampleRate();
    }

    @Override
    public int getChannels() {
        return form.getCommon().getChannels();
    }

    @Override
    public CompressionType getEncoding() {
        // Only the compression type fl32, in any letter case, counts as float; every other type,
        // sowt included, reports integer samples.
        return "fl32".equalsIgnoreCase(new String(form.getCommon().getCompressionType())) ? CompressionType.FLOAT : CompressionType.INT;
    }

    @Override
    public long getDurationSeconds() {
        // Whole seconds, truncated: 1764000 data bytes at 176400 bytes per second give 10. A zero
        // byte rate throws ArithmeticException.
        return getFileSize() / getByteRate();
    }

    @Override
    public long getFileSize() {
        // This is the SSND sound data size, not the file length, which getFileLength reports.
        return form.getSound().getDataSize();
    }

    @Override
    public String getTitle() {
        return "NoTrackName";
    }

    @Override
    public int getDataOffset() {
        return (int) form.getSound().getDataStart();
    }

    @Override
    public MediaProfile getProfile() {
        return MediaProfile.AIFF;
    }

    @Override
    public long getFileLength() {
        return fileLength;
    }

    @Override
    public long getChunksLength() {
        return headerSize;
    }

    @Override
    public TagCollection getTags() {
        return tags;
    }

    public void setTags(TagCollection tags) {
        this.tags = tags;
    }

    /** AIFF-C "sowt" stores its samples little-endian. */
    public boolean isLittleEndian() {
        return "sowt".equals(new String(form.getCommon().getCompressionType()));
    }
}
