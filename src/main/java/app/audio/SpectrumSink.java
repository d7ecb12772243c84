/*
 * Callback that receives one complex value at a time, with its frame index.
 */
package app.audio;

public interface SpectrumSink {
    void visit(double real, double imag, int frameIndex);
}
