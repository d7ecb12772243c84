package app.audio;

/**
 * Holds one analysed frame as five parallel arrays; the arrays are stored and returned as given,
 * so a caller's later writes show through every frame sharing them.
 */
public class SpectrumFrame2 {

    private final double[] magnitudes;
    private final double[] real;
    private final double[] imaginary;
    private final double[] powers;
    private final double[] phases;

    public SpectrumFrame2(double[] magnitudes, double[] real, double[] imaginary, double[] powers, double[] phases) {
        this.magnitudes = magnitudes;
        this.real = real;
        this.imaginary = imaginary;
        this.powers = powers;
        this.phases = phases;
    }

    /**
     * Shares the source frame's arrays rather than copying them, so both frames see the same data.
     */
    public SpectrumFrame2(SpectrumFrame2 spectrum) {
        this(spectrum.getMagnitudes(),spectrum.getReal(), spectrum.getImaginary(), spectrum.getPowers(), spectrum.getPhases());
    }

    public double[] getMagnitudes() {
        return magnitudes;
    }

    public double[] getReal() {
        return real;
    }

    public double[] getImaginary() {
        return imaginary;
    }

    public double[] getPowers() {
        return powers;
    }

    public double[] getPhases() {
        return phases;
    }

}
