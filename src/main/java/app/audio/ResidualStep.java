/*
 * Base for steps that decode residual data from a bit reader into a sample array.
 */
package app.audio;

import java.io.IOException;

public abstract class ResidualStep {

    protected int count;
    protected RiceParameters context;

    abstract void process(BitReader bitReader, int blocksize, int bps, FrameHeader frameHeader, int[] samples) throws IOException;
}
