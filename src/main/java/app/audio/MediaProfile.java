package app.audio;

/**
 * The source or container kind of a media source, as MediaInfo.getProfile() reports it.
 */
public enum MediaProfile {
    WAV, BWF, AIFF, FLAC, ALAC, AAC, MP3, DSF(AudioEncodingKind.DSD), DFF(AudioEncodingKind.DSD), AUDIO_IN, TCP_IN;

    private final AudioEncodingKind kind;

    /**
     * Profiles without an explicit kind, including AUDIO_IN and TCP_IN, get PCM.
     */
    MediaProfile() {
        this(AudioEncodingKind.PCM);
    }

    MediaProfile(AudioEncodingKind kind) {
        this.kind = kind;
    }

    /**
     * DSD for the DSD containers, PCM for the rest.
     */
    public AudioEncodingKind getKind() {
        return kind;
    }
}
