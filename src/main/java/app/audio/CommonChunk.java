/*
 * Parses a "COMM" chunk body from a ByteBuffer and keeps the fields for the getters. It reads
 * channels, frame count and sample size as big-endian integers. It then reads a 10-byte
 * extended-precision sample rate and decodes it into a double. Last, it reads an optional
 * four-character compression type.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Described(label = "COMM")
public class CommonChunk extends AiffChunk {
    private short channels;
    private int frameCount;
    private short sampleSize;
    private double sampleRate;

    /**
     * Stays four '\0' chars unless at least four bytes remain after the sample rate.
     */
    @FixedLength(length = 4)
    private char[] compressionType = new char[4];

    public short getChannels() {
        return channels;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public short getSampleSize() {
        return sampleSize;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public char[] getCompressionType() {
        return compressionType.clone(); // Return a copy of the compression type array
    }

    @Override
    public void readBody(ByteBuffer dataBuffer) {
        // Parse the channel count (2 bytes)
        channels = dataBuffer.order(ByteOrder.BIG_ENDIAN).getShort();

        // Parse the frame count (4 bytes)
        frameCount = dataBuffer.order(ByteOrder.BIG_ENDIAN).getInt();

        // Parse the sample size (2 bytes)
        sampleSize = dataBuffer.order(ByteOrder.BIG_ENDIAN).getShort();

        // Parse the sample rate (10 bytes for an extended precision floating point)
        byte[] sampleRateBytes = new byte[10];
        // ByteBuffer.get() throws BufferUnderflowException if fewer than 10 bytes remain.
        for (int index = 0; index < 10; index++) {
            sampleRateBytes[index] = dataBuffer.get();
        }
        sampleRate = decodeExtendedFloat(sampleRateBytes);

        // Parse the compression type (4 bytes)
        if (dataBuffer.position() + 4 <= dataBuffer.limit()) {
            for (int index = 0; index < 4; index++) {
                compressionType[index] = (char) dataBuffer.get();
            }
        }
    }

    private double decodeExtendedFloat(byte[] bytes) {
        long mantissaHigh = 0, mantissaLow = 0;
        // The low 7 bits of byte 0 and all of byte 1 form a 15-bit exponent; the top bit of byte 0
        // is the sign.
        long exponent = ((bytes[0] & 0x7F) << 8) | (bytes[1] & 0xFF);
        // Each mantissa half is assembled in a long, so a set top bit stays positive.
        mantissaHigh = ((long) (bytes[2] & 0xFF) << 24) | ((long) (bytes[3] & 0xFF) << 16) |
                ((long) (bytes[4] & 0xFF) << 8) | (bytes[5] & 0xFF);
        mantissaLow = ((long) (bytes[6] & 0xFF) << 24) | ((long) (bytes[7] & 0xFF) << 16) |
                ((long) (bytes[8] & 0xFF) << 8) | (bytes[9] & 0xFF);

        double value;
        if (exponent == 0 && mantissaHigh == 0 && mantissaLow == 0) {
            value = 0;
        } else if (exponent == 0x7FFF) {
            // An all-ones exponent gives MAX_VALUE whatever the mantissa holds.
            value = Double.MAX_VALUE;
        } else {
            exponent -= 16383;
            // Example: bytes 40 0E AC 44 00 00 00 00 00 00 give exponent 0x400E−16383 = 15, so
            // 0xAC440000 (2890137600) × 2^−16 = 44100.0.
            value = mantissaHigh * Math.pow(2, exponent - 31) + mantissaLow * Math.pow(2, exponent - 63);
        }

        // Apply the sign to the value
        if ((bytes[0] & 0x80) == 0x80) {
            // The sign is applied after decoding, so a zero with the sign bit set becomes -0.0.
            value = -value;
        }
        return value;
    }
}
