/*
 * Decodes a FLAC stream into PCM byte blocks. readBlocks checks the four-byte stream marker, then
 * parses metadata blocks until the one flagged last, and keeps STREAMINFO. decode adds the
 * visitor, reads the blocks if STREAMINFO is still unknown, and sends STREAMINFO. It then turns
 * one frame after another into PCM until the reader reaches its end. readFrame decodes each
 * channel's subframe into FrameContext buffers that are reused from frame to frame, checks the
 * CRC-16, and then undoes the stereo decorrelation.
 */
package app.audio;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a FLAC stream: the "fLaC" marker and the metadata blocks, then frame after frame, whose
 * subframes (constant, verbatim, fixed or LPC with Rice-coded residuals) it decodes and
 * decorrelates. Visitors get the STREAMINFO and each frame as interleaved little-endian PCM.
 */
public class FlacDecoder {
    private final BitReader reader;
    private final ListenerBroadcaster listeners = new ListenerBroadcaster();
    private final EntropyDecoder residualDecoder = new EntropyDecoder();
    /**
     * The first frame sets the size of these buffers; readFrame makes new ones only when a frame
     * has more channels or a longer block.
     */
    private FrameContext[] contexts = new FrameContext[0];
    /**
     * Set when readBlocks meets block type 0; frame headers with depth code 0 take their bit depth
     * from it.
     */
    private StreamInfo streamInfo;

    public FlacDecoder(InputStream in) {
        reader = new BitReader(in);
        residualDecoder.context = new RiceParameters();
    }

    public FlacMetadataBlock[] readBlocks() throws IOException {
        if (reader.readBits(32) != 0x664C6143) throw new IOException("Not a FLAC stream");
        ArrayList<FlacMetadataBlock> blocks = new ArrayList<>();
        boolean last = false;
        // Each block header is a last-block bit, a 7-bit type and a 24-bit byte length.
        while (!last) {
            last = reader.readBits(1) != 0;
            int type = reader.readBits(7);
            int length = reader.readBits(24);
            switch (type) {
                case 0:
                    blocks.add(streamInfo = new StreamInfo(reader, length, last));
                    break;
                case 1:
                    blocks.add(new PaddingBlock(reader, length, last));
                    break;
                case 2:
                    blocks.add(new ApplicationBlock(reader, length, last));
                    break;
                case 3:
                    blocks.add(new SeekTableBlock(reader, length, last));
                    break;
                case 4:
                    blocks.add(new VorbisCommentBlock(reader, length, last));
                    break;
                case 5:
                    blocks.add(new CueSheetBlock(reader, length, last));
                    break;
                default: // PICTURE and unknown blocks are passed over
                    reader.readBytes(null, length);
            }
        }
        return blocks.toArray(new FlacMetadataBlock[0]);
    }

    public void decode(Visitor visitor) throws IOException {
        listeners.addListener(visitor);
        // Skipped when an earlier readBlocks call already found STREAMINFO.
        if (streamInfo == null) readBlocks();
        if (streamInfo == null) throw new IOException("FLAC stream has no STREAMINFO");
        listeners.visit(streamInfo);
        while (!reader.isEnd()) {
            listeners.visit(toPcm(readFrame()));
        }
    }

    private FlacFrame readFrame() throws IOException {
        // The reset must come before the header is read, so that the header's CRC-8 and the
        // frame's CRC-16 both cover the frame from its first byte.
        reader.resetCrc();
        FrameHeader header = new FrameHeader(reader, streamInfo);
        // Example: a first frame with 2 channels and 4096 samples creates two 4096-int contexts. A
        // later 1-channel frame of 1152 samples reuses them, but a frame of 4608 samples replaces
        // them.
        if (contexts.length < header.channels || contexts[0].getOutput().length < header.blockSize) {
            contexts = new FrameContext[header.channels];
            for (int i = 0; i < contexts.length; i++) contexts[i] = new FrameContext(header.blockSize);
        }
        int[][] channels = new int[header.channels][];
        for (int ch = 0; ch < header.channels; ch++) {
            // the side channel carries one bit more
            boolean side = header.channelAssignment == 8 || header.channelAssignment == 10 ? ch == 1
                    : header.channelAssignment == 9 && ch == 0;
            // Example: for 16-bit left/side (assignment 8), channel 0 is read at 16 bits and
            // channel 1 at 17.
            readSubframe(header, contexts[ch], header.bitsPerSample + (side ? 1 : 0));
            // These are the context's own arrays, so the returned frame's samples are overwritten
            // by the next readFrame; decode converts each frame before reading the next.
            channels[ch] = contexts[ch].getOutput();
        }
        // A subframe can end at any bit; the CRC-16 is read from the next byte boundary, after its
        // expected value is taken.
        reader.alignToByte();
        int crc = reader.getCrc16();
        if (reader.readBits(16) != crc) throw new IOException("FLAC frame CRC mismatch");
        decorrelate(header, channels);
        return new FlacFrame(header, channels);
    }

