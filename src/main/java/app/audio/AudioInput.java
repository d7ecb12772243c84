package app.audio;

/**
 * Where a realtime run writes each frame; the write may block to pace the run.
 */
public interface AudioInput {
    void writeFrame(SpectrumFrame frame);
}
