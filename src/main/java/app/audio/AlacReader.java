/*
 * Wraps an ALAC decoder as a resource for m4a files. resolve builds a new reader bound to a path,
 * while read and the info getters pass through to its decoder, giving -1 or null when there is
 * none.
 */
package app.audio;

@FileExtensions(values="m4a")
public class AlacReader implements ResolvableResource {

    private final AlacDecoder decoder;

    /**
     * Leaves decoder null, so this instance is only useful for calling resolve.
     */
    public AlacReader () {
        this.decoder = null;
    }

    public AlacReader (String path) {
        this.decoder = new AlacDecoder(path);

    }

    @Override
    public ResolvableResource resolve(String resourceName) throws Exception {
        return new AlacReader(resourceName);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        int code = -1;
        if (this.decoder != null) code = this.decoder.readPcm(buffer, offset, length);
        return code;
    }

    @Override
    public MediaInfo getInputInfo() {
        MediaInfo info = null;
        if (this.decoder != null) info = this.decoder.getFormat();
        return info;
    }

    @Override
    public MediaInfo getOutputInfo() {
        return this.getInputInfo();
    }

    @Override
    public void reset() {
        this.decoder.stopDecoder();
    }

}
