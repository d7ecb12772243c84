/*
 * Lists the audio encoding kinds: PCM, DSD, or none.
 */
package app.audio;

public enum AudioEncodingKind {
    PCM,
    DSD,
    NONE
}
