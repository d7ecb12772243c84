package app.audio;

import java.io.IOException;

/**
 * A subframe that contains uncompressed samples.
 */
public class VerbatimSubframe extends Subframe {
    private final int[] samples; // Sample values

    /**
     * Constructor to create a verbatim subframe.
     *
     * @param bitReader     the BitReader for reading bits from the input
     * @param header        the FrameHeader containing frame metadata
     * @param context       the FrameContext for storing intermediate data
     * @param bitsPerSample the number of bits per sample
     * @param wastedBits    the number of wasted bits
     * @throws IOException if an I/O error occurs during reading
     */
    public VerbatimSubframe(BitReader bitReader, FrameHeader header, FrameContext context, int bitsPerSample, int wastedBits) throws IOException {
        super(header, wastedBits);
        // The bounds check on the next step covers this buffer and the output buffer, so the read
        // loop and the copy cannot index past either one.
        this.samples = context.getSamples();

        int[] output = context.getOutput();
        // A negative size is rejected as well as an oversized one; the check runs before any bits
        // are read.
        if (header.blockSize < 0 || header.blockSize > samples.length || header.blockSize > output.length)
            throw new IOException("Invalid block size: " + header.blockSize);

        for (int index = 0; index < header.blockSize; index++)
            samples[index] = bitReader.readSignedBits(bitsPerSample);

        // Only the first blockSize entries of output are overwritten; any entries past that keep
        // their earlier contents.
        System.arraycopy(samples, 0, output, 0, header.blockSize);
    }

    @Override
    public String toString() {
        return "ChannelVerbatim: WastedBits=" + wastedBits;
    }
}
