package app.audio;

/**
 * Per-channel decode buffers: the residual (or raw samples) of a subframe and its output.
 */
public class FrameContext {
    private final int[] samples;
    private final int[] output;

    /**
     * FlacDecoder keeps these buffers across frames whose block size fits in size.
     */
    public FrameContext(int size) {
        samples = new int[size];
        output = new int[size];
    }

    public int[] getSamples() {
        return samples;
    }

    public int[] getOutput() {
        return output;
    }
}
