package app.audio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Big-endian bit input over a stream, as FLAC stores it. Keeps the CRC-8 and CRC-16 of the bytes
 * read since the last resetCrc, for the frame checks.
 */
public class BitReader {
    private static final int[] CRC8 = new int[256];
    private static final int[] CRC16 = new int[256];

    static {
        // Each entry is the checksum of one byte shifted MSB first through a zero register, so
        // nextByte advances either checksum a whole byte per lookup.
        for (int i = 0; i < 256; i++) {
            int c8 = i;
            int c16 = i << 8;
            for (int bit = 0; bit < 8; bit++) {
                c8 = (c8 & 0x80) != 0 ? (c8 << 1) ^ 0x07 : c8 << 1;
                c16 = (c16 & 0x8000) != 0 ? (c16 << 1) ^ 0x8005 : c16 << 1;
            }
            // The masks drop the bits shifted past each register width; the int holds the wider
            // intermediate values.
            CRC8[i] = c8 & 0xFF;
            CRC16[i] = c16 & 0xFFFF;
        }
    }

    private final InputStream in;
    private final byte[] buffer = new byte[8192];
    private int position;
    private int limit;
    /** The current byte; its low bitsLeft bits are still unread. */
    private int current;
    private int bitsLeft;
    private int crc8;
    private int crc16;

    public BitReader(InputStream in) {
        this.in = in;
    }

    private int nextByte() throws IOException {
        if (isEnd()) throw new EOFException("Unexpected end of FLAC stream");
        int b = buffer[position++] & 0xFF;
        crc8 = CRC8[crc8 ^ b];
        // The high byte of the 16-bit register, combined with the input byte, picks the table
        // entry, and the result is masked back to 16 bits.
        crc16 = ((crc16 << 8) ^ CRC16[(crc16 >> 8) ^ b]) & 0xFFFF;
        return b;
    }

    /**
     * True when every bit has been read and the stream has no more bytes.
     */
    public boolean isEnd() throws IOException {
        if (bitsLeft > 0 || position < limit) return false;
        // The buffer is refilled only once it is used up; a read returning 0 or -1 ends the
        // stream.
        limit = in.read(buffer);
        position = 0;
        return limit <= 0;
    }

    /**
     * Reads n bits (up to 64) as an unsigned number.
     */
    public long readLong(int n) throws IOException {
        long value = 0;
        while (n > 0) {
            if (bitsLeft == 0) {
                current = nextByte();
                bitsLeft = 8;
            }
            int take = Math.min(n, bitsLeft);
            bitsLeft -= take;
            n -= take;
            // Takes the top take bits of what is unread in current: with 8 bits unread and take 3,
            // the shift is 5 and the mask 7.
            value = (value << take) | ((current >>> bitsLeft) & ((1 << take) - 1));
        }
        return value;
    }

    public int readBits(int n) throws IOException {
        return (int) readLong(n);
    }

    /**
     * Reads n bits (1 to 32) as a two's complement number.
     */
    public int readSignedBits(int n) throws IOException {
        // The left shift and the arithmetic right shift copy bit n-1 into the high bits, so the 4
        // bits 1010 give -6.
        return n == 0 ? 0 : readBits(n) << (32 - n) >> (32 - n);
    }

    public void skipBits(int n) throws IOException {
        // Reads in steps of at most 32 bits and drops the values; skipped bits still feed both
        // checksums.
        for (; n > 0; n -= 32) readLong(Math.min(n, 32));
    }

    /**
     * Reads n bytes into buf; a null buf skips them.
     */
    public void readBytes(byte[] buf, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            int b = readBits(8);
            if (buf != null) buf[i] = (byte) b;
        }
    }

    /**
     * Reads a 32-bit little-endian number, as Vorbis comments store their lengths.
     */
    public int readIntLE() throws IOException {
        int value = 0;
        // The first byte read is the lowest, so the bytes 01 00 00 00 give 1.
        for (int i = 0; i < 4; i++) value |= readBits(8) << (8 * i);
        return value;
    }

    /**
     * Counts the 0 bits before the next 1 bit, and reads that 1 bit too.
     */
    public int readUnary() throws IOException {
        int count = 0;
        while (true) {
            if (bitsLeft == 0) {
                current = nextByte();
                bitsLeft = 8;
            }
            int bits = current & ((1 << bitsLeft) - 1);
            if (bits == 0) {
                count += bitsLeft;
                bitsLeft = 0;
            } else {
                // bits holds only the unread low bitsLeft bits, so its leading zeros beyond 32 -
                // bitsLeft are the zeros of this byte; the 1 bit is consumed too.
                int zeros = Integer.numberOfLeadingZeros(bits) - (32 - bitsLeft);
                bitsLeft -= zeros + 1;
                return count + zeros;
            }
        }
    }

    /**
     * Reads n Rice-coded signed numbers with parameter riceParam into dst from pos.
     */
    public void readRice(int[] dst, int pos, int n, int riceParam) throws IOException {
        if (pos + n > dst.length) throw new IOException("Residual exceeds the block size");
        for (int i = 0; i < n; i++) {
            int u = (readUnary() << riceParam) | readBits(riceParam);
            // Zigzag decoding: even u gives u/2 and odd u gives -(u+1)/2, so 0, 1, 2, 3 become 0,
            // -1, 1, -2.
            dst[pos + i] = (u >>> 1) ^ -(u & 1);
        }
    }

    /**
     * Drops the rest of the current byte.
     */
    public void alignToByte() {
        // Bits already read from this byte stay in the checksums, and the next read starts on a
        // fresh byte.
        bitsLeft = 0;
    }

    /**
     * Starts both checksums anew; call on a byte boundary.
     */
    public void resetCrc() {
        crc8 = 0;
        crc16 = 0;
    }

    public int getCrc8() {
        return crc8;
    }

    public int getCrc16() {
        return crc16;
    }

    public void close() throws IOException {
        in.close();
    }
}
