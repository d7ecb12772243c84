package app.audio;

/**
 * One decoded FLAC frame: its header and the decoded samples of each channel.
 */
public class Frame2 {
    final FrameHeader header;
    final int[][] channels;

    Frame2(FrameHeader header, int[][] channels) {
        this.header = header;
        this.channels = channels;
    }
}
