package app.audio;

import java.util.Arrays;

public class SpectrumFrame {

    private final byte[] mask;
    private final double[] imag;
    private final double[] real;

    public SpectrumFrame(double[] imag, double[] real, int len) {
        this(null,
                Arrays.copyOfRange(real, 0, len),
                Arrays.copyOfRange(imag, 0, len));
    }

    public SpectrumFrame(byte[] mask, double[] real, double[] imag) {
        this.mask = mask;
        this.imag = imag;
        this.real = real;
    }

    public byte[] getMask() {
        return mask;
    }

    public double[] getImag() {
        return imag;
    }

    public double[] getReal() {
        return real;
    }

    /**
     * @return the shared length of both arrays, or 0 if they differ
     */
    public int commonLength() {
        return imag.length == real.length ? imag.length : 0;
    }

    public int maskLength() {
        return mask.length;
    }
}
