package app.audio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * WavReader gives access to the raw data contained within a .wav file.
 * The WavReader can be polled for information contained in its header
 * which includes statistics such as number of channels sample rate etc.
 */
@FileExtensions(values="wav")
public final class WavReader implements ResolvableResource {

    private String path;
    /**
     * Also used as the lock for every seek, read and header parse, so these never interleave
     * between threads.
     */
    private final RandomAccessFile file; //Raw file used to read from
    private RecordFile<RiffChunk, RiffFormChunk> chunkReader;
    private StreamInfoAdapter wavInfo; //Local source
    private long position;
    private int bytesRead;
    private RiffFormChunk chunkBuilder;

    /**
     * Creates a default empty WavReader with all of its internal fields unset
     */
    public WavReader(){
        // Leaves the file null so this instance can act only as a prototype for resolve and probe.
        // read and getInputInfo then return -1 and null.
        this.file = null;
    }

    /**
     * Creates a WavReader from the specified file path. The path should reference
     * a .wav file. The file is opened in read only mode.
     * @param path The file path to use to create a WavReader instance
     * @throws FileNotFoundException
     */
    public WavReader(String path) throws FileNotFoundException{
        this.path = path;
        file = new RandomAccessFile(path,"r");
        wavInfo = null;
        bytesRead = 0;

        //Start reading at the offset reported by the header info
        if(file != null && getInputInfo() != null) {
            // Sets the starting read position from the header info once, when the header can be
            // parsed.
            position = getInputInfo().getDataOffset();
        }
    }

    /**
     * Test a path to determine whether a WavReader is a suitable ResolvableResource
     * for it
     *
     * @param path The path referencing a file on disk
     * @return A WavReader instance suitable for it or null if not applicable
     */
    public WavReader probe(String path) throws FileNotFoundException {
        // Each check below must hold. A single failure makes probe return null.
        boolean pass = true;
        WavReader reader = new WavReader(path);
        MediaInfo info = reader.getInputInfo();

        if (info != null) {
            // Accepts only sample counts of 1 or 2.
            pass &= info.getChannels() == 2 || info.getChannels() == 1;
            pass &= info.getFileSize() > 0;
            pass &= info.getSampleRate() > 0;
            pass &= info.getByteRate() > 0;
            // Rejects 1-bit and 8-bit formats.
            pass &= info.getFormat() != BitDepth.BIT_1;
            pass &= info.getFormat() != BitDepth.BIT_8;
        } else {
            pass = false; //if wav cannot be read simply return null
        }

        if (!pass) reader.reset();
        return pass ? reader : null;
    }

    /**
     * Reads length bytes of data from the Wav audio file into buffer. The bytes become
     * available starting at offset, ends at offset+length-1. Exiting when the data has
     * been completely read or an error occurs.
     * @param buffer The buffer in which to store the bytes
     * @param offset The offset in buffer to store data
     * @param length The number of bytes to read
     * @return The number of bytes read or -1 as failure
     */
    @Override
    public int read(byte[] buffer, int offset, int length) {
        int read = length;
        int result = -1;

        // Stops reading once the byte count reaches the reported file size.
        if (file != null && getInputInfo().getFileSize() > bytesRead) {
            synchronized (file) {
                try {
                    // Seeks back to the tracked position only when the file pointer has moved,
                    // which skips a needless seek on sequential reads.
                    if (file.getFilePointer() != position) {
                        file.seek(position);
                    }

                    // Shrinks the request so it never reads past the computed remaining bytes.
                    if (remainingBytes() < length) {
                        read = (int) remainingBytes();
                    }

                    result = file.read(buffer, offset, read);
                    bytesRead += result;
                    // Records the new position so the next call resumes here, even if other code
                    // moved the pointer.
                    position = file.getFilePointer();
                } catch (IOException ex) {
                    Logger.getLogger(WavReader.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        return result;
    }

    /**
     * Retrieve information regarding encoding sample context length duration
     * bitrate and size measured from the source input stream.
     * @return A MediaInfo instance with the relevant properties set
     */
    @Override
    public MediaInfo getInputInfo() {
        // Parses the header once and caches it. After an IOException the cache stays null, so the
        // next call tries again.
        if (wavInfo == null && file != null) {

            synchronized (file) {
                chunkBuilder = new RiffFormChunk();

                try {
                    chunkReader = new RecordFile<>(RiffChunk.class, RiffFormChunk.class);
                    chunkReader.read(chunkBuilder, file);
                    // A "bext" chunk key sets the xmp flag passed to the adapter.
                    boolean xmp = chunkReader.getKeys().contains("bext");
                    wavInfo = new StreamInfoAdapter(chunkBuilder,xmp,file.length(),chunkReader.totalSize());
                    wavInfo.setTags(AudioTagReader.read(path));
                } catch (IOException ex) {
                    return null;
                }
            }
        }

        return wavInfo;
    }

    /**
     * Retrieve information regarding encoding sample context length duration
     * bitrate and size measured from the output stream.
     * @return A MediaInfo instance with the relevant properties set
     */
    @Override
    public MediaInfo getOutputInfo() {
        // Output info is the same as input info because WAV data is passed through undecoded.
        return getInputInfo();
    }

    /**
     * Release any resources held by the instance except for read bytes information
     */
    @Override
    public void reset() {
        try {
            // Closes the underlying file, so later reads through it fail.
            file.close();
        } catch (IOException ex) {
            Logger.getLogger(WavReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @return The number of bytes remaining to be read from the file
     */
    private long remainingBytes(){
        // The header value added back offsets the starting position set in the constructor.
        return getInputInfo().getFileSize() - position + getInputInfo().getDataOffset();
    }
    
    @Override
    public ResolvableResource resolve(String val) throws Exception {
        return probe(val);
    }
}
