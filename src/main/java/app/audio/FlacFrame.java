package app.audio;

/**
 * One decoded FLAC frame: its header and the decoded samples of each channel.
 */
public class FlacFrame {
    final FrameHeader header;
    /**
     * These are the decoder's reused per-channel buffers, which the next frame overwrites.
     */
    final int[][] channels;

    FlacFrame(FrameHeader header, int[][] channels) {
        this.header = header;
        this.channels = channels;
    }
}
