package app.audio;

import java.io.IOException;

/**
 * Resolves an {@link M4aStream} from a local path.
 */
@FileExtensions(values = { "m4a" })
public class AacReader implements ResolvableResource {

    private final M4aStream stream;

    /**
     * Instantiates a new m4a decoder.
     */
    public AacReader() {
        // A decoder built this way only serves as a factory for resolve; reads return -1 and info
        // is null.
        this.stream = null;
    }

    /**
     * Instantiates a new m4a decoder for a local file URI.
     *
     * @param localPath the local path
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public AacReader(final String localPath) throws IOException {
        // Opening the stream can throw IOException, in which case no reader is created.
        this.stream = new M4aStream(localPath);
    }

    @Override
    public ResolvableResource resolve(String localUri) throws Exception {
        // Each resolve opens a new stream; this instance's own stream is untouched.
        return new AacReader(localUri);
    }

    @Override
    public int read(final byte[] tempBuff, final int offset, final int length) {
        // Without a stream every read reports -1.
        return stream != null ? stream.read(tempBuff, offset, length) : -1;
    }

    @Override
    public MediaInfo getInputInfo() {
        return getOutputInfo();
    }

    @Override
    public MediaInfo getOutputInfo() {
        // Input and output share this one MediaInfo, which is null for a factory instance.
        return stream != null ? stream.getInfo() : null;
    }

    @Override
    public void reset() {
        // Closing does not clear the field, so reads after reset still go to the closed stream.
        if (stream != null) {
            stream.close();
        }
    }
}