    private void readSubframe(FrameHeader header, FrameContext context, int bps) throws IOException {
        // The subframe header starts with a padding bit that must be zero.
        if (reader.readBits(1) != 0) throw new IOException("Bad FLAC subframe header");
        int type = reader.readBits(6);
        // When the flag is set, the wasted-bit count is readUnary() + 1, and the samples are
        // decoded at bps minus that count.
        int wasted = reader.readBits(1) != 0 ? reader.readUnary() + 1 : 0;
        bps -= wasted;
        int[] output = context.getOutput();
        // Type 0 is constant, 1 is verbatim, 8 to 12 use a fixed predictor of order type & 7, and
        // 32 and up use LPC of order (type & 31) + 1; any other type is reserved.
        if (type == 0) {
            new ConstantSubframe(reader, header, context, bps, wasted);
        } else if (type == 1) {
            new VerbatimSubframe(reader, header, context, bps, wasted);
        } else if (type >= 8 && type <= 12) {
            // Warm-up samples go straight into output, residuals go into samples, and the
            // predictor fills output from index order on.
            int order = readWarmUp(header, output, type & 7, bps);
            readResidual(header, context, order);
            FixedPredictor.predict(context.getSamples(), header.blockSize - order, order, output, order);
        } else if (type >= 32) {
            int order = readWarmUp(header, output, (type & 31) + 1, bps);
            int precision = reader.readBits(4) + 1;
            int shift = reader.readSignedBits(5);
            // A raw 4-bit value of 15 gives precision 16, which is refused here, as is a negative
            // shift.
            if (precision == 16 || shift < 0) throw new IOException("Bad FLAC LPC parameters");
            int[] coefficients = new int[order];
            for (int i = 0; i < order; i++) coefficients[i] = reader.readSignedBits(precision);
            readResidual(header, context, order);
            // an int sum holds when bps + precision + log2(order) fit in 32 bits
            if (bps + precision + 31 - Integer.numberOfLeadingZeros(order) <= 32) {
                // Example: bps 16, precision 12 and order 8 give 16 + 12 + 3 = 31, so the int path
                // is used; precision 15 with order 32 gives 36 and takes the long path.
                FixedPointFilter.filterInt(context.getSamples(), header.blockSize - order, coefficients, order, shift, output, order);
            } else {
                FixedPointFilter.filterLong(context.getSamples(), header.blockSize - order, coefficients, order, shift, output, order);
            }
        } else {
            throw new IOException("Reserved FLAC subframe type " + type);
        }
        // Puts back the dropped low zero bits; for example, with 3 wasted bits a decoded 5 becomes
        // 40.
        if (wasted > 0) {
            for (int i = 0; i < header.blockSize; i++) output[i] <<= wasted;
        }
    }

    private int readWarmUp(FrameHeader header, int[] output, int order, int bps) throws IOException {
        // Warm-up writes order entries into a buffer of block size, so a larger order is refused
        // before it is written.
        if (order > header.blockSize) throw new IOException("FLAC predictor order exceeds the block size");
        for (int i = 0; i < order; i++) output[i] = reader.readSignedBits(bps);
        return order;
    }

    private void readResidual(FrameHeader header, FrameContext context, int order) throws IOException {
        // Method 0 uses 4-bit Rice parameters and method 1 uses 5-bit ones.
        int method = reader.readBits(2);
        if (method > 1) throw new IOException("Reserved FLAC residual coding method");
        int partitionOrder = reader.readBits(4);
        residualDecoder.context.paramBits = method == 0 ? 4 : 5;
        residualDecoder.process(reader, order, partitionOrder, header, context.getSamples());
    }

    /**
     * Rebuilds left and right in place; assignments 0 to 7 leave the channels unchanged.
     */
    private static void decorrelate(FrameHeader header, int[][] channels) {
        int[] a = channels[0];
        for (int i = 0; i < header.blockSize; i++) {
            switch (header.channelAssignment) {
                case 8: // left/side
                    // Left/side: right = left - side.
                    channels[1][i] = a[i] - channels[1][i];
                    break;
                case 9: // side/right
                    // Side/right: left = side + right.
                    a[i] += channels[1][i];
                    break;
                case 10: { // mid/side
                    int side = channels[1][i];
                    // Mid was stored halved, and its lost low bit equals the side's low bit.
                    // Example: mid 5 and side 3 give a full mid of 11, so left = (11 + 3) >> 1 = 7
                    // and right = (11 - 3) >> 1 = 4.
                    int mid = (a[i] << 1) | (side & 1);
                    a[i] = (mid + side) >> 1;
                    channels[1][i] = (mid - side) >> 1;
                    break;
                }
                default:
                    // The assignment is the same for the whole frame, so independent channels
                    // return at the first sample.
                    return;
            }
        }
    }

    private ByteArrayBuilder toPcm(FlacFrame frame) {
        // Bytes per sample by integer division: 16 bits give 2 and 24 bits give 3.
        int bytes = frame.header.bitsPerSample / 8;
        ByteArrayBuilder pcm = new ByteArrayBuilder(frame.header.blockSize * frame.header.channels * bytes);
        for (int i = 0; i < frame.header.blockSize; i++) {
            for (int[] channel : frame.channels) {
                // Little-endian and interleaved per sample; for example, a 16-bit 0x1234 appends
                // 0x34 and then 0x12.
                for (int b = 0; b < bytes; b++) pcm.append((byte) (channel[i] >> (8 * b)));
            }
        }
        return pcm;
    }

    public void close() throws IOException {
        reader.close();
    }
}
