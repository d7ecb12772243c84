package app.audio;

/**
 * Represents the bit depth contained in an audio file.
 */
public enum BitDepth {
    BIT_1(1), BIT_8(8), BIT_16(16), BIT_24(24), BIT_32(32), BIT_64(64);

    /** Number of bits. */
    private final int bitCount;

    /** Maximum value of a signed number at this bit size. */
    private final double maxMagnitude;

    /** Constructs a new bit size entry, recording the number of bits it represents
     *  and its maximum signed value.
     * @param bits Number of bits.
     */
    private BitDepth(int bits) {
        bitCount = bits;
        // Half the unsigned range, for example 2^15 = 32768 for 16 bits, so normalized values run
        // from -1 to just under 1.
        maxMagnitude = Math.pow(2, bits -1);
    }

    /** Returns the number of bits per sample. */
    public int getBitCount() {
        return bitCount;
    }

    /** Returns the number of bytes per sample. */
    public int getBytesPerSample() {
        // Integer division, so BIT_1 reports 0 bytes per sample.
        return bitCount/8;
    }

    /**
     * Converts a non-normalized sample value to a normalized value.
     * @param   sampleValue  Signed sample value.
     * @return  A value between -1 and 1 representing the fraction of maximum
     *          intensity.
     */
    public double normalize(int sampleValue) {
        return sampleValue / maxMagnitude;
    }

    /** Converts a normalized value to a non-normalized sample value. */
    public int toSample(double normalizedValue) {
        // Casting truncates toward zero, whereas toLongSample rounds to nearest; 0.5 at 1 bit
        // gives 0 here but 1 there.
        return (int)(normalizedValue * maxMagnitude);
    }

    public long toLongSample(double normalizedValue) {
        return Math.round(normalizedValue * maxMagnitude);
    }
    
    /**
     * Returns null, not an exception, when no entry has this bit count, so callers must check.
     */
    public static BitDepth fromBitCount(int bitCount) {
        for (BitDepth depth : BitDepth.values()) {
            if (depth.getBitCount() == bitCount) return depth;
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints the bit count only, for example "16", not the constant name.
        return bitCount + "";
    }
}
