package app.audio;

import java.io.IOException;

/**
 * The header of a FLAC frame, read from its sync code up to and including its CRC-8.
 */
public class FrameHeader {
    /**
     * Indexed by the 3-bit depth code; the zeros at 0 and 3 mean "from STREAMINFO" and reserved.
     */
    private static final int[] SAMPLE_SIZES = {0, 8, 12, 0, 16, 20, 24, 32};

    public int blockSize;
    public int channels;
    /** 0-7: independent channels; 8: left/side; 9: side/right; 10: mid/side. */
    public int channelAssignment;
    public int bitsPerSample;

    /**
     * The reader must be on a byte boundary with its CRC reset.
     */
    public FrameHeader(BitReader reader, StreamInfo info) throws IOException {
        // 14-bit sync code and a reserved 0 bit, then the blocking strategy bit
        if (reader.readBits(15) != 0x7FFC) throw new IOException("Lost FLAC frame sync");
        // The blocking strategy is not used; the coded number is skipped by its length either way.
        reader.readBits(1);
        int sizeCode = reader.readBits(4);
        int rateCode = reader.readBits(4);
        channelAssignment = reader.readBits(4);
        int depthCode = reader.readBits(3);
        reader.readBits(1);
        // The frame or sample number, coded like UTF-8: the leading 1 bits count the bytes.
        int first = reader.readBits(8);
        // Complementing turns the leading ones of the first byte into leading zeros: 0xE2 gives 3,
        // so 2 more bytes follow; 0x05 gives 0 and none follow.
        int ones = Integer.numberOfLeadingZeros(~first << 24);
        reader.readBytes(null, ones > 1 ? ones - 1 : 0);

        // Codes 2 to 5 give 576 to 4608, and 8 to 15 give 256 to 32768; 6 and 7 read an 8- or
        // 16-bit size minus one.
        if (sizeCode == 0) throw new IOException("Reserved FLAC block size");
        else if (sizeCode == 1) blockSize = 192;
        else if (sizeCode <= 5) blockSize = 576 << (sizeCode - 2);
        else if (sizeCode <= 7) blockSize = reader.readBits(sizeCode == 6 ? 8 : 16) + 1;
        else blockSize = 256 << (sizeCode - 8);

        // The rate is only read past; the stream's rate comes from STREAMINFO.
        if (rateCode == 12) reader.readBits(8);
        else if (rateCode == 13 || rateCode == 14) reader.readBits(16);
        else if (rateCode == 15) throw new IOException("Invalid FLAC sample rate");

        if (channelAssignment > 10) throw new IOException("Reserved FLAC channel assignment");
        // Codes 0 to 7 mean 1 to 8 independent channels; 8 to 10 are always stereo.
        channels = channelAssignment < 8 ? channelAssignment + 1 : 2;
        bitsPerSample = depthCode == 0 ? info.getBitsPerSample() : SAMPLE_SIZES[depthCode];
        if (bitsPerSample == 0) throw new IOException("Reserved FLAC sample size");

        // Taken before the stored byte, so the CRC covers the header up to here.
        int crc = reader.getCrc8();
        if (reader.readBits(8) != crc) throw new IOException("FLAC frame header CRC mismatch");
    }
}
