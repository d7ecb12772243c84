package app.audio;

/**
 * Implementations of this filter are asked if the spectrum frame should be considered.
 */
public interface SignalFilter {

    /**
     * Check the parameters passed.
     *
     * @param frame Spectrum frame
     * @return Confirmation (true or false)
     */
    boolean accept(SpectrumFrame frame);
}
