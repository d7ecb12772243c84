/*
 * Bundles one frame's magnitude array with the left and right real and imaginary spectra as five
 * final references. Neither constructor checks for null or for matching lengths, and the getters
 * hand out the stored arrays themselves.
 */
package app.audio;

public class SpectrumFrame2 {

    private final double[] magnitudes;
    private final double[] leftReal;
    private final double[] leftImag;
    private final double[] rightReal;
    private final double[] rightImag;

    public SpectrumFrame2(double[] magnitudes, double[] leftReal, double[] leftImag, double[] rightReal, double[] rightImag) {
        this.magnitudes = magnitudes;
        this.leftReal = leftReal;
        this.leftImag = leftImag;
        this.rightReal = rightReal;
        this.rightImag = rightImag;
    }

    /**
     * Takes the other frame's arrays through its getters without copying them, so a write to any
     * element shows up in both frames.
     */
    public SpectrumFrame2(SpectrumFrame2 spectrum) {
        this(spectrum.getMagnitudes(),spectrum.getLeftReal(), spectrum.getLeftImag(), spectrum.getRightReal(), spectrum.getRightImag());
    }

    public double[] getMagnitudes() {
        return magnitudes;
    }

    public double[] getLeftReal() {
        return leftReal;
    }

    public double[] getLeftImag() {
        return leftImag;
    }

    public double[] getRightReal() {
        return rightReal;
    }

    public double[] getRightImag() {
        return rightImag;
    }

}
