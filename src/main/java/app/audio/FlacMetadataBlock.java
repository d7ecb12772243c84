package app.audio;

/**
 * Base of the FLAC metadata blocks: the last-block flag and the block length in bytes from the
 * block header.
 */
public abstract class FlacMetadataBlock {
    protected boolean last;
    /**
     * Length of the block body in bytes, without its four-byte header.
     */
    protected int length;

    protected FlacMetadataBlock(boolean last, int length) {
        this.last = last;
        this.length = length;
    }
}
