package app.audio;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Decodes a Flac File into an uncompressed format
 */
@FileExtensions(values ="flac")
public class FlacReader implements ResolvableResource {

    private final FlacInputStream stream;
    private final String path;
    private FlacTrack flacInfo;

    /**
     * Prototype instance with no stream or path. read returns 0 and getInputInfo returns null.
     */
    public FlacReader(){
        this.stream = null;
        path = null;
    }

    public FlacReader(String path)throws FileNotFoundException, IOException {
        this.path = path;
        stream = new FlacInputStream(path);
    }

    /**
     * Creates a FlacReader for the given path
     *
     * @param val The path referencing a file on disk
     * @return A FlacReader instance for the path
     */
    @Override
    public ResolvableResource resolve(String val) throws FileNotFoundException, IOException {
        // Does no probing and always builds a reader, so opening the file may throw.
        return new FlacReader(val);
    }

    /**
     * Reads up to len samples of data from this input stream into
     * an array of bytes.
     * @param b byte[] array cannot be null
     * @param off int index of byte[] to start storing samples
     * @param len int the maximum numbers of samples to read
     * @return int the number of samples read, or 0 if there is no stream
     */
    @Override
    public int read(byte[] b, int off, int len) {
        return stream != null ? stream.read(b,off,len) : 0;
    }

    /**
     * Stream metadata taken from the stream info of the FLAC stream
     * @return the MediaInfo of the stream, or null if there is no stream
     */
    @Override
    public MediaInfo getInputInfo() {
        // Builds the info once from the stream's STREAMINFO and caches it for later calls.
        if(stream != null && flacInfo == null && path != null){
            StreamInfo info = stream.getStreamInfo();
            flacInfo = new FlacTrack(info);
            // Tag data is read separately from the path and attached to the track info.
            flacInfo.setTags(AudioTagReader.read(path));
        }
        return flacInfo;
    }

    @Override
    public MediaInfo getOutputInfo() {
        return getInputInfo();
    }

    @Override
    public void reset() {
        // Closes the stream, so later reads go to a closed stream.
        stream.close();
    }
}
