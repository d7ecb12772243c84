/*
 * Holds one frame's left and right spectrum values, with an optional byte mask.
 */
package app.audio;

import java.util.Arrays;

public class SpectrumFrame {

    private final byte[] mask;
    private final double[] right;
    private final double[] left;

    /**
     * Takes right before left but passes them on in left-then-right order, copying only the first
     * len values; mask stays null.
     */
    public SpectrumFrame(double[] right, double[] left, int len) {
        this(null,
                Arrays.copyOfRange(left, 0, len),
                Arrays.copyOfRange(right, 0, len));
    }

    public SpectrumFrame(byte[] mask, double[] left, double[] right) {
        this.mask = mask;
        this.right = right;
        this.left = left;
    }

    public byte[] getMask() {
        return mask;
    }

    public double[] getRight() {
        return right;
    }

    public double[] getLeft() {
        return left;
    }

    /**
     * @return the shared length of both arrays, or 0 if they differ
     */
    public int commonLength() {
        // For example, lengths 512 and 256 give 0.
        return right.length == left.length ? right.length : 0;
    }

    public int maskLength() {
        // Throws NullPointerException on a frame built by the copying constructor, whose mask is
        // null.
        return mask.length;
    }
}
