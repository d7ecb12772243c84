package app.audio;

import javax.sound.sampled.AudioFormat;

/**
 * MediaInfo of the PCM that Mp3Decoder decodes: rate, channels and bit depth come from the PCM
 * format, as for a line input; the size comes from the decoder's byte total.
 */
public class SampleReader extends LineInSource {
    private final int totalBytes;
    private TagCollection trackInfo;

    public SampleReader(AudioFormat format, int totalBytes) {
        super(format, Long.MIN_VALUE);
        this.totalBytes = totalBytes;
    }

    @Override
    public long getDurationSeconds() {
        // Integer division keeps whole seconds and drops the remainder. A byte rate of zero throws
        // ArithmeticException.
        return getFileSize() / getByteRate();
    }

    @Override
    public long getFileSize() {
        return totalBytes;
    }

    @Override
    public String getTitle() {
        return "NoTrackName";
    }

    @Override
    public MediaProfile getProfile() {
        return MediaProfile.MP3;
    }

    @Override
    public TagCollection getTags() {
        // Null until setTrackInfo is called.
        return trackInfo;
    }

    public void setTrackInfo(TagCollection trackInfo) {
        this.trackInfo = trackInfo;
    }
}
