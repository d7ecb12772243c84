package app.audio;

/**
 * Abstract class representing data for a frame.
 */
public abstract class Subframe {
    /**
     * Subclasses may reassign both fields after construction; only wastedBits has a getter here.
     */
    protected FrameHeader header; // Header of the frame
    protected int wastedBits;    // Number of wasted bits

    /**
     * Constructor for Subframe.
     *
     * @param header    Header of the frame
     * @param wastedBits Number of wasted bits
     */
    protected Subframe(FrameHeader header, int wastedBits) {
        // Both values are stored exactly as passed; a null header or a negative wastedBits is not
        // rejected here.
        this.header = header;
        this.wastedBits = wastedBits;
    }

    public int getWastedBits() {
        return wastedBits; // Getter for wastedBits
    }
}
