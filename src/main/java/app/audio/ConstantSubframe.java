/*
 * Decodes a constant subframe. It reads one signed value of bps bits and writes it to the first
 * blockSize entries of the block output, after rejecting a blockSize larger than the sample
 * buffer.
 */
package app.audio;

import java.io.IOException;

public class ConstantSubframe extends Subframe {

    private int value;

    public ConstantSubframe(BitReader reader, FrameHeader header, FrameContext block,
            int bps, int wastedBits) throws IOException {
        super(header, wastedBits);

        value = reader.readSignedBits(bps);

        if (header.blockSize > block.getSamples().length) {
            throw new IOException("Block size " + header.blockSize
                    + " exceeds sample buffer length " + block.getSamples().length);
        }

        for (int i = 0; i < header.blockSize; i++) {
            block.getOutput()[i] = value;
        }
    }

    @Override
    public String toString() {
        return "ChannelConstant: Value=" + value + " WastedBits=" + wastedBits;
    }
}
