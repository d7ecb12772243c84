/*
 * Holds one process-wide playback state (the current track, the source format and the latest
 * spectrum frame) behind a lazily created singleton. Each field is guarded by its own static lock,
 * so readers and writers of different fields do not block each other.
 */
package app.audio;

public class PlaybackManager {
    /**
     * There is one lock per field, so a track update never waits on a spectrum update.
     */
    private final static Object detailsLock = new Object();
    private final static Object trackLock = new Object();
    private final static Object sourceFormatLock = new Object();
    private static PlaybackManager instance = null;

    private MediaInfo track;
    private MediaInfo sourceFormat;
    private SpectrumFrame details;

    private PlaybackManager() {
        // Placeholder track that getTrack reports until setTrack is called.
        track = new MediaInfoRecord(96000, BitDepth.BIT_24, 0, 0, CompressionType.NONE, 0, 0, "No Track", 0, MediaProfile.WAV, 0, 0, null);
        details = null;
    }

    public static PlaybackManager getInstance() {
        if (instance == null) {
            synchronized (PlaybackManager.class) {
                if (instance == null) {
                    instance = new PlaybackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new MediaInfoRecord built from the current track, or null when no track is set.
     */
    public MediaInfo getTrack() {
        synchronized (trackLock) {
            return track != null ? new MediaInfoRecord(track) : null;
        }
    }

    public void setTrack(MediaInfo track) {
        synchronized (trackLock) {
            // Stored as given, with no copy; only getTrack makes a new record.
            this.track = track;
        }
    }

    public void setSourceFormat(MediaInfo sourceFormat) {
        synchronized (sourceFormatLock) {
            this.sourceFormat = sourceFormat;
        }
    }

    public SpectrumFrame getDetails() {
        synchronized (detailsLock) {
            // Callers receive a new frame built from the stored mask, left and right values, not
            // the stored object itself.
            return new SpectrumFrame(details.getMask(), details.getLeft(), details.getRight());
        }
    }

    public void setDetails(SpectrumFrame details) {
        synchronized (detailsLock) {
            this.details = details;
        }
    }
}
