package app.audio;

/**
 * Stand-in for the handle of an ALAC decoder library (see AlacNativeDecoder): it holds the audio
 * format that AlacNativeDecoder.open reads from the M4A's boxes and the read position. The stand-in
 * decodes silence.
 */
public class AlacSource {
    final AlacDecoderState state = new AlacDecoderState();
    /** Samples per channel, summed from the track's time-to-sample box. */
    long sampleCount = -1;
    long position;
    volatile boolean closed;
}
