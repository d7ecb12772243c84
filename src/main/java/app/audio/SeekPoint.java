/*
 * Holds one seek point read from a BitReader.
 */
package app.audio;

import java.io.IOException;

public class SeekPoint {
    protected long sampleNumber;
    protected long streamOffset;
    protected int frameSamples;

    /**
     * Fields are read in this fixed order: a 64-bit sample number, a 64-bit stream offset, then a
     * 16-bit frame sample count.
     */
    public SeekPoint(final BitReader rfile) throws IOException {
        sampleNumber = rfile.readLong(64);
        streamOffset = rfile.readLong(64);
        frameSamples = rfile.readBits(16);
    }

    @Override
    public String toString() {
        return "sampleNumber=" + sampleNumber + " streamOffset=" + streamOffset + " frameSamples=" + frameSamples;
    }
}
